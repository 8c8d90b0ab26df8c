/*
 * First step of phone sign-up: sends a code to the typed number, counts down before a resend is
 * allowed, then checks the typed code and hands the phone and country on through next(). sendUrl,
 * checkUrl and next() are what a subclass changes; ForgetPasswordOneActivity swaps both URLs after
 * super.onCreate and goes to the reset step instead. Both requests report to one handler, which
 * tells the send answer from the check answer by their success codes.
 */
package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.Constant;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Phone sign-up, step one: country, phone and the code sent to the phone. ForgetPasswordOneActivity
 * is the same screen with other server calls and another next step.
 */
public class PhoneRegistActivity extends BaseActivityV2 implements OnClickListener {

	/**
	 * Success code of the code check, distinct from the send request's HTTP_SUCCESS so one handler
	 * serves both.
	 */
	public static final int HTTP_IDENTIFYING_SUCCESS = 1000;
	/**
	 * Protected and read at click time, so a subclass that sets them in onCreate after super
	 * changes which endpoints are called.
	 */
	protected String sendUrl = URL.SEND_REGT_CODE, checkUrl = URL.CHECK_REGT_CODE;
	protected String country = "China,+86", phone = "", code = "";
	private TextView tv_country, tv_verificationcode;
	private EditText et_phone, et_verification;
	/**
	 * Seconds left before a resend is allowed; timeRunnable counts it down on the handler's
	 * thread.
	 */
	private int currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_regist);
		loadMask = new LoadMask(this);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_country.setText(country.replace(",", " "));
		tv_verificationcode = (TextView) findViewById(R.id.tv_verificationcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification = (EditText) findViewById(R.id.et_verification);
		findViewById(R.id.tv_goback).setOnClickListener(this);
		findViewById(R.id.tv_country).setOnClickListener(this);
		findViewById(R.id.tv_verificationcode).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.tv_to_email).setOnClickListener(this);
		findViewById(R.id.tv_to_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_goback:
			finish();
			break;
		case R.id.tv_country:
			startActivityForResult(new Intent(this, ChoiceSection.class), 1000);
			break;
		case R.id.tv_verificationcode:
			// Sending needs only the phone; the dial code comes from the picked country, so
			// "China,+86" sends "86".
			phone = et_phone.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(this, "Please enter the phone number.", Toast.LENGTH_SHORT).show();
			} else {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("areacode", areacode(country)));
				request(sendUrl, params, handler, HttpUtils.HTTP_SUCCESS, false);
			}
			break;
		case R.id.tv_next:
			phone = et_phone.getText().toString();
			code = et_verification.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(this, "Please enter the phone number.", Toast.LENGTH_SHORT).show();
			} else if ("".equals(code)) {
				Toast.makeText(this, "Please enter the identifying code.", Toast.LENGTH_SHORT).show();
			} else {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("code", code));
				// The check request sends the phone and the code only.
				request(checkUrl, params, handler, HTTP_IDENTIFYING_SUCCESS, false);
			}
			break;
		case R.id.tv_to_email:
			startActivity(new Intent(this, EmailRegistActivity.class));
			finish();
			break;
		case R.id.tv_to_login:
			startActivity(new Intent(this, PhoneLoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same picker contract as the login screen: result 100 carries "Name,+code", and anything
		// else keeps the current country.
		if (resultCode == 100) {
			country = data.getStringExtra("country");
			tv_country.setText(country.replace(",", " "));
		}
	}

	/** The code was right: on to the password and nickname. */
	protected void next() {
		Intent intent = new Intent(this, PhoneRegistTwoActivity.class);
		// The next step gets the dial code and the country name separately; "China,+86" gives "86"
		// and "China".
		intent.putExtra("areacode", areacode(country));
		intent.putExtra("nationality", country.split(",")[0]);
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}

	// counts the seconds down on the button until a resend is allowed
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Pre-decrement: started at T, the button shows T, then T-1 each second down to 1, and
			// after T seconds becomes an enabled Resend button; with T = 3 it shows 3, 2, 1, then
			// Resend.
			if (--currentTime > 0) {
				tv_verificationcode.setText(currentTime + "");
				handler.postDelayed(this, 1000);
			} else {
				tv_verificationcode.setEnabled(true);
				tv_verificationcode.setText("Resend");
				tv_verificationcode.setBackgroundResource(R.drawable.btn_selector);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				Toast.makeText(PhoneRegistActivity.this, PhoneRegistActivity.this.msg, Toast.LENGTH_SHORT).show();
				// The button is disabled and given a plain background while counting, so no second
				// code can be requested until the countdown ends; the selector background comes
				// back with Resend.
				currentTime = Constant.verificationTime;
				tv_verificationcode.setEnabled(false);
				tv_verificationcode.setText(currentTime + "");
				tv_verificationcode.setBackgroundColor(0xffa6a6a6);
				// Posted on this handler, so onDestroy can cancel it through the same handler.
				postDelayed(timeRunnable, 1000);
				break;
			case HTTP_IDENTIFYING_SUCCESS:
				next();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(PhoneRegistActivity.this, PhoneRegistActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(PhoneRegistActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown does not touch the views of a destroyed
		// screen.
		handler.removeCallbacks(timeRunnable);
		super.onDestroy();
	}
}
