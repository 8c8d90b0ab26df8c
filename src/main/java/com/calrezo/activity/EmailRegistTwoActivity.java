/*
 * Second step of email sign-up: checks the typed password, confirmation and nickname, posts the
 * account with the email and code from the intent, and on success logs the new account in at once.
 * One handler takes both answers. The sign-up success starts the login request, and the login's
 * own success code then saves the credentials and opens profile setup in a fresh task. The hashed
 * password is kept in a field between the two requests, while the typed one is what gets saved for
 * later prefill.
 */
package com.calrezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Email sign-up, step two: password twice and nickname for the checked email and code; the new
 * account then logs in and goes on to UserInfoSettingActivity, as the phone sign-up does.
 */
public class EmailRegistTwoActivity extends BaseActivityV2 implements OnClickListener {

	/**
	 * Success code for the follow-up login, so the handler can tell the login answer from the
	 * sign-up answer.
	 */
	public static final int HTTP_LOGIN_SUCCESS = -10;
	private EditText et_pwd1, et_pwd2, et_nickname;
	/**
	 * pwd holds the typed password that is saved to preferences; password holds its triple MD5,
	 * which the login request reuses after sign-up.
	 */
	private String email, code, pwd = "", password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the form of the phone sign-up's step two
		setContentView(R.layout.activity_regist_two);
		loadMask = new LoadMask(this);
		email = getIntent().getStringExtra("email");
		code = getIntent().getStringExtra("code");
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		((TextView) findViewById(R.id.tv_agreement)).setText("I agree with the Privacy Policy and Terms of Service.");
		findViewById(R.id.iv_goback).setOnClickListener(this);
		findViewById(R.id.tv_agreement).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goback:
			finish();
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.tv_regist:
			regist();
			break;
		default:
			break;
		}
	}

	private void regist() {
		pwd = et_pwd1.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		String username = et_nickname.getText().toString();
		// Checks run in this order and stop at the first failure: "abc12" typed twice fails the
		// length check, "abcdef" against "abcdeg" fails the match check, and the nickname is
		// checked last.
		if ("".equals(pwd)) {
			Toast.makeText(this, "Password can not be empty.", Toast.LENGTH_SHORT).show();
		} else if ("".equals(pwd2)) {
			Toast.makeText(this, "Confirm password can not be empty.", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(this, "Password can not be less than 6.", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(pwd2)) {
			Toast.makeText(this, "Two times the password is not the same.", Toast.LENGTH_SHORT).show();
		} else if ("".equals(username)) {
			Toast.makeText(this, "User name can not be empty.", Toast.LENGTH_SHORT).show();
		} else {
			// Three rounds of MD5, the same form the login screens send, so the follow-up login
			// with this value matches the new account.
			password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(pwd)));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("username", username));
			request(URL.REGT_BY_EML, params, handler, HttpUtils.HTTP_SUCCESS, false);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("loginname", email));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("longitude", String.valueOf(MyAppliction.longitude)));
				params.add(new BasicNameValuePair("latitude", String.valueOf(MyAppliction.latitude)));
				// login is true, so request() stores the answered user as the app's User and as
				// Rong's current user before HTTP_LOGIN_SUCCESS arrives; the load mask is shown
				// again for this second request.
				EmailRegistTwoActivity.this.request(URL.USER_LOGIN_EML_NAME, params, handler,
						HTTP_LOGIN_SUCCESS, true);
				break;
			case HTTP_LOGIN_SUCCESS:
				// The email, the typed password and the stored user's token go into the UserInfo
				// preferences, the same file the phone login reads its saved fields from.
				SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
				editor.putString("email", email);
				editor.putString("password", pwd);
				editor.putString("token", MyAppliction.getLoginUser().getToken());
				editor.commit();
				Intent intent = new Intent(EmailRegistTwoActivity.this, UserInfoSettingActivity.class);
				// Clearing the task leaves profile setup as the only screen, so back does not
				// return to the sign-up steps.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(EmailRegistTwoActivity.this, EmailRegistTwoActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(EmailRegistTwoActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
