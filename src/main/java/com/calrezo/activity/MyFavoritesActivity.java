/*
 * Shows the logged-in user's favorite questions as a paged list with pull-to-refresh and pull-up
 * loading. getHttpData resets to the first page and replaces the list, and loadMoreData fetches
 * the next page and appends it. Both post currentpage, pagesize, userid and openid to
 * MY_FAVORITE_LIST on a worker thread, parse the JSON reply, and pass the parsed list to handler
 * by message code. handler runs on the main thread, clears both swipe indicators and changes
 * qList, the list given to the adapter, before calling notifyDataSetChanged. Tapping a row opens
 * SolverDetailsActivity with the question's questid and a "from" marker naming this screen.
 */
package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.adapter.SolverListAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Question;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.SwipeRefreshLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavoritesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A local code for an appended page, sharing one switch with the HttpUtils codes, so it must
	 * not equal any of them.
	 */
	public static final int HTTP_LOADMORE_SUCCESS = 9;
	/** 收藏的listview */
	private ListView lv_solver;
	private SwipeRefreshLayout swipe_layout;
	private SolverListAdapter solverListAdapter;
	private ArrayList<Question> qList;
	private ArrayList<Question> tempList;
	/**
	 * Tracks the page last requested: startid (1) after a refresh, then one more per pull-up;
	 * every request asks for pagesize 5 items.
	 */
	private int currentpage = 1;
	private int pagesize = 5;
	private int startid = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		initView();
		// 请求网络获取数据
		getHttpData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 返回按钮
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Unlike the answers screen, only the back button closes this one; the title has no click
		// listener.
		tv_title.setText("My Favorites");

		// 获取布局中的ListView
		lv_solver = (ListView) findViewById(R.id.lv_solver);
		// 初始化一个空的集合
		qList = new ArrayList<Question>();
		tempList = new ArrayList<Question>();

		// 创建适配器，并设置为ListView的适配器
		solverListAdapter = new SolverListAdapter(this, qList);
		lv_solver.setAdapter(solverListAdapter);

		// 获取上拉加载下拉刷新
		swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipe_layout.setColor(R.color.zhuse, R.color.zhuse1, R.color.zhuse2, R.color.baise);
		// 下拉刷新监听事件
		swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getHttpData();
			}
		});
		// 上拉加载监听事件
		swipe_layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loadMoreData();
			}
		});

		// listview的子条目单击事件
		lv_solver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				Intent intent = new Intent(MyFavoritesActivity.this, SolverDetailsActivity.class);
				// position indexes qList directly. The extra "from" lets the details screen tell
				// that it was opened from the favorites list.
				intent.putExtra("questid", qList.get(position).getQuestid());
				intent.putExtra("from", "MyFavoritesActivity");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static hasRefreshSolver flag is shared with MyAnswersActivity. A true value triggers
		// one reload and is cleared here, so only the first of the two screens to resume reloads.
		if (MyAppliction.hasRefreshSolver) {
			getHttpData();
			MyAppliction.hasRefreshSolver = false;
		}
	}

	/**
	 * 获取数据
	 */
	private void getHttpData() {
		swipe_layout.setRefreshing(true);
		// Set back to the first page before the worker starts, so the request and any later
		// pull-ups count from page 1.
		currentpage = startid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker gets a looper here; quit before loop at the end lets loop return at
				// once so the thread can end.
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(currentpage)));
				tBasicNameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				String result = HttpUtils.httpPost(
						URL.MY_FAVORITE_LIST, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// Writes the inherited state and msg on the worker for handler to read. A
						// reply missing either key throws JSONException and is reported as
						// HTTP_ERROR.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							// A null parse result becomes HTTP_ERROR, while an empty list becomes
							// HTTP_DATA_EMPTY so the old rows can be cleared.
							tempList = Question.parseData(obj.getJSONObject("data").getJSONArray("questions"));
							if (tempList != null) {
								if (tempList.size() > 0) {
									handler.obtainMessage(HttpUtils.HTTP_SUCCESS, tempList).sendToTarget();
								} else {
									// 数据为空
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

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Incremented before the request, so after a refresh the first pull-up fetches page 2 and
		// the next fetches page 3.
		currentpage = currentpage + 1;
		swipe_layout.setLoading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(currentpage)));
				tBasicNameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				String result = HttpUtils.httpPost(
						URL.MY_FAVORITE_LIST, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							tempList = Question.parseData(obj.getJSONObject("data").getJSONArray("questions"));
							if (tempList != null) {
								if (tempList.size() > 0) {
									// An empty page here is reported as HTTP_NO_MOEW_DATA, which
									// keeps the current rows; only the refresh path clears them on
									// empty.
									handler.obtainMessage(HTTP_LOADMORE_SUCCESS, tempList).sendToTarget();
								} else {
									// 没有更多数据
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

	/**
	 * Bound to the main looper because it is built without a looper during activity creation. Its
	 * parameter msg hides the inherited field, so the server text is read through
	 * MyFavoritesActivity.this.msg.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both indicators are stopped whatever the code, since refresh and load-more share
			// this handler.
			swipe_layout.setRefreshing(false);
			swipe_layout.setLoading(false);
			switch (msg.what) {
			case HTTP_LOADMORE_SUCCESS:
				// Only a load-more success toasts the server msg; a refresh success updates the
				// list silently.
				Toast.makeText(MyFavoritesActivity.this, MyFavoritesActivity.this.msg, Toast.LENGTH_SHORT).show();
				// 通知列表显示新加载的数据
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;
			case HttpUtils.HTTP_SUCCESS:
				// Clear then add, so a refresh shows just the new first page instead of appending
				// it to rows already shown.
				qList.clear();
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(MyFavoritesActivity.this, MyFavoritesActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(MyFavoritesActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_DATA_EMPTY:
				// An empty first page removes stale rows before the empty-data text appears.
				qList.clear();
				solverListAdapter.notifyDataSetChanged();
				Toast.makeText(MyFavoritesActivity.this, getString(R.string.http_data_empty), Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_NO_MOEW_DATA:
				Toast.makeText(MyFavoritesActivity.this, getString(R.string.http_no_more_data), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
