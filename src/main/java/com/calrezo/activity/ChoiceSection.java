/*
 * Fetches the country list and keeps two lists filled in the same loop, one for display and one
 * for the pick result, so index i in each refers to the same country. A tap reads countries at the
 * tapped position and hands it to pick(). ChoiceSectionAndUpload overrides pick() and reuses this
 * screen's handler, so the list loading and error display stay in one place.
 */
package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country picker: lists the server's countries as "Name +code"; a pick returns result code 100 with
 * extra "country" = "Name,+code".
 */
public class ChoiceSection extends BaseActivityV2 {

	private ListView lv_country;
	/**
	 * Pick strings in list order; for example name "France" and code "33" give "France,+33", which
	 * areacode() later cuts to "33".
	 */
	private ArrayList<String> countries = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_section);
		loadMask = new LoadMask(this);
		findViewById(R.id.tv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_country = (ListView) findViewById(R.id.lv_country);
		lv_country.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(countries.get(position));
			}
		});
		request(URL.LOCATION_COUNTRY, new ArrayList<NameValuePair>(), handler, HttpUtils.HTTP_SUCCESS, false);
	}

	/** A country "Name,+code" was tapped. */
	protected void pick(String country) {
		// ChoiceSectionAndUpload calls this version only after the server has saved the
		// nationality; callers test for result code 100.
		setResult(100, new Intent().putExtra("country", country));
		finish();
	}

	/**
	 * Protected so ChoiceSectionAndUpload's upload handler can pass its messages here to close the
	 * load mask and show failures; codes not listed fall through to default.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				JSONArray array = ((JSONObject) msg.obj).optJSONObject("data").optJSONArray("countries");
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject country = array.optJSONObject(i);
					// The stored form keeps a comma so areacode() and the nationality split can
					// cut it, while the shown form uses a space.
					countries.add(country.optString("name") + ",+" + country.optString("code"));
					names.add(country.optString("name") + " +" + country.optString("code"));
				}
				lv_country.setAdapter(new ArrayAdapter<String>(ChoiceSection.this, R.layout.choice_section_item, names));
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(ChoiceSection.this, ChoiceSection.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(ChoiceSection.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
