/*
 * Shows the logged-in user's profile and handles logout. Each onResume re-reads
 * MyAppliction.getLoginUser() and fills the avatar, name, gender icon, nationality and location.
 * Logout shows the inherited loadMask and posts openid and userid from a worker thread. The JSON
 * reply's state and msg are stored in the inherited fields, and only a result code is sent to the
 * main-thread handler. The handler dismisses the mask, then either toasts or, on success, blanks
 * the saved credentials and restarts at WelcomeActivity in a fresh task.
 */
package com.calrezo.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.activity.me.EditProfileActivity;
import com.calrezo.activity.me.SettingActivity;
import com.calrezo.activity.me.UserInfoDetailsActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak suppression covers the anonymous Handler below, which holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MeActivity extends BaseActivity {

	private ImageView iv_usericon,iv_sex,iv_location;
	private TextView tv_name,tv_country,tv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_me_tab);

		// The mask must exist before getHttpLogout and the handler call isShowing on it.
		loadMask = new LoadMask(this);
	}

	/**
	 * 每次回到界面时刷新用户信息
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// updateView reads the shared login user object directly, so changes made to it while
		// another screen was on top appear here on return.
		updateView();
	}

	/**
	 * Binds the logout row to the HTTP call and three rows to their screens, then fills the
	 * profile once.
	 */
	private void initView() {
		
		findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHttpLogout();
			}
		});
		
		findViewById(R.id.ll_edit_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, EditProfileActivity.class));
			}
		});
		
		findViewById(R.id.rl_userinfo_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, UserInfoDetailsActivity.class));
			}
		});
		
		findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, SettingActivity.class));
			}
		});
		
		updateView();
	}

	/**
	 * Views are looked up again on every call, and the method assumes getLoginUser() is non-null.
	 */
	private void updateView() {
			
		iv_usericon = (ImageView) findViewById(R.id.iv_usericon);
		Tools.setImageForView(MeActivity.this, MyAppliction.getLoginUser().getSmphoto(),iv_usericon);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(MyAppliction.getLoginUser().getUsername());
		
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_sex.setVisibility(View.VISIBLE);
		
		iv_location = (ImageView) findViewById(R.id.iv_location);
		
		// The gender match is exact and case-sensitive, so "male" or an empty value hides the icon
		// instead of picking one.
		if("Male".equals(MyAppliction.getLoginUser().getGender())){
			iv_sex.setBackgroundResource(R.drawable.sex_male);
		}else if("Female".equals(MyAppliction.getLoginUser().getGender())){
			iv_sex.setBackgroundResource(R.drawable.sex_female);
		}else {
			iv_sex.setVisibility(View.GONE);
		}
		
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_country.setText(MyAppliction.getLoginUser().getNationality());
		
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_location.setText(MyAppliction.getLoginUser().getLocation());
		// The location icon is made visible even when the location text is empty.
		iv_location.setVisibility(View.VISIBLE);
	}
	
	
	private void getHttpLogout() {

		// The check keeps a second tap during a pending request from showing the mask twice.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker gets its own Looper, which is quit before loop() so that loop()
				// returns and the thread ends after this one request.
				Looper.prepare();

				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));

				// A null result from httpPost is reported as HTTP_ERROR, the same as an unparsable
				// reply.
				String result = HttpUtils.httpPost(URL.USER_LOGOUT, tBasicNameValuePairs);

				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are inherited fields written on this worker thread and
						// read later by the handler; a missing key throws JSONException and
						// becomes HTTP_ERROR.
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
	 * Created with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread. Its parameter shadows the inherited msg field, hence MeActivity.this.msg for the
	 * server text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The mask is dismissed first, whatever the outcome.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}

			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				Toast.makeText(MeActivity.this, MeActivity.this.msg, Toast.LENGTH_SHORT).show();

				// Phone and password in the "UserInfo" preferences are blanked, and commit()
				// writes them synchronously before navigation begins.
				SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("phone", "");
				editor.putString("password", "");
				editor.commit();
				
				MyAppliction.isLogin = false;
				Intent itn = new Intent(MeActivity.this,WelcomeActivity.class);
				// NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the welcome
				// screen cannot return to the tabs.
				itn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(itn);

				break;

			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(MeActivity.this, MeActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;

			case HttpUtils.HTTP_ERROR:
				Toast.makeText(MeActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};
}
