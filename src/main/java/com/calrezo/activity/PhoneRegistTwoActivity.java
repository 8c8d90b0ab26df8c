/*
 * Completes phone-number sign-up: it collects a password, its confirmation and a nickname, then
 * registers the account and immediately logs in with the same credentials. Registration and login
 * each run on their own background thread and report back through the shared handler. The handler
 * runs on the main thread and drives the chain: registration success starts the login, and login
 * success stores the credentials and opens the profile settings screen. The worker threads write
 * the state and msg fields, which the handler then reads to show server messages.
 */
package com.calrezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistTwoActivity extends BaseActivityV2 implements OnClickListener{
	private String TAG = "RegistTwoActivity";
	private TextView tv_agreement,tv_regist;
	private EditText et_pwd1 ,et_pwd2 ,et_nickname;
	/**
	 * Both fields are refilled from the inputs on each register tap; the login request and the
	 * saved preferences reuse the first one.
	 */
	private String str_pwd1="",str_pwd2="";
	/**
	 * Area code, nationality and phone come from the launching intent and are sent unchanged in
	 * both requests.
	 */
	private String str_areacode = "";
	private String str_nationality = "";
	private String str_phone = "";
	private String str_username = "";
	private boolean state;
	private String msg;
	
	
	/**
	 * The handler switches on this value next to the HttpUtils result codes, so it must differ
	 * from each of them.
	 */
	public static final int  HTTP_LOGIN_SUCCESS=-10;//手机号登录成功
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_two);
	
		str_areacode =  getIntent().getStringExtra("areacode");
		str_nationality =  getIntent().getStringExtra("nationality");
		str_phone =  getIntent().getStringExtra("phone");
		
		initView();
	}
	
	private void initView() {
		loadMask = new LoadMask(this);
		findViewById(R.id.iv_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});	
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		String agreement = "I agree with the \"CalreZo Privacy Policy and Terms of Service\".";
		SpannableStringBuilder style=new SpannableStringBuilder(agreement); 
		
		ForegroundColorSpan graySpan = new ForegroundColorSpan(0xff7f7f7f);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff0070c0);
		// The gray span covers the leading words; the blue span runs from index 16 to the end and
		// so colors the quoted title.
		style.setSpan(graySpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(blueSpan, 16, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		tv_agreement.setText(style);
		// Setting the flags this way underlines the whole text, not just the blue part.
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneRegistTwoActivity.this , AgreementActivity.class);
				startActivity(intent);
			}
		});
			
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_regist.setOnClickListener(this);
		
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			 str_pwd1 = et_pwd1.getText().toString();
			 str_pwd2 = et_pwd2.getText().toString();
			 str_username = et_nickname.getText().toString();
			 
			 // Checks run in a fixed order and only the first failure is shown. For example,
			 // "abc12" typed twice fails the length check before the match check is reached. A
			 // nickname of only spaces is not empty, so it passes.
			 if("".equals(str_pwd1)||str_pwd1==null){
					Toast.makeText(this, "Password can not be empty.", Toast.LENGTH_SHORT).show();
				}else if("".equals(str_pwd2)||str_pwd2==null){
					Toast.makeText(this, "Confim password can not be empty.", Toast.LENGTH_SHORT).show();
				}else if(str_pwd1.length()<6){
					Toast.makeText(this, "Password can not be less than 6.", Toast.LENGTH_SHORT).show();
				}else if(!str_pwd1.equals(str_pwd2)){
					Toast.makeText(this, "Two times the password is not the same.", Toast.LENGTH_SHORT).show();
				}else if("".equals(str_username)||str_username==null){
					Toast.makeText(this, "User name can not be empty.", Toast.LENGTH_SHORT).show();	
				}else{
					regist();	
				}	
			break;

		default:
			break;
		}
	}
	
	/**
	 * The handler is created when the activity is built on the main thread, so its handleMessage
	 * runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result hides the loading mask first; getHttpLogin shows it again for the
			// second request.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				getHttpLogin();
				break;	
			case HttpUtils.HTTP_FAILURE:
				// The parameter named msg shadows the field, so the activity's field is named
				// explicitly to show the server's message text.
				Toast.makeText(PhoneRegistTwoActivity.this, PhoneRegistTwoActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(PhoneRegistTwoActivity.this,"Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
				
			case HTTP_LOGIN_SUCCESS:
					// The saved values are the phone, the password as typed, the area code, and
					// the token from the application's login user.
					SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo",
							PhoneRegistTwoActivity.this.MODE_PRIVATE);
					// 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					// 用putString的方法保存数据
					editor.putString("phone", str_phone);
					editor.putString("password", str_pwd1);
					editor.putString("areacode", str_areacode);
					editor.putString("token", MyAppliction.getLoginUser().getToken());
					// 提交当前数据
					editor.commit();
					
					// Marks the app as logged in before the chat library is given the user's id,
					// name and avatar URL (the server prefix plus the small-photo path).
					MyAppliction.isLogin = true;
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyAppliction.getLoginUser().getUserid(),MyAppliction.getLoginUser().getUsername(),Uri.parse(URL.HTTP_HEAD +MyAppliction.getLoginUser().getSmphoto())));
					
					Intent intent=new Intent();
					intent.setClass(PhoneRegistTwoActivity.this, UserInfoSettingActivity.class);
					// Together these flags clear the existing task, so Back from the settings
					// screen cannot return to the registration pages.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					
				
				break;
			
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Posts the sign-up form and turns the JSON reply into a handler message. A null reply or
	 * unreadable JSON gives HTTP_ERROR. A false state gives HTTP_FAILURE with the server text in
	 * msg.
	 */
	private void regist() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare(); 
				
				// The password is sent only as three nested MD5 digests. The login request builds
				// the same value, so both requests send one identical form.
				String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(str_pwd1)));
				
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("areacode",str_areacode));
				tBasicNameValuePairs.add(new BasicNameValuePair("nationality",str_nationality));
				tBasicNameValuePairs.add(new BasicNameValuePair("phone",str_phone));
				tBasicNameValuePairs.add(new BasicNameValuePair("password",password));
				tBasicNameValuePairs.add(new BasicNameValuePair("username",str_username));
								
				String result = HttpUtils.httpPost(URL.USER_REGIST,tBasicNameValuePairs);	
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are set before the message is sent, so the handler reads
						// the values from this reply.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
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
	
	/**
	 * Logs in with the just-registered phone and password and sends the current stored
	 * coordinates.
	 */
	private void getHttpLogin() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				
				String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(str_pwd1)));
				
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("phone", str_phone));
				tBasicNameValuePairs.add(new BasicNameValuePair("password", password));
				tBasicNameValuePairs.add(new BasicNameValuePair("areacode", str_areacode));
				tBasicNameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(MyAppliction.longitude)));
				tBasicNameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(MyAppliction.latitude)));
				String result = HttpUtils.httpPost(
						URL.USER_LOGIN, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {	
							// The user object is read from data.userinfo, while openid sits
							// directly under data and is set separately.
							JSONObject userInfo = obj.getJSONObject("data").getJSONObject("userinfo");
							User user = User.parserJSON(userInfo);
							user.setOpenid(obj.getJSONObject("data").getString("openid"));
							// Deleting all rows first leaves the database holding only the newly
							// logged-in user.
							MyAppliction.mFinalDb.deleteAll(User.class);
							MyAppliction.mFinalDb.save(user);
							
							// Sent only after the save, so the success path runs with the new user
							// already stored.
							handler.sendEmptyMessage(HTTP_LOGIN_SUCCESS);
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
