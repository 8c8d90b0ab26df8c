/*
 * Signs a user in with an email and password and stores the session. initView fills the country
 * label and wires the buttons, and onResume pre-fills the fields from the "UserInfo" preferences
 * that an earlier successful login wrote. Pressing next runs login, which checks the fields and
 * starts getHttpLogin on a worker thread. That thread posts the server's result code to handler,
 * which runs on the main thread and saves the credentials, sets the chat user and navigates.
 * Location updates are requested in onCreate and removed in onDestroy; they keep
 * MyAppliction.longitude and latitude current, and the login request sends those values.
 */
package com.calrezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginActivity extends BaseActivityV2 implements OnClickListener,TencentLocationListener {

	private TextView tv_country,tv_forget,tv_next;
	/**
	 * Default selection in "Name,+code" form; initView and onActivityResult split it at the comma
	 * and read temp[1], so it must contain a comma.
	 */
	private String country = "China,+86";
	private EditText et_phonenum,et_pwd;
	/**
	 * email and pwd are written on the main thread by login and read by the worker thread in
	 * getHttpLogin and later by handler; msg holds the server message, which is shown after
	 * success and after failure.
	 */
	private String quhao = "",nationality = "",email = "",pwd = "",msg;
	/**
	 * isFinish comes from the launching intent: when true, a successful login returns to the
	 * caller instead of opening the main screen. state holds the server's success flag.
	 */
	private boolean isFinish = false,state;
	private String gender,smphoto,str_nationality,str_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);
		isFinish = getIntent().getBooleanExtra("isFinish",false);
		initView();
		TencentLocationRequest request = TencentLocationRequest.create();
		TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
		// Fixes arrive through onLocationChanged on this activity until onDestroy removes the
		// listener.
		locationManager.requestLocationUpdates(request, this);
	}
	
	private void initView() {
		loadMask = new LoadMask(this);
		findViewById(R.id.iv_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// For "China,+86" this gives nationality "China", quhao "+86" and the label "China+86".
		String[] temp = country.split(",");
		nationality = temp[0];
		quhao = temp[1];
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_country.setText(temp[0] + temp[1]);
		tv_country.setOnClickListener(this);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		findViewById(R.id.tv_to_regist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EmailLoginActivity.this,EmailRegistActivity.class));
				finish();
			}
		});
		findViewById(R.id.tv_login_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EmailLoginActivity.this,PhoneLoginActivity.class));
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Restores the email and password saved by the last successful login, or empty strings if
		// none were saved, and puts the cursor at the end of the password.
		if (et_phonenum != null && et_pwd != null) {
			SharedPreferences sharedPreferences= getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			email = sharedPreferences.getString("email","");
			pwd = sharedPreferences.getString("password","");
			et_phonenum.setText(email);
			et_pwd.setText(pwd);
			et_pwd.setSelection(pwd.length());
		}
		super.onResume();
	}
	
	private void login() {
		email = et_phonenum.getText().toString();
		pwd = et_pwd.getText().toString();
		
		// Each field is only checked for being empty; no format check is made before the request.
		if ("".equals(email)) {
			Toast.makeText(this, "Mobile phone number can not be empty.", Toast.LENGTH_SHORT).show();
		}else if ("".equals(pwd)) {
			Toast.makeText(this, "Password can not be empty.", Toast.LENGTH_SHORT).show();
		}else {
			getHttpLogin();
		}
	}

	private void getHttpLogin() {
		// The mask stays up until handler receives a result code; the check avoids showing it
		// twice.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// the password is sent as a triple MD5 hash
				String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(pwd)));
				List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("loginname", email));
				tBasicNameValuePairs.add(new BasicNameValuePair("password", password));
				// Sends the coordinates stored by the last successful fix; before any fix these
				// are whatever values MyAppliction currently holds.
				tBasicNameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(MyAppliction.longitude)));
				tBasicNameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(MyAppliction.latitude)));
				String result = HttpUtils.httpPost(URL.USER_LOGIN_EML_NAME, tBasicNameValuePairs);
				// A null result from httpPost counts as a network error, and so does a body that
				// is not JSON or lacks state, msg or the data fields.
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							JSONObject userInfo = obj.getJSONObject("data").getJSONObject("userinfo");
							User user = User.parserJSON(userInfo);
							user.setOpenid(obj.getJSONObject("data").getString("openid"));
							// Every stored User is deleted before the save, so the database holds
							// only the account just logged in; handler then reads the login user
							// through MyAppliction.getLoginUser().
							MyAppliction.mFinalDb.deleteAll(User.class);
							MyAppliction.mFinalDb.save(user);
							handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						}else {
							handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				}else {
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * touch views and start activities; the mask is dismissed first for every result code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				// Saves the credentials and token under "UserInfo", which onResume reads to
				// pre-fill the form next time; commit writes synchronously.
				SharedPreferences mySharedPreferences= getSharedPreferences("UserInfo", Context.MODE_PRIVATE); 
				Editor editor = mySharedPreferences.edit();
				editor.putString("email",email);
				editor.putString("password",pwd);
				editor.putString("token",MyAppliction.getLoginUser().getToken());
				editor.commit();
				
				gender = MyAppliction.getLoginUser().getGender();
				smphoto = MyAppliction.getLoginUser().getSmphoto();
				str_nationality = MyAppliction.getLoginUser().getNationality();
				str_location = MyAppliction.getLoginUser().getLocation();
				MyAppliction.isLogin = true;
				// Sets the user's id, name and photo URL (URL.HTTP_HEAD followed by the small
				// photo path) as the current chat user.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyAppliction.getLoginUser().getUserid(), MyAppliction.getLoginUser().getUsername(),
						Uri.parse(URL.HTTP_HEAD +MyAppliction.getLoginUser().getSmphoto())));
				// With isFinish true, control goes back to the caller. Otherwise the main screen
				// starts as the root of a new task, which clears every activity below it.
				if (isFinish) {
					finish();
				}else {
					Intent intent = new Intent();
					intent.setClass(EmailLoginActivity.this,NewMainViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				Toast.makeText(EmailLoginActivity.this, EmailLoginActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_FAILURE:
				if (loadMask.isShowing()) {
					loadMask.dismiss();
				}
				Toast.makeText(EmailLoginActivity.this, EmailLoginActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				if (loadMask.isShowing()) {
					loadMask.dismiss();
				}
				Toast.makeText(EmailLoginActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			login();
			break;

		case R.id.tv_country:
			Intent intent = new Intent(EmailLoginActivity.this,ChoiceSection.class);
			// The chosen country comes back through onActivityResult, which checks result code 100
			// rather than this request code.
			startActivityForResult(intent,1000);
			break;
		case R.id.tv_forget:
			Intent intent2 = new Intent(this,ForgetPasswordOneActivity.class);
			intent2.putExtra("title", "Forget Password");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is handled, and it must carry a "country" extra in the same
		// "Name,+code" form as the default. A cancelled pick returns a different code and leaves
		// the selection unchanged.
		switch (resultCode) {
		case 100:
			country = data.getStringExtra("country");
			String[] temp = country.split(",");
			nationality = temp[0];
			quhao = temp[1];
			tv_country.setText(nationality + quhao);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Failed fixes are ignored, so the last good coordinates stay in place.
		if (error == TencentLocation.ERROR_OK) {
			MyAppliction.longitude = location.getLongitude();
			MyAppliction.latitude = location.getLatitude();
		}
	}
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		
	}

	@Override
	protected void onDestroy() {
		// Stops the updates requested in onCreate so the location manager no longer holds this
		// activity as a listener.
		TencentLocationManager.getInstance(this).removeUpdates(this);
		super.onDestroy();
	}

}
