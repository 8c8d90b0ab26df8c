/*
 * Completes the second step of a password reset: it takes the phone number and verification code
 * passed in by the previous screen, checks the two new-password fields, and posts a reset request
 * from a background thread. The password sent to the server is hashed three times with MD5Util.
 * The worker parses the JSON reply into the inherited state and msg fields and signals the outcome
 * to myHandler by message code. myHandler runs on the main thread, dismisses the load mask, and on
 * success saves phone and the typed password under the "UserInfo" preferences before closing the
 * screen.
 */
package com.calrezo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordTwoActivity extends BaseActivityV2 {

	private EditText et_pwd1;
	private EditText et_pwd2;
	private TextView tv_complete;
	private String phone;
	private String verificationCode;
	private String pwd1;
	private String pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout, so it exists before any click can reach getHttpData, which
		// shows it.
		loadMask = new LoadMask(this);
		setContentView(R.layout.activity_forget_password_two);
		// 获取上一个界面的数据
		phone = getIntent().getStringExtra("phone");
		// Both extras are read once here; phone is reused in the request and again when saving
		// preferences on success.
		verificationCode = getIntent().getStringExtra("verificationCode");
		// 初始化界面
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 密码输入框
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);

		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd1 = et_pwd1.getText().toString();
				pwd2 = et_pwd2.getText().toString();
				// The checks run in order: an empty first box is reported before the second is
				// looked at. Only when both are filled and equal is the request sent, so "abc" and
				// "abd" stop at the mismatch toast.
				if (pwd1 != null && !"".equals(pwd1)) {
					if (pwd2 != null && !"".equals(pwd2)) {
						if (!pwd1.equals(pwd2)) {
							Toast.makeText(ForgetPasswordTwoActivity.this,
									"Two times the password is different.", Toast.LENGTH_SHORT).show();
						} else {
							getHttpData();
						}
					} else {
						Toast.makeText(ForgetPasswordTwoActivity.this,
								"Once again enter a new password can not be empty.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(ForgetPasswordTwoActivity.this, "The new password can not be empty.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getHttpData() {
		// The mask is shown only if it is not already up, so a second tap during a request does
		// not show it twice.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker its own looper; quit followed by loop at the end makes loop
				// return at once, so the thread ends after sending its one message.
				Looper.prepare();
				// 修改密码时，MD5的加密次数
				final int md5Times = 3;
				String password = pwd1;
				// Each pass hashes the previous output, pwd1 to h1 to h2 to h3, and only h3 is
				// sent as "password".
				for (int x = 1; x <= md5Times; x++) {
					password = MD5Util.getMD5String(password);
				}
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("phone", phone));
				tBasicNameValuePairs.add(new BasicNameValuePair("password", password));
				tBasicNameValuePairs.add(new BasicNameValuePair("phoneVoucher", verificationCode));
				String result = HttpUtils.httpPost(URL.RESET_PWD,
						tBasicNameValuePairs);
				// A null reply and unparseable JSON both end in HTTP_ERROR, and a reply missing
				// "state" or "msg" throws JSONException and lands there too.
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are inherited fields written here on the worker and read
						// later by myHandler, so msg is set before the message is sent.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							myHandler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						} else {
							myHandler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else {
					myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Built with no looper argument while the activity is being created, so it binds to the main
	 * looper and handleMessage runs on the UI thread. Its parameter msg hides the field msg, which
	 * is why the server text is read as ForgetPasswordTwoActivity.this.msg.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				// Saves pwd1 as typed, not the hashed value sent, next to phone; commit writes
				// synchronously before finish closes the screen.
				SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("phone", phone);
				editor.putString("password", pwd1);
				editor.commit();
				Toast.makeText(ForgetPasswordTwoActivity.this, ForgetPasswordTwoActivity.this.msg,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(ForgetPasswordTwoActivity.this, ForgetPasswordTwoActivity.this.msg,
						Toast.LENGTH_SHORT).show();
				break;
			// Uses a fixed text instead of the server msg, which may never have been set on this
			// path.
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(ForgetPasswordTwoActivity.this, "Network request error, please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
