/*
 * Lets the logged-in user edit a free-text interests string, prefilled from the user cached in
 * MyAppliction, with tag views that append preset words to it. Tapping done sends openid, userid
 * and the text as form pairs to URL.PRL_SETTING on a new worker thread. That thread parses the
 * JSON reply into the inherited state and msg fields and posts one result code to handler. handler
 * hides loadMask and, on success, writes the new interests into the cached user before closing the
 * screen. str_interests is shared by three paths: the done click sets it, the worker sends it, and
 * the success branch stores it.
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

public class EditInterestsActivity extends BaseActivity {

	private EditText ed_content;
	private TextView tv_done;
	private TextView tv_tips;
	/**
	 * Set by the done click before each upload, and read by both the worker and the success
	 * branch, so the value stored in the user is the same one that was sent.
	 */
	private String str_interests = "";
	

        /**
         * Posted when the reply's state is true; it must differ from HttpUtils.HTTP_FAILURE and
         * HTTP_ERROR, because all three are case labels in the same switch.
         */
        public static final int HTTP_UPLOAD_SUCCESS = 100;
	private TextView tv_run;
	private TextView tv_football;
	private TextView tv_basketball;
	private TextView tv_music;
	private TextView tv_movie;
	private TextView tv_reading;
	private TextView tv_basetball;
	private TextView tv_gym;

        /**
         * Built with no Looper argument, so it binds to the looper of the thread that constructs
         * the activity, the main thread; this lets the worker hand results back for toast and
         * finish calls.
         */
        Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                        // Every code, including unknown ones that reach default, first hides the
                        // mask shown by UploadUserData.
                        if (loadMask.isShowing()) {
                                loadMask.dismiss();
                        }
                        switch (msg.what) {
                        case HTTP_UPLOAD_SUCCESS:
                                // The cached user changes only after the server reports success,
                                // so a failed request leaves the stored interests as they were.
                                User user = MyAppliction.getLoginUser();
                                user.setInterests(str_interests);
                                MyAppliction.setUser(user);
                                // EditInterestsActivity.this.msg is the inherited string the
                                // worker filled from the reply; the parameter named msg is the
                                // Message and shadows it.
                                Toast.makeText(EditInterestsActivity.this, EditInterestsActivity.this.msg, Toast.LENGTH_SHORT).show();
                                finish();
                                break;

                        case HttpUtils.HTTP_FAILURE:
                                // On failure the screen stays open and shows the server's own
                                // message, so the user can edit the text and tap done again.
                                Toast.makeText(EditInterestsActivity.this, EditInterestsActivity.this.msg, Toast.LENGTH_SHORT).show();
                                break;
                        case HttpUtils.HTTP_ERROR:
                                // Reached both when the POST result is null and when the reply is
                                // not JSON with a boolean state and a string msg.
                                Toast.makeText(EditInterestsActivity.this, "Network request error, please try again later.",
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

		setContentView(R.layout.activity_edit_interests);
		// loadMask has to exist before any tap can reach UploadUserData or handler, since both
		// call it without a null check.
		loadMask = new LoadMask(this);
		initView();
	}


	private void initView() {
		
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("Interests");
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
				// Only an exactly empty string is rejected; text of spaces alone, such as " ",
				// passes and is uploaded.
				str_interests = ed_content.getText().toString();
				if ("".equals(str_interests)) {
					Toast.makeText(EditInterestsActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
					return;
				}
				UploadUserData();
			}
		});
		// Assigned after the done listener is attached, which works because that listener reads
		// ed_content only when it is clicked.
		ed_content=(EditText) findViewById(R.id.ed_content);
		// A null or empty cached value leaves the field as the layout set it; str_interests may be
		// null at this point, but the done click replaces it before any upload.
		str_interests=MyAppliction.getLoginUser().getInterests();
		if (str_interests!=null&&!"".equals(str_interests)) {
			ed_content.setText(str_interests);
			ed_content.setSelection(str_interests.length());
		}
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		tv_tips.setText("Please enter interests");
		
		tv_run=(TextView) findViewById(R.id.tv_run);
		tv_basketball=(TextView) findViewById(R.id.tv_basketball);
		tv_football=(TextView) findViewById(R.id.tv_football);
		tv_basetball=(TextView) findViewById(R.id.tv_basetball);
		tv_music=(TextView) findViewById(R.id.tv_music);
		tv_reading=(TextView) findViewById(R.id.tv_reading);
		tv_movie=(TextView) findViewById(R.id.tv_movie);
		tv_gym=(TextView) findViewById(R.id.tv_gym);
		
		// Each tag view follows the same rule: an empty field becomes just the word, otherwise a
		// comma and the word are appended. For example, "Music" followed by a tap on Running gives
		// "Music,Running". Repeats are not checked, so two taps on Running give "Running,Running".
		tv_run.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Running");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Running");
				}
				// Places the cursor after the appended word so further typing continues at the
				// end.
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		
		tv_basketball.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Basketball");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Basketball");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		
		tv_football.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Football");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Football");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		tv_basetball.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Baseball");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Baseball");
				}
				ed_content.setSelection(ed_content.getText().length());
				
			}
		});
		
		tv_music.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Music");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Music");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		
		tv_reading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Reading");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Reading");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		
		tv_movie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Movie");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Movie");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
		
		tv_gym.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ed_content.getText().length()<1) {
					ed_content.setText("Gym");
				}else {
					ed_content.setText(ed_content.getText().toString()+",Gym");
				}
				ed_content.setSelection(ed_content.getText().length());
			}
		});
	}
	/**
	 * Shows the mask before the request starts. Each path through the reply handling below posts
	 * one code to handler, and handler dismisses the mask.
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
				// openid and userid are read from the cached user on the worker thread, at send
				// time.
				nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction
						.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid", MyAppliction
						.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("interests", str_interests));

				// A null result skips parsing and is reported as HTTP_ERROR.
				String data = HttpUtils.httpPost(URL.PRL_SETTING,
						nameValuePairs);

                                if (data != null) {
                                        try {
                                                JSONObject obj = new JSONObject(data);
                                                // state and msg are written before the message is
                                                // posted, so handler reads the values from this
                                                // reply; getBoolean and getString throw
                                                // JSONException when a key is missing, which lands
                                                // in the catch.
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
