/*
 * Lets the logged-in user edit their moment text, prefilled from the user cached in MyAppliction.
 * Tapping done posts openid, userid and the text to URL.PRL_SETTING from a worker thread, which
 * stores the JSON reply's state and msg in inherited fields and posts one code to handler. handler
 * dismisses loadMask, shows msg or a network error and, on success, saves str_moment into the
 * cached user and finishes.
 */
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

public class EditMomentActivity extends BaseActivity {

	private EditText ed_content;
	private TextView tv_done;
	private TextView tv_tips;
	/**
	 * Holds the text taken by the done click; the worker sends it and the success branch stores it
	 * in the user.
	 */
	private String str_moment = "";  

        public static final int HTTP_UPLOAD_SUCCESS = 100;

        /**
         * Bound to the main thread's looper because it is built with the activity, so UI calls in
         * handleMessage are made from the main thread.
         */
        Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                        if (loadMask.isShowing()) {
                                loadMask.dismiss();
                        }
                        switch (msg.what) {
                        case HTTP_UPLOAD_SUCCESS:
                                // The moment is copied into the cached user only after the reply's
                                // state is true.
                                User user = MyAppliction.getLoginUser();
                                user.setMoment(str_moment);
                                MyAppliction.setUser(user);
                                // EditMomentActivity.this.msg refers to the inherited reply text,
                                // not the Message parameter of the same name.
                                Toast.makeText(EditMomentActivity.this, EditMomentActivity.this.msg, Toast.LENGTH_SHORT).show();
                                finish();
                                break;

                        case HttpUtils.HTTP_FAILURE:
                                Toast.makeText(EditMomentActivity.this, EditMomentActivity.this.msg, Toast.LENGTH_SHORT).show();
                                break;
                        case HttpUtils.HTTP_ERROR:
                                // Covers a null POST result and any reply that is not JSON with a
                                // boolean state and a string msg.
                                Toast.makeText(EditMomentActivity.this, "Network request error, please try again later.",
                                                Toast.LENGTH_SHORT).show();
                                break;
                        default:

                                break;
                        }

                }
        };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_name);
		// Created before initView wires the done click, because UploadUserData shows it.
		loadMask = new LoadMask(this);
		initView();
	}


	private void initView() {
		
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("Moment");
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
		
		tv_done=(TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty string blocks the upload; whitespace-only text is sent as
				// it is.
				str_moment = ed_content.getText().toString();
				if ("".equals(str_moment)) {
					Toast.makeText(EditMomentActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
					return;
				}
				UploadUserData();
			}
		});
		ed_content=(EditText) findViewById(R.id.ed_content);
		// A null or empty stored moment leaves the field unfilled; the done click replaces
		// str_moment before any upload.
		str_moment=MyAppliction.getLoginUser().getMoment();
		if (str_moment!=null&&!"".equals(str_moment)) {
			ed_content.setText(str_moment);
			ed_content.setSelection(str_moment.length());
		}
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		tv_tips.setText("Please enter moment");
	}
	private void UploadUserData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction
						.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid", MyAppliction
						.getLoginUser().getUserid()));
				// Sent under the moment key, and it is the only field this screen changes.
				nameValuePairs.add(new BasicNameValuePair("moment", str_moment));

				String data = HttpUtils.httpPost(URL.PRL_SETTING,
						nameValuePairs);

                                if (data != null) {
                                        try {
                                                JSONObject obj = new JSONObject(data);
                                                // getBoolean and getString throw JSONException when
                                                // a key is missing, and the catch turns that into
                                                // HTTP_ERROR.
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

	
}
