package com.calrezo.activity.me;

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

/** 编辑学校 */
public class EditCollageActivity extends BaseActivity {

	private EditText ed_content;
	private String str_college = "";

	/**
	 * This code must differ from HttpUtils.HTTP_FAILURE and HTTP_ERROR, since one switch handles
	 * all three.
	 */
	public static final int HTTP_UPLOAD_SUCCESS = 100;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HTTP_UPLOAD_SUCCESS:
				User user = MyAppliction.getLoginUser();
				user.setCollege(str_college);
				MyAppliction.setUser(user);
				// The outer msg must be qualified here: the handler's parameter is also called
				// msg.
				Toast.makeText(EditCollageActivity.this, EditCollageActivity.this.msg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(EditCollageActivity.this, EditCollageActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(EditCollageActivity.this, "Network request error, please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses the edit-name layout; its title and tips are set in initView.
		setContentView(R.layout.activity_edit_name);
		loadMask = new LoadMask(this);
		initView();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("College");
		// Tapping the title also closes the screen without saving.
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed; only a fully empty field is refused, and spaces are
				// sent as typed.
				str_college = ed_content.getText().toString();
				if ("".equals(str_college)) {
					Toast.makeText(EditCollageActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
					return;
				}
				UploadUserData();
			}
		});
		ed_content = (EditText) findViewById(R.id.ed_content);
		// The field starts with the current college and the cursor at its end. A null or ""
		// college leaves the field blank.
		str_college = MyAppliction.getLoginUser().getCollege();
		if (str_college != null && !"".equals(str_college)) {
			ed_content.setText(str_college);
			ed_content.setSelection(str_college.length());
		}
		((TextView) findViewById(R.id.tv_tips)).setText("Please enter college");
	}

	/**
	 * This posts the college on a worker thread and ends in exactly one handler message, so the
	 * mask always closes. The cached user changes only on state true.
	 */
	private void UploadUserData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("college", str_college));
				String data = HttpUtils.httpPost(URL.PRL_SETTING, nameValuePairs);
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(data);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						handler.sendEmptyMessage(state ? HTTP_UPLOAD_SUCCESS : HttpUtils.HTTP_FAILURE);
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
}
