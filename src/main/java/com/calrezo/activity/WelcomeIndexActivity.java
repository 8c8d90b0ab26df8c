/*
 * Splash screen that decides which screen comes first after launch. onCreate reads saved
 * credentials from the "UserInfo" preferences, starts Tencent location updates, forces the English
 * locale and schedules one task on a daemon Timer. On first launch that task opens
 * WelcomeGUIActivity after 300 ms. With no saved phone, email and password it opens
 * WelcomeActivity after 1 s; otherwise it posts ALREADY_LOGIN to the handler after 300 ms. The
 * location callback writes coordinates into MyAppliction's static fields, which getHttpLogin sends
 * with a login request on a worker thread, reporting back through the same handler with HttpUtils
 * result codes.
 */
package com.calrezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeIndexActivity extends BaseActivityV2 implements TencentLocationListener {
	private String phone;
	private String areacode;
	private String pwd;
	/**
	 * Message code posted by the timer when saved credentials exist; the handler routes on it next
	 * to the HttpUtils result codes.
	 */
	public static final int ALREADY_LOGIN = 1000;
	private LoadMask loadMask;
	/**
	 * state and msg are written by getHttpLogin's worker thread; msg is the server text shown in
	 * the HTTP_FAILURE toast.
	 */
	private boolean state;
	private String msg;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread no
	 * matter which thread posts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(WelcomeIndexActivity.this, WelcomeIndexActivity.this.msg,
						Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(WelcomeIndexActivity.this,
						"Network request error, please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			case ALREADY_LOGIN:

				SharedPreferences mySharedPreferences = getSharedPreferences(
						"UserInfo", Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();

				// The saved preferences alone are not enough: without a user loaded in
				// MyAppliction the user must sign in again by email.
				if (MyAppliction.getLoginUser() == null) {

					// 跳转
					Intent intent2 = new Intent(
							WelcomeIndexActivity.this,
							EmailLoginActivity.class);
					startActivity(intent2);
					WelcomeIndexActivity.this.finish();

				} else {
					// 存放登陆信息到sharedPreferences
					editor.putString("phone", MyAppliction.getLoginUser().getPhone());
					editor.putString("email", MyAppliction.getLoginUser().getEmail());
					editor.putString("token", MyAppliction.getLoginUser().getToken());
					// commit writes synchronously, so the values are on disk before this activity
					// finishes.
					editor.commit();
					
					MyAppliction.isLogin = true;
					
					//设置融云信息
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo(MyAppliction.getLoginUser().getUserid(),
									MyAppliction.getLoginUser().getUsername(), Uri
											.parse(URL.HTTP_HEAD +
													MyAppliction.getLoginUser().getSmphoto())));
					// 跳转到app主页面
					Intent intent = new Intent(
							WelcomeIndexActivity.this,
							NewMainViewActivity.class);
					startActivity(intent);
					WelcomeIndexActivity.this.finish();

					
					
				}
				
				
				break;
			}
		};
	};
	private String email;
	/**
	 * Holds whichever timer onCreate scheduled so onDestroy can cancel a task that has not run
	 * yet.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_index);
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);

		// 读取本地保存的登录信息
		phone = sharedPreferences.getString("phone", "");
		email = sharedPreferences.getString("email", "");
		areacode = sharedPreferences.getString("areacode",
				"");
		pwd = sharedPreferences.getString("password", "");

		// 请求定位，结果在回调中保存
		TencentLocationRequest request = TencentLocationRequest.create();
		TencentLocationManager mLocationManager = TencentLocationManager
				.getInstance(this);

		// Results arrive in onLocationChanged; onDestroy removes this listener again.
		mLocationManager.requestLocationUpdates(request, this);

		// 将显示语言固定为英文
		Resources resources = this.getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		config.locale = Locale.ENGLISH; // 英文模式
		// Applied before any later view or string lookup, so text loaded after this point resolves
		// to English resources.
		resources.updateConfiguration(config, dm);
		
		// Defaults to true, so a fresh install with no stored flag takes the guide branch.
		boolean isFirstOpen = sharedPreferences.getBoolean("isFirstOpen", true);
		
		
		if (isFirstOpen) { //第一次启动启动引导页逻辑
			TimerTask task = new TimerTask() {
				public void run() {
					Intent intent = new Intent(WelcomeIndexActivity.this,
							WelcomeGUIActivity.class);
					startActivity(intent);
					finish();
				}
			};
			// Timer(true) runs its task on a daemon thread that does not keep the process alive.
			timer = new Timer(true);
			timer.schedule(task, 300);
		} else { //之后多次启动
			// 在本地没有用户登陆信息
			if ("".equals(pwd) && "".equals(phone) && "".equals(email)) {

				TimerTask task = new TimerTask() {
					public void run() {
						Intent intent = new Intent(WelcomeIndexActivity.this,
								WelcomeActivity.class);
						startActivity(intent);
						finish();
					}
				};
				timer = new Timer(true);
				timer.schedule(task, 1 * 1000);

			} else { // 当用户之前登陆过
				TimerTask task = new TimerTask() {
					public void run() {
						// Sent through the handler so the preference writes, RongIM setup and
						// navigation run on the main thread.
						handler.sendEmptyMessage(ALREADY_LOGIN);
						
					}
				};
				timer = new Timer(true);
				timer.schedule(task, 300);
				
			}
		}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Posts the saved credentials plus the last known coordinates on a new thread, then stores the
	 * returned user and signals the handler with HTTP_SUCCESS, HTTP_FAILURE or HTTP_ERROR.
	 */
	private void getHttpLogin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				String result = null;

				String url = "";

				// A non-empty phone selects the phone login with its area code; otherwise the
				// saved email is sent as loginname to the other endpoint.
				if (phone != null && !"".equals(phone)) {
					url = URL.USER_LOGIN;
					tBasicNameValuePairs
							.add(new BasicNameValuePair("phone", phone));
					tBasicNameValuePairs.add(new BasicNameValuePair("password",
							pwd));
					tBasicNameValuePairs.add(new BasicNameValuePair("areacode",
							areacode));
					tBasicNameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(MyAppliction.longitude)));
					tBasicNameValuePairs.add(new BasicNameValuePair("latitude",
							String.valueOf(MyAppliction.latitude)));
					result = HttpUtils.httpPost(url,
							tBasicNameValuePairs);

				} else {
					url = URL.USER_LOGIN_EML_NAME;
					tBasicNameValuePairs.add(new BasicNameValuePair("loginname",
							email));
					tBasicNameValuePairs.add(new BasicNameValuePair("password",
							pwd));
					tBasicNameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(MyAppliction.longitude)));
					tBasicNameValuePairs.add(new BasicNameValuePair("latitude",
							String.valueOf(MyAppliction.latitude)));
					result = HttpUtils.httpPost(url,
							tBasicNameValuePairs);
				}

				if (result != null) {
					try {
						JSONObject tJsonObject = new JSONObject(
								result);
						// getBoolean and getString throw JSONException when a key is absent, which
						// ends up as HTTP_ERROR.
						state = tJsonObject.getBoolean("state");
						msg = tJsonObject.getString("msg");
						if (state) {
							JSONObject tUserInfo = tJsonObject
									.getJSONObject("data").getJSONObject(
											"userinfo");
							User user = User.parserJSON(tUserInfo);
							user.setOpenid(tJsonObject.getJSONObject("data")
									.getString("openid"));
							// Deleting all stored users before saving keeps exactly one User row
							// in the local database.
							MyAppliction.mFinalDb.deleteAll(User.class);
							MyAppliction.mFinalDb.save(user);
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

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {

		// 定位结果回调，
		if (TencentLocation.ERROR_OK == error) {
			// 定位成功
			MyAppliction.longitude = location.getLongitude();
			MyAppliction.latitude = location.getLatitude();
		}

	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}
	@Override
	protected void onDestroy() {
		// 退出时销毁定时器
		if (timer != null) {
            timer.cancel();
            timer = null;
        }
		// Stops the manager from calling back into this destroyed activity.
		TencentLocationManager.getInstance(this).removeUpdates(this);
        super.onDestroy();
	}
}
