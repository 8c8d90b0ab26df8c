/*
 * Shows another user's profile summary for a chat and offers delete-friend, report and
 * clear-history actions. onCreate reads the other user's id from the "userId" extra, registers a
 * receiver for the two action strings, wires the views and starts a profile fetch. Each network
 * call runs on its own thread, stores the reply's state and msg in inherited fields, and posts one
 * result code to handler. On the main thread, handler hides the load mask, then redraws, toasts or
 * leaves the screen. The three dialogs share the dialog field, which their buttons dismiss.
 */
package com.calrezo.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.widgets.TopMorePopupWindow;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天设置页面
 */
public class ChatSettingActivity extends BaseActivity {

	/**
	 * Id of the other user, taken from the launching intent; sent with every request and used as
	 * the RongIM target id.
	 */
	private String userId;
	/**
	 * Stays null until the profile fetch succeeds; updateView and the details click both depend on
	 * it.
	 */
	private User user;// 用户信息实体类

	private ImageView iv_usericon;
	private TextView tv_name;
	private TextView tv_location;
	private TextView tv_country;
	private ImageView iv_more;
	private LinearLayout ll_clear_history;

	/**
	 * Most recently shown dialog; each dialog's buttons dismiss through this field, which show()
	 * assigns before any button can be pressed.
	 */
	private Dialog dialog;

	/**
	 * Broadcast actions that open the delete or report dialog from outside this activity's own
	 * buttons; both are matched in myReceiver.
	 */
	public static final String CHATSETTING_DELETE_FRIEND = "com.calrezo.activity.chat.chatsettingactivity.deletefriend";
	public static final String CHATSETTING_REPORT_FRIEND = "com.calrezo.activity.chat.chatsettingactivity.reportfriend";

	/**
	 * Local result codes matched in the same switch as the HttpUtils codes, so all of them need
	 * distinct values.
	 */
	private static final int HTTP_DELETE_SUCCESS = 110;
	private static final int HTTP_REPORT_SUCCESS = -110;

	/**
	 * Report reason sent as msgcontext; the report dialog's rows set it to "porn", "voilence" or
	 * "advertising", and it keeps its last value between openings of the dialog.
	 */
	private String str_reason = "porn";

	/**
	 * Created on the main thread with the activity, so messages sent from the worker threads are
	 * handled on the UI thread, where views and dialogs can be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every result, errors included, ends the loading state that the request started.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				// ChatSettingActivity.this.msg is the server message stored by the worker; the
				// qualifier is needed because the parameter msg hides the field.
				updateView();
				Toast.makeText(ChatSettingActivity.this, ChatSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(ChatSettingActivity.this, ChatSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(ChatSettingActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			// After a deletion: open the main screen on its chat view, tell the friend list to
			// refresh, drop the private conversation with this user from RongIM, then close this
			// screen.
			case HTTP_DELETE_SUCCESS:
				Intent intent = new Intent(ChatSettingActivity.this, NewMainViewActivity.class);
				intent.putExtra("forWhatView", "Chat");
				startActivity(intent);
				Intent intent2 = new Intent(FriendListFragment.REFRESH_FRIENDLIST);
				sendBroadcast(intent2);
				Toast.makeText(ChatSettingActivity.this, ChatSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				// 清除消息界面里的此对话
				RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, userId);
				finish();
				break;
			case HTTP_REPORT_SUCCESS:
				Toast.makeText(ChatSettingActivity.this, ChatSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};


	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added to the filter in onCreate reach this receiver.
			if (intent.getAction().equals(CHATSETTING_DELETE_FRIEND)) {
				showDeleteFriendDialog(ChatSettingActivity.this);
			} else if (intent.getAction().equals(CHATSETTING_REPORT_FRIEND)) {
				showReportDialog(ChatSettingActivity.this);
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMask = new LoadMask(this);
		setContentView(R.layout.activity_chat_setting);
		userId = getIntent().getStringExtra("userId");
		IntentFilter filter = new IntentFilter();
		filter.addAction(CHATSETTING_DELETE_FRIEND);
		filter.addAction(CHATSETTING_REPORT_FRIEND);
		// Registered before the views and the fetch are set up, and unregistered in onDestroy to
		// pair with this call.
		registerReceiver(myReceiver, filter);
		initView();
		getHttpData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private void initView(){
		findViewById(R.id.rl_goback).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_usericon = (ImageView) findViewById(R.id.iv_usericon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_country = (TextView) findViewById(R.id.tv_country);

		findViewById(R.id.rl_userinfo_details).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 用户信息尚未加载
				if (user == null) {
					return;
				}
				// Passes the id from the loaded user rather than userId, so the details page uses
				// what the server returned.
				Intent intent = new Intent(ChatSettingActivity.this, PeopleDetailsActivity.class);
				intent.putExtra("friendid", user.getUserid());
				startActivity(intent);
			}
		});

		findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDeleteFriendDialog(ChatSettingActivity.this);
			}
		});

		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setVisibility(View.VISIBLE);
		iv_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TopMorePopupWindow pop = new TopMorePopupWindow(ChatSettingActivity.this);
				// Anchors the popup at the window's top-right, offset 50 px in from the edge and
				// 200 px down.
				pop.showAtLocation(iv_more, Gravity.RIGHT | Gravity.TOP, 50, 200);
			}
		});

		findViewById(R.id.ll_report).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showReportDialog(ChatSettingActivity.this);
			}
		});

		ll_clear_history = (LinearLayout) findViewById(R.id.ll_clear_history);
		ll_clear_history.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showClearCacheDialog(ChatSettingActivity.this);
			}
		});
	}

	private void updateView() {
		// Called only for HTTP_SUCCESS, which getHttpData sends after assigning user, so user is
		// non-null here; the avatar URL is URL.HTTP_HEAD followed by the small-photo path.
		MyAppliction.mFinalBitmap.display(iv_usericon, URL.HTTP_HEAD + user.getSmphoto());
		tv_name.setText(user.getUsername());
		tv_location.setText(user.getLocation());
		tv_country.setText(user.getNationality());
	}

	/** 请求网络，获取对方用户信息 */
	private void getHttpData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each worker prepares a looper for its own thread, makes one request, posts
				// exactly one result code to handler and then quits the looper.
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				// Here userid is the other user and friendid the logged-in user, the reverse of
				// the delete request.
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", userId));
				tBasicNameValuePairs.add(new BasicNameValuePair("friendid", MyAppliction.getLoginUser().getUserid()));
				String result = HttpUtils.httpPost(URL.GET_USERINFO_DETAILS,
						tBasicNameValuePairs);
				// A null result and unparsable JSON both become HTTP_ERROR, while state false
				// becomes HTTP_FAILURE with the server's msg shown.
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							// user is assigned before the message is sent, so handleMessage finds
							// it set when it calls updateView.
							user = User.parserJSON(obj.getJSONObject("data"));
							handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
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

	/** 删除好友 */
	private void deleteFriend() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				// friendid is the chat partner to remove; openid and userid identify the logged-in
				// user.
				tBasicNameValuePairs.add(new BasicNameValuePair("friendid", userId));
				String result = HttpUtils.httpPost(URL.DELETE_FRIEND,
						tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							// Success sends HTTP_DELETE_SUCCESS rather than HTTP_SUCCESS, so the
							// profile is not redrawn and the screen closes instead.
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

	/** 举报好友 */
	private void reportFriend() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("reported", userId));
				// type is always "0" here, and msgcontext carries the reason last chosen in the
				// report dialog, or "porn" if none was ever picked.
				tBasicNameValuePairs.add(new BasicNameValuePair("type", "0"));
				tBasicNameValuePairs.add(new BasicNameValuePair("msgcontext", str_reason));
				String result = HttpUtils.httpPost(URL.REPORT_FRIEND,
						tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							// A successful report only shows a toast; the screen stays open.
							handler.sendEmptyMessage(HTTP_REPORT_SUCCESS);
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

	/** 显示删除弹窗 */
	private void showDeleteFriendDialog(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.create();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Reuses the login prompt layout, relabelling its title and its two buttons for the delete
		// question.
		View dialogView = inflater.inflate(R.layout.dialog_goto_login, null);

		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_title.setText("Are you sure to delete this friend?");
		TextView tv_later = (TextView) dialogView.findViewById(R.id.tv_later);
		tv_later.setText("No");
		tv_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tv_login = (TextView) dialogView.findViewById(R.id.tv_login);
		tv_login.setText("Yes");
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Yes" starts the delete request, whose result arrives later through handler.
				deleteFriend();
				dialog.dismiss();
			}
		});

		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.show();
	}

	/** 显示举报弹窗 */
	private void showReportDialog(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_report, null);

		final LinearLayout ll_porn = (LinearLayout) dialogView.findViewById(R.id.ll_porn);
		final ImageView iv_porn = (ImageView) dialogView.findViewById(R.id.iv_porn);
		final ImageView iv_voilence = (ImageView) dialogView.findViewById(R.id.iv_voilence);
		final ImageView iv_advertising = (ImageView) dialogView.findViewById(R.id.iv_advertising);
		// The three rows act as a single choice: each one sets str_reason and shows only its own
		// check image.
		ll_porn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_reason = "porn";
				iv_porn.setVisibility(View.VISIBLE);
				iv_voilence.setVisibility(View.GONE);
				iv_advertising.setVisibility(View.GONE);
			}
		});

		LinearLayout ll_voilence = (LinearLayout) dialogView.findViewById(R.id.ll_voilence);
		ll_voilence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_reason = "voilence";
				iv_porn.setVisibility(View.GONE);
				iv_voilence.setVisibility(View.VISIBLE);
				iv_advertising.setVisibility(View.GONE);
			}
		});

		LinearLayout ll_advertising = (LinearLayout) dialogView.findViewById(R.id.ll_advertising);
		ll_advertising.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_reason = "advertising";
				iv_porn.setVisibility(View.GONE);
				iv_voilence.setVisibility(View.GONE);
				iv_advertising.setVisibility(View.VISIBLE);
			}
		});

		TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tv_summit = (TextView) dialogView.findViewById(R.id.tv_summit);
		tv_summit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits with whatever str_reason currently holds.
				reportFriend();
				dialog.dismiss();
			}
		});

		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.show();
	}

	/** 显示清除聊天记录弹窗 */
	private void showClearCacheDialog(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_nomal, null);

		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_title.setText("Sure to clear the chat log?");
		TextView tv_left = (TextView) dialogView.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tv_right = (TextView) dialogView.findViewById(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ChatSettingActivity.this, "Chat log cleared", Toast.LENGTH_SHORT).show();
				// Clears the stored messages of the private conversation with userId through
				// RongIM, then closes this screen; no request to the app's server is made here.
				RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, userId);
				dialog.dismiss();
				finish();
			}
		});

		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.show();
	}
}
