/*
 * Lets the user edit the shared friend-search filter held in AddFriendsActivity.filter. Each pick
 * is written to that object at once, and the matching label is updated too, so leaving by the back
 * button keeps the edits; Done only adds result code 201. Nationality comes from ChoiceSection
 * through onActivityResult. Gender, college, occupation and interests come from dialogs built
 * here. Location is fetched over HTTP on a worker thread, handed to the main-thread handler, and
 * shown as a province/city picker. Whichever dialog is open is kept in the single dialog field,
 * which its own click listeners dismiss.
 */
package com.calrezo.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.ChoiceSection;
import com.calrezo.adapter.CitysAdapter;
import com.calrezo.adapter.ProvinceAdapter;
import com.calrezo.model.Locations;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends BaseActivity{
	
	private LinearLayout ll_gender,ll_nation,ll_location,ll_collage,ll_occup,ll_interests;
	
	private TextView tv_gender,tv_nation,tv_location,tv_collage,tv_occup,tv_interests,tv_reset;
	
	private ListView lv_province,lv_city;
	
	// 地区
	private ArrayList<Locations> locationList;
	/**
	 * Backing list handed once to citysAdapter; it is cleared and refilled in place so
	 * notifyDataSetChanged shows the cities of the chosen province.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	private String sel_province = "";
	private String sel_city = "";
	/**
	 * Index into locationList of the province whose cities are now in cityList; city clicks use it
	 * to look up the chosen city.
	 */
	private int sel_province_position = 0;
	private ProvinceAdapter provinceAdapter;
	private CitysAdapter citysAdapter;
	
	// 弹出的dialog
	private Dialog dialog;
	/**
	 * Last text submitted in the edit-text dialog; it is read only inside the submit handler.
	 */
	private String str_content;
	private String str_country;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initView, because getLocationData and the handler call isShowing, show and
		// dismiss on it.
		loadMask = new LoadMask(FilterActivity.this);
		setContentView(R.layout.activity_filter);

		initView();
	}

	/**
	 * Wires each filter row to its picker, then fills the labels from the shared filter so
	 * reopening the screen shows earlier choices.
	 */
	private void initView() {
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The 201 result is the only difference from the back button; the filter fields
				// have already been changed by the time either one finishes.
				setResult(201);
				finish();
			}
		});
		
		// 性别
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		ll_gender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectGenderDialog();
			}
		});
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		
		// 国籍
		ll_nation = (LinearLayout) findViewById(R.id.ll_nation);
		ll_nation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ChoiceSection is expected to answer with result code 100 and a "country" extra,
				// which onActivityResult handles.
				startActivityForResult(new Intent(FilterActivity.this,ChoiceSection.class), 1000);
			}
		});
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		
		// 地区
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLocationData();
			}
		});
		tv_location = (TextView) findViewById(R.id.tv_location);
		
		// 院校
		ll_collage = (LinearLayout) findViewById(R.id.ll_collage);
		ll_collage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The third argument picks which filter setter the dialog writes to: "collage"
				// maps to setCollege, and the other two keys map to their own setters.
				showEditTextDialog("Through school screening",tv_collage,"collage");
			}
		});
		tv_collage = (TextView) findViewById(R.id.tv_collage);
		
		// 职业
		ll_occup = (LinearLayout) findViewById(R.id.ll_occup);
		ll_occup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditTextDialog("Through professional screening",tv_occup,"occupation");
			}
		});
		tv_occup = (TextView) findViewById(R.id.tv_occup);
		
		// 兴趣
		ll_interests = (LinearLayout) findViewById(R.id.ll_interests);
		ll_interests.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditTextDialog("Screening by interest",tv_interests,"interests");
			}
		});
		tv_interests = (TextView) findViewById(R.id.tv_interests);
		
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset does nothing when no filter object exists. Otherwise it clears every field
				// to "" and puts back the default labels, with "Near by" for location and "All"
				// for the rest.
				if(AddFriendsActivity.filter != null){
					AddFriendsActivity.filter.setGender("");
					tv_gender.setText("All");
					
					AddFriendsActivity.filter.setNationality("");
					tv_nation.setText("All");
					
					AddFriendsActivity.filter.setLocation("");
					tv_location.setText("Near by");
					
					AddFriendsActivity.filter.setCollege("");
					tv_collage.setText("All");
					
					AddFriendsActivity.filter.setOccupation("");
					tv_occup.setText("All");
					
					AddFriendsActivity.filter.setInterests("");
					tv_interests.setText("All");
					
					Toast.makeText(FilterActivity.this, "Data has been reset", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Null or empty values are skipped, so the label keeps the text from the layout instead of
		// showing a blank.
		if(AddFriendsActivity.filter != null){
			if(AddFriendsActivity.filter.getGender() != null && !"".equals(AddFriendsActivity.filter.getGender()))
				tv_gender.setText(AddFriendsActivity.filter.getGender());
			
			if(AddFriendsActivity.filter.getNationality() != null && !"".equals(AddFriendsActivity.filter.getNationality()))
				tv_nation.setText(AddFriendsActivity.filter.getNationality());
			
			if(AddFriendsActivity.filter.getLocation() != null && !"".equals(AddFriendsActivity.filter.getLocation()))
				tv_location.setText(AddFriendsActivity.filter.getLocation());
			
			if(AddFriendsActivity.filter.getCollege() != null && !"".equals(AddFriendsActivity.filter.getCollege()))
				tv_collage.setText(AddFriendsActivity.filter.getCollege());
			
			if(AddFriendsActivity.filter.getOccupation() != null && !"".equals(AddFriendsActivity.filter.getOccupation()))
				tv_occup.setText(AddFriendsActivity.filter.getOccupation());
			
			if(AddFriendsActivity.filter.getInterests() != null && !"".equals(AddFriendsActivity.filter.getInterests()))
				tv_interests.setText(AddFriendsActivity.filter.getInterests());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so any child that returns 100 is treated as a
		// nationality answer, and data is read without a null check.
		switch (resultCode) {
		case 100:
			str_country = data.getStringExtra("country");
			// Only the part before the first comma is kept. "X,Y" gives "X", and a value with no
			// comma is kept whole.
			String[] temp = str_country.split(",");
			AddFriendsActivity.filter.setNationality(temp[0]);
			tv_nation.setText(temp[0]);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each option writes its value to the filter, updates the label and closes the dialog. Cancel
	 * clears gender to "" and shows "All", so it works as "no gender filter" rather than leaving
	 * the value as it was.
	 */
	public void showSelectGenderDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
		
		TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
		tv_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFriendsActivity.filter.setGender("Male");
				tv_gender.setText("Male");
				dialog.dismiss();
			}
		});
		
		TextView tv_female = (TextView) view.findViewById(R.id.tv_female);
		tv_female.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFriendsActivity.filter.setGender("Female");
				tv_gender.setText("Female");
				dialog.dismiss();
			}
		});
		
		TextView tv_confidential = (TextView) view.findViewById(R.id.tv_confidential);
		tv_confidential.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFriendsActivity.filter.setGender("Confidential");
				tv_gender.setText("Confidential");
				dialog.dismiss();
			}
		});
		
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFriendsActivity.filter.setGender("");
				tv_gender.setText("All");
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setView(view);
		// show() returns the dialog that the option listeners dismiss, so the field must be set
		// here before any option can be tapped.
		dialog = dialogBuilder.show();
	}
	
	// 获取地区列表
	private void getLocationData() {
		// The mask stays up while the request runs and is dismissed by the handler, whatever the
		// outcome.
		if(!loadMask.isShowing()){
			loadMask.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Gives the worker thread a Looper. It is quit before loop() is entered, so loop()
				// returns at once and the thread ends.
				Looper.prepare();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request is posted with an empty parameter list. A null result is treated as
				// a network error.
				String result = HttpUtils.httpPost(URL.LOCATION_LOC, params);
				if(result != null){
					try {
						JSONObject obj = new JSONObject(result);
						 // state and msg are not declared in this class. msg is stored here so the
						 // handler can show the server's text when state is false.
						 state = obj.getBoolean("state");
						 msg = obj.getString("msg");
						 if(state){
							 JSONArray array = obj.getJSONObject("data").getJSONArray("locations");
							 // locationList is filled on this worker thread and is first read on
							 // the main thread, after the success message arrives.
							 locationList = Locations.parseData(array);
							 handler.sendEmptyMessage(HTTP_DOWLOAD_LOCATION_DATA_SUCCESS);
						 }else{
							 handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						 }
					} catch (JSONException e) {
						e.printStackTrace();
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
	
	// 显示获取到的地区列表
	public static final int HTTP_DOWLOAD_LOCATION_DATA_SUCCESS = 1001;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and dialogs.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(loadMask.isShowing()){
				loadMask.dismiss();
			}
			switch (msg.what) {
			case HTTP_DOWLOAD_LOCATION_DATA_SUCCESS:
				showSelectLocationDialog();
				break;
			case HttpUtils.HTTP_FAILURE:
				// Inside handleMessage, msg is the Message parameter, so the server text is read
				// through FilterActivity.this.msg.
				Toast.makeText(FilterActivity.this, FilterActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(FilterActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds a two-list picker. The province list starts with the first entry selected and its
	 * cities loaded, which assumes locationList has at least one entry.
	 */
	private void showSelectLocationDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_location, null);
		lv_province = (ListView) view.findViewById(R.id.lv_province);
		provinceAdapter = new ProvinceAdapter(this, locationList);
		lv_province.setAdapter(provinceAdapter);
		lv_city = (ListView) view.findViewById(R.id.lv_city);
		cityList.clear();
		cityList.addAll(locationList.get(0).getCities());
		sel_province = locationList.get(0).getProvince();
		sel_province_position = 0;
		// The selection index is set through a static method on each adapter class, not on the
		// adapter instance, so it is reset to 0 each time the dialog opens.
		ProvinceAdapter.setSelection(0);
		CitysAdapter.setSelection(0);
		citysAdapter = new CitysAdapter(this, cityList);
		lv_city.setAdapter(citysAdapter);
		
		// Picking a province only changes which cities are listed. The filter is written only when
		// a city is picked.
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				sel_province_position = position;
				ProvinceAdapter.setSelection(position);
				sel_province = locationList.get(position).getProvince();
				cityList.clear();
				cityList.addAll(locationList.get(position).getCities());
				provinceAdapter.notifyDataSetChanged();
				citysAdapter.notifyDataSetChanged();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// The city is read from locationList at sel_province_position, which holds the
				// same entries as cityList after the last province click.
				sel_city = locationList.get(sel_province_position).getCities().get(position);
				CitysAdapter.setSelection(position);
				citysAdapter.notifyDataSetChanged();
				// The label joins with a comma, but the filter value joins with a hyphen. Province
				// "P" and city "C" show as "P,C" and are stored as "P-C".
				tv_location.setText(sel_province + "," + sel_city);
				AddFriendsActivity.filter.setLocation(sel_province + "-" + sel_city);
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setView(view);
		dialog = dialogBuilder.show();
	}
	
	// 输入框
	private void showEditTextDialog(final String title,final TextView tv,final String type){
		// One dialog serves college, occupation and interests. The type key picks the filter
		// setter, and tv is the label to update; an unknown key changes only the label.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
		
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		final EditText et_content = (EditText) view.findViewById(R.id.et_content);
		
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel clears the chosen filter field and shows "All" instead of keeping the old
				// value.
				if("collage".equals(type)){
					AddFriendsActivity.filter.setCollege("");
				}else if("occupation".equals(type)){
					AddFriendsActivity.filter.setOccupation("");
				}else if("interests".equals(type)){
					AddFriendsActivity.filter.setInterests("");
				}
				et_content.setText("");
				tv.setText("All");
				// Hides the soft keyboard using the tapped button's window token, since that
				// button sits in the same dialog window as the EditText.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if(v!=null){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				dialog.dismiss();
			}
		});
		
		TextView tv_summit = (TextView) view.findViewById(R.id.tv_summit);
		tv_summit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_content = et_content.getText().toString();
				// Only an exactly empty input is refused. Text made only of spaces passes and is
				// stored as it is.
				if("".equals(str_content)){
					Toast.makeText(FilterActivity.this, "Please enter content.", Toast.LENGTH_SHORT).show();
				}else{
					if("collage".equals(type)){
						AddFriendsActivity.filter.setCollege(str_content);
					}else if("occupation".equals(type)){
						AddFriendsActivity.filter.setOccupation(str_content);
					}else if("interests".equals(type)){
						AddFriendsActivity.filter.setInterests(str_content);
					}
					tv.setText(str_content);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if(v!=null){
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					dialog.dismiss();
				}
			}
		});
		
		dialogBuilder.setView(view);
		// This replaces the shared dialog field, which both buttons dismiss.
		dialog = dialogBuilder.show();
	}
}
