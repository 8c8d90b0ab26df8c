/*
 * Shows the signed-in user's profile fields and lets the user change the avatar, gender and
 * location from here, while other fields open their own editing screens. Values are read from the
 * login user held by MyAppliction, and the views are refilled on every resume, so edits made on
 * those other screens show on return. Every network call runs on a new worker thread, writes the
 * shared state and msg fields, and posts a result code to handler, which runs on the main thread
 * and updates views, dialogs and toasts. The avatar path goes from gallery or camera, through the
 * crop screen, to an upload. One dialog field is shared by the gender, photo-source and location
 * dialogs.
 */
package com.calrezo.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.ChoiceSectionAndUpload;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.adapter.CitysAdapter;
import com.calrezo.adapter.ProvinceAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Locations;
import com.calrezo.model.User;
import com.calrezo.ui.takephoto.Bimp;
import com.calrezo.utils.FileUtils;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;
import com.calrezo.utils.widgets.ClipImageActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult; the gallery
	 * picker is started with the literal 1234 instead.
	 */
	private final int START_ALBUM_REQUESTCODE=1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_REQUESTCODE = 3;
	
	/**
	 * Message codes for handler's switch; 1001 makes handler open the location picker once the
	 * location list has been parsed.
	 */
	public static final int HTTP_DOWLOAD_LOCATION_DATA_SUCCESS = 1001;
	private final int HTTP_UPLOAD_GENDER_SUCCESS = 200;
	private final int HTTP_UPLOAD_LOCATION_SUCCESS = 201;
	
	private ImageView iv_usericon;
	private TextView tv_edit_name,tv_edit_sex,tv_edit_nationality,tv_edit_location,tv_edit_moment,
	tv_edit_collage,tv_edit_occupation,tv_edit_interests;
	/**
	 * Holds whichever dialog was shown last; cancel buttons and the success cases in handler
	 * dismiss what this field holds at that moment.
	 */
	private Dialog dialog;
	private ListView lv_province,lv_city;
	private ProvinceAdapter provinceAdapter;//省份
	private CitysAdapter citysAdapter;//城市
	/**
	 * Provinces with their cities from the last location download; showSelectLocationDialog needs
	 * it to hold at least one entry.
	 */
	private ArrayList<Locations> locationList;
	/**
	 * One list object shared with citysAdapter and refilled in place, so notifyDataSetChanged is
	 * enough to show another province's cities.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	private String sel_province="", sel_city="";  //选中的数据
	/**
	 * Index into locationList of the chosen province; the city click handler uses it to find the
	 * city name.
	 */
	private int sel_province_position=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editprofile);
		
		loadMask = new LoadMask(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first just after initView, so values changed on the
		// screens opened from here appear when the user comes back.
		refreshData();
	}
	
	private void startCropImageActivity(String path) {
		ClipImageActivity.startActivity(this, path,CROP_REQUESTCODE);
	}

	
	private void initView(){
		
		findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		
		findViewById(R.id.ll_edit_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this,EditNameActivity.class));
			}
		});
		
		iv_usericon = (ImageView)findViewById(R.id.iv_usericon);
		// Shows the avatar only once, at creation; later uploads set the cropped bitmap on this
		// view directly in onActivityResult.
		Tools.setImageForView(this, MyAppliction.getLoginUser().getSmphoto(),iv_usericon);
		findViewById(R.id.rl_profile_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showSelectHeadDialog(EditProfileActivity.this);
			}
		});
		
		tv_edit_name = (TextView)findViewById(R.id.tv_edit_name);
		tv_edit_sex = (TextView)findViewById(R.id.tv_edit_sex);
		tv_edit_nationality = (TextView)findViewById(R.id.tv_edit_nationality);
		tv_edit_location = (TextView)findViewById(R.id.tv_edit_location);
		tv_edit_moment = (TextView) findViewById(R.id.tv_edit_moment);
		tv_edit_collage = (TextView)findViewById(R.id.tv_edit_collage);
		tv_edit_occupation = (TextView)findViewById(R.id.tv_edit_occupation);
		tv_edit_interests = (TextView)findViewById(R.id.tv_edit_interests);
		
		
		findViewById(R.id.ll_edit_sex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				showSelectGenderDialog();
			}
		});
		
		findViewById(R.id.ll_edit_nationality).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this, ChoiceSectionAndUpload.class));
			}
		});
		
		findViewById(R.id.ll_edit_moment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this,EditMomentActivity.class));
			}
		});
		
		findViewById(R.id.ll_edit_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Opens nothing yet: the dialog appears only after the location list downloads and
				// handler gets the success code.
				getLocationData();
			}
		});
		
		findViewById(R.id.ll_edit_collage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this,EditCollageActivity.class));
			}
		});
		
		findViewById(R.id.ll_edit_occupation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this,EditOccupationActivity.class));
			}
		});
		
		findViewById(R.id.ll_edit_interests).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(EditProfileActivity.this,EditInterestsActivity.class));
			}
		});
		
		refreshData();
	}
	
	private void refreshData(){
		
		// Each field comes straight from the current login user, so a change to that object shows
		// the next time this runs.
		tv_edit_name.setText(MyAppliction.getLoginUser().getUsername());
		tv_edit_sex.setText(MyAppliction.getLoginUser().getGender());
		tv_edit_nationality.setText(MyAppliction.getLoginUser().getNationality());
		tv_edit_location.setText(MyAppliction.getLoginUser().getLocation());
		tv_edit_moment.setText(MyAppliction.getLoginUser().getMoment());
		tv_edit_collage.setText(MyAppliction.getLoginUser().getCollege());
		tv_edit_occupation.setText(MyAppliction.getLoginUser().getOccupation());
		tv_edit_interests.setText(MyAppliction.getLoginUser().getInterests());
		
		//刷新会话列表的当前用户信息
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(MyAppliction.getLoginUser().getUserid(),MyAppliction.getLoginUser().getUsername(),Uri.parse(URL.HTTP_HEAD +MyAppliction.getLoginUser().getSmphoto())));
	}
	
	/**
	 * Each of the three options uploads its label as the gender; the dialog stays open until
	 * handler gets the gender success code and dismisses it.
	 */
	public void showSelectGenderDialog(){
		
		AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
		dialogBuilder.create();
		View view =LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
		
		TextView tv_male = (TextView)view.findViewById(R.id.tv_male);
		tv_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UploadGenderData("Male");
			}
		});
		TextView tv_female = (TextView)view.findViewById(R.id.tv_female);
		tv_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UploadGenderData("Female");
			}
		});
		TextView tv_confidential = (TextView)view.findViewById(R.id.tv_confidential);
		tv_confidential.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UploadGenderData("Confidential");
			}
		});
		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Closes only this dialog; a gender upload that is already running still finishes
				// and posts its result.
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setView(view);
		dialog = dialogBuilder.show();
	}
	
	public void showSelectHeadDialog(Context context){
		AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(context);
		dialogBuilder.create();
		View view =LayoutInflater.from(context).inflate(R.layout.dialog_select_head, null);
		
		TextView tv_gallery = (TextView)view.findViewById(R.id.tv_gallery);
		tv_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Set before leaving this screen, the same as for the camera path below.
				MyAppliction.fromWhatActivity = "EditProfileActivity";
				Intent intent = new Intent();    
	            /* 开启Pictures画面Type设定为image */  
	            intent.setType("image/*");    
	            /* 使用Intent.ACTION_GET_CONTENT这个Action */  
	            intent.setAction(Intent.ACTION_GET_CONTENT);     
	            /* 取得相片后返回本画面 */  
	            startActivityForResult(intent, 1234); 
	            dialog.dismiss();
			}
		});
		TextView tv_take = (TextView)view.findViewById(R.id.tv_take);
		tv_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MyAppliction.fromWhatActivity = "EditProfileActivity";
				// The camera writes to a fixed file, and onActivityResult reads that same path
				// back for cropping.
				startCapture();
	            dialog.dismiss();
			}
		});
		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setView(view);
		dialog = dialogBuilder.show();
		
	}
	
	private void startCapture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fixed name on external storage; the crop step below later writes the reduced bitmap back
        // to this same file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "clip_temp.jpg")));
        startActivityForResult(intent, CAMERA_WITH_DATA);
	}
	
	/**
	 * Branches are tried in order. A camera result goes to the crop screen with the fixed temp
	 * file. Any other successful result, whatever its request code, is taken as a picked image
	 * whose URI becomes a path before cropping. The crop branch is reached only when resultCode is
	 * not RESULT_OK, and then only acts when data is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == CAMERA_WITH_DATA) {
			startCropImageActivity(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
		}else if(resultCode == RESULT_OK){
			startCropImageActivity(getFilePath(data.getData()));
		}else if(requestCode == CROP_REQUESTCODE){
			if(data != null){
				// Path of the cropped image sent back by the crop screen; UploadHeader reads this
				// field from its worker thread.
				photoPath = data.getStringExtra("crop_image");
				//按返回的照片路径取得压缩后的bitmap
				Bitmap bm  = null;
				try {
					// On IOException bm stays null, so the avatar view keeps its old image, but
					// the upload below still runs.
					bm = Bimp.revitionImageSize(photoPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//重新覆盖此文件
				FileUtils.saveBitmap(bm, Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
				if(bm!=null){
					iv_usericon.setImageBitmap(bm);
				}
				
				// photoPath starts as the empty string, and this check skips the upload while it
				// still holds that value.
				if(!"".equals(photoPath)){
					UploadHeader();
				}
			}
		}
	}
	/**
	 * Shared between the crop result and the upload thread.
	 */
	private String photoPath = "";
	/**
	 * A file URI gives its path directly; any other scheme is looked up through the content
	 * resolver. FileNotFoundException is swallowed, so the result can be null.
	 */
	public String getFilePath(Uri mUri) {
		String mPath = null;
		try {
			if (mUri.getScheme().equals("file")) {
				mPath = mUri.getPath();
			} else {
				// 媒体格式
				mPath = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {

		}
		return mPath;
	}

	/**
	 * Reads the DATA column of the first row the resolver returns for this URI.
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	}
	

	
	/**
	 * Uploads the file at photoPath. If the reply's state is true, stores data.smphoto on the
	 * login user, refreshes the chat cache and posts 1000. A false state posts HTTP_FAILURE, and
	 * an empty or unparsable reply posts HTTP_ERROR.
	 */
	private void UploadHeader(){
		if(!loadMask.isShowing()){
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread a Looper. Because quit is called before loop at the
				// end, loop returns at once and the thread ends.
				Looper.prepare();
				String result = HttpUtils.uploadFile(photoPath, URL.SET_PHOTO);
				if(result != null && !"".equals(result)){
					
					try {
						JSONObject obj = new JSONObject(result);
						// Written from this thread and read by handler on the main thread, which
						// shows msg in its toast.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if(state){
							User user = MyAppliction.getLoginUser();
							JSONObject data = obj.getJSONObject("data");
							String smphoto = data.getString("smphoto");
							user.setSmphoto(smphoto);
							MyAppliction.setUser(user);
							
							//刷新会话列表的当前用户信息
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(MyAppliction.getLoginUser().getUserid(),MyAppliction.getLoginUser().getUsername(),Uri.parse(URL.HTTP_HEAD +MyAppliction.getLoginUser().getSmphoto())));
							handler.sendEmptyMessage(1000);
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
	
	/**
	 * Sends openid, userid and the chosen gender to URL.PRL_SETTING. The local user object changes
	 * only after the server reports success, and the gender view is then updated by handler.
	 */
	private void UploadGenderData(final String gender){
		if(!loadMask.isShowing()){
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("openid",  MyAppliction.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid",  MyAppliction.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("gender",  gender));
				String result = HttpUtils.httpPost(URL.PRL_SETTING, nameValuePairs);
				
				// Unlike the photo upload, an empty but non-null reply is still parsed here, and
				// the JSONException it raises ends in HTTP_ERROR.
				if(result != null){ 
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if(state){
							User user = MyAppliction.getLoginUser();
							user.setGender(gender);
							
							MyAppliction.setUser(user);
							handler.sendEmptyMessage(HTTP_UPLOAD_GENDER_SUCCESS);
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
			};
		}).start();
	}
	
	/**
	 * Posts an empty form to URL.LOCATION_LOC and parses data.locations into locationList before
	 * signalling handler, so the list is complete before the dialog reads it.
	 */
	private void getLocationData(){
		if(!loadMask.isShowing()){
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				String result = HttpUtils.httpPost(URL.LOCATION_LOC, tBasicNameValuePairs);
				
				if(result != null){ 
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if(state){
							JSONObject data = obj.getJSONObject("data");
							JSONArray array = data.getJSONArray("locations");
							// Replaced on this worker thread; the dialog reads it only after the
							// success message reaches the main thread.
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
			};
		}).start();
	}
	
	/**
	 * 显示选择地点的框
	 */
	private void showSelectLocationDialog(){
		// Every time it opens, the dialog starts on the first province and its cities, and the
		// static selections on both adapter classes are reset to row 0. An empty locationList
		// would throw at get(0).
		AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
		dialogBuilder.create();
		View view =LayoutInflater.from(this).inflate(R.layout.dialog_select_location, null);
		
		lv_province = (ListView)view.findViewById(R.id.lv_province);
		provinceAdapter = new ProvinceAdapter(EditProfileActivity.this, locationList);
		lv_province.setAdapter(provinceAdapter);
		
		lv_city = (ListView)view.findViewById(R.id.lv_city);
		cityList.clear();
		cityList.addAll(locationList.get(0).getCities());
		sel_province = locationList.get(0).getProvince();
		sel_province_position = 0;
		ProvinceAdapter.setSelection(0);
		CitysAdapter.setSelection(0);
		citysAdapter = new CitysAdapter(EditProfileActivity.this, cityList);
		lv_city.setAdapter(citysAdapter);

		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				sel_province_position = position;
				// Setting the selection statically before notifyDataSetChanged lets the adapter
				// redraw with the new row highlighted.
				ProvinceAdapter.setSelection(position);
				sel_province = locationList.get(position).getProvince();
				// Clearing and refilling the shared list, rather than making a new one, keeps
				// citysAdapter pointing at data that is still current.
				cityList.clear();
				cityList.addAll(locationList.get(position).getCities());

				provinceAdapter.notifyDataSetChanged();
				citysAdapter.notifyDataSetChanged();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				
				// Same name as cityList at this position, because cityList was filled from this
				// province's cities.
				sel_city = locationList.get(sel_province_position).getCities().get(position);
				CitysAdapter.setSelection(position);
				citysAdapter.notifyDataSetChanged();
				// A city tap uploads right away, with no confirm step. For example, province
				// "Ontario" and city "Toronto" are sent as "Ontario-Toronto".
				UploadLocationData(sel_province+ "-" +sel_city);
			}
		});
		
		
		dialogBuilder.setView(view);
		dialog = dialogBuilder.show();
	}
	
	/**
	 * Same request shape as the gender upload, with a location field instead. The joined
	 * province-city string is stored on the login user only when the server returns state true.
	 */
	private void UploadLocationData(final String location){
		if(!loadMask.isShowing()){
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("openid",  MyAppliction.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid",  MyAppliction.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("location",  location));
				String result = HttpUtils.httpPost(URL.PRL_SETTING, nameValuePairs);
				
				if(result != null){ 
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if(state){
							User user = MyAppliction.getLoginUser();
							user.setLocation(location);
							
							MyAppliction.setUser(user);
							handler.sendEmptyMessage(HTTP_UPLOAD_LOCATION_SUCCESS);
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
			};
		}).start();
	}
	
	/**
	 * Built with no Looper argument while the activity is being created, so messages run on the
	 * main thread, where views and toasts may be touched. Every message first hides the load mask,
	 * whatever its code.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(loadMask.isShowing()){
				loadMask.dismiss();
			}
			
			switch (msg.what) {
			case HttpUtils.HTTP_FAILURE:
				// Shows the server's own msg text, set by the worker before it posted this code.
				Toast.makeText(EditProfileActivity.this, EditProfileActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(EditProfileActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_UPLOAD_GENDER_SUCCESS:
				// Reads the gender stored by the worker, then closes the gender dialog held in
				// dialog.
				tv_edit_sex.setText(MyAppliction.getLoginUser().getGender());
				dialog.dismiss();
				Toast.makeText(EditProfileActivity.this, EditProfileActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
				
			case HTTP_DOWLOAD_LOCATION_DATA_SUCCESS:
				// Opens the picker only now, once locationList has been filled on the worker
				// thread.
				showSelectLocationDialog();
				break;
				
			case HTTP_UPLOAD_LOCATION_SUCCESS:
				tv_edit_location.setText(MyAppliction.getLoginUser().getLocation());
				dialog.dismiss();
				Toast.makeText(EditProfileActivity.this, EditProfileActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
				
			// Photo upload success; the avatar view was already set from the cropped bitmap, so
			// only the server message is shown.
			case 1000:
				Toast.makeText(EditProfileActivity.this, EditProfileActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	public void finish() {
		Intent intent = new Intent(EditProfileActivity.this, NewMainViewActivity.class);
		intent.putExtra("forWhatView", "Me");
		startActivity(intent);
		super.finish();
	}
}
