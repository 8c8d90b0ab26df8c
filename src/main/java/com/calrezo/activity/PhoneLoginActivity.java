/*
 * Phone-number login: takes a country, a phone number and a password, posts the login with the
 * triple-MD5 password, the dial code and the app's last known coordinates, and on success saves
 * the login and opens the main screen in a fresh task. The country comes back from ChoiceSection
 * through onActivityResult. login() validates and sends, and the handler reacts after request()
 * has already stored the logged-in user. Other links lead to password reset, phone sign-up and
 * email login; the last two replace this screen.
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
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhoneLoginActivity extends BaseActivityV2 implements OnClickListener {

	private TextView tv_country;
	private EditText et_phone, et_pwd;
	/**
	 * country uses the picker's "Name,+code" form; the default shows as "China +86" and sends
	 * areacode "86".
	 */
	private String country = "China,+86", phone = "", pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_login);
		loadMask = new LoadMask(this);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_country.setText(country.replace(",", " "));
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// the saved login
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Fields are prefilled from the last successful phone login; the stored password is the
		// typed text, which login() hashes again.
		et_phone.setText(sharedPreferences.getString("phone", ""));
		et_pwd.setText(sharedPreferences.getString("password", ""));
		findViewById(R.id.tv_goback).setOnClickListener(this);
		findViewById(R.id.tv_country).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		findViewById(R.id.tv_to_regist).setOnClickListener(this);
		findViewById(R.id.tv_login_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_goback:
			finish();
			break;
		case R.id.tv_country:
			// On return only the result code is checked, not this request code.
			startActivityForResult(new Intent(this, ChoiceSection.class), 1000);
			break;
		case R.id.tv_next:
			login();
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(this, ForgetPasswordOneActivity.class);
			intent.putExtra("title", "Forget Password");
			startActivity(intent);
			break;
		case R.id.tv_to_regist:
			startActivity(new Intent(this, PhoneRegistActivity.class));
			finish();
			break;
		case R.id.tv_login_email:
			startActivity(new Intent(this, EmailLoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChoiceSection answers 100 only when a country is picked; a back press leaves the result
		// canceled, so the current country stays and data is not read.
		if (resultCode == 100) {
			country = data.getStringExtra("country");
			tv_country.setText(country.replace(",", " "));
		}
	}

	private void login() {
		phone = et_phone.getText().toString();
		pwd = et_pwd.getText().toString();
		// The phone is checked before the password, and only for emptiness.
		if ("".equals(phone)) {
			Toast.makeText(this, "Mobile phone number can not be empty.", Toast.LENGTH_SHORT).show();
		} else if ("".equals(pwd)) {
			Toast.makeText(this, "Password can not be empty.", Toast.LENGTH_SHORT).show();
		} else {
			// the password is sent as a triple MD5 hash
			String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(pwd)));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("password", password));
			// areacode() cuts "Name,+code" at the comma and drops the plus sign.
			params.add(new BasicNameValuePair("areacode", areacode(country)));
			params.add(new BasicNameValuePair("longitude", String.valueOf(MyAppliction.longitude)));
			params.add(new BasicNameValuePair("latitude", String.valueOf(MyAppliction.latitude)));
			// login is true, so on a true state request() sets the app's User, the login flag and
			// Rong's current user before the success message reaches the handler.
			request(URL.USER_LOGIN, params, handler, HttpUtils.HTTP_SUCCESS, true);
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
				SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
				editor.putString("phone", phone);
				editor.putString("password", pwd);
				editor.putString("areacode", areacode(country));
				// The token is read from the user that request() stored, so this step depends on
				// that having happened before the message was sent.
				editor.putString("token", MyAppliction.getLoginUser().getToken());
				editor.commit();
				Intent intent = new Intent(PhoneLoginActivity.this, NewMainViewActivity.class);
				// NEW_TASK with CLEAR_TASK drops this screen and any earlier ones, leaving the
				// main screen as the task root.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				Toast.makeText(PhoneLoginActivity.this, PhoneLoginActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(PhoneLoginActivity.this, PhoneLoginActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(PhoneLoginActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
