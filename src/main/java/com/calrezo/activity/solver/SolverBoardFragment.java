/*
 * Shows a pull-to-refresh list of questions fetched by POST from URL.QUEST_LIST and filtered by
 * tagid; tapping a row opens SolverDetailsActivity with its questid. A refresh gesture or a
 * REFRESH_LIST broadcast runs getHttpData, which starts again from startid. The load listener runs
 * loadMoreData, which pages from the smallest questid already shown. Each request runs on its own
 * thread, parses the JSON reply and posts a result code to handler, the only place qList changes
 * after setup. The isLoading flag allows one request at a time and is cleared by the handler on
 * every message.
 */
package com.calrezo.activity.solver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.adapter.SolverListAdapter;
import com.calrezo.model.Question;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.SwipeRefreshLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求解板
 */
public class SolverBoardFragment extends Fragment {
	private SwipeRefreshLayout swipe_layout;
	private ListView lv_solver;
	private SolverListAdapter solverListAdapter;

	/**
	 * Sent as the "currentid" parameter; set on the calling thread just before a worker starts,
	 * then read by that worker.
	 */
	private int currentid = 0;
	/**
	 * Page size sent with every request as the "step" parameter.
	 */
	private int step = 10;
	/**
	 * Each refresh resets currentid to this value; nothing in this class changes it.
	 */
	private int startid = 0;

	/**
	 * Set before a worker starts and cleared in handleMessage whatever the outcome, so a refresh
	 * or load-more that arrives meanwhile is dropped.
	 */
	private boolean isLoading = false;

	/**
	 * Handler code for an appended page; the refresh, empty and error codes come from HttpUtils.
	 */
	public static final int HTTP_LOADMORE_SUCCESS = 9;

	/**
	 * Backs the adapter, which holds this same list, so it is only cleared and refilled, never
	 * replaced.
	 */
	private ArrayList<Question> qList;
	/**
	 * Holds the most recent parsed page, written by the worker threads.
	 */
	private ArrayList<Question> tempList;

	public static final String REFRESH_LIST = "com.calrezo.activity.main.solverfragment.refresh.list";

	/**
	 * Both hold the last reply's "state" and "msg" fields, written by a worker; the handler shows
	 * msg for load-more success and server failure.
	 */
	protected boolean state;
	protected String msg;
	
	/**
	 * Sent until a REFRESH_LIST broadcast stores another tag id.
	 */
	private String tagid = "-1";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.solver_board_fragment, container,
				false);
		
		// Registered on every view creation and unregistered in onDestroyView, so each
		// registration is paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_LIST);
		getActivity().registerReceiver(myReceiver, intentFilter);

		// initView must run first: getHttpData calls swipe_layout.setRefreshing, and the handler
		// needs qList and the adapter.
		initView(v);
		
		getHttpData();

		return v;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroyView();
	}

	private void initView(View v) {

		swipe_layout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);

		swipe_layout.setColor(R.color.zhuse, R.color.zhuse1, R.color.zhuse2,
				R.color.baise);

		swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getHttpData();
			}
		});

		swipe_layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				loadMoreData();

			}
		});

		lv_solver = (ListView) v.findViewById(R.id.lv_solver);

		lv_solver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						SolverDetailsActivity.class);
				// The row position indexes qList directly because the adapter was built over that
				// list.
				intent.putExtra("questid", qList.get(position).getQuestid());
				startActivity(intent);

			}
		});

		qList = new ArrayList<Question>();
		tempList = new ArrayList<Question>();
		solverListAdapter = new SolverListAdapter(getActivity(), qList);
		lv_solver.setAdapter(solverListAdapter);
	}

	private void getHttpData() {
		if (!isLoading) {
			isLoading = true;
			swipe_layout.setRefreshing(true);
			// Going back to startid makes a refresh fetch the first page again rather than
			// continue from the last page.
			currentid = startid;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker thread gets its own Looper here; it quits before the Looper.loop() at
					// the end, so the thread ends after its request.
					Looper.prepare();

					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("currentid", String
							.valueOf(currentid)));
					params.add(new BasicNameValuePair("step", String
							.valueOf(step)));
					params.add(new BasicNameValuePair("tagid",
							tagid));
					String result = HttpUtils
							.httpPost(URL.QUEST_LIST, params);

					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							state = obj.getBoolean("state");
							msg = obj.getString("msg");
							if (state) {
								// The list is replaced rather than appended. HTTP_SUCCESS means rows
								// arrived and HTTP_DATA_EMPTY means the server returned none.
								tempList = Question.parseData(obj.getJSONObject(
										"data").getJSONArray("questions"));
								if (tempList != null) {
									if (tempList.size() > 0) {
										handler.obtainMessage(HttpUtils.HTTP_SUCCESS, tempList).sendToTarget();
									} else {
										handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);
									}
								} else {
									handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
								}
							} else {
								handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
						}
					} else {
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	private void loadMoreData() {
		if (!isLoading) {

			isLoading = true;

			// Finds the smallest questid shown; for ids "12", "7", "9" tempId ends at 7, which is
			// sent as currentid for the next page. With an empty list it stays 0.
			int tempId = 0;
			for (int i = 0; i < qList.size(); i++) {
				if (i == 0) {
					tempId = Integer.valueOf(qList.get(i).getQuestid());
				} else {
					if (tempId > Integer.valueOf(qList.get(i).getQuestid())) {
						tempId = Integer.valueOf(qList.get(i).getQuestid());
					}
				}
			}

			currentid = tempId;

			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("currentid", String
							.valueOf(currentid)));
					params.add(new BasicNameValuePair("step", String
							.valueOf(step)));
					params.add(new BasicNameValuePair("tagid", tagid));

					String result = HttpUtils
							.httpPost(URL.QUEST_LIST, params);

					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							state = obj.getBoolean("state");
							msg = obj.getString("msg");
							if (state) {
								tempList = Question.parseData(obj.getJSONObject(
										"data").getJSONArray("questions"));
								if (tempList != null) {
									if (tempList.size() > 0) {
										// The rows go to the handler, which appends them and
										// notifies the list.
										handler.obtainMessage(HTTP_LOADMORE_SUCCESS, tempList).sendToTarget();
									} else {
										// An empty page is reported as HTTP_NO_MOEW_DATA, unlike
										// HTTP_DATA_EMPTY, which a refresh sends.
										handler.sendEmptyMessage(HttpUtils.HTTP_NO_MOEW_DATA);
									}
								} else {
									handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
								}
							} else {
								handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
						}
					} else {
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
					Looper.myLooper().quit();
					Looper.loop();

				}
			}).start();

		}
	}

	/**
	 * Clears both indicators and isLoading before the activity check, so a reply after the screen
	 * closes still frees the next request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			swipe_layout.setRefreshing(false);
			swipe_layout.setLoading(false);
			isLoading = false;
			if (getActivity() == null) { // answered after the screen was closed
				return;
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS: // refresh succeeded
				qList.clear();
				// msg.obj is the tempList passed by the worker through obtainMessage.
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;

			case HTTP_LOADMORE_SUCCESS:
				// SolverBoardFragment.this.msg is the server text from the latest reply, not the
				// Message parameter that shadows it.
				Toast.makeText(getActivity(), SolverBoardFragment.this.msg,
						Toast.LENGTH_SHORT).show();
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;

			case HttpUtils.HTTP_NO_MOEW_DATA: // no more data to load
				Toast.makeText(getActivity(),
						getString(R.string.http_no_more_data),
						Toast.LENGTH_SHORT).show();
				break;

			case HttpUtils.HTTP_ERROR: // network error
				Toast.makeText(getActivity(),
						"Network request error, please try again later.",
						Toast.LENGTH_SHORT).show();
				break;

			case HttpUtils.HTTP_FAILURE: // server reported failure
				Toast.makeText(getActivity(), SolverBoardFragment.this.msg,
						Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_DATA_EMPTY: // empty result
				// Clearing keeps rows from a previous tag from staying on screen when the new
				// filter has no questions.
				qList.clear();
				solverListAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(),
						getString(R.string.http_data_empty), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * If the broadcast has no "tagid" extra, getStringExtra returns null and that is stored. If a
	 * request is already running, the new tagid is stored but getHttpData returns at once and
	 * starts no request.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_LIST)) {
				SolverBoardFragment.this.tagid = intent.getStringExtra("tagid");
				getHttpData();
			}
		}
	};
}
