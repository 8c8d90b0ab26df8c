/*
 * Shows the logged-in user's friend-apply notices in a list where each row can be swiped open to
 * reveal a Delete button. onCreate registers a receiver for REFRESH_NOTICE_LIST, builds the list
 * and adapter, and then starts the first fetch. Both the fetch and the delete post to the server
 * on a new thread and report back through handler message codes. Both threads also write the state
 * and msg fields that this class inherits, and the handler shows msg in its toasts. A successful
 * delete triggers a full refetch instead of removing the row locally, and tapping a row opens
 * PeopleDetailsActivity for that row's userid.
 */
package com.calrezo.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.adapter.FriendNoticeAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.FriendNotice;
import com.calrezo.utils.DensityUtil;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.widgets.swipemenulistview.SwipeMenu;
import com.calrezo.utils.widgets.swipemenulistview.SwipeMenuCreator;
import com.calrezo.utils.widgets.swipemenulistview.SwipeMenuItem;
import com.calrezo.utils.widgets.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息记录界面
 */
public class NoticeActivity extends BaseActivity {

	/**
	 * Shares fnList with the list view; the handler changes fnList and then calls
	 * notifyDataSetChanged, so the adapter must keep reading the same list instance.
	 */
	private FriendNoticeAdapter adapter;
    /**
     * Any broadcast with this action reloads the list through mBroadcastReceiver, but only while
     * this activity lives, between the registration in onCreate and the unregistration in
     * onDestroy.
     */
    public static final String REFRESH_NOTICE_LIST = "com.calrezo.activity.chat.noticeactivity.refresh";
	/**
	 * Both the row click and the swipe-menu click use their position argument as an index into
	 * this list, so it must hold the rows in the same order the adapter shows them.
	 */
	private ArrayList<FriendNotice> fnList;
	private SwipeMenuListView lv_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// Must exist before initView, which hands it to the adapter, and before getHttpData, which
		// shows it.
		loadMask = new LoadMask(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REFRESH_NOTICE_LIST);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
		getHttpData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver stops delivering
		// refreshes to a destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		// 返回按钮
		findViewById(R.id.rl_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_notice = (SwipeMenuListView) findViewById(R.id.lv_notice);
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(NoticeActivity.this, PeopleDetailsActivity.class);
				// The details screen receives the notice sender's userid under the key friendid.
				intent.putExtra("friendid", fnList.get(position).getUserid());
				startActivity(intent);
			}
		});
		// The list and adapter are created before the first fetch, so the handler's clear and
		// addAll always act on a non-null list that is already bound to the view.
		fnList = new ArrayList<FriendNotice>();
		adapter = new FriendNoticeAdapter(NoticeActivity.this, fnList,loadMask);
		lv_notice.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only rows of view type 0 get a menu item; rows of any other type can be swiped
				// but show no button.
				switch (menu.getViewType()) {
				case 0:
					createMenu1(menu);
				}
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(0xffe14744));
				// Converts 90 dp to pixels so the Delete button keeps the same physical width on
				// screens of different density.
				item1.setWidth(DensityUtil.dip2px(NoticeActivity.this, 90));
				item1.setTitle("Delete");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}
		};
		lv_notice.setMenuCreator(creator);
		lv_notice.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu has a single item, so index is ignored; the swiped row's userid becomes
				// the friendid in the delete request.
				getDeleteMssage(fnList.get(position).getUserid());
			}
		});
	}

	/**
	 * A code of this class that the handler reads as "delete done, reload the list", handled apart
	 * from the HttpUtils result codes.
	 */
	public static final int HTTP_DELETE_SUCCESS = 100;

	// 广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			// 接收到删除消息的拉去通知
			case REFRESH_NOTICE_LIST:
				getHttpData();
				break;
			}
		}
	};

	private void getHttpData() {
		// Prevents a second show when a refresh broadcast arrives while a request is still
		// loading.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid",
						MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid",
						MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("longitude",
						MyAppliction.getLoginUser().getLongitude()));
				tBasicNameValuePairs.add(new BasicNameValuePair("latitude",
						MyAppliction.getLoginUser().getLatitude()));
				// Posts the login user's openid, userid, longitude and latitude; a null result is
				// treated as a network error rather than a server answer.
				String result = HttpUtils.httpPost(URL.USER_APPLY_FRIENDS_LIST,
						tBasicNameValuePairs);
				if (null != result) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// Missing "state" or "msg" keys throw JSONException, which is reported as
						// HTTP_ERROR, the same as unparsable text.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							ArrayList<FriendNotice> list = FriendNotice.parseData(obj
									.getJSONArray("data"));
							// Three outcomes: a null parse gives HTTP_FAILURE, an empty list gives
							// HTTP_DATA_EMPTY, and a non-empty list travels to the handler as
							// msg.obj.
							if (null != list) {
								if (list.size() > 0) {
									handler.obtainMessage(HttpUtils.HTTP_SUCCESS, list).sendToTarget();
								} else {
									handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);
								}
							} else {
								handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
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
	 * Asks the server to delete the notice from friendid; the response is judged only by its state
	 * flag, and no data is read from it.
	 */
	private void getDeleteMssage(final String friendid) {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid",
						MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid",
						MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs
						.add(new BasicNameValuePair("friendid", friendid));
				String result = HttpUtils.httpPost(URL.DELETE_FRIEND_APPLY,
						tBasicNameValuePairs);
				if (null != result) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							// Success only signals the handler, which refetches the whole list to
							// drop the deleted row.
							handler.sendEmptyMessage(HTTP_DELETE_SUCCESS);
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
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the list and toasts may be touched; each message first dismisses the mask.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadMask.dismiss();
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				fnList.clear();
				// Replaces rather than appends, so after each fetch the list matches the server's
				// list exactly.
				fnList.addAll((ArrayList<FriendNotice>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(NoticeActivity.this,
						NoticeActivity.this.msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(NoticeActivity.this,"Network request error, please try again later.", Toast.LENGTH_SHORT)
						.show();
				break;
			case HTTP_DELETE_SUCCESS:
				// getHttpData shows the mask again right after the dismiss above, and the toast
				// shows the server's msg from the delete response.
				getHttpData();
				Toast.makeText(NoticeActivity.this, NoticeActivity.this.msg,
						Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_DATA_EMPTY:
				// Clearing is needed because deleting the last notice yields an empty result, and
				// without it the stale row would stay on screen.
				fnList.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(NoticeActivity.this,
						getString(R.string.http_data_empty), Toast.LENGTH_SHORT)
						.show();
				break;
			case HttpUtils.HTTP_NO_MOEW_DATA:
				Toast.makeText(NoticeActivity.this,
						getString(R.string.http_no_more_data), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
}
