/*
 * Translates typed text through a GET request to URL.TRANSLATE and keeps a history of each source
 * text and its translation. fromList and toList are parallel lists shown by TranslatorListAdapter.
 * They are loaded from the translatorlist preferences in onCreate and written back in finish.
 * Pressing send captures and clears the input, and a background thread performs the request and
 * posts the result to the handler, which appends the pair. The source and target codes start as en
 * and zh and change through SelectLanguageActivty with request codes 1 and 2.
 */
package com.calrezo.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.adapter.TranslatorListAdapter;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 翻译界面<br>
 * 通过百度翻译API实现 <br>
 */
public class TranslatorActivity extends BaseActivity {

	private TextView tv_send, tv_from, tv_to;
	private EditText et_content;

	/**
	 * Entry i of fromList pairs with entry i of toList; the two lists are always appended to and
	 * cleared together so the pairs stay aligned.
	 */
	private ArrayList<String> fromList = new ArrayList<String>();
	private ArrayList<String> toList = new ArrayList<String>();
	private ListView lv_translator;
	private TranslatorListAdapter adapter;
	/**
	 * str_content holds the text of the latest send, and the handler reads it when a response
	 * arrives; str_encode is its URL-encoded form.
	 */
	private String str_from = "", str_to = "", str_content, str_encode;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator);
		// 初始化对方和自己
		str_from = "en";
		str_to = "zh";
		loadMask = new LoadMask(this);
		sharedPreferences = getSharedPreferences("translatorlist",
				Activity.MODE_PRIVATE);
		// The values are JSON array strings written by finish; the empty default means no saved
		// history.
		String str_fromlist = sharedPreferences.getString("fromlist", "");
		String str_tolist = sharedPreferences.getString("tolist", "");
		if (!"".equals(str_fromlist) ) {
			try{
				JSONArray fromarray=new JSONArray(str_fromlist);
				for(int i=0;i<fromarray.length();i++){
					fromList.add(fromarray.getString(i));
				}
			}catch(JSONException e){
				// A stored value that is not a JSON array is kept as a single history entry.
				fromList.add(str_fromlist);
			}
		}
		if(!"".equals(str_tolist)){
			try{
				JSONArray toarray=new JSONArray(str_tolist);
				for(int i=0;i<toarray.length();i++){
					toList.add(toarray.getString(i));
				}
			}catch(JSONException e){
				toList.add(str_tolist);
			}
		}
		
		findViewById(R.id.rl_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_content = (EditText) findViewById(R.id.et_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before the field is cleared, so the request uses what the user
				// typed.
				str_content = et_content.getText().toString();
				et_content.setText("");
				// Only an empty input is rejected; text made only of spaces still starts a
				// request.
				if (!"".equals(str_content) && str_content != null) {
					getHttpData();
				} else {
					Toast.makeText(TranslatorActivity.this,
							"Enter the language to be translated",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv_translator = (ListView) findViewById(R.id.lv_translator);

		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TranslatorActivity.this,
						SelectLanguageActivty.class);
				// Request code 1 sets the source language and code 2 sets the target language;
				// onActivityResult tells them apart by this code.
				startActivityForResult(intent, 1);
			}
		});
		tv_to = (TextView) findViewById(R.id.tv_to);
		tv_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TranslatorActivity.this,
						SelectLanguageActivty.class);
				startActivityForResult(intent, 2);
			}
		});
		findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Clears only the in-memory lists, but finish later saves them, so the stored
			    // history is emptied as well.
			    fromList.clear();
			    toList.clear();
			    adapter.notifyDataSetChanged();
			}
		});
		adapter = new TranslatorListAdapter(this, fromList, toList);
		lv_translator.setAdapter(adapter);
		// Refreshes the view so the history loaded from preferences above appears at once.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a language tap returns result code 1 with data; backing out of the picker leaves
		// both the label and the code unchanged.
		if (requestCode == 1 && resultCode == 1) {
			// 获取选择翻译对方所使用的语言code
			tv_from.setText(data.getStringExtra("language"));
			str_from = data.getStringExtra("code");
		} else if (requestCode == 2 && resultCode == 1) {
			// 获取选择自己所使用的语言code
			tv_to.setText(data.getStringExtra("language"));
			str_to = data.getStringExtra("code");
		}
	}

	private void getHttpData() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// URL-encodes the text as UTF-8 so spaces and non-ASCII characters survive the
					// query string; for example "hello world" becomes "hello+world".
					str_encode = URLEncoder.encode(str_content, "utf8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// With the default codes and the input "hi", this builds "&q=hi&from=en&to=zh".
				String params = "&q=" + str_encode
						+ "&from=" + str_from + "&to=" + str_to;
				String result = HttpUtils.httpGet(TranslatorActivity.this,
						URL.TRANSLATE, params);
				if (null != result) {
					try {
						JSONObject jobj = new JSONObject(result);
						// 获取翻译后的内容
						String dst = jobj.getJSONArray("trans_result")
								.getJSONObject(0).getString("dst");
						// Only the first element of trans_result is used; a missing or empty array
						// throws JSONException and is reported as HTTP_ERROR.
						handler.obtainMessage(HttpUtils.HTTP_SUCCESS, dst).sendToTarget();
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
	 * Built on the main thread during field initialisation, so it updates the lists and shows
	 * toasts on the UI thread; it dismisses the mask before handling any code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadMask.dismiss();
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				// 保存对方发的消息及自己翻译后的信息
				fromList.add(str_content);
				// Added right after the source text so both lists grow together and stay paired.
				toList.add((String) msg.obj);
				Toast.makeText(TranslatorActivity.this,
						"Long press content can be copied", Toast.LENGTH_SHORT)
						.show();
				adapter.notifyDataSetChanged();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(TranslatorActivity.this,
						TranslatorActivity.this.msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(TranslatorActivity.this,
						"Network request error, please try again later.", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	/**
	 * Each call to finish, including from the back button listener, saves both lists as JSON
	 * arrays, for example ["hi"] and its translation, so the next onCreate can restore them.
	 */
	@Override
	public void finish() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"translatorlist", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String str_fromlist = new JSONArray(fromList).toString();
		String str_tolist = new JSONArray(toList).toString();
		editor.putString("fromlist", str_fromlist);
		editor.putString("tolist", str_tolist);
		// commit writes synchronously, so the history is stored before super.finish closes the
		// activity.
		editor.commit();
		super.finish();
	}
}
