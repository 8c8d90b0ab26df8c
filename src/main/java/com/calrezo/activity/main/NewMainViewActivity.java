/*
 * Hosts a four-tab main screen as an ActivityGroup. The tab child activities are embedded in
 * bodyView through the LocalActivityManager under the ids "one" to "four". flag holds the selected
 * tab index, which drives showView, the tab highlighting and the Back-key handling; the Chat,
 * Explore and Me tabs send logged-out users to login instead of switching. onCreate registers a
 * broadcast receiver and starts FloatViewService, and onDestroy undoes both. onResume connects
 * RongIM through conRongIM until the static isCon flag shows a successful connection. A launch
 * carrying push extras also reconnects with the pushed token.
 */
package com.calrezo.activity.main;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calrezo.DemoContext;
import com.calrezo.R;
import com.calrezo.activity.PhotoActivity;
import com.calrezo.activity.SOSOLocationActivity;
import com.calrezo.activity.chat.ChatSettingActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Friend;
import com.calrezo.service.FloatViewService;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * 主界面 (4个子界面都放到中间的容器中)
 */
public class NewMainViewActivity extends ActivityGroup{

	private final static String TAG = "NewMainViewActivity";
	
	private LinearLayout bodyView;
		
	private ImageView iv_solver, iv_chat, iv_explore, iv_me;
	private TextView tv_solver ,tv_chat, tv_explore, tv_me;
	/**
	 * Static reference to this activity, used as the context for MyAppliction.goToLogin from the
	 * tab listeners.
	 */
	public static Context mContext;
	/**
	 * Selected tab: 0 Solver, 1 Chat, 2 Explore, 3 Me, matching the cases of showView.
	 */
	private int flag = 0;
	/**
	 * Intent extra choosing the starting tab: "Me" gives 3, "Chat" gives 1, and anything else,
	 * including null, leaves 0.
	 */
	private String forWhatView = "";
	public static View view;
	/**
	 * Set true only in conRongIM's onSuccess and reset on the double-Back exit; while false, every
	 * onResume tries to connect again.
	 */
	public static boolean isCon = false;
	/** true while this screen is resumed */
	public static boolean isForeground = false;

	/**
	 * Broadcast actions handled by myReceiver: refresh the friends' cached user info, update the
	 * unread count, and jump back to the first page of tab one.
	 */
	public static final String REFRESH_RONG_FRIENDS = "com.calrezo.activity.main.newmainviewactivity.refresh.rong.friends.data";
	public static final String GET_MY_MESSAGE_PUSH = "com.calrezo.activity.main.newmainviewactivity.get.my.message.push";
	public static final String CHANGE_PAGE = "com.calrezo.activity.main.newmainviewactivity.change.page";

	/** 双击退出 **/
	public static final int startTime = 2000;

	private long mLastBackTime = 0;
	

	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// Inflated without a parent and also kept in the static view field for access from outside
		// this class.
		view = LayoutInflater.from(this).inflate(R.layout.view_main, null);
		
		setContentView(view);
		mContext = this;
		forWhatView = getIntent().getStringExtra("forWhatView");

		// initMainView must run before the branches below, because it assigns the icon and label
		// fields they recolour.
		initMainView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_RONG_FRIENDS);
		filter.addAction(GET_MY_MESSAGE_PUSH);
		filter.addAction(CHANGE_PAGE);
		// Unregistered in onDestroy; the register and unregister calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(myReceiver, filter);
		startService(new Intent(this, FloatViewService.class));
		if ( MyAppliction.getLoginUser() != null && MyAppliction.getLoginUser().getUserid() != null ){
			
			// The JPush alias is the user id; the callback ignores the result, so a failed alias
			// goes unnoticed.
			JPushInterface.setAlias(NewMainViewActivity.this, MyAppliction.getLoginUser().getUserid(), new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					
				}
			} );
			
		}
		// Only the highlighting is set here; showView(flag) below embeds the chosen child.
		if("Me".equals(forWhatView)){
			iv_solver.setBackgroundResource(R.drawable.solver_nol);
			iv_chat.setBackgroundResource(R.drawable.chat_nol);
			iv_explore.setBackgroundResource(R.drawable.explore_nol);
			iv_me.setBackgroundResource(R.drawable.me_sel);
			
			// 0xff198de1 marks the selected tab and 0xff7f7f7f the rest, in ARGB.
			tv_solver.setTextColor(0xff7f7f7f);
			tv_chat.setTextColor(0xff7f7f7f);
			tv_explore.setTextColor(0xff7f7f7f);
			tv_me.setTextColor(0xff198de1);
			
			flag = 3;
		}else if("Chat".equals(forWhatView)){
			iv_solver.setBackgroundResource(R.drawable.solver_nol);
			iv_chat.setBackgroundResource(R.drawable.chat_sel);
			iv_explore.setBackgroundResource(R.drawable.explore_nol);
			iv_me.setBackgroundResource(R.drawable.me_nol);
			
			tv_solver.setTextColor(0xff7f7f7f);
			tv_chat.setTextColor(0xff198de1);
			tv_explore.setTextColor(0xff7f7f7f);
			tv_me.setTextColor(0xff7f7f7f);
			
			flag = 1;
		}
		
		showView(flag);

		// Tab one is the only tab reachable without a login.
		findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_solver.setBackgroundResource(R.drawable.solver_sel);
				iv_chat.setBackgroundResource(R.drawable.chat_nol);
				iv_explore.setBackgroundResource(R.drawable.explore_nol);
				iv_me.setBackgroundResource(R.drawable.me_nol);
				
				tv_solver.setTextColor(0xff198de1);
				tv_chat.setTextColor(0xff7f7f7f);
				tv_explore.setTextColor(0xff7f7f7f);
				tv_me.setTextColor(0xff7f7f7f);
				
				flag = 0;
				showView(flag);
			}
		});

		findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, flag and the embedded child stay as they were and the login
				// screen opens.
				if ( MyAppliction.getLoginUser() != null ){
					iv_solver.setBackgroundResource(R.drawable.solver_nol);
					iv_chat.setBackgroundResource(R.drawable.chat_sel);
					iv_explore.setBackgroundResource(R.drawable.explore_nol);
					iv_me.setBackgroundResource(R.drawable.me_nol);
					
					tv_solver.setTextColor(0xff7f7f7f);
					tv_chat.setTextColor(0xff198de1);
					tv_explore.setTextColor(0xff7f7f7f);
					tv_me.setTextColor(0xff7f7f7f);
					
					flag = 1;
					showView(flag);
					
				}else{
					MyAppliction.goToLogin(mContext);
				} 
			}
		});

		findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyAppliction.getLoginUser() == null) {
					MyAppliction.goToLogin(mContext);
					return;
				}
				iv_solver.setBackgroundResource(R.drawable.solver_nol);
				iv_chat.setBackgroundResource(R.drawable.chat_nol);
				iv_explore.setBackgroundResource(R.drawable.explore_sel);
				iv_me.setBackgroundResource(R.drawable.me_nol);
				
				tv_solver.setTextColor(0xff7f7f7f);
				tv_chat.setTextColor(0xff7f7f7f);
				tv_explore.setTextColor(0xff198de1);
				tv_me.setTextColor(0xff7f7f7f);
				
				flag = 2;
				showView(flag);
			}
		});

		findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( MyAppliction.getLoginUser() != null ){
					iv_solver.setBackgroundResource(R.drawable.solver_nol);
					iv_chat.setBackgroundResource(R.drawable.chat_nol);
					iv_explore.setBackgroundResource(R.drawable.explore_nol);
					iv_me.setBackgroundResource(R.drawable.me_sel);
					
					tv_solver.setTextColor(0xff7f7f7f);
					tv_chat.setTextColor(0xff7f7f7f);
					tv_explore.setTextColor(0xff7f7f7f);
					tv_me.setTextColor(0xff198de1);
					
					flag = 3;
					showView(flag);
				}else {
					MyAppliction.goToLogin(mContext);
				}
				
				
			}
		});
	
	}
	

	/**
	 * Binds the body container and the tab views, then handles a launch from a push notification.
	 */
	public void initMainView() {
		bodyView = (LinearLayout) findViewById(R.id.body);
		
		iv_solver = (ImageView) findViewById(R.id.iv_solver);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		iv_explore = (ImageView) findViewById(R.id.iv_explore);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		
		tv_solver = (TextView) findViewById(R.id.tv_solver);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		tv_explore = (TextView) findViewById(R.id.tv_explore);
		tv_me = (TextView) findViewById(R.id.tv_me);
		

		if (getIntent()!=null) {
			// Both extras are needed. A path whose first segment is "conversation" takes its type
			// from the upper-cased last segment and its targetId from the query; e.g.
			// /conversation/private?targetId=42 gives the PRIVATE constant and "42". An unknown
			// type name makes valueOf throw IllegalArgumentException.
			if (getIntent().hasExtra("PUSH_TOKEN") && getIntent().hasExtra("PUSH_INTENT")) {
				Uri data = (Uri) getIntent().getParcelableExtra("PUSH_INTENT");
				String token = getIntent().getStringExtra("PUSH_TOKEN").toString();

				
				String conversation = null;
				String targetIds = null;
				String conversationType = null;

				if (data.getPathSegments().get(0).equals("conversation")) {
					conversation = data.getPathSegments().get(0);
					conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.getDefault())).toString();

					targetIds = data.getQueryParameter("targetId").toString();
				} else {
					conversation = data.getLastPathSegment();
				}
				reconnect(token, conversation, conversationType, targetIds);
			}
		}
		
	}
	

	/**
	 * Connects with the pushed token. Its callbacks only log, and unlike conRongIM it never sets
	 * isCon, so onResume will still connect again.
	 */
	private void reconnect(String token, String conversation , String conversationType ,String targetId) {

		try {
			/**
			 * 建立与服务器的连接
			 */
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onTokenIncorrect() {
					Log.e(TAG,"--onTokenIncorrect---");
				}
				
				@Override
				public void onSuccess(String userId) {
					Log.e(TAG,"---onSuccess--userId:"+userId);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode e) {
					Log.e(TAG,"onError--e:"+e);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/** Rong's user info answers each friend from the Friend rows stored in FinalDb */
	private RongIM.UserInfoProvider friendInfoProvider = new RongIM.UserInfoProvider() {
		@Override
		public UserInfo getUserInfo(String userId) {
			for (Friend friend : MyAppliction.mFinalDb.findAll(Friend.class)) {
				if (userId.equals(friend.getRongId())) {
					return userInfo(friend);
				}
			}
			return null;
		}
	};

	/**
	 * Builds Rong user info from a stored friend: rongId as the id, the name, and the parsed
	 * portrait string as the avatar URI.
	 */
	private static UserInfo userInfo(Friend friend) {
		return new UserInfo(friend.getRongId(), friend.getName(), Uri.parse(friend.getPortraitUri()));
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (REFRESH_RONG_FRIENDS.equals(intent.getAction())) {
				// Reinstalls the provider, then pushes every stored friend into Rong's cache so
				// entries made before the change are overwritten.
				RongIM.setUserInfoProvider(friendInfoProvider, true);
				// replace what was cached before the friends changed
				for (Friend friend : MyAppliction.mFinalDb.findAll(Friend.class)) {
					RongIM.getInstance().refreshUserInfoCache(userInfo(friend));
				}
			} else if (GET_MY_MESSAGE_PUSH.equals(intent.getAction())) {
				// A missing extra yields 0, shown as "0"; the count is a static on SolverActivity,
				// so it updates even when tab one is not displayed.
				SolverActivity.unReadNum = String.valueOf(intent.getIntExtra("unReadNum", 0));
				SolverActivity.showUnReadNum();
			} else if (CHANGE_PAGE.equals(intent.getAction())) {
				// performClick runs the tab-one listener, setting flag to 0 and starting child
				// "one", so getActivity("one") on the next line finds a SolverActivity to cast.
				findViewById(R.id.one).performClick();
				((SolverActivity) getLocalActivityManager().getActivity("one")).vp.setCurrentItem(0);
			}
		}
	};

	/** 显示当前界面 */
	public void showView(int positionFlag) {
		// Each case empties bodyView before adding the child's decor view, so only one tab is
		// embedded at a time; an unknown index leaves the body unchanged.
		switch (positionFlag) {
		case 0:
			bodyView.removeAllViews();
			View v = getLocalActivityManager().startActivity("one", new Intent(this, SolverActivity.class)).getDecorView();
			bodyView.addView(v);
			break;

		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("two", new Intent(this, ChatActivity.class)).getDecorView());
			break;

		case 2:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("three", new Intent(this, ThreeView.class)).getDecorView());
			break;
			
		case 3:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("four", new Intent(this, MeActivity.class)).getDecorView());
			break;

		default:
			break;
		}
	}
	

	
	/**
	 * 不在第一个界面时切回第一个界面；在第一个界面时双击返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		System.out.println(keyCode+"--300s-"+3);
		
		// On tabs 1–3, Back returns to tab 0 and is consumed (return true below). On tab 0, a
		// press at time t only toasts and records t; a second press at t+1500 ms is under 2000, so
		// it disconnects RongIM and finishes, while t+2500 ms just restarts the window.
		if (flag != 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			iv_solver.setBackgroundResource(R.drawable.solver_sel);
			iv_chat.setBackgroundResource(R.drawable.chat_nol);
			iv_explore.setBackgroundResource(R.drawable.explore_nol);
			iv_me.setBackgroundResource(R.drawable.me_nol);
			
			tv_solver.setTextColor(0xff198de1);
			tv_chat.setTextColor(0xff7f7f7f);
			tv_explore.setTextColor(0xff7f7f7f);
			tv_me.setTextColor(0xff7f7f7f);
			
			flag = 0;
			showView(flag);
		}
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long curTime = new Date().getTime();
				if (curTime - mLastBackTime < startTime) {
					// Clearing isCon lets the next onResume of a new instance connect again.
					isCon = false;
					RongIM.getInstance().disconnect();
					finish();
					return super.onKeyDown(keyCode, event);
				} else {
					mLastBackTime = curTime;
					Toast.makeText(this, "And then press an exit procedure", Toast.LENGTH_SHORT).show();
					return true;
				}
			} else {
				// Keys other than Back always reach the default handling, on any tab.
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Skipped once a connection has succeeded, so returning from child screens does not
		// reconnect.
		if ( !isCon) {
			conRongIM();
		}
		/** 友盟统计 */
		MobclickAgent.onResume(this);
		
		// Hides any soft keyboard still open for the focused view when the screen comes back.
		View v = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		
		/** 友盟统计 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration in onCreate; the
		// service started there is stopped here too.
		unregisterReceiver(myReceiver);
		stopService(new Intent(this, FloatViewService.class));
		super.onDestroy();
	}
	
	/**
	 * Installs the location provider, message listener and both behaviour listeners, then connects
	 * with the login user's token. Because it runs on every resume until isCon is true, the
	 * listeners are replaced on each attempt. setMessageAttachedUserInfo is called right after
	 * connect and does not wait for its result.
	 */
	private void conRongIM(){
		
		/**
		 * 设置地理位置提供者。
		 */

		RongIM.getInstance().setLocationProvider(new RongIM.LocationProvider() {
			@Override
			public void onStartLocation(Context context,RongIM.LocationProvider.LocationCallback callback) {
				// This method returns without answering the callback, so it is kept in DemoContext
				// before the location screen opens.
				DemoContext.getInstance().setLastLocationCallback(callback);
				
				NewMainViewActivity.this.startActivity(new Intent(context, SOSOLocationActivity.class));
			}
		});

		/**
		 * 接收消息的监听器
		 */
		RongIM.getInstance().getRongIMClient().setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

					@Override
					public boolean onReceived(Message message, int arg1) {

						// The listener only logs by content type and returns false for every
						// message.
						boolean result = false;
						MessageContent content = message.getContent();
						/** TextMessage ,文本消息的处理方式 */
						if (content instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) content;
							Log.d(TAG, "onReceived-TextMessage:"
									+ textMessage.getContent());
							if (textMessage.getContent().equals("11")) {
								Log.e(TAG, "---onReceived--111111--");
							}

							/** ImageMessage,图片消息的处理方式 ，ImageMessage的rul为远程路径 */
						} else if (content instanceof ImageMessage) {
							ImageMessage imageMessage = (ImageMessage) content;
							Log.d(TAG, "onReceived-ImageMessage:"
									+ imageMessage.getRemoteUri());

							/** VoiceMessage ,语音消息的处理方式 */
						} else if (content instanceof VoiceMessage) {
							VoiceMessage voiceMessage = (VoiceMessage) content;

							Log.d(TAG, "onReceived-voiceMessage:"
									+ voiceMessage.getUri().toString());

							/** RichContentMessage ，图文消息的处理 方式 */
						} else if (content instanceof RichContentMessage) {

							RichContentMessage richContentMessage = (RichContentMessage) content;

							Log.d(TAG, "onReceived-RichContentMessage:"
									+ richContentMessage.getContent());

						} else if (content instanceof InformationNotificationMessage) {
							// 通知消息不处理
						} else if (content instanceof ContactNotificationMessage) {
							// 联系人消息不处理
						} else {
							Log.d(TAG, "onReceived-其他消息，自己来判断处理");

						}
						return result;
					}
				});

		/**
		 * 设置会话列表界面操作的监听器。
		 */
		RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());

		/**
		 * 设置会话界面操作的监听器。
		 */
		RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

		// Without a user or token no connection is attempted, and isCon stays false, so the next
		// resume tries again.
		if (MyAppliction.getLoginUser() != null && MyAppliction.getLoginUser().getToken() != null) {
			/**
			 * 建立与融云服务器的连接
			 */
			RongIM.connect(MyAppliction.getLoginUser().getToken(), new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					Toast.makeText(NewMainViewActivity.this, "Token Incorrect.", Toast.LENGTH_SHORT).show();
				}

				/**
				 * 连接融云成功
				 */
				@Override
				public void onSuccess(String userId) {
					isCon  = true;
				}

				/**
				 * 连接融云失败
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Toast.makeText(NewMainViewActivity.this, "Rong server connect error.", Toast.LENGTH_SHORT).show();
				}
			});
			/**
			 * 设置消息体内是否携带用户信息。
			 */
			RongIM.getInstance().setMessageAttachedUserInfo(true);
		}
	}

	/**
	 * 会话列表界面的事件回调。
	 */
	private class MyConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {
		/**
		 * Every callback returns false, leaving each conversation-list event to RongIM's own
		 * handling.
		 */
		@Override
		public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
			return false;

		}

		@Override
		public boolean onConversationPortraitLongClick(Context context,Conversation.ConversationType conversationType, String targetId) {

			return false;
		}

		@Override
		public boolean onConversationLongClick(Context context, View view,UIConversation uiConversation) {

			return false;
		}

		@Override
		public boolean onConversationClick(Context context, View view,UIConversation uiConversation) {

			return false;
		}
	}

	/**
	 * 会话界面的事件回调。
	 */
	private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

		@Override
		public boolean onUserPortraitClick(Context context,
				Conversation.ConversationType conversationType, UserInfo user) {

			// Tapping a portrait opens ChatSettingActivity for that user, and returning true
			// consumes the tap.
			Intent intent = new Intent(NewMainViewActivity.this, ChatSettingActivity.class);
			intent.putExtra("userId", user.getUserId());
			NewMainViewActivity.this.startActivity(intent);
			return true;
		}

		@Override
		public boolean onUserPortraitLongClick(Context context,
				Conversation.ConversationType conversationType, UserInfo user) {
			return false;
		}

		@Override
		public boolean onMessageClick(Context context, View view, Message message) {

			Log.e(TAG, "----onMessageClick");

			// A location message opens the location screen with its content. An image opens
			// PhotoActivity with the local URI when one exists, else the remote one, plus a
			// thumbnail only when present.
			if (message.getContent() instanceof LocationMessage) {
				Intent intent = new Intent(context,
						SOSOLocationActivity.class);
				intent.putExtra("location", message.getContent());
				context.startActivity(intent);
			} else if (message.getContent() instanceof RichContentMessage) {
				RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
				Log.d("Begavior", "extra:" + mRichContentMessage.getExtra());
			} else if (message.getContent() instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) message.getContent();
				Intent intent = new Intent(context, PhotoActivity.class);
				intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());
				if (imageMessage.getThumUri() != null)
					intent.putExtra("thumbnail", imageMessage.getThumUri());
				context.startActivity(intent);
			}

			Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());

			// Returns false even after starting a screen, so RongIM still applies its own click
			// handling.
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context context, View view, Message message) {
			Log.e(TAG, "----onMessageLongClick");
			return false;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String link) {
			return false;
		}
	}
}
