/*
 * Changes the logged-in user's password. changePwd checks that both entries are non-empty and
 * equal, then getHttpData posts a hashed form with the user's openid and userid on a worker
 * thread. The reply is parsed into the inherited state and msg fields and passed as a message code
 * to myHandler on the main thread. The handler hides the load mask; on success it stores the new
 * password in the "UserInfo" preferences and closes the screen.
 */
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
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity {

	/**
	 * First entry, set in changePwd and later read by the worker thread and the success branch.
	 */
	private String str_pwd1;
	private String str_pwd2;
	private EditText et_str_pwd1;
	private EditText et_str_pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMask = new LoadMask(this);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置标题文字
		((TextView) findViewById(R.id.tv_title)).setText("Change Password");
		// 更改
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwd();
			}
		});

		TextView tv_username = (TextView) findViewById(R.id.tv_username);
		// The username comes from the application's login user and is only displayed.
		tv_username.setText(MyAppliction.getLoginUser().getUsername());

		et_str_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_str_pwd2 = (EditText) findViewById(R.id.et_pwd2);
	}

	/**
	 * 修改密码
	 */
	private void changePwd() {
		str_pwd1 = et_str_pwd1.getText().toString();
		str_pwd2 = et_str_pwd2.getText().toString();
		// The checks run in order, so only the first failing rule is shown; e.g. "abc" and "abd"
		// pass both empty checks and fail the equality check.
		if (str_pwd1 == null || "".equals(str_pwd1)) {
			Toast.makeText(this, "The new password can not be empty.", Toast.LENGTH_SHORT).show();
		} else if (str_pwd2 == null || "".equals(str_pwd2)) {
			Toast.makeText(this, "Once again enter a new password can not be empty.", Toast.LENGTH_SHORT).show();
		} else if (!str_pwd1.equals(str_pwd2)) {
			Toast.makeText(this, "Two times the password is different.", Toast.LENGTH_SHORT).show();
		} else {
			getHttpData();
		}
	}

	/**
	 * 访问网络更改密码
	 */
	private void getHttpData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String path = URL.RESET_PWD_ONLY;
				// The password goes through MD5Util three times, each pass taking the previous
				// result as input; only this final value is sent.
				String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(str_pwd1)));
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("password", password));
				String result = HttpUtils.httpPost(path, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						// A reply lacking "state" or "msg" throws JSONException and ends in the
						// network error branch.
						msg = obj.getString("msg");
						if (state) {
							myHandler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						} else {// 提示错误信息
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
	 * Handler,操作UI线程
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The mask is dismissed first, whichever code arrives.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS: // 修改密码成功
				SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// The stored value is the typed text, not the hashed form sent to the server.
				editor.putString("password", str_pwd1);
				editor.commit();
				Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.msg, Toast.LENGTH_SHORT).show();
				// The screen closes only on success; failure and error leave the entries in place
				// for another attempt.
				finish();
				break;
			case HttpUtils.HTTP_FAILURE: // 请求数据失败
				Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR: // 网络请求错误
				Toast.makeText(ChangePasswordActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
