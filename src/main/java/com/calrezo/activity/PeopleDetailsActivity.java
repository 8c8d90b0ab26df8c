/*
 * Shows another user's profile, chosen by the "friendid" intent extra, and lets the viewer add,
 * message, delete or report that user. Each server call runs on a new worker thread: it posts form
 * fields with HttpUtils.httpPost, parses the JSON reply into fields (user, isFriend, and the
 * inherited msg and state), then sends a message code to handler. handler runs on the main thread,
 * updates views or shows a toast, and starts any follow-up step. Delete and report start from the
 * DELETE_FRIEND and REPORT_FRIEND broadcasts, which open a confirm dialog before the request is
 * sent.
 */
package com.calrezo.activity;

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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.chat.FriendListFragment;
import com.calrezo.constant.URL;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Friend;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;
import com.calrezo.utils.widgets.CircularImage;
import com.calrezo.utils.widgets.ImageDetailActivity;
import com.calrezo.utils.widgets.TopMorePopupWindow2;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleDetailsActivity extends BaseActivity implements OnClickListener{
	private CircularImage iv_usericon;
	private TextView tv_name;
	private ImageView iv_gender;
	private TextView tv_location;
	private TextView tv_level;
	private TextView tv_question;
	private TextView tv_answers;
	private TextView tv_moment;
	private TextView tv_collage;
	private TextView tv_interests;
	private TextView tv_occupation;
	private ImageView iv_country;
	private TextView tv_coutry;
	private TextView tv_name_goback;

	private ImageView iv_location;
	/**
	 * Text typed in the add-friend dialog; it is set on the main thread before getAddFriend
	 * starts, and the worker thread reads it from here.
	 */
	private String message;
	/**
	 * The last dialog shown; each of the three dialogs stores itself here so its button listeners
	 * can dismiss it.
	 */
	private Dialog dialog;
	
	private ImageView iv_add;
	private LinearLayout ll_add;
	private TextView tv_add;
	/**
	 * Stays null until the first profile load succeeds; the avatar and add/message click handlers
	 * return early while it is null.
	 */
	private User user;
	/**
	 * Set by getIsFriend from the server's "data.isFriend" value, then read when
	 * HTTP_GET_IS_FRIEND_SUCCESS reaches handler.
	 */
	public boolean isFriend;
	private ImageView iv_more;
	
	/**
	 * Broadcast actions this activity listens for while it exists; each opens a confirm dialog in
	 * myReceiver.
	 */
	public static final String DELETE_FRIEND="com.calrezo.activity.chat.peopledetailsactivity.deletefriend";
	public static final String REPORT_FRIEND="com.calrezo.activity.chat.peopledetailsactivity.reportfriend";
	/**
	 * Report reason sent as "msgcontext"; it is a field, so a choice made in one report dialog
	 * carries over to the next, and it starts as "porn".
	 */
	private String str_reason="porn";
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	setContentView(R.layout.activity_userinfo_details);
  	loadMask = new LoadMask(this);
  	// Id of the profile being viewed; every request and the conversation removal after a delete
  	// use it.
  	friendid = getIntent().getStringExtra("friendid");
  	
  	IntentFilter filter=new IntentFilter();
  	filter.addAction(DELETE_FRIEND);
  	filter.addAction(REPORT_FRIEND);
  	// Registered here and unregistered in onDestroy, so the dialogs can open only while this
  	// activity exists.
  	registerReceiver(myReceiver, filter);
  	// Views must be found before getHttpData, because its reply leads to updateView, which writes
  	// into them.
  	initView();
  	getHttpData();
  }

  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Pairs with registerReceiver in onCreate; leaving the receiver registered would leak this
  	// activity.
  	unregisterReceiver(myReceiver);
  }
  
  private void initView() {
  	findViewById(R.id.rl_goback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();

			}
		});
  	iv_usericon = (CircularImage) findViewById(R.id.iv_usericon);
  	// Opens the full-size photo only after the profile has loaded, passing both the large and
  	// small photo paths prefixed with URL.HTTP_HEAD.
  	iv_usericon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user == null){
					return;
				}
				Intent mIntent = new Intent(PeopleDetailsActivity.this, ImageDetailActivity.class);
				mIntent.putExtra("url", URL.HTTP_HEAD +user.getProfilephoto());
				mIntent.putExtra("sm_url", URL.HTTP_HEAD +user.getSmphoto());
				startActivity(mIntent);
			}
		});
  	tv_name = (TextView) findViewById(R.id.tv_name);
  	iv_gender = (ImageView) findViewById(R.id.iv_gender);
  	tv_location = (TextView) findViewById(R.id.tv_location);
  	tv_level = (TextView) findViewById(R.id.tv_level);
  	tv_question = (TextView) findViewById(R.id.tv_question);
  	tv_answers = (TextView) findViewById(R.id.tv_answers);
  	tv_moment = (TextView) findViewById(R.id.tv_moment);
  	tv_collage = (TextView) findViewById(R.id.tv_collage);
  	tv_interests = (TextView) findViewById(R.id.tv_interests);
  	tv_occupation = (TextView) findViewById(R.id.tv_occupation);
  	
  	iv_country = (ImageView) findViewById(R.id.iv_country);
  	ll_add = (LinearLayout) findViewById(R.id.ll_add);
  	ll_add.setOnClickListener(this);
  	ll_add.setVisibility(View.VISIBLE);
  	tv_add = (TextView) findViewById(R.id.tv_add);
  	iv_add = (ImageView) findViewById(R.id.iv_add);
  	tv_coutry = (TextView) findViewById(R.id.tv_coutry);
  	iv_location = (ImageView) findViewById(R.id.iv_location);
  	tv_name_goback = (TextView) findViewById(R.id.tv_name_goback);
  	
  	iv_more = (ImageView) findViewById(R.id.iv_more);
  	iv_more.setVisibility(View.VISIBLE);
  	iv_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shows the more-options popup near the top-right corner, 50 px in from the right
				// and 200 px down.
				TopMorePopupWindow2  pop = new TopMorePopupWindow2(PeopleDetailsActivity.this);
				pop.showAtLocation(iv_more, Gravity.TOP|Gravity.RIGHT, 50, 200);
						
			}
		});
	}

  /**
   * 更新UI 显示
   */
	private void updateView() {
		// Called only from the HTTP_SUCCESS case, so user is already parsed when these getters
		// run.
		iv_usericon.setVisibility(View.VISIBLE);
	    Tools.setImageForView(PeopleDetailsActivity.this,user.getSmphoto(),iv_usericon);
	    tv_name.setText(user.getUsername());
	    iv_gender.setVisibility(View.VISIBLE);
	    // Any gender value other than "Male" or "Female", including "Confidential", falls back to
	    // the unspecified icon.
	    if("Male".equals(user.getGender())){
	    	iv_gender.setBackgroundResource(R.drawable.sex_male);
	    }else if("Female".equals(user.getGender())){
	    	iv_gender.setBackgroundResource(R.drawable.sex_female);
	    }else if("Confidential".equals(user.getGender())){
	    	iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
	    }else{
	    	iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
	    }
	    
	    iv_location.setVisibility(View.VISIBLE);
	    // An empty location string shows the literal "unknow" text.
	    if("".equals(user.getLocation())){
	    	tv_location.setText("unknow");
	    }else{
	    	tv_location.setText(user.getLocation());
	    }
	    tv_level.setText(user.getLevel());
	    tv_question.setText(user.getQuestnum());
	    tv_answers.setText(user.getAnswernum());
	    tv_moment.setText(user.getMoment());
	    
	    tv_collage.setText(user.getCollege());
	    tv_interests.setText(user.getInterests());
	    tv_occupation.setText(user.getOccupation());
	    Tools.setNImageForView(PeopleDetailsActivity.this, user.getNationalFlag(), iv_country);
	    // A value of "N" shows the Add button; any other value, even null, shows Message, and
	    // onClick uses the same test to choose a path.
	    if("N".equals(user.getIsFriend())){
	    	tv_add.setText("Add");
	    	iv_add.setBackgroundResource(R.drawable.add_friend);
	    }else{
	    	tv_add.setText("Message");
	    	iv_add.setBackgroundResource(R.drawable.icon_chat_message);
	    }
	    tv_coutry.setText(user.getNationality());
	    tv_name_goback.setText(user.getUsername());
	}
	
  /**
   * Made on the main thread while the activity is built, so handleMessage runs on the UI thread
   * and may touch views; the workers only send message codes to it.
   */
  Handler handler=new Handler(){
  	@Override
  	public void handleMessage(Message msg) {
  		// Each result dismisses the load mask first, including results from getIsFriend, which
  		// never shows it.
  		if(loadMask.isShowing())loadMask.dismiss();
  		switch (msg.what) {
  		case HttpUtils.HTTP_SUCCESS:
  			updateView();
  			break;	
  		case HttpUtils.HTTP_FAILURE:
				 // msg holds the server's "msg" text, written by the worker thread just before it
				 // sent this code.
				 Toast.makeText(PeopleDetailsActivity.this, PeopleDetailsActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
  		case HttpUtils.HTTP_ERROR:
				 Toast.makeText(PeopleDetailsActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
  		
  		case ADDFRIEND_S:
  			// Once the server accepts a friend request, the user is saved to the local database as
  			// a Friend, using the user id as the chat id, and other screens are told to reload
  			// their chat friend list.
  			Friend friend = new Friend();
				friend.setName(user.getUsername());
				friend.setRongId(user.getUserid());
				friend.setPortraitUri(URL.HTTP_HEAD +user.getSmphoto());
				MyAppliction.mFinalDb.save(friend);
				Intent intent =new Intent(NewMainViewActivity.REFRESH_RONG_FRIENDS);
			  sendBroadcast(intent);
				Toast.makeText(PeopleDetailsActivity.this, PeopleDetailsActivity.this.msg, Toast.LENGTH_SHORT).show();
  			break;
  		// Only a confirmed friend gets a private chat; if the server says false, a toast asks the
  		// viewer to send a request first.
  		case HTTP_GET_IS_FRIEND_SUCCESS:
  			if(isFriend == true){
  	  		RongIM.getInstance().startPrivateChat(PeopleDetailsActivity.this, user.getUserid(), "");
  	  	}else{
  	  		Toast.makeText(PeopleDetailsActivity.this, "You are not friends. Please send a friend request to chat.", Toast.LENGTH_SHORT).show();
  	  	}
  			break;
			case HTTP_DELETE_SUCCESS:
				// After a delete, the app returns to the main screen's Chat view, tells the friend
				// list to refresh, and removes the private conversation keyed by friendid before
				// this screen closes.
				Intent intent2=new Intent(PeopleDetailsActivity.this, NewMainViewActivity.class);
				intent2.putExtra("forWhatView", "Chat");
				startActivity(intent2);
				
				Intent intent3 = new Intent(FriendListFragment.REFRESH_FRIENDLIST);
				sendBroadcast(intent3);
				Toast.makeText(PeopleDetailsActivity.this, PeopleDetailsActivity.this.msg, Toast.LENGTH_SHORT).show();
			  RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, friendid);
			  finish();
				break;	
			case HTTP_REPORT_SUCCESS:
				 Toast.makeText(PeopleDetailsActivity.this, PeopleDetailsActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
  	}
  };
  /**
   * Set once in onCreate and read by every worker thread.
   */
  private String friendid;
  
  /**
   * Loads the viewed user's profile; the reply's "data" object is parsed into user, and handler
   * gets HTTP_SUCCESS, HTTP_FAILURE (server said no), or HTTP_ERROR (no reply or bad JSON).
   */
  private void getHttpData(){
  	if(!loadMask.isShowing()){
  		loadMask.show();
  	}
  	new Thread(new Runnable() {

  		@Override
  		public void run() {
  			// Each worker thread gets its own Looper; because quit is called before loop, the
  			// final loop call returns at once and does not block the thread.
  			Looper.prepare();
  			List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
  			tBasicNameValuePairs.add(new BasicNameValuePair("openid",MyAppliction.getLoginUser().getOpenid()));
        // In this request the viewed profile's id goes under "userid" and the logged-in user's id
        // under "friendid", the reverse of the other requests here.
        tBasicNameValuePairs.add(new BasicNameValuePair("userid", friendid));
        tBasicNameValuePairs.add(new BasicNameValuePair("friendid", MyAppliction.getLoginUser().getUserid()));
  			String result = HttpUtils.httpPost(URL.GET_USERINFO_DETAILS, tBasicNameValuePairs);
  			// A null result means the request got no reply and is reported as a network error.
  			if (null != result) {
  				try {
  					JSONObject obj = new JSONObject(result);
  					state = obj.getBoolean("state");
  					msg=obj.getString("msg");
  					if(state){
	  					JSONObject data = obj.getJSONObject("data");
	  					user = User.parserJSON(data);
  					  handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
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
  	// The add/message area is the only view routed here; clicks before the profile loads do
  	// nothing.
  	switch (v.getId()) {
		case R.id.ll_add:
			if(user == null){
				break;
			}
			// "N" opens the friend-request dialog; otherwise the server is asked again whether the
			// two users are friends before a chat opens.
			if("N".equals(user.getIsFriend())){
				showAddFriendDialog();
			}else{
				getIsFriend();
			}
			break;
		}
  }
  
  /**
   * Builds the friend-request dialog; Send copies the text into message and starts getAddFriend,
   * and Cancel only clears the text and closes the dialog.
   */
  public void showAddFriendDialog() {
  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
  	dialogBuilder.create();
  	View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_friend, null);
  	final EditText et_content = (EditText) view.findViewById(R.id.et_content);
  	et_content.setText("I am "+MyAppliction.getLoginUser().getUsername());
  	et_content.setSelection(et_content.getText().length());
  	
  	TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
  	tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_content.setText("");
				Tools.hideKeyBord(PeopleDetailsActivity.this);
  			dialog.dismiss();
				
			}
		});
  	TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
  	tv_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// message must be set before getAddFriend starts, because its worker thread reads
				// the field.
				message = et_content.getText().toString();
				getAddFriend();
				Tools.hideKeyBord(PeopleDetailsActivity.this);
  			dialog.dismiss();
			}
		});
  	
  	dialogBuilder.setView(view);
  	
  	// show() returns the dialog it builds; keeping it in dialog lets the Send and Cancel listeners
  	// close it.
  	dialog = dialogBuilder.show();
  }
  
  /**
   * Sends the friend request from the logged-in user to friendid with the typed message; success
   * goes to ADDFRIEND_S, which saves the friend locally.
   */
  private void getAddFriend(){
  	if(!loadMask.isShowing()){
  		loadMask.show();
  	}
  	new Thread(new Runnable() {

  		@Override
  		public void run() {
  			Looper.prepare();
  			List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
  			tBasicNameValuePairs.add(new BasicNameValuePair("openid",MyAppliction.getLoginUser().getOpenid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("userid",MyAppliction.getLoginUser().getUserid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("friendid",friendid));
  			tBasicNameValuePairs.add(new BasicNameValuePair("message",message));
  			String result = HttpUtils.httpPost(URL.GET_USERINFO_ADD_FRIEND, tBasicNameValuePairs);
  			if (null != result) {
  				try {
  					JSONObject obj = new JSONObject(result);
  					state = obj.getBoolean("state");
  					msg=obj.getString("msg");
  					if(state){
  						handler.sendEmptyMessage(ADDFRIEND_S);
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
  
  /**
   * Asks the server to remove friendid from the logged-in user's friends; success goes to
   * HTTP_DELETE_SUCCESS, which closes this screen.
   */
  private  void deleteFriend() {
  	if(!loadMask.isShowing()){
  		loadMask.show();
  	}
  	new Thread(new Runnable() {

  		@Override
  		public void run() {
  			Looper.prepare();
  			List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
  			tBasicNameValuePairs.add(new BasicNameValuePair("openid",MyAppliction.getLoginUser().getOpenid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("userid",MyAppliction.getLoginUser().getUserid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("friendid",friendid));
  			String result = HttpUtils.httpPost(URL.DELETE_FRIEND, tBasicNameValuePairs);
  			if (null != result) {
  				try {
  					JSONObject obj = new JSONObject(result);
  					state = obj.getBoolean("state");
  					msg=obj.getString("msg");
  					if(state){
  					  handler.sendEmptyMessage(HTTP_DELETE_SUCCESS);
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
  
  /**
   * Reports the viewed user with the reason chosen in the report dialog; success only shows the
   * server's msg text.
   */
  private void reportFriend() {
  	if(!loadMask.isShowing()){
  		loadMask.show();
  	}
  	new Thread(new Runnable() {

  		@Override
  		public void run() {
  			Looper.prepare();
  			List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
  			tBasicNameValuePairs.add(new BasicNameValuePair("openid",MyAppliction.getLoginUser().getOpenid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("userid",MyAppliction.getLoginUser().getUserid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("reported",friendid));
  			tBasicNameValuePairs.add(new BasicNameValuePair("type","0"));
  			// Holds whatever option was last tapped in the report dialog, or "porn" if none has
  			// been tapped yet.
  			tBasicNameValuePairs.add(new BasicNameValuePair("msgcontext",str_reason));
  			String result = HttpUtils.httpPost(URL.REPORT_FRIEND, tBasicNameValuePairs);
  			if (null != result) {
  				try {
  					JSONObject obj = new JSONObject(result);
  					state = obj.getBoolean("state");
  					msg=obj.getString("msg");
  					if(state){
  					  handler.sendEmptyMessage(HTTP_REPORT_SUCCESS);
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
  
  /**
   * Routes the two broadcast actions to their confirm dialogs; any other action is ignored.
   */
  private BroadcastReceiver myReceiver = new BroadcastReceiver() {  
  	  
  	 @Override  
  	 public void onReceive(Context context, Intent intent) {  
  	     if(intent.getAction().equals(DELETE_FRIEND)){
  	    	 showDeleteFriendDialog(PeopleDetailsActivity.this);
  	     }else if(intent.getAction().equals(REPORT_FRIEND)){
  	    	 showReportDialog(PeopleDetailsActivity.this);
  	     }
  	 }  
  };
  
  /**
   * Reuses the login-prompt layout, retitling its buttons to No and Yes; only Yes starts
   * deleteFriend.
   */
  private void showDeleteFriendDialog(Context context) {
  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
  	dialogBuilder.create();
  	View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_login, null);
  	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
  	tv_title.setText("Are you sure to delete this friend?");
  	TextView tv_later = (TextView) view.findViewById(R.id.tv_later);
  	tv_later.setText("No");
  	tv_later.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			dialog.dismiss();
  		}
  	});
  	TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
  	tv_login.setText("Yes");
  	tv_login.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			deleteFriend();
  			dialog.dismiss();
  		}
  	});
  	
  	dialogBuilder.setView(view);
  	
  	dialog = dialogBuilder.show();
  }
  
  /**
   * Three rows act as one choice: tapping a row sets str_reason and shows only that row's check
   * mark; Submit sends the report and Cancel closes the dialog.
   */
  private void showReportDialog(Context context) {
  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
  	dialogBuilder.create();
  	View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
  	LinearLayout ll_porn = (LinearLayout) view.findViewById(R.id.ll_porn);
  	final ImageView iv_porn = (ImageView) view.findViewById(R.id.iv_porn);
  	final ImageView iv_voilence = (ImageView) view.findViewById(R.id.iv_voilence);
  	final ImageView iv_advertising = (ImageView) view.findViewById(R.id.iv_advertising);
  	ll_porn.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			// Each row hides the other two check marks, so only one reason is shown as chosen.
  			str_reason = "porn";
	  		iv_porn.setVisibility(View.VISIBLE);
	  		iv_voilence.setVisibility(View.GONE);
	  		iv_advertising.setVisibility(View.GONE);
  		}
  	});
  	LinearLayout ll_voilence = (LinearLayout) view.findViewById(R.id.ll_voilence);
  	ll_voilence.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_reason = "voilence";
	  		iv_porn.setVisibility(View.GONE);
	  		iv_voilence.setVisibility(View.VISIBLE);
	  		iv_advertising.setVisibility(View.GONE);
			}
		});
  	LinearLayout ll_advertising = (LinearLayout) view.findViewById(R.id.ll_advertising);
  	ll_advertising.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_reason = "advertising";
	  		iv_porn.setVisibility(View.GONE);
	  		iv_voilence.setVisibility(View.GONE);
	  		iv_advertising.setVisibility(View.VISIBLE);
			}
		});
  	TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
  	tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
  	TextView tv_summit = (TextView) view.findViewById(R.id.tv_summit);
  	tv_summit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportFriend();
				dialog.dismiss();
			}
		});
  	
  	dialogBuilder.setView(view);
  	
  	dialog = dialogBuilder.show();
  }
  
  /**
   * These codes share the switch in handler with the HttpUtils codes, so each value must differ
   * from them; two equal case labels would not compile.
   */
  private static final int ADDFRIEND_S = -1;
  private static final int HTTP_DELETE_SUCCESS = 110;
  private static final int HTTP_REPORT_SUCCESS = -110;
  public static final int HTTP_GET_IS_FRIEND_SUCCESS=1000;
  
  /**
   * Checks friendship with the server before a chat opens; it shows no load mask, and only a
   * successful reply reaches handler.
   */
  private void getIsFriend() {
  	new Thread(new Runnable() {

  		@Override
  		public void run() {
  			Looper.prepare();
  			// With no logged-in user, no request is sent, and the thread only runs its Looper
  			// steps.
  			if (null != MyAppliction.getLoginUser()) {
					
  			List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
  			tBasicNameValuePairs.add(new BasicNameValuePair("openid",MyAppliction.getLoginUser().getOpenid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("userid",MyAppliction.getLoginUser().getUserid()));
  			tBasicNameValuePairs.add(new BasicNameValuePair("friendid",friendid));
  			
  			String result = HttpUtils.httpPost(URL.IS_FRIEND, tBasicNameValuePairs);
  			if (null != result) {
  				try {
  					JSONObject obj = new JSONObject(result);
  					
  					state = obj.getBoolean("state");
  					msg=obj.getString("msg");
  					// A reply with state false, a missing reply, or bad JSON sends no message, so
  					// the tap has no visible effect.
  					if(state){
  						
  						JSONObject jsonObject = obj.getJSONObject("data");
  						isFriend = jsonObject.getBoolean("isFriend");
  						handler.sendEmptyMessage(HTTP_GET_IS_FRIEND_SUCCESS);
  					}
  					
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}
  			
  			Looper.myLooper().quit();
  			Looper.loop();
  			}
  		}
  	}).start();
	}
}
