/*
 * Lets the user write a reply to an answer and post it to the server, then closes on success. The
 * question, recipient, reply type and answer ids come from the launching intent. A tap on send
 * checks the text, hides the keyboard and starts a background thread that posts the form and sends
 * a result code to the handler. The worker writes the shared fields state and msg before it sends
 * that code, and the handler reads them on the UI thread to show a toast. Every exit goes through
 * finish, which clears the reply flag on SolverDetailsActivity.
 */
package com.calrezo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SolverDetailsReplieActivity extends BaseActivity {
	private EditText et_content;
	private TextView tv_send;
	private SwipeRefreshLayout swipe_layout;

	/**
	 * These four ids are read from intent extras in onCreate and sent as form fields without
	 * change; getStringExtra returns null for any extra the caller did not put.
	 */
	private String questid = "";
	private String toid = "";
	private String replytype = "";
	private String answerid = "";
	/**
	 * Captured on the UI thread when send is tapped, then read by the worker thread when it builds
	 * the form.
	 */
	private String str_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solver_details_replie);
		// Pan mode moves the window so the focused input stays above the keyboard, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 遮挡
		loadMask = new LoadMask(this);
		questid = getIntent().getStringExtra("questid");
		toid = getIntent().getStringExtra("toid");
		replytype = getIntent().getStringExtra("replytype");
		answerid = getIntent().getStringExtra("answerid");

		initView();
	}

	@Override
	public void finish() {
		// Both back buttons and a successful post all call finish, so the flag is cleared whether
		// the reply was sent or abandoned.
		SolverDetailsActivity.isReply = false;
		super.finish();
	}

	private void initView() {
		findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tv_goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_send = (TextView) findViewById(R.id.tv_send);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				str_content = et_content.getText().toString();
				// Empty text never starts a request; it only shows a toast.
				if (!"".equals(str_content) && str_content != null) {
					//关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); 
					getHttpData();
				} else {
					Toast.makeText(SolverDetailsReplieActivity.this, "Answer can not be empty.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		
		// 延时唤出
		Timer timer = new Timer();
		// Runs once, 998 ms after the views are set up, on the Timer's own thread, and raises the
		// keyboard for the input field.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//弹出键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);  
			}
		}, 998);
	}

	private void getHttpData() {
		// The loading state and the mask are turned on before the thread starts; handleMessage
		// turns both off for every result code.
		swipe_layout.setLoading(true);
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				final ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				// The openid and userid come from the logged-in user, read on the worker thread
				// when the request is built.
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("toid", toid));
				tBasicNameValuePairs.add(new BasicNameValuePair("replytype", replytype));
				tBasicNameValuePairs.add(new BasicNameValuePair("questid", questid));
				tBasicNameValuePairs.add(new BasicNameValuePair("content", str_content));
				tBasicNameValuePairs.add(new BasicNameValuePair("answerid", answerid));

				String result = HttpUtils.httpPost(URL.REPLY_REPLY, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// If the state or msg key is missing or has the wrong type, these calls
						// throw JSONException, so the handler gets HTTP_ERROR rather than
						// HTTP_FAILURE.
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
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * This handler is created while the activity is being built, so it is tied to that thread's
	 * looper and can touch views in handleMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			swipe_layout.setLoading(false);
			switch (message.what) {
			case HttpUtils.HTTP_SUCCESS:// 成功提交
				Toast.makeText(SolverDetailsReplieActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Set on success only, so a failed post does not trigger a refresh of the solver
				// screen.
				MyAppliction.hasRefreshSolver = true;
				finish();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(SolverDetailsReplieActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(SolverDetailsReplieActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
