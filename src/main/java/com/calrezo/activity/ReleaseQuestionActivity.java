/*
 * Lets the user compose and post a question made of text, photos, a location and a tag. Photos
 * live in the static Bimp lists, which are shared with the photo picker and cleared in finish().
 * The location starts as the logged-in user's stored location and can be replaced by "General" or
 * by a province and city picked from a list fetched once from the server. Posting validates the
 * input, fills the parallel key and value lists, and uploads on a worker thread. Each network
 * thread reports back through the handler, which runs on the main thread, dismisses the load mask
 * and then shows a toast, opens the location dialog or finishes the screen.
 */
package com.calrezo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.calrezo.R;
import com.calrezo.activity.solver.SolverBoardFragment;
import com.calrezo.constant.URL;
import com.calrezo.adapter.CitysAdapter;
import com.calrezo.adapter.ProvinceAdapter;
import com.calrezo.adapter.TagListViewAdapter;
import com.calrezo.adapter.TakePhotoAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Locations;
import com.calrezo.ui.takephoto.Bimp;
import com.calrezo.ui.takephoto.SelectPhotosForReleaseActivity;
import com.calrezo.utils.DensityUtil;
import com.calrezo.utils.FileUtils;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the panel icons, the location and General buttons, the post
 * button and the nine tag buttons; all of them are dispatched by view id in onClick.
 */
public class ReleaseQuestionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_take_photo;
    private LinearLayout ll_location;
    private LinearLayout ll_tags;

    private ImageView iv_select_photo;
    private ImageView iv_location;
    private ImageView iv_tag;

    private GridView noScrollgridview;
    private TakePhotoAdapter adapter;

    private EditText et_content;
    private String str_content = "";

    private TextView tv_post;
    private TextView tv_location;
    private TextView tv_general;
    private String str_location = "";
    private InputMethodManager imm;
    /**
     * Parallel lists for the upload: the key at index i names the form field whose body is at
     * index i in strValue. Both are cleared before each post so a repeated post does not add a
     * second set.
     */
    private ArrayList<String> strKey = new ArrayList<String>();
    private ArrayList<StringBody> strValue = new ArrayList<StringBody>();
    private ArrayList<String> pathList = new ArrayList<String>();

    private CustomListView tag_lv;
    private LinearLayout new_ll_tags;
    private TagListViewAdapter tagListViewAdapter;
    /**
     * tagId stays null until a tag is tapped, and posting is refused while it is null or empty.
     */
    private String[] tagsArray;
    private String tagId;
    private String str_tag;

    /**
     * Checked in onResume. When true, the photo panel is shown and the grid adapter refreshed,
     * then the flag is reset so the refresh runs once each time it is set.
     */
    public static boolean isRefreshGridViewData = false;// 是否刷新图片数据
    /**
     * Used as message.what codes for the handler, next to the HttpUtils codes.
     */
    public static final int HTTP_UPLOAD_DATA_SUCCESS = 1000;
    public static final int HTTP_DOWLOAD_LOCATION_DATA_SUCCESS = 1001;
    private ListView lv_province;
    private ListView lv_city;
    private CitysAdapter citysAdapter;
    private ProvinceAdapter provinceAdapter;
    private String sel_province = "";
    private String sel_city = "";

    /**
     * Null until the first successful location fetch. The location button uses this null test to
     * choose between fetching the list and showing the cached one.
     */
    private ArrayList<Locations> locationList;
    private ArrayList<String> cityList = new ArrayList<String>();

    private Dialog dialog;
    /**
     * Index into locationList of the province picked in the dialog. A city tap uses it to look up
     * the city name.
     */
    private int sel_province_position = 0;

    private TextView tv_culture;
    private TextView tv_education;
    private TextView tv_entertainment;
    private TextView tv_fd;
    private TextView tv_hm;
    private TextView tv_language;
    private TextView tv_ohter;
    private TextView tv_shopping;
    private TextView tv_transportation;

    /**
     * The nine tag buttons in the order of their tag ids 0 to 8. chageStyle walks this list to
     * highlight one of them.
     */
    private ArrayList<TextView> tvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_question);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Defaults the location to the user's stored one, so a post can go through without opening
        // the location dialog.
        str_location = MyAppliction.getLoginUser().getLocation();
        initView();
    }

    @Override
    protected void onResume() {
        if (isRefreshGridViewData) {
            ll_take_photo.setVisibility(View.VISIBLE);
            ll_location.setVisibility(View.GONE);
            ll_tags.setVisibility(View.GONE);
            adapter.update();
            isRefreshGridViewData = false;
        }
        super.onResume();
    }

    @Override
    public void finish() {
        // The Bimp lists are static, so they are cleared here so that the next time this screen
        // opens it starts with no photos selected.
        MyAppliction.selectTotal = 0;
        Bimp.bmp.clear();
        Bimp.drr.clear();
        super.finish();
    }

    private void initView() {
        loadMask = new LoadMask(this);
        findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_take_photo = (LinearLayout) findViewById(R.id.ll_take_photo);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        new_ll_tags = (LinearLayout) findViewById(R.id.new_ll_tags);

        tv_culture = (TextView) findViewById(R.id.tv_culture);
        tv_culture.setOnClickListener(this);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_language.setOnClickListener(this);
        tv_shopping = (TextView) findViewById(R.id.tv_shopping);
        tv_shopping.setOnClickListener(this);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_education.setOnClickListener(this);
        tv_hm = (TextView) findViewById(R.id.tv_hm);
        tv_hm.setOnClickListener(this);
        tv_transportation = (TextView) findViewById(R.id.tv_transportation);
        tv_transportation.setOnClickListener(this);
        tv_entertainment = (TextView) findViewById(R.id.tv_entertainment);
        tv_entertainment.setOnClickListener(this);
        tv_fd = (TextView) findViewById(R.id.tv_fd);
        tv_fd.setOnClickListener(this);
        tv_ohter = (TextView) findViewById(R.id.tv_ohter);
        tv_ohter.setOnClickListener(this);

        tvList = new ArrayList<TextView>();
        tvList.add(tv_culture);
        tvList.add(tv_language);
        tvList.add(tv_shopping);
        tvList.add(tv_education);
        tvList.add(tv_hm);
        tvList.add(tv_transportation);
        tvList.add(tv_entertainment);
        tvList.add(tv_fd);
        tvList.add(tv_ohter);

        iv_select_photo = (ImageView) findViewById(R.id.iv_select_photo);
        iv_select_photo.setOnClickListener(this);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);
        iv_tag = (ImageView) findViewById(R.id.iv_tag);
        iv_tag.setOnClickListener(this);

        adapter = new TakePhotoAdapter(this);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector suppresses the default highlight on grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View parent, int position, long id) {
                // The cell right after the last photo is the add cell. With 3 photos, position 3
                // opens the picker. Tapping any existing photo shows the nine-picture notice
                // instead.
                if (position == Bimp.bmp.size()) {
                    Bimp.act_bool = true;
                    startActivity(new Intent(ReleaseQuestionActivity.this, SelectPhotosForReleaseActivity.class));
                } else {
                    Toast.makeText(ReleaseQuestionActivity.this, "One can only release nine pictures",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        et_content = (EditText) findViewById(R.id.et_content);

        // Tapping the text field closes every panel so the keyboard has room.
        et_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_take_photo.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
                ll_tags.setVisibility(View.GONE);
                new_ll_tags.setVisibility(View.GONE);
            }
        });

        tagsArray = getResources().getStringArray(R.array.tags);
        // Defaults the tag name to the first resource entry, while tagId stays null until a tag is
        // tapped.
        str_tag = tagsArray[0];
        tag_lv = (CustomListView) findViewById(R.id.tag_lv);
        tag_lv.setDividerHeight(DensityUtil.dip2px(this, 8));
        tag_lv.setDividerWidth(DensityUtil.dip2px(this, 10));
        tagListViewAdapter = new TagListViewAdapter(this, tagsArray);
        tag_lv.setAdapter(tagListViewAdapter);

        tag_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View parent, int position, long id) {
                // Uses the list position as the tag id. For example, position 2 gives "2", the
                // same id the shopping button sets.
                tagListViewAdapter.setPosition(position);
                str_tag = tagsArray[position];
                tagId = position + "";
            }
        });

        // 发布问题
        tv_post = (TextView) findViewById(R.id.tv_post);
        tv_post.setOnClickListener(this);
        tv_location = (TextView) findViewById(R.id.tv_location);
        // The empty test comes first and is safe on null because "".equals(null) is false. The
        // null test then catches the null case.
        if (!"".equals(str_location) && str_location != null) {
            tv_location.setText(str_location);
        } else {
            tv_location.setText("Select location");
        }
        tv_location.setOnClickListener(this);
        tv_general = (TextView) findViewById(R.id.tv_general);
        tv_general.setOnClickListener(this);

        // Every panel starts hidden. The icons and onResume open them later.
        ll_take_photo.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        ll_tags.setVisibility(View.GONE);
        new_ll_tags.setVisibility(View.GONE);
    }

    /**
     * 数据上传
     */
    private void UploadData() {
        // Shows the mask only if it is not already showing. The handler dismisses it whatever the
        // outcome.
        if (!loadMask.isShowing())
            loadMask.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Gives the worker thread its own Looper before the network call runs.
                Looper.prepare();
                // Sends the paths in Bimp.drr as files, together with the form fields built in
                // onClick.
                String result = HttpUtils.uploadDataAndFile(Bimp.drr, URL.ADD_QUESTION,
                        strKey, strValue);
                // A null or empty response is reported as a network error.
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The reply must hold a boolean "state" and a string "msg". A missing key
                        // throws JSONException and is reported as HTTP_ERROR. msg is stored so the
                        // handler can toast the server's text.
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            handler.sendEmptyMessage(HTTP_UPLOAD_DATA_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
                        e.printStackTrace();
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
     * 获取数据
     */
    private void getLocationData() {
        if (!loadMask.isShowing())
            loadMask.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // The location request posts no parameters.
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                String result = HttpUtils.httpPost(URL.LOCATION_LOC,
                        tBasicNameValuePairs);// post发送请求
                // Only null is screened here. An empty body fails in the JSONObject constructor
                // and reaches the catch as HTTP_ERROR.
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");

                        if (state) {
                            // 获取数据
                            JSONArray array = obj.getJSONObject("data").getJSONArray("locations");
                            // locationList is assigned before the message is sent, so the dialog
                            // opened by the handler reads the new list.
                            locationList = Locations.parseData(array);
                            handler.sendEmptyMessage(HTTP_DOWLOAD_LOCATION_DATA_SUCCESS);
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
     * Built on the activity's thread, so handleMessage runs on the main thread, where the toasts,
     * the dialog and finish() can touch the UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The mask is dismissed first for every message code, including unknown ones.
            if (loadMask.isShowing())
                loadMask.dismiss();
            switch (message.what) {
            case HTTP_UPLOAD_DATA_SUCCESS:
                Toast.makeText(ReleaseQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
                // On success, a refresh broadcast with tagid "-1" is sent before the screen
                // closes.
                Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
                intent.putExtra("tagid", "-1");
                sendBroadcast(intent);
                finish();
                break;
            // Neither worker in this class sends this code. It only shows msg.
            case HttpUtils.HTTP_SUCCESS:
                Toast.makeText(ReleaseQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
                break;
            case HttpUtils.HTTP_FAILURE:
                Toast.makeText(ReleaseQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
                break;
            case HttpUtils.HTTP_ERROR:
                Toast.makeText(ReleaseQuestionActivity.this, "Network request error, please try again later.",
                        Toast.LENGTH_SHORT).show();
                break;

            case HTTP_DOWLOAD_LOCATION_DATA_SUCCESS:
                // 显示dialog
                showSelectLocationDialog();// 弹出选择城市信息dialog
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds a new dialog on each call. locationList must be non-empty because the first province
     * is read with get(0).
     */
    private void showSelectLocationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_location, null);

        lv_province = (ListView) view.findViewById(R.id.lv_province);
        provinceAdapter = new ProvinceAdapter(ReleaseQuestionActivity.this, locationList);
        lv_province.setAdapter(provinceAdapter);

        lv_city = (ListView) view.findViewById(R.id.lv_city);
        // The shared city list is refilled in place so that citysAdapter, which is built on it,
        // shows the first province's cities.
        cityList.clear();
        cityList.addAll(locationList.get(0).getCities());
        sel_province = locationList.get(0).getProvince();
        sel_province_position = 0;
        citysAdapter = new CitysAdapter(ReleaseQuestionActivity.this, cityList);
        lv_city.setAdapter(citysAdapter);

        // 默认选择第1个选项
        ProvinceAdapter.setSelection(0);
        CitysAdapter.setSelection(0);

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                sel_province_position = position;
                ProvinceAdapter.setSelection(position);// 标识点击的为第几个位置
                // Switching province refills cityList from the tapped province and moves the city
                // highlight back to the first row.
                sel_province = locationList.get(position).getProvince();
                cityList.clear();
                cityList.addAll(locationList.get(position).getCities());
                provinceAdapter.notifyDataSetChanged();
                citysAdapter.notifyDataSetChanged();
                CitysAdapter.setSelection(0);
            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // The city name is read from locationList through sel_province_position, which
                // matches the current contents of cityList.
                sel_city = locationList.get(sel_province_position).getCities().get(position);
                CitysAdapter.setSelection(position);
                citysAdapter.notifyDataSetChanged();
                // The label uses a comma and the posted value a hyphen. For example, province A
                // and city B show "A,B" but post "A-B".
                tv_location.setText(sel_province + "," + sel_city);
                str_location = sel_province + "-" + sel_city;

                tv_location.setTextColor(Color.WHITE);

                // Picking a city closes the dialog. The dialog field holds the one shown at the
                // end of showSelectLocationDialog.
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(view);
        // show() both creates and displays the dialog and returns it. The city listener needs that
        // reference.
        dialog = dialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        /**
         * 地址
         */
        case R.id.iv_location:
            // Hides the keyboard before the panel toggles. Opening one panel closes the other
            // three, so at most one is shown.
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            if (ll_location.getVisibility() == View.VISIBLE) {
                ll_location.setVisibility(View.GONE);
            } else {
                ll_location.setVisibility(View.VISIBLE);
                ll_take_photo.setVisibility(View.GONE);
                ll_tags.setVisibility(View.GONE);
                new_ll_tags.setVisibility(View.GONE);
            }
            break;

        case R.id.tv_location:
            // Highlights the location button and clears the General one. The two act as a pair of
            // exclusive options.
            tv_location.setBackgroundColor(0xff198de0);
            tv_location.setTextColor(Color.WHITE);
            tv_general.setBackgroundColor(Color.WHITE);
            tv_general.setTextColor(Color.BLACK);

            // The list is fetched only on the first tap. Later taps reuse the cached list without
            // a network call.
            if (locationList == null) {
                getLocationData();// 获取网络数据
            } else {
                showSelectLocationDialog();// 弹出选择城市信息dialog
            }

            break;

        /**
         * 发布问题
         */
        case R.id.tv_post:
            // Trimmed, so text made only of whitespace counts as empty.
            str_content = et_content.getText().toString().trim();
            if ("".equals(str_content)) {
                Toast.makeText(ReleaseQuestionActivity.this, "Please fill out the problem.", Toast.LENGTH_SHORT)
                        .show();
            } else if ("".equals(str_location) || str_location == null) {
                Toast.makeText(ReleaseQuestionActivity.this, "Please select the location.", Toast.LENGTH_SHORT)
                        .show();
            } else if ("".equals(tagId) || tagId == null) {
                Toast.makeText(ReleaseQuestionActivity.this, "Please select the tag.", Toast.LENGTH_SHORT).show();
            } else {
                strKey.clear();
                strValue.clear();

                // Takes the text between the last "/" and the last "." of each path. For example,
                // "/a/b/img01.png" adds SDPATH + "img01.JPEG".
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String fileName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1,
                            Bimp.drr.get(i).lastIndexOf("."));
                    pathList.add(FileUtils.SDPATH + fileName + ".JPEG");
                }

                // The key order must match the order of the values added below, since the two
                // lists are paired by index.
                strKey.add("openid");
                strKey.add("userid");
                strKey.add("tagid");
                strKey.add("content");
                strKey.add("location");

                try {
                    // Each field is sent as a UTF-8 text body. If one constructor throws, the
                    // values after it are not added and the lists no longer line up.
                    strValue.add(new StringBody(MyAppliction.getLoginUser().getOpenid(), Charset.forName("UTF-8")));
                    strValue.add(new StringBody(MyAppliction.getLoginUser().getUserid(), Charset.forName("UTF-8")));
                    strValue.add(new StringBody(tagId, Charset.forName("UTF-8")));
                    strValue.add(new StringBody(str_content, Charset.forName("UTF-8")));
                    strValue.add(new StringBody(str_location, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Starts the upload. The result arrives later through the handler.
                UploadData();// 提交数据
            }
            break;

        /**
         * 照片
         */
        case R.id.iv_select_photo:
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            if (ll_take_photo.getVisibility() == View.VISIBLE) {
                ll_take_photo.setVisibility(View.GONE);
            } else {
                ll_take_photo.setVisibility(View.VISIBLE);
                ll_location.setVisibility(View.GONE);
                ll_tags.setVisibility(View.GONE);
                new_ll_tags.setVisibility(View.GONE);
            }
            break;

        case R.id.tv_general:
            // General marks itself and clears the location button. It sets str_location to
            // "General" but leaves the location label text as it was.
            tv_general.setBackgroundColor(0xff198de0);
            tv_general.setTextColor(Color.WHITE);
            tv_location.setBackgroundColor(Color.WHITE);
            tv_location.setTextColor(Color.BLACK);
            str_location = "General";// 设置地址为General
            break;

        /**
         * tags
         */
        case R.id.iv_tag:
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            // The tag icon toggles new_ll_tags. Opening it closes the photo and location panels.
            if (new_ll_tags.getVisibility() == View.VISIBLE) {
                new_ll_tags.setVisibility(View.GONE);
            } else {

                new_ll_tags.setVisibility(View.VISIBLE);
                ll_take_photo.setVisibility(View.GONE);
                ll_location.setVisibility(View.GONE);
            }
            break;

        // Each tag button sets its fixed id, 0 to 8 in tvList order, and then restyles the row.
        case R.id.tv_culture:
            tagId = "0";
            chageStyle(tv_culture);
            break;

        case R.id.tv_language:
            tagId = "1";
            chageStyle(tv_language);
            break;

        case R.id.tv_shopping:
            tagId = "2";
            chageStyle(tv_shopping);
            break;

        case R.id.tv_education:
            tagId = "3";
            chageStyle(tv_education);
            break;

        case R.id.tv_hm:
            tagId = "4";
            chageStyle(tv_hm);
            break;

        case R.id.tv_transportation:
            tagId = "5";
            chageStyle(tv_transportation);
            break;

        case R.id.tv_entertainment:
            tagId = "6";
            chageStyle(tv_entertainment);
            break;

        case R.id.tv_fd:
            tagId = "7";
            chageStyle(tv_fd);
            break;

        case R.id.tv_ohter:
            tagId = "8";
            chageStyle(tv_ohter);
            break;
        default:
            break;
        }
    }

    /**
     * Compares by reference against each tvList entry. The matching button gets the highlight
     * colour and white text, and every other button is reset to white with black text.
     */
    private void chageStyle(TextView currentView) {
        for (int i = 0; i < tvList.size(); i++) {
            if (currentView == tvList.get(i)) {
                tvList.get(i).setBackgroundColor(0xff198de0);
                tvList.get(i).setTextColor(Color.WHITE);
            } else {
                tvList.get(i).setBackgroundColor(Color.WHITE);
                tvList.get(i).setTextColor(Color.BLACK);
            }
        }
    }
}
