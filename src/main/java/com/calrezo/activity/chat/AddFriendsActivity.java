/*
 * Screen for searching and paging through other users. onCreate builds the list and its adapter,
 * then loads page 1 through getHttpData. The search icon, the search text, pull-to-refresh and a
 * FilterActivity result of 201 all call getHttpData, which restarts at page 1; pulling past the
 * list end calls getLoadMoreData, which asks for the next page. Both loaders send the login ids,
 * the fields of the static filter, the page, the page size and the MyAppliction coordinates to
 * URL.STRANGER_USER_LIST on a worker thread. The handler then replaces strangerList or appends to
 * it, and isLoading lets only one request run at a time.
 */
package com.calrezo.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.adapter.AddFriendsAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Filter;
import com.calrezo.model.Stranger;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.SwipeRefreshLayout;
import com.calrezo.utils.widgets.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity implements OnClickListener {

	private EditText et_search;
	private ImageView iv_search;
	private TextView tv_search;
	private ListView lv_stranger;

	private int currentid = 0;// 记录刷新到的记录 标示
	private int step = 10; // 一次更新多少条
	private int startid = 0; // 后台数据库 的 起始id
	private SwipeRefreshLayout swipe_layout;

	/**
	 * Page numbers start at 1; refresh resets to 1 and each load-more adds 1, with pagesize items
	 * asked for per page.
	 */
	private int currentpage = 1;
	private int pagesize = 15;
	private String str_id;

	/**
	 * The adapter is built on this same object, so it is only changed in place, never reassigned.
	 */
	private ArrayList<Stranger> strangerList;
	private AddFriendsAdapter addFriendsAdapter;
	
	private String str_content = "";
	/**
	 * Receives each load-more page; it is reassigned to the parsed list before being sent to the
	 * handler.
	 */
	private ArrayList<Stranger> tempList;

	/**
	 * The load-more outcome codes are kept separate from the refresh codes, so the handler appends
	 * rather than replaces and shows "No more data" instead of clearing.
	 */
	private static final int HTTP_LOADMORE_SUCCESS = -10000;

	private static final int HTTP_LOADMOREDATA_EMPTY = -10001;
	
	/**
	 * Public and static, so it stays reachable from other classes; its username is overwritten
	 * from the search box on every load.
	 */
	public static Filter filter;
	
	
	/**
	 * Set by both loaders and cleared only by the handler, so a refresh or load-more started while
	 * a request is running does nothing.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		tempList = new ArrayList<Stranger>();
		strangerList = new ArrayList<Stranger>();
		initView();
		getHttpData();
	}

	// 主线程更新UI
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message, success or error, clears the flag and both spinners, so a later
				// refresh or load-more can start after any outcome.
				isLoading = false;
				swipe_layout.setRefreshing(false);
				swipe_layout.setLoading(false);
				switch (msg.what) {
				case HttpUtils.HTTP_SUCCESS:
					// A refresh replaces the whole list; for example 15 old rows and 8 new ones
					// leave 8 rows.
					strangerList.clear();
					strangerList.addAll((ArrayList<Stranger>) msg.obj);
					addFriendsAdapter.notifyDataSetChanged(); // 更新
					// 适配器
					break;
				case HttpUtils.HTTP_FAILURE:
					Toast.makeText(AddFriendsActivity.this, AddFriendsActivity.this.msg,
							Toast.LENGTH_SHORT).show();
					break;
				case HttpUtils.HTTP_ERROR:
					Toast.makeText(AddFriendsActivity.this,
							"Network request error, please try again later.",
							Toast.LENGTH_SHORT).show();
					break;
				case HttpUtils.HTTP_DATA_EMPTY:
					// An empty refresh result clears the old rows too, so stale results from a
					// previous search are not shown under "No data".
					strangerList.clear();
					addFriendsAdapter.notifyDataSetChanged(); // 更新
					// 适配器
					Toast.makeText(AddFriendsActivity.this, "No data",
							Toast.LENGTH_SHORT).show();
					break;
				case HTTP_LOADMOREDATA_EMPTY:
					Toast.makeText(AddFriendsActivity.this, "No more data",
							Toast.LENGTH_SHORT).show();
					break;
				case HTTP_LOADMORE_SUCCESS:
								
					// Load-more appends to the current rows; 15 existing rows plus a page of 15
					// give 30.
					strangerList.addAll((ArrayList<Stranger>) msg.obj);
					addFriendsAdapter.notifyDataSetChanged(); // 更新
					// 适配器
					
					
					break;
				}
			}
		};
	private void initView() {
		findViewById(R.id.iv_goback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_goback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		iv_search.setOnClickListener(this);

		lv_stranger = (ListView) findViewById(R.id.lv_stranger);
		lv_stranger.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(AddFriendsActivity.this,
						PeopleDetailsActivity.class);
				// The click position indexes strangerList directly, the list the adapter is built
				// on.
				intent.putExtra("friendid", strangerList.get(position).getUserid());
				startActivity(intent);
			}
		});

		swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipe_layout.setColor(R.color.zhuse, R.color.zhuse1, R.color.zhuse2,
				R.color.baise);
		swipe_layout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getHttpData();
			}
		});

		swipe_layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				getLoadMoreData();
			}
		});
		
		findViewById(R.id.ll_filter).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendsActivity.this, FilterActivity.class);
				// Request code 101 is matched in onActivityResult, which reloads only when the
				// filter screen returns 201.
				startActivityForResult(intent, 101);
				
			}
		});
		
		filter = new Filter();
		
		addFriendsAdapter = new AddFriendsAdapter(this, strangerList);
		lv_stranger.setAdapter(addFriendsAdapter);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving the filter screen with no result set, keeps the
		// current list.
		if(requestCode == 101 && resultCode == 201){ //筛选之后查询数据
			getHttpData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getHttpData() {
		if(!isLoading){
			isLoading = true;
			// Every fresh load restarts at page 1 whatever page load-more reached.
			currentpage  = 1;
			swipe_layout.setRefreshing(true);
			
			currentid = startid;
			// The typed search text overrides the filter's username before the request parameters
			// are built.
			filter.setUsername(str_content);
			

			new Thread(new Runnable() {

				@Override
				public void run() {

					Looper.prepare();
					ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
					String result = null;
					// getLoginUser() is used without a check, so a logged-in user must be present
					// before this screen loads.
					tBasicNameValuePairs.add(new BasicNameValuePair("userid",
							MyAppliction.getLoginUser().getUserid()));
					tBasicNameValuePairs.add(new BasicNameValuePair("openid",
									MyAppliction.getLoginUser().getOpenid()));
					
					tBasicNameValuePairs.add(new BasicNameValuePair("username", filter.getUsername()));
					tBasicNameValuePairs.add(new BasicNameValuePair("nationality", filter.getNationality()));
					tBasicNameValuePairs.add(new BasicNameValuePair("gender", filter.getGender()));
					tBasicNameValuePairs.add(new BasicNameValuePair("location", filter.getLocation()));
					tBasicNameValuePairs.add(new BasicNameValuePair("occupation", filter.getOccupation()));
					tBasicNameValuePairs.add(new BasicNameValuePair("interests", filter.getInterests()));
					tBasicNameValuePairs.add(new BasicNameValuePair("college", filter.getCollege()));
					tBasicNameValuePairs.add(new BasicNameValuePair("currentpage",
							String.valueOf(currentpage)));
			
					
					tBasicNameValuePairs.add(new BasicNameValuePair("pagesize",
							String.valueOf(pagesize)));
					tBasicNameValuePairs.add(new BasicNameValuePair("latitude",
							String.valueOf(MyAppliction.latitude)));
					tBasicNameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(MyAppliction.longitude)));

					result = HttpUtils.httpPost(URL.STRANGER_USER_LIST,
							tBasicNameValuePairs);
					if (result != null) {
						try {
							JSONObject tJsonObject = new JSONObject(
									result);

							msg = tJsonObject.getString("msg");
							ArrayList<Stranger> list = Stranger
									.parseData(tJsonObject
											.getJSONArray("data"));

							// A non-empty list is a success, an empty list means no data, and a
							// null list is treated as a network error.
							if (list != null
									&& list.size() > 0) {
								// obtainMessage carries the parsed list to the main thread as
								// msg.obj.
								handler.obtainMessage(HttpUtils.HTTP_SUCCESS, list).sendToTarget();
							} else if (list != null
									&& list.size() == 0) {
								handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);

							} else {
								handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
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

	private void getLoadMoreData() {
		if(!isLoading){
			isLoading = true;
			// Incremented before the request; after the first page, the first load-more asks for
			// page 2, the next for page 3.
			currentpage++;
			swipe_layout.setLoading(true);
			currentid = startid;
			// Keeps paging on the same search text as the last refresh only if the box was not
			// re-read; str_content changes only on a search click.
			filter.setUsername(str_content);
			new Thread(new Runnable() {

				@Override
				public void run() {

					Looper.prepare();
					ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
					String result = null;
					tBasicNameValuePairs.add(new BasicNameValuePair("userid",
							MyAppliction.getLoginUser().getUserid()));
					tBasicNameValuePairs.add(new BasicNameValuePair("openid",
									MyAppliction.getLoginUser().getOpenid()));
					
					tBasicNameValuePairs.add(new BasicNameValuePair("username", filter.getUsername()));
					tBasicNameValuePairs.add(new BasicNameValuePair("nationality", filter.getNationality()));
					tBasicNameValuePairs.add(new BasicNameValuePair("gender", filter.getGender()));
					tBasicNameValuePairs.add(new BasicNameValuePair("location", filter.getLocation()));
					tBasicNameValuePairs.add(new BasicNameValuePair("occupation", filter.getOccupation()));
					tBasicNameValuePairs.add(new BasicNameValuePair("interests", filter.getInterests()));
					tBasicNameValuePairs.add(new BasicNameValuePair("college", filter.getCollege()));
					tBasicNameValuePairs.add(new BasicNameValuePair("currentpage",
							String.valueOf(currentpage)));
			
					
					tBasicNameValuePairs.add(new BasicNameValuePair("pagesize",
							String.valueOf(pagesize)));
					tBasicNameValuePairs.add(new BasicNameValuePair("latitude",
							String.valueOf(MyAppliction.latitude)));
					tBasicNameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(MyAppliction.longitude)));

					result = HttpUtils.httpPost(URL.STRANGER_USER_LIST,
							tBasicNameValuePairs);
					if (result != null) {
						try {
							JSONObject tJsonObject = new JSONObject(
									result);

							msg = tJsonObject.getString("msg");
							// Emptied before the parsed page is assigned, so the list object
							// passed earlier through obtainMessage also loses its contents.
							tempList.clear();
							
							tempList
									= Stranger.parseData(tJsonObject
											.getJSONArray("data"));

							if(tempList != null && tempList.size() > 0){
								handler.obtainMessage(HTTP_LOADMORE_SUCCESS, tempList).sendToTarget();
							}else if(tempList != null && tempList.size() == 0){
								handler.sendEmptyMessage(HTTP_LOADMOREDATA_EMPTY);
							}else{
								handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// Both search controls read the box and reload from page 1; only the text control also
			// hides the keyboard.
			str_content = et_search.getText().toString();
			getHttpData();
			break;
		case R.id.tv_search:
			str_content = et_search.getText().toString();
			getHttpData();
			
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the window token of the clicked view.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			break;

		default:
			break;
		}
	}

}
