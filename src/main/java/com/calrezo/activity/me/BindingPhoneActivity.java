/*
 * Lets the logged-in user bind or unbind a phone number. The screen reads the current number from
 * the "phone" extra and picks its title by whether that number is empty. On submit it posts the
 * typed number on a worker thread. The worker parses the reply into the inherited state and msg
 * fields and signals handler, which runs on the main thread. The handler hides the load mask, then
 * either returns the number to the caller and closes, or shows an error toast.
 */
package com.calrezo.activity.me;

import android.content.Intent;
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 绑定解绑手机号
 */
public class BindingPhoneActivity extends BaseActivity {

	private EditText et_content;
	/**
	 * Starts as the number from the intent and is overwritten with the typed text at submit time.
	 * The worker thread reads it, and the success branch returns it.
	 */
	private String str_content;
	/**
	 * Message code for a reply whose state is true. It must differ from the HttpUtils codes in the
	 * same switch, since case labels must be distinct.
	 */
	public static final int HTTP_UPLOAD_SUCCESS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindin_unbindin_phone);
		loadMask = new LoadMask(this);
		// Null when the extra is absent; initView treats null and "" alike as nothing bound yet.
		str_content = getIntent().getStringExtra("phone");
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
		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// An existing number means the screen offers unbinding, e.g. a "phone" extra of "123"
		// gives the title "UnBinding Phone".
		if (str_content == null || "".equals(str_content)) {
			tv_title.setText("Binding Phone");
		} else {
			tv_title.setText("UnBinding Phone");
		}
		// 点击了提交按钮
		TextView tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the starting number, so the request always carries the field's current
				// text.
				str_content = et_content.getText().toString();
				if (str_content == null || "".equals(str_content)) {// 手机号为空
					Toast.makeText(BindingPhoneActivity.this, "Can't be empty.",Toast.LENGTH_SHORT).show();
				} else {// 提交服务器
					UploadUserData();
				}
			}
		});
		// 绑定的手机号
		et_content = (EditText) findViewById(R.id.et_content);
		if (str_content != null) {
			et_content.setText(str_content);
			// Puts the cursor at the end of the prefilled number so typing appends to it.
			et_content.setSelection(str_content.length());
		}
	}

	/**
	 * 上传绑定的手机号
	 */
	private void UploadUserData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String path = URL.BIND_PHONE;
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				// The user's identity comes from the application's login user and is read on this
				// worker thread.
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("phone", str_content));
				String Data = HttpUtils.httpPost(path, tBasicNameValuePairs);
				if (Data != null) {
					try {
						JSONObject obj = new JSONObject(Data);
						// A reply lacking "state" or "msg" throws JSONException and ends in the
						// network error branch.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							handler.sendEmptyMessage(HTTP_UPLOAD_SUCCESS);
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

	/**
	 * Handler,操作UI线程
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HTTP_UPLOAD_SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("phone", str_content);
				// Result code 10 with the new number in "phone" hands the number back to the
				// activity that opened this one.
				BindingPhoneActivity.this.setResult(10, intent);
				Toast.makeText(BindingPhoneActivity.this, BindingPhoneActivity.this.msg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HttpUtils.HTTP_FAILURE:// 提示服务器给出的错误原因
				Toast.makeText(BindingPhoneActivity.this, BindingPhoneActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:// 网络请求错误
				Toast.makeText(BindingPhoneActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
