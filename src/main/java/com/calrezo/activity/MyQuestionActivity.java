/*
 * Shows the logged-in user's own questions in a pull-to-refresh list with load-more paging.
 * getHttpData and loadMoreData each post currentid, step and the user id to URL.QUEST_LIST on a
 * new thread, parse the JSON reply into Question objects, and send the outcome as a message code
 * to handler. handler runs on the main thread, where it stops the spinners and either replaces
 * qList (refresh), appends to it (load more), or shows a toast. qList is shared by the adapter,
 * the handler and the item click listener.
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

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener{

	
	/**
	 * Paging cursor sent as "currentid". It is set on the main thread before each worker starts
	 * and read inside the worker's run.
	 */
	private int currentid=0;
	/**
	 * Page size sent as "step" with every request.
	 */
	private int step=10;
	private int startid=0;
	
	private ListView lv_solver;
	
	private SolverListAdapter solverListAdapter;
	
	/**
	 * qList is the single list the adapter displays; tempList receives each page the worker parses
	 * before it is handed to handler.
	 */
	private ArrayList<Question> qList,tempList;
	
	private SwipeRefreshLayout swipe_layout;
	
	/**
	 * Load-more result code; it shares one switch with the HttpUtils codes, so it must differ from
	 * each of them.
	 */
	public static final int HTTP_LOADMORE_SUCCESS=9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		initView();
		// The first fetch comes after initView because getHttpData calls swipe_layout, which
		// initView assigns.
		getHttpData();
	}

	private void initView() {
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("My Questions");
		
		lv_solver=(ListView) findViewById(R.id.lv_solver);
		
		qList=new ArrayList<Question>();
		tempList=new ArrayList<Question>();
		
		// The adapter holds this same qList instance, so handler edits it in place and calls
		// notifyDataSetChanged rather than creating a new list.
		solverListAdapter=new SolverListAdapter(this, qList);
		lv_solver.setAdapter(solverListAdapter);
		
		swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipe_layout.setColor(R.color.zhuse, R.color.zhuse1, R.color.zhuse2, R.color.baise);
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
		
		lv_solver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				
				Intent i=new Intent(MyQuestionActivity.this, SolverDetailsActivity.class);
				// position maps straight into qList because the adapter is built over that list.
				i.putExtra("questid", qList.get(position).getQuestid());
				startActivity(i);
			}
			
		});
	}
	
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Both spinners stop for every result code, so a failed request also ends the refresh
			// or load gesture.
			swipe_layout.setRefreshing(false);
			swipe_layout.setLoading(false);
			switch (msg.what) {
			case HttpUtils.HTTP_ERROR: // network error
				Toast.makeText(MyQuestionActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_SUCCESS: // request succeeded
				// A refresh replaces the whole list with the first page.
				qList.clear();
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;
			case HttpUtils.HTTP_FAILURE: // request failed, show server message
				// Shows the "msg" text that the worker stored from the server reply.
				Toast.makeText(MyQuestionActivity.this, MyQuestionActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_DATA_EMPTY: // no data
				// An empty first page still clears the old rows so stale questions are not shown.
				qList.clear();
				solverListAdapter.notifyDataSetChanged();
				Toast.makeText(MyQuestionActivity.this, getString(R.string.http_data_empty), Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_NO_MOEW_DATA: // no more data
				Toast.makeText(MyQuestionActivity.this, getString(R.string.http_no_more_data), Toast.LENGTH_SHORT).show();
				break;
			case HTTP_LOADMORE_SUCCESS:
				Toast.makeText(MyQuestionActivity.this, MyQuestionActivity.this.msg, Toast.LENGTH_SHORT).show();
				// Load more appends to the rows already shown instead of replacing them.
				qList.addAll((ArrayList<Question>) msg.obj);
				solverListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset after the reload is started, so each request to refresh causes only
		// one reload on resume.
		if (MyAppliction.hasRefreshSolver) {
			getHttpData();
			MyAppliction.hasRefreshSolver = false;
		}
	}
	
	private void getHttpData() {
		swipe_layout.setRefreshing(true);
		// A refresh always starts paging from startid, which stays 0.
		currentid=startid;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("currentid", String.valueOf(currentid)));
				params.add(new BasicNameValuePair("step", String.valueOf(step)));
				params.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				
				String responseText=HttpUtils.httpPost(URL.QUEST_LIST, params);
				
				if (responseText!=null) {
					try {
						JSONObject obj=new JSONObject(responseText);
						MyQuestionActivity.this.state=obj.getBoolean("state");
						MyQuestionActivity.this.msg=obj.getString("msg");
						
						if (state) {
							tempList=Question.parseData(obj.getJSONObject("data").getJSONArray("questions"));
							// A null result from parseData is treated as a network error, while an
							// empty list means the user has no questions.
							if (tempList!=null) {
								if (tempList.size()>0) {
									handler.obtainMessage(HttpUtils.HTTP_SUCCESS, tempList).sendToTarget();
									
								}else{
									handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);
								}
							}else{
								handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
							}
						}else{
							handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				}else{
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	private void loadMoreData() {
		// page from the smallest question id loaded so far
		currentid=0;
		// Finds the smallest question id currently shown; for ids 42, 37 and 40 it ends at 37.
		// With an empty qList currentid stays 0, the same as a refresh.
		for (int i = 0; i < qList.size(); i++) {
			if (i==0) {
				currentid=Integer.valueOf(qList.get(i).getQuestid());
			}else{
				if (currentid>Integer.valueOf(qList.get(i).getQuestid())) {
					currentid=Integer.valueOf(qList.get(i).getQuestid());
				}
			}
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("currentid", String.valueOf(currentid)));
				params.add(new BasicNameValuePair("step", String.valueOf(step)));
				params.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				
				String responseText=HttpUtils.httpPost(URL.QUEST_LIST, params);
				
				if (responseText!=null) {
					try {
						JSONObject obj=new JSONObject(responseText);
						MyQuestionActivity.this.state=obj.getBoolean("state");
						MyQuestionActivity.this.msg=obj.getString("msg");
						
						if (state) {
							// The parsed page is appended by handler under HTTP_LOADMORE_SUCCESS.
							tempList=Question.parseData(obj.getJSONObject("data").getJSONArray("questions"));
							if (tempList!=null) {
								if (tempList.size()>0) {
									handler.obtainMessage(HTTP_LOADMORE_SUCCESS, tempList).sendToTarget();
								}else{
									// An empty later page means paging has reached the end, unlike
									// the first page, where empty means no data.
									handler.sendEmptyMessage(HttpUtils.HTTP_NO_MOEW_DATA);
								}
							}else{
								handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
							}
						}else{
							handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				}else{
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
