package com.calrezo.activity.me;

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
import com.calrezo.activity.BaseActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 修改手机号(密码校验之后) */
public class ChangePhoneTwoActivity extends BaseActivity {

	private EditText et_content;
	/**
	 * This holds the trimmed number from the last tap on done. The worker posts it, and on success
	 * the handler stores the same value.
	 */
	private String str_phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindin_unbindin_phone);
		// loadMask must exist before UploadUserData, which shows it.
		loadMask = new LoadMask(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("Change Phone");
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setHint("New phone number");
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a number of spaces only counts as empty and is not sent.
				str_phone = et_content.getText().toString().trim();
				if ("".equals(str_phone)) {
					Toast.makeText(ChangePhoneTwoActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
				} else {
					UploadUserData();
				}
			}
		});
	}

	/**
	 * Every path sends exactly one of SUCCESS, FAILURE or ERROR, so the mask is always dismissed.
	 * state and msg are set before the message, so the handler shows this answer's text.
	 */
	private void UploadUserData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("phone", str_phone));
				String data = HttpUtils.httpPost(URL.CHANGE_PHONE, tBasicNameValuePairs);
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(data);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						handler.sendEmptyMessage(state ? HttpUtils.HTTP_SUCCESS : HttpUtils.HTTP_FAILURE);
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The mask is closed first, on every outcome.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (message.what) {
			case HttpUtils.HTTP_SUCCESS:
				// The cached login user gets the new number so other screens show it without a new
				// login.
				User user = MyAppliction.getLoginUser();
				user.setPhone(str_phone);
				MyAppliction.setUser(user);
				// 用手机号保存的登录信息随之更新
				SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
				// This applies only when a phone login was stored; an empty stored phone stays
				// empty.
				if (!"".equals(mySharedPreferences.getString("phone", ""))) {
					mySharedPreferences.edit().putString("phone", str_phone).commit();
				}
				Toast.makeText(ChangePhoneTwoActivity.this, msg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(ChangePhoneTwoActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(ChangePhoneTwoActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
