/*
 * Lets the signed-in user edit their occupation, either by typing it or by tapping one of eight
 * preset labels that fill the text field. Tapping Done captures the text into str_occupation and
 * starts a worker thread that posts it with the user's openid and userid to the settings endpoint.
 * The worker reports the outcome by sending a message code to handler, which runs on the main
 * thread. On success the cached login user gets the new occupation and the screen closes; on
 * failure or error a toast is shown.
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

/**
 *	编辑职业
 */
public class EditOccupationActivity extends BaseActivity {
	private EditText ed_content;
	/**
	 * Holds the text captured when Done is tapped; the worker thread sends it, and the success
	 * branch of handler later copies it into the cached user.
	 */
	private String str_occupation = "";
	private TextView tv_done,tv_tips;
	/**
	 * Message code the worker sends when the server reports success, alongside the failure and
	 * error codes from HttpUtils.
	 */
	public static final int HTTP_UPLOAD_SUCCESS = 100;
	private TextView tv_run,tv_basketball,tv_football,tv_basetball,tv_movie,tv_music,tv_reading,tv_gym;

	/* (non-Javadoc)
	 * @see com.calrezo.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_occupation);
		loadMask = new LoadMask(this);
		initView();
	}

	/**
	 * Binds every view and listener; both the title and the back arrow simply close the screen
	 * without saving.
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("Occupation");
		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   finish();
			}
		});
		findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reading the field here rather than at upload time fixes the value the worker
				// will send, even if the user keeps typing.
				str_occupation = ed_content.getText().toString();
				// Only a completely empty string is rejected; text made only of spaces still
				// passes and is uploaded.
				if("".equals(str_occupation)){
					Toast.makeText(EditOccupationActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
				}else{
					UploadUserData();
				}
			}
		});
		ed_content = (EditText) findViewById(R.id.ed_content);
		// The cached occupation may be null or empty, in which case the field keeps its layout
		// default.
		str_occupation = MyAppliction.getLoginUser().getOccupation();
		if (str_occupation != null && !"".equals(str_occupation)) {
			ed_content.setText(str_occupation);
			ed_content.setSelection(str_occupation.length());// 将光标定位到文字后面
		}
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText("Please enter your occupation");
		tv_run = (TextView) findViewById(R.id.tv_run);
		tv_basketball = (TextView) findViewById(R.id.tv_basketball);
		tv_football = (TextView) findViewById(R.id.tv_football);
		tv_basetball = (TextView) findViewById(R.id.tv_basetball);
		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_reading = (TextView) findViewById(R.id.tv_reading);
		tv_movie = (TextView) findViewById(R.id.tv_movie);
		tv_gym = (TextView) findViewById(R.id.tv_gym);
		// Each preset label replaces the whole field with a fixed occupation and moves the cursor
		// to its end.
		tv_run.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Teacher");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_basketball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Student");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_football.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Financil");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_basetball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Marketing");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_music.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Trade");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_reading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Doctor");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_movie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Tour Guide");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
		tv_gym.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_content.setText("Translator");
                ed_content.setSelection(ed_content.getText().toString().length());
			}
		});
	}
	/**
	 * Shows the loading mask and runs the network call off the main thread; the mask is dismissed
	 * in handler once any result message arrives.
	 */
	private void UploadUserData(){
		// The isShowing check avoids calling show on a mask that is already visible.
		if(!loadMask.isShowing()){
		  loadMask.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid",MyAppliction.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("occupation", str_occupation));
				
				// A null result is treated as a network error; otherwise the body is parsed as
				// JSON.
				String result = HttpUtils.httpPost(URL.PRL_SETTING, nameValuePairs);
				if(result != null){
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are inherited fields; msg is written here on the worker
						// thread and read by handler to show the server's text.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if(state){
							handler.sendEmptyMessage(HTTP_UPLOAD_SUCCESS);
						}else{
							handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON, or lacks the state or msg keys, is
						// reported as the same error as no reply.
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				}else{
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and show toasts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The mask is dismissed for every incoming message, whatever its code.
			if(loadMask.isShowing()){
				loadMask.dismiss();
			}
			
			switch (msg.what) {
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(EditOccupationActivity.this, EditOccupationActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(EditOccupationActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_UPLOAD_SUCCESS:
				// The cached user is updated only after the server confirms, so a failed upload
				// leaves the local value unchanged.
				User user = MyAppliction.getLoginUser();
				user.setOccupation(str_occupation);
				MyAppliction.setUser(user);
				
				Toast.makeText(EditOccupationActivity.this, EditOccupationActivity.this.msg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
}
