/*
 * Collects a new user's gender, nationality, location and head picture, posts the profile, then
 * moves to the main screen. On create it fetches the province and city list in a worker thread;
 * gender and location come from dialogs, nationality from ChoiceSection, and the picture from the
 * gallery or camera after cropping in ClipImageActivity. A cropped picture is uploaded at once,
 * and only a successful upload sets isuploadheader, which both the next button and finish require
 * before UploadUserData runs. Worker threads store the server's state and msg and post a code to
 * handler, which hides the load mask and acts on the main thread.
 */
package com.calrezo.activity;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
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
import com.calrezo.utils.widgets.CircularImage;
import com.calrezo.utils.widgets.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row and label registered in initView; onClick
 * dispatches on the view id.
 */
public class UserInfoSettingActivity extends BaseActivity implements OnClickListener {
	
	private TextView tv_next;
	/**
	 * Holds the "name,+code" string returned by the nationality picker, which onActivityResult
	 * splits; the default "China,+86" would give nationality "China" and quhao "86".
	 */
	private String country = "China,+86";
	private String quhao = "";
	private String nationality = "";
	private TextView tv_nationnality,tv_location;
	
	private Dialog dialog;
	private RelativeLayout rl_nationnality,rl_gender,rl_location;

	private CircularImage iv_head;

	private TextView tv_gender;
	/**
	 * Null until getHttpData parses the server's locations; showSelectLocationDialog fetches again
	 * instead of opening while it is null.
	 */
	private ArrayList<Locations> locationList;
	
	private ListView lv_province, lv_city;
	private ProvinceAdapter provinceAdapter;
	private CitysAdapter citysAdapter;
	
	/**
	 * Backing list for the city adapter; it is cleared and refilled in place rather than replaced,
	 * and the adapter is notified after each refill.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	/**
	 * The chosen province and city, sent as "province-city" by UploadUserData;
	 * sel_province_position indexes locationList so a city tap reads from the right province.
	 */
	private String sel_province = "", sel_city ="";
	private int   sel_province_position = 0;


	/**
	 * Message codes for handler; HTTP_UPLOAD_SUCCESS is also the resultCode that onActivityResult
	 * treats as a nationality pick.
	 */
	public static final int HTTP_UPLOAD_SUCCESS = 100;
	public static final int HTTP_UPLOAD_HEAD_SUCCESS = 1000;
	
	/**
	 * CROP_REQUESTCODE is passed to ClipImageActivity and checked in the crop branch of
	 * onActivityResult.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_REQUESTCODE = 3;
	
	/**
	 * Path of the cropped image to upload; replaced by the crop_image extra of the crop result.
	 */
	private String photoPath = Environment.getExternalStorageDirectory()+"/clip_temp.jpg";

	/**
	 * Set only by handler after a successful head upload and cleared at the start of each new
	 * upload, so a failed re-upload blocks the next step again.
	 */
	private boolean isuploadheader = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfosetting);
		initView();
		// Starts loading locations at once so the location dialog usually has data when first
		// tapped.
		getHttpData();
	}

	/**
	 * Each row and its label are both registered, and onClick sends them to the same action.
	 */
	private void initView() {
		// The load mask is shared by all three requests and hidden by handler on any reply.
		loadMask = new LoadMask(this);
		findViewById(R.id.iv_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish below, so the back arrow runs the same checks
				// and upload as the next button.
				finish();
			}
		});
		
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_gender.setOnClickListener(this);
		
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_gender.setOnClickListener(this);
	
		iv_head =  (CircularImage) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		
		rl_nationnality = (RelativeLayout) findViewById(R.id.rl_nationnality);
		rl_nationnality.setOnClickListener(this);
		tv_nationnality = (TextView) findViewById(R.id.tv_nationnality);
		tv_nationnality.setOnClickListener(this);
		
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		rl_location.setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_location.setOnClickListener(this);
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
	}
	
    @Override    
    protected void onResume() {    
        super.onResume(); 
    } 
    
    /**
     * ClipImageActivity replies under CROP_REQUESTCODE, with the cropped file in the crop_image
     * extra.
     */
    private void startCropImageActivity(String path){
		ClipImageActivity.startActivity(this, path,CROP_REQUESTCODE);
	}
	
    //加载省市信息
    private void getHttpData(){
    	// Shows the mask only if it is not already up, since several requests can overlap.
    	if (!loadMask.isShowing()) {
			loadMask.show();
		}
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own looper; it is quit before loop is entered, so
                // loop returns at once and the thread ends after the request.
                Looper.prepare();
                
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String url = URL.LOCATION_LOC;
                // Posts with no parameters; a null result is reported as HTTP_ERROR.
                String result = HttpUtils.httpPost(url, nameValuePairs);
                if (result!=null) {
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are activity fields that handler reads later on the main
						// thread; a missing key throws JSONException and also ends as HTTP_ERROR.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						
						if (state) {
							JSONArray array = obj.getJSONObject("data").getJSONArray("locations");
							// locationList is set before the message is sent, so later dialog
							// openings see the parsed list.
							locationList = Locations.parseData(array);
							handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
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
    
    //选择性别
    public void showSelectGenderDialog(){
    	// Each choice writes its label into tv_gender in opaque black and closes the dialog; that
    	// text is what onClick validates and UploadUserData sends.
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_gender, null);
        TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
        tv_male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_gender.setText("Male");
				tv_gender.setTextColor(0xff000000);
				dialog.dismiss();
			}
		});

        TextView tv_female = (TextView) view.findViewById(R.id.tv_female);
        tv_female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_gender.setText("Female");
				tv_gender.setTextColor(0xff000000);
				dialog.dismiss();
			}
		});
        
        TextView tv_confidential = (TextView) view.findViewById(R.id.tv_confidential);
        tv_confidential.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_gender.setText("Confidential");
				tv_gender.setTextColor(0xff000000);
				dialog.dismiss();
			}
		});
        
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the grey "Gender" placeholder, which the next-step check treats
				// as no choice.
				tv_gender.setText("Gender");
				tv_gender.setTextColor(0xff7f7f7f);
				dialog.dismiss();
			}
		});
        
        dialogBuilder.setView(view);
        // show returns the dialog, which is stored in the shared field that the option listeners,
        // created earlier, use to dismiss it.
        dialog = dialogBuilder.show();
    }
    
    //选择地址
    public void showSelectLocationDialog(){
    	// Without data, fetches again and returns; the user must tap once more after the list
    	// arrives.
    	if (locationList == null) {
    		getHttpData();
    		return;
    	}
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_location, null);
        lv_province = (ListView) view.findViewById(R.id.lv_province);
        provinceAdapter = new ProvinceAdapter(this, locationList);
        lv_province.setAdapter(provinceAdapter);
        lv_city = (ListView) view.findViewById(R.id.lv_city);
        // Each opening resets the selection to the first province and its cities, so an earlier
        // choice is not highlighted; locationList must be non-empty here or get(0) throws.
        cityList.clear();
        cityList.addAll(locationList.get(0).getCities());
        sel_province = locationList.get(0).getProvince();
        sel_province_position = 0;
        // The selection setters are called on the adapter classes, not on instances, and the
        // highlighted rows are reset before the new adapters are built.
        ProvinceAdapter.setSelection(0);
        CitysAdapter.setSelection(0);
        citysAdapter = new CitysAdapter(this, cityList);
        lv_city.setAdapter(citysAdapter);
        
        lv_province.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping the third province gives position 2, loads the cities of
				// locationList.get(2) into cityList and redraws both lists; nothing is written to
				// tv_location until a city is tapped.
				sel_province_position = position;
				ProvinceAdapter.setSelection(position);
				sel_province = locationList.get(position).getProvince();
				cityList.clear();
				cityList.addAll(locationList.get(position).getCities());
				provinceAdapter.notifyDataSetChanged();
				citysAdapter.notifyDataSetChanged();
			}
		});
        
        lv_city.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the city from the province remembered at sel_province_position, which
				// matches cityList; for example, province 2 and city 1 set tv_location to that
				// province, a dash and that city, then close the dialog.
				sel_city = locationList.get(sel_province_position).getCities().get(position);
				CitysAdapter.setSelection(position);
				citysAdapter.notifyDataSetChanged();
				tv_location.setText(sel_province+"-"+sel_city);
				tv_location.setTextColor(0xff000000);
				dialog.dismiss();
			}
		});
        
        dialogBuilder.setView(view);
        dialog = dialogBuilder.show();
    }
    
	@Override
	public void onClick(View v) {
		// Row and label ids share each action; ChoiceSection is started with request code 1000,
		// but onActivityResult recognizes its reply by resultCode.
		switch (v.getId()) {
		case R.id.rl_gender:
			showSelectGenderDialog();
			break;
		case R.id.tv_gender:
			showSelectGenderDialog();
			break;
		case R.id.iv_head:
			showSelectHeadDialog(this);
			break;
		case R.id.rl_nationnality:
			startActivityForResult(new Intent(this,ChoiceSection.class),1000);
			break;
		case R.id.tv_nationnality:
			startActivityForResult(new Intent(this,ChoiceSection.class),1000);
			break;
		case R.id.rl_location:
			showSelectLocationDialog();
			break;
		case R.id.tv_location:
			showSelectLocationDialog();
			break;
		case R.id.tv_next:
			// The label texts are the form state: empty or placeholder text means unchosen, and
			// the checks stop at the first missing field in gender, nationality, location order.
			String gender = tv_gender.getText().toString();
			String nationnality = tv_nationnality.getText().toString();
			String location = tv_location.getText().toString();
			
			if ("".equals(gender) || "Gender".equals(gender)) {
				Toast.makeText(this, "Please choose gender", Toast.LENGTH_SHORT).show();
			}else if ("".equals(nationnality) || "Nationnality".equals(nationnality)) {
				Toast.makeText(this, "Please choose nationnality", Toast.LENGTH_SHORT).show();
			}else if ("".equals(location) || "Location".equals(location)) {
				Toast.makeText(this, "Please choose location", Toast.LENGTH_SHORT).show();
			}else {
				// The picture must have uploaded successfully before the profile is posted.
				if (!isuploadheader) {
					Toast.makeText(this, "Please select a picture", Toast.LENGTH_SHORT).show();
					return;
				}
				UploadUserData();
			}
			break;

		default:
			break;
		}
	}

	 //选择图片
    public void showSelectHeadDialog(Context context){
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_select_head, null);
        TextView tv_gallery = (TextView) view.findViewById(R.id.tv_gallery);
        tv_gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this activity as the caller in the application-wide field before leaving
				// for the picker.
				MyAppliction.fromWhatActivity = "UserInfoSettingActivity";
				
				Intent hIntent = new Intent();
				hIntent.setType("image/*"); 
				hIntent.setAction(Intent.ACTION_GET_CONTENT); 
				// The gallery replies under 1234 with RESULT_OK, so it is handled by the generic
				// RESULT_OK branch of onActivityResult.
				startActivityForResult(hIntent, 1234); 
				dialog.dismiss();
			}
		});

        TextView tv_take = (TextView) view.findViewById(R.id.tv_take);
        tv_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAppliction.fromWhatActivity = "UserInfoSettingActivity";
				startCapture();//启动相机拍照
				dialog.dismiss();
			}
		});
        
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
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
		// The camera writes the full photo to clip_temp.jpg on external storage, the same file
		// that the camera branch of onActivityResult passes to the cropper.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "clip_temp.jpg")));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branch order matters: resultCode 100 is taken as a nationality pick first, then
		// RESULT_OK from the camera, then any other RESULT_OK as a picked image, so a crop reply
		// is handled only when its code is neither 100 nor RESULT_OK.
		if (resultCode == HTTP_UPLOAD_SUCCESS) {
			country = data.getStringExtra("country");
			// Expects "name,+code": "China,+86" gives "China" and "86", while a string without a
			// comma has no temp[1].
			String[] temp = country.split(",");
			nationality = temp[0];
			quhao = temp[1].replace("+", "");
			tv_nationnality.setText(nationality);
			tv_nationnality.setTextColor(0xff000000);
		}else if (RESULT_OK == resultCode && requestCode == CAMERA_WITH_DATA) {
			startCropImageActivity(Environment.getExternalStorageDirectory()
					+ "/clip_temp.jpg");
		}else if (RESULT_OK == resultCode) {
			// The picked URI is turned into a file path before cropping; getFilePath can return
			// null.
			startCropImageActivity(getFilePath(data.getData()));
		} else if (requestCode == CROP_REQUESTCODE && data != null) {
			photoPath = data.getStringExtra("crop_image");
			Bitmap bitmap = null;
			try {
				// Resizes the cropped image; on IOException bitmap stays null, the head view keeps
				// its old image, and the upload still runs.
				bitmap = Bimp.revitionImageSize(photoPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Writes the resized bitmap over clip_temp.jpg; the upload itself sends photoPath.
			FileUtils.saveBitmap(bitmap, Environment
					.getExternalStorageDirectory()
					+ "/clip_temp.jpg");
			
			if (bitmap != null) {
				iv_head.setImageBitmap(bitmap);
			}
			
			// An empty crop_image path skips the upload.
			if (!"".equals(photoPath)) {
				UploadHeader();
			}
		}
	}

	public String getFilePath(Uri mUri){
		String path = null;
		try{
			// File URIs already carry the path, and other schemes are looked up through the
			// content resolver; a FileNotFoundException yields null.
			if (mUri.getScheme().equals("file")) {
				path = mUri.getPath();
			} else {
				path = getFilePathByUri(mUri);
			}
		}catch(FileNotFoundException e){
		}
		return path;
	}

	@SuppressWarnings("deprecation")
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		// Reads the MediaStore DATA column of the first row to get a file path for the cropper.
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	}
	
	private void UploadUserData(){
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sends the login user's ids and name along with the three choices; location comes
				// from sel_province and sel_city, not from the text of tv_location.
				nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				nameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				nameValuePairs.add(new BasicNameValuePair("nickname", MyAppliction.getLoginUser().getUsername()));
				nameValuePairs.add(new BasicNameValuePair("nationality", nationality));
				nameValuePairs.add(new BasicNameValuePair("gender", tv_gender.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("location", sel_province+"-"+sel_city));
				
				// The login user is updated and stored before the request, so the local copy holds
				// the new values even when the server rejects them.
				User user = MyAppliction.getLoginUser();
				user.setNationality(nationality);
				user.setGender(tv_gender.getText().toString());
				user.setLocation(sel_province+"-"+sel_city);
				MyAppliction.setUser(user);
				
				String url = URL.PRL_SETTING;
				String result = HttpUtils.httpPost(url, nameValuePairs);
				if (result!=null) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						
						if (state) {
							// On success handler opens the main screen instead of showing a toast.
							handler.sendEmptyMessage(HTTP_UPLOAD_SUCCESS);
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
	
	//上传头像图片
	private void UploadHeader(){
		// Cleared first so the next step stays blocked until this upload succeeds.
		isuploadheader = false;
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare(); 
				String url = URL.SET_PHOTO;
				// Sends the cropped file; an empty reply is treated like a null one, as a network
				// error.
				String result = HttpUtils.uploadFile(photoPath, url);
				if (result!=null && !"".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						
						if (state) {
							JSONObject data = obj.getJSONObject("data");
							// The smphoto value from the server's data object is saved on the
							// login user before success is posted.
							String smphoto  = data.getString("smphoto");
							User user = MyAppliction.getLoginUser();
							user.setSmphoto(smphoto);
							MyAppliction.setUser(user);
							handler.sendEmptyMessage(HTTP_UPLOAD_HEAD_SUCCESS);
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
     * Created on the main thread, so these cases run there; the msg parameter shadows the field,
     * hence the qualified UserInfoSettingActivity.this.msg for the server's text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
            switch (msg.what) {
            case HttpUtils.HTTP_SUCCESS:
				Toast.makeText(UserInfoSettingActivity.this, UserInfoSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
				
            case HttpUtils.HTTP_FAILURE:
				Toast.makeText(UserInfoSettingActivity.this, UserInfoSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(UserInfoSettingActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_UPLOAD_SUCCESS:
				Intent intent = new Intent();
				// Starts the main screen in a new task and clears the current one, which removes
				// this activity without calling finish.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(UserInfoSettingActivity.this, NewMainViewActivity.class);
				startActivity(intent);
				break;
			case HTTP_UPLOAD_HEAD_SUCCESS:
				// This is the only place that sets isuploadheader to true.
				isuploadheader = true;
				Toast.makeText(UserInfoSettingActivity.this, UserInfoSettingActivity.this.msg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
        };
    };

	@Override
	public void finish() {
		// Overrides finish without calling the superclass: a complete form triggers
		// UploadUserData, an incomplete one shows a toast, and leaving happens only through the
		// task clear after a successful upload.
		String gender = tv_gender.getText().toString();
		String nationnality = tv_nationnality.getText().toString();
		String location = tv_location.getText().toString();
		
		if ("".equals(gender) || "Gender".equals(gender)) {
			Toast.makeText(this, "Please choose gender", Toast.LENGTH_SHORT).show();
		}else if ("".equals(nationnality) || "Nationnality".equals(nationnality)) {
			Toast.makeText(this, "Please choose nationnality", Toast.LENGTH_SHORT).show();
		}else if ("".equals(location) || "Location".equals(location)) {
			Toast.makeText(this, "Please choose location", Toast.LENGTH_SHORT).show();
		}else {
			if (!isuploadheader) {
				Toast.makeText(this, "Please select a picture", Toast.LENGTH_SHORT).show();
			}else{
				UploadUserData();
			}
		}
	}
}
