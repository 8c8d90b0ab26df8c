/*
 * Shows a user's profile details fetched from the server. onCreate sets up the loading mask and
 * view references, then getHttpData posts the logged-in user's openid and userid on a worker
 * thread. The JSON reply is parsed into the user field, and the outcome is sent to handler as a
 * message code. handler runs on the UI thread, hides the mask, and either fills the views through
 * updateView or shows a toast. updateView reads user only after the success message has been sent,
 * which happens after user is assigned.
 */
package com.calrezo.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;
import com.calrezo.utils.widgets.CircularImage;
import com.calrezo.utils.widgets.ImageDetailActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取专家用户信息
 * */
public class UserInfoDetailsActivity extends BaseActivity {
    private CircularImage iv_usericon;//用户头像
    private TextView tv_name;//用户昵称
    private TextView tv_name_goback;//用户昵称
    private ImageView iv_gender;//性别
    private TextView tv_location;//地址
    private TextView tv_level;//专家级别
    private TextView tv_question;//提问数
    private TextView tv_answers;//回答数
    private TextView tv_moment;//点赞数
    private TextView tv_collage;//学院
    private TextView tv_interests;//兴趣
    private TextView tv_occupation;//身份
    private ImageView iv_country;//国旗
    private TextView tv_coutry;//所属国家

    /**
     * Assigned on the worker thread by User.parserJSON and read by updateView and the avatar click
     * listener.
     */
    private User user;//用户信息实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_details);
        // Must exist before getHttpData, which shows it straight away; handler dismisses it once
        // any result arrives.
        loadMask = new LoadMask(this);
        // View lookups come before the request so the widgets that updateView writes to are
        // already bound when the reply is handled.
        initView();//初始化组件
        getHttpData();
    }

    private void initView() {
        findViewById(R.id.rl_goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        iv_usericon = (CircularImage) findViewById(R.id.iv_usericon);
        iv_usericon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes both the full-size and the small photo paths, each prefixed with
                // URL.HTTP_HEAD to form a full address for the image viewer.
                Intent intent=new Intent(UserInfoDetailsActivity.this,ImageDetailActivity.class);
                intent.putExtra("url",URL.HTTP_HEAD +user.getProfilephoto());
                intent.putExtra("sm_url",URL.HTTP_HEAD +user.getSmphoto());
                startActivity(intent);
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_question = (TextView) findViewById(R.id.tv_question);
        tv_answers = (TextView) findViewById(R.id.tv_answers);
        tv_moment = (TextView) findViewById(R.id.tv_moment);
        tv_collage = (TextView) findViewById(R.id.tv_collage);
        tv_interests = (TextView) findViewById(R.id.tv_interests);
        tv_occupation = (TextView) findViewById(R.id.tv_occupation);
        iv_country = (ImageView) findViewById(R.id.iv_country);
        tv_coutry = (TextView) findViewById(R.id.tv_coutry);
        tv_name_goback= (TextView) findViewById(R.id.tv_name_goback);
    }

    /** 给组件设置数据 */
    private void updateView() {
        iv_usericon.setVisibility(View.VISIBLE);
        // The round avatar loads the small photo; the full profile photo is only handed to the
        // detail viewer on tap.
        MyAppliction.mFinalBitmap.display(iv_usericon,URL.HTTP_HEAD +user.getSmphoto());
        tv_name.setText(user.getUsername());
        iv_gender.setVisibility(View.VISIBLE);
        // Only the exact strings Male and Female get their own icons. Confidential, any other
        // value and null all fall through to the unspecified icon.
        if ("Male".equals(user.getGender())) {
            iv_gender.setBackgroundResource(R.drawable.sex_male);
        }else if("Female".equals(user.getGender())){
            iv_gender.setBackgroundResource(R.drawable.sex_female);
        }else if("Confidential".equals(user.getGender())){
            iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
        }else{
            iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
        }
        // Only an exactly empty location is replaced by the placeholder text; any other value,
        // null included, goes straight to setText.
        if("".equals(user.getLocation())){
            tv_location.setText("unknow");
        }else{
            tv_location.setText(user.getLocation());
        }
        tv_level.setText(user.getLevel());
        tv_question.setText(user.getQuestnum());
        tv_answers.setText(user.getAnswernum());
        tv_moment.setText(user.getMoment());
        tv_collage.setText(user.getCollege());
        tv_interests.setText(user.getInterests());
        tv_occupation.setText(user.getOccupation());
        Tools.setNImageForView(this,user.getNationalFlag(),iv_country);
        tv_coutry.setText(user.getNationality());
        tv_name_goback.setText(user.getUsername());
    }

    /** 通过http协议获取用户信息 */
    private void getHttpData() {
        // The check avoids showing the mask a second time if it is already visible.
        if (!loadMask.isShowing()) {
            loadMask.show();
        }
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                // Both ids come from the logged-in user held by MyAppliction, so that user must be
                // set before this screen opens.
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));

                String result = HttpUtils.httpPost(URL.GET_USERINFO_DETAILS,
                        tBasicNameValuePairs);
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // state and msg are shared fields that handler reads later, so msg must be
                        // set before the failure message goes out.
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            JSONObject objData = obj.getJSONObject("data");
                            // user is assigned before the success message is sent, so handler
                            // finds it filled when it calls updateView.
                            user = User.parserJSON(objData);
                            handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply, or a missing state, msg or data key, throws
                        // JSONException and is reported as a network error.
                        e.printStackTrace();
                        handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
                    }
                } else {
                    // A null result from HttpUtils.httpPost is handled the same way as a parse
                    // error.
                    handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
    /**
     * Built along with the activity on the UI thread, so it is bound to that thread's looper and
     * handleMessage may touch views.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // The mask is hidden for every outcome before the switch picks the view update or the
            // toast.
            if (loadMask.isShowing()) {
                loadMask.dismiss();
            }
            switch (msg.what) {
                case HttpUtils.HTTP_SUCCESS:
                    updateView();
                    break;
                case HttpUtils.HTTP_FAILURE://自定义错误提示
                    // Shows the server's own msg text, which the worker thread stored before
                    // sending this code.
                    Toast.makeText(UserInfoDetailsActivity.this,
                            UserInfoDetailsActivity.this.msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case HttpUtils.HTTP_ERROR:// Network request error, please try again later
                    Toast.makeText(UserInfoDetailsActivity.this,
                            "Network request error, please try again later.", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };
}
