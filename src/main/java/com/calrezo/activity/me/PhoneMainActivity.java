/*
 * Shows the logged-in user's up to three phone numbers and starts the flow to change the primary
 * one. An empty secondary slot opens BindingPhoneActivity for a result; a number returned with
 * result code 10 is shown and stored on the login user through MyAppliction.setUser. Changing the
 * primary number first asks for the account password in a dialog, then posts its hash with openid
 * and userid on a worker thread. The handler opens ChangePhoneTwoActivity only when the server's
 * state is true; otherwise it toasts the server's msg or a network error.
 */
package com.calrezo.activity.me;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneMainActivity extends BaseActivity {

	private TextView tv_phone1;
	private TextView tv_phone2;
	private TextView tv_phone3;
	private EditText et_phone;

	/**
	 * Holds the dialog now on screen so the listeners inside it can dismiss it;
	 * showInputPasswordDialog sets it.
	 */
	private Dialog dialog;
	/**
	 * Set on the UI thread by the dialog's login button and read later by the worker thread in
	 * getVerificationCode.
	 */
	private String str_pwd;
	private String str_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_main);
		loadMask = new LoadMask(this);
		initView();
	}

	private void initView() {
		// ll_goback
		findViewById(R.id.ll_goback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_title)).setText("Phone Number");
		((TextView) findViewById(R.id.tv_done)).setVisibility(View.GONE);

		tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
		// Only non-empty values replace the layout text, so an unbound slot keeps its default
		// text, which the slot click handlers test.
		if (MyAppliction.getLoginUser().getPhone() != null && !"".equals(MyAppliction.getLoginUser().getPhone())) {
			tv_phone1.setText(MyAppliction.getLoginUser().getPhone());
		}

		tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
		if (MyAppliction.getLoginUser().getPhone_1() != null && !"".equals(MyAppliction.getLoginUser().getPhone_1())) {
			tv_phone2.setText(MyAppliction.getLoginUser().getPhone_1());
		}

		tv_phone3 = (TextView) findViewById(R.id.tv_phone3);
		if (MyAppliction.getLoginUser().getPhone_2() != null && !"".equals(MyAppliction.getLoginUser().getPhone_2())) {
			tv_phone3.setText(MyAppliction.getLoginUser().getPhone_2());
		}

		// ll_phone2
		findViewById(R.id.ll_phone2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap acts only while the slot is empty, so a bound number cannot be replaced
				// here. Request code 2 maps to phone_1 in onActivityResult, and 3 to phone_2.
				if (tv_phone2.getText().toString() == null || "".equals(tv_phone2.getText().toString())) {
					Intent intent = new Intent(PhoneMainActivity.this, BindingPhoneActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		// ll_phone3
		findViewById(R.id.ll_phone3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_phone3.getText().toString() == null || "".equals(tv_phone3.getText().toString())) {
					Intent intent = new Intent(PhoneMainActivity.this, BindingPhoneActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		// The primary number is read-only here; changing it goes through the password check behind
		// tv_next.
		et_phone.setText(MyAppliction.getLoginUser().getPhone());
		et_phone.setEnabled(false);
		
		findViewById(R.id.tv_next).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInputPasswordDialog(PhoneMainActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		User user = MyAppliction.getLoginUser();
		// Result code 10 is taken as a bound number carried in the "phone" extra; any other code
		// leaves both slots as they were.
		if (requestCode == 2 && resultCode == 10) {
			tv_phone2.setText(data.getStringExtra("phone"));
			// The value is read back from the view, so what is stored matches what is shown.
			user.setPhone_1(tv_phone2.getText().toString());
		} else if (requestCode == 3 && resultCode == 10) {
			tv_phone3.setText(data.getStringExtra("phone"));
			user.setPhone_2(tv_phone3.getText().toString());
		}
		// Runs for every result, so the login user is stored again even when nothing changed.
		MyAppliction.setUser(user);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示输入密码对话框
	 *
	 * @param context
	 */
	private void showInputPasswordDialog(Context context) {
		Builder dialogBuilder = new Builder(context);
		// The dialog built here is discarded; the one shown and kept in the dialog field comes
		// from show() below.
		dialogBuilder.create();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_verification_code, null);
		final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		TextView tv_later = (TextView) view.findViewById(R.id.tv_later);
		tv_later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password only toasts and sends nothing; in both cases the dialog
				// closes.
				str_pwd = et_pwd.getText().toString();
				if (str_pwd == null || str_pwd.equals("")) {
					Toast.makeText(PhoneMainActivity.this, "Please enter a password.", Toast.LENGTH_SHORT).show();
				} else {
					getVerificationCode();
				}
				dialog.dismiss();
			}
		});

		dialogBuilder.setView(view);
		dialog = dialogBuilder.show();
	}

	private void getVerificationCode() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// The typed text is hashed with MD5 three times over, and only that hash is sent.
				String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(str_pwd)));
				List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("password", password));

				// The reply is read as a JSON object with "state" and "msg", as the logout request
				// in MeFragment reads it.
				String result = HttpUtils.httpPost(URL.CMP_PSWD,
						tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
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

				// Quitting before loop() makes loop() return at once, so the worker thread ends
				// after one request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (message.what) {
			case HttpUtils.HTTP_SUCCESS:
				// Success only opens the next step; no user data changes here.
				startActivity(new Intent(PhoneMainActivity.this, ChangePhoneTwoActivity.class));
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(PhoneMainActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(PhoneMainActivity.this, "Network request error, please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
