/*
 * Fetches the privacy policy and the terms of service with two separate server requests and puts
 * each answer's data.content into its own text view. Both requests report to one handler. The
 * terms request uses its own success code, so the handler can tell which answer arrived, while
 * failures and network errors share the common codes.
 */
package com.calrezo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The privacy policy and the terms of service, as the server serves them.
 */
public class AgreementActivity extends BaseActivityV2 {

	/**
	 * Success code given to the terms request, so its answer lands in tv_terms and not in
	 * tv_policy.
	 */
	public static final int HTTP_TERMS_SUCCESS = 100;
	private TextView tv_policy, tv_terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		loadMask = new LoadMask(this);
		findViewById(R.id.tv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_policy = (TextView) findViewById(R.id.tv_policy);
		tv_terms = (TextView) findViewById(R.id.tv_terms);
		// The two requests run on separate threads and may answer in either order; whichever
		// answers first dismisses the shared load mask.
		request(URL.POLICY, new ArrayList<NameValuePair>(), handler, HttpUtils.HTTP_SUCCESS, false);
		request(URL.TERMSSERVICE, new ArrayList<NameValuePair>(), handler, HTTP_TERMS_SUCCESS, false);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				tv_policy.setText(((JSONObject) msg.obj).optJSONObject("data").optString("content"));
				break;
			case HTTP_TERMS_SUCCESS:
				tv_terms.setText(((JSONObject) msg.obj).optJSONObject("data").optString("content"));
				break;
			case HttpUtils.HTTP_FAILURE:
				// msg here is the activity's field, which request() sets from the answer's msg
				// before it sends the message.
				Toast.makeText(AgreementActivity.this, AgreementActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(AgreementActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
