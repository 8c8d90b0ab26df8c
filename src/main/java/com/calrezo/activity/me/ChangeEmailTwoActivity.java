/*
 * Changes the logged-in user's email through three chained server calls. Pressing the code button
 * validates the address, starts a countdown on that button and asks the server to send a code.
 * Pressing done checks that the code has four characters, then posts it for checking. A passed
 * check makes myHandler start the change request, and a successful change saves the email locally
 * and restarts the main screen. Each request runs on its own worker thread, stores the reply in
 * the inherited state and msg fields, and reports back to myHandler with a message code.
 */
package com.calrezo.activity.me;

import android.content.Intent;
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
import com.calrezo.constant.Constant;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 更改绑定邮箱活动
 */
public class ChangeEmailTwoActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_email;// 邮箱
	private EditText et_verification;// 验证码编辑框
	private TextView tv_verificationcode;// 验证码
	/**
	 * Main-thread handler that drives the one-second countdown on the code button.
	 */
	private Handler timeHandler;// 计时器
	/**
	 * Seconds left before the code button can be pressed again. It is reset to
	 * Constant.verificationTime at start and when the countdown ends.
	 */
	private int currentTime = 0;// 当前时间，按钮显示为60秒，等待验证码的确认
	private Runnable timeRunnable;
	/**
	 * Code read from the input when done is pressed; checkEmailCode posts it.
	 */
	private String verificationCode;// 验证码
	/**
	 * Email captured when the code was requested. The check and change requests both post this
	 * value, not the field's current text, so edits made after requesting a code are not sent.
	 */
	private String str_email;// 邮箱
	// 更改邮箱成功
	public static final int HTTP_CHANGE_EMAIL_SUCCESS = -100;
	// 验证码核对成功
	public static final int HTTP_CHECK_SUCCESS = -10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email_two);
		loadMask = new LoadMask(this);
		timeHandler = new Handler();
		currentTime = Constant.verificationTime;
		initView();
	}

	private void initView() {
		// 点击返回
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("Email");
		et_email = (EditText) findViewById(R.id.et_email);
		et_verification = (EditText) findViewById(R.id.et_verification);
		tv_verificationcode = (TextView) findViewById(R.id.tv_verificationcode);
		tv_verificationcode.setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);
	}

	/**
	 * 开始验证码按钮的倒计时
	 */
	private void getVerificationCode() {
		// Disabling the button stops repeat requests while the countdown runs.
		tv_verificationcode.setEnabled(false);
		tv_verificationcode.setText(currentTime + "");
		tv_verificationcode.setBackgroundColor(0xffa6a6a6);
		timeRunnable = new Runnable() {
			@Override
			public void run() {
				// Reposts itself before checking the count. At zero, removeCallbacks cancels that
				// just-posted run, which ends the loop.
				timeHandler.postDelayed(this, 1000);
				// Worked example with a start of 3: the button shows 3, then 2, 1 and 0 at
				// one-second steps. The fourth tick finds 0, restores "Resend" and resets the
				// count, so the button stays disabled for four seconds.
				if (currentTime != 0) {
					currentTime--;
					tv_verificationcode.setText(currentTime + "");
				} else {
					timeHandler.removeCallbacks(timeRunnable);
					tv_verificationcode.setEnabled(true);
					tv_verificationcode.setText("Resend");
					tv_verificationcode.setBackgroundResource(R.drawable.btn_selector);
					currentTime = Constant.verificationTime;
				}
			}
		};
		// The first tick comes one second after the start, so the initial number stays visible for
		// a full second.
		timeHandler.postDelayed(timeRunnable, 1000);
	}

	/**
	 * 请求发送邮箱验证码
	 */
	private void getEmailCode() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String tPath = URL.SEND_PSWD_CODE;
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("email", str_email));
				String result = HttpUtils.httpPost(tPath, tBasicNameValuePairs);
				if (result != null) {// 执行成功
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {// 发送验证码信息成功
							// A successful send only toasts the server message; the user must
							// still enter the code and press done.
							myHandler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						} else {// 获取验证码错误信息,提示错误信息
							myHandler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else { // 提示网络请求错误
					myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 提交验证码
	 */
	private void checkEmailCode() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String tPath = URL.CHECK_PSWD_CODE;
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("email", str_email));
				// The code is posted with the same email it was requested for.
				tBasicNameValuePairs.add(new BasicNameValuePair("code", verificationCode));
				String result = HttpUtils.httpPost(tPath, tBasicNameValuePairs);
				if (result != null) {// 执行成功
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {// 验证码核对成功
							// A passed check makes the handler call changeEmail, so the change
							// request is made only after this reply arrives.
							myHandler.sendEmptyMessage(HTTP_CHECK_SUCCESS);
						} else {// 验证码核对失败,提示错误信息
							myHandler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else { // 提示网络请求错误
					myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 更改邮箱
	 */
	private void changeEmail() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String tPath = URL.CHANGE_EMAIL;
				// 初始化上传信息
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("email", str_email));
				// 执行请求
				String result = HttpUtils.httpPost(tPath, tBasicNameValuePairs);
				if (result != null) {// 执行成功
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {// 发送更改邮箱成功的消息
							myHandler.sendEmptyMessage(HTTP_CHANGE_EMAIL_SUCCESS);
						} else {// 显示错误
							myHandler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else { // 提示网络请求错误
					myHandler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 校验输入的邮箱验证码
	 */
	private void checkVerificationCode() {
		verificationCode = et_verification.getText().toString();
		// Only a code of exactly four characters is sent. Empty input and other lengths get
		// separate toasts and make no network call.
		if (verificationCode.length() == 0) {
			Toast.makeText(getApplicationContext(), "Verification code can not be empty.", Toast.LENGTH_SHORT).show();
		} else if (verificationCode.length() != 4) {
			Toast.makeText(getApplicationContext(), "Verification code error.", Toast.LENGTH_SHORT).show();
		} else {// 核对验证码
			checkEmailCode();	
		}
	}

	/**
	 * Handler,操作UI线程
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch; the HTTP_CHECK_SUCCESS branch then calls changeEmail,
			// which shows the mask again for the second request.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_FAILURE:// 提示服务器给出的错误信息
				// Qualified because the handleMessage parameter named msg hides the inherited
				// server message field.
				Toast.makeText(ChangeEmailTwoActivity.this, ChangeEmailTwoActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_SUCCESS:// 获取验证码成功
				Toast.makeText(ChangeEmailTwoActivity.this,ChangeEmailTwoActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
				
			case HTTP_CHECK_SUCCESS:
				changeEmail();
				break;
			case HTTP_CHANGE_EMAIL_SUCCESS:// 更改邮箱成功
				SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Stores the new email under "email" in the "UserInfo" preferences.
				editor.putString("email", str_email);
				editor.commit();
				Intent intent = new Intent(ChangeEmailTwoActivity.this, NewMainViewActivity.class);
				// NEW_TASK together with CLEAR_TASK replaces the whole task with the main screen,
				// so this activity and those below it are removed without a call to finish.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				Toast.makeText(ChangeEmailTwoActivity.this,ChangeEmailTwoActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:// 网络请求错误
				Toast.makeText(ChangeEmailTwoActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 发送验证码，保存邮箱，点击完成按钮时间
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_verificationcode:// 点击发送验证码
			str_email = et_email.getText().toString();
			if (str_email == null || "".equals(str_email)) {
				Toast.makeText(ChangeEmailTwoActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts together with the request, before the server answers, so a
				// failed send still locks the button until the countdown ends.
				if (Tools.isEmail(str_email)) {
					getVerificationCode();
					getEmailCode();
				} else {
					Toast.makeText(ChangeEmailTwoActivity.this, "Mailbox format is not correct.",Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_done:// 点击完成按钮
			checkVerificationCode();
			break;
		default:
			break;
		}
	}
}
