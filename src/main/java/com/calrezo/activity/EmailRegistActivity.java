/*
 * Runs the first step of email sign-up: requesting a code for an email address and checking the
 * code the user types. Pressing the code button starts a countdown that disables the button, and
 * it posts the email to SEND_REGT_CODE on a worker thread. Pressing next sends the email and a
 * four-character code to CHECK_REGT_CODE. Both workers report through handler on the main thread,
 * using the state and msg fields from the base class. A successful check passes the email and code
 * on to EmailRegistTwoActivity.
 */
package com.calrezo.activity;

import android.content.Intent;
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
import com.calrezo.constant.Constant;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegistActivity extends BaseActivityV2 implements OnClickListener{

	private EditText et_email,et_verification;
	private TextView tv_verificationcode,tv_next;
	private String email = "";
	private Handler timeHandler;
	private Runnable timeRunnable;
	/**
	 * Seconds left on the resend countdown; it resets to Constant.verificationTime when it reaches
	 * zero.
	 */
	private int currentTime = 0;
	private String code = "";
	/**
	 * Must differ from the HttpUtils result codes because handler switches on all of them
	 * together, and Java rejects duplicate case labels.
	 */
	public static final int HTTP_IDENTIFYING_SUCCESS = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_regist);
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
		findViewById(R.id.tv_to_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EmailRegistActivity.this,PhoneRegistActivity.class));
				finish();
			}
		});
		findViewById(R.id.tv_to_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EmailRegistActivity.this,EmailLoginActivity.class));
				finish();
			}
		});
		timeHandler = new Handler();
		currentTime = Constant.verificationTime;
		tv_verificationcode = (TextView) findViewById(R.id.tv_verificationcode);
		tv_verificationcode.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		et_email = (EditText) findViewById(R.id.et_email);
		et_verification = (EditText) findViewById(R.id.et_verification);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_verificationcode:
			email = et_email.getText().toString();
			// The email is only checked for being non-empty. The countdown starts right away,
			// before the server replies and whatever it answers.
			if (!"".equals(email) && email != null) {
				getVerificationCode();
				getEmailVerificationCode();
			}else {
				Toast.makeText(this, "Please enter the emial.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_next:
			// The check sends the email captured when a code was last requested, not the field's
			// current text; before any request that email is empty.
			code = et_verification.getText().toString();
			if (!"".equals(code) && code != null) {
				// A code of any length other than 4 is rejected locally, without a request.
				if (code.length() == 4) {
					checkEmailVerificationCode();
				}else {
					Toast.makeText(this, "Identifying code error.", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "Please enter the identifying code.", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	// disables the button and counts down 60 seconds before a resend is allowed
	private void getVerificationCode() {
		tv_verificationcode.setEnabled(false);
		// Example with verificationTime 3: the button shows 3 at once, then 2, 1 and 0 on
		// successive seconds, and on the fourth tick it is enabled again and shows "Resend".
		tv_verificationcode.setText(currentTime + "");
		tv_verificationcode.setBackgroundColor(0xffa6a6a6);
		timeRunnable = new Runnable() {
			
			@Override
			public void run() {
				// The runnable posts itself again before deciding what to do. At zero,
				// removeCallbacks cancels that just-posted tick, which stops the loop.
				timeHandler.postDelayed(this, 1000);
				if (currentTime != 0) {
					currentTime -- ;
					tv_verificationcode.setText(currentTime + "");
				}else {
					timeHandler.removeCallbacks(timeRunnable);
					tv_verificationcode.setEnabled(true);
					tv_verificationcode.setText("Resend");
					tv_verificationcode.setBackgroundResource(R.drawable.btn_selector);
					currentTime = Constant.verificationTime;
				}
			}
		};
		timeHandler.postDelayed(timeRunnable, 1000);
	}

	private void getEmailVerificationCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("email", email));
				// Runs off the main thread because httpPost performs network I/O; the result is
				// handed to handler as a message code rather than shown here.
				String result = HttpUtils.httpPost(URL.SEND_REGT_CODE, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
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
	
	private void checkEmailVerificationCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("email", email));
				tBasicNameValuePairs.add(new BasicNameValuePair("code", code));
				String result = HttpUtils.httpPost(URL.CHECK_REGT_CODE, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							handler.sendEmptyMessage(HTTP_IDENTIFYING_SUCCESS);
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
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success and failure of the code request both just show the server's msg; only
			// HTTP_IDENTIFYING_SUCCESS moves on to the next screen.
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				Toast.makeText(EmailRegistActivity.this, EmailRegistActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(EmailRegistActivity.this, EmailRegistActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(EmailRegistActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_IDENTIFYING_SUCCESS:
				// Passes the email and code to the next step and finishes, so going back does not
				// return to this form.
				Intent intent = new Intent(EmailRegistActivity.this, EmailRegistTwoActivity.class);
				intent.putExtra("email",email);
				intent.putExtra("code",code);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}

	};

}
