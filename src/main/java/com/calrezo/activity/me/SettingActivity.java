/*
 * Settings screen for the signed-in user. It opens the phone, email, about and password screens,
 * shows a masked phone number and the current email, and toggles a visibility flag that is saved
 * in the "Setting" preferences and passed to FloatViewService. Changing the password first asks
 * for the current one in a dialog; getVerificationCode sends its triple MD5 hash on a worker
 * thread, stores state and msg, and posts a what-code to the handler, which opens
 * ChangePasswordActivity only on success.
 */
package com.calrezo.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.AboutActivity;
import com.calrezo.activity.BaseActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.service.FloatViewService;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function ${设置界面}
 */
public class SettingActivity extends BaseActivity {
    /**
     * Static, so its value is shared by every instance; initView loads it from preferences, with
     * true as the default.
     */
    public static boolean isCanSee;
    private LinearLayout ll_tran;
    private ImageView iv_tran;
    private String str_pwd;
    private TextView tv_email;
    //保存本地设置信息
    private SharedPreferences mySharedPreferences;


    /**
     * Runs on the main thread; HTTP_SUCCESS arrives only after the server accepts the password,
     * and only then does the password screen open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadMask.isShowing()) {
                loadMask.dismiss();
            }
            switch (msg.what) {
                case HttpUtils.HTTP_SUCCESS:
                    startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
                    break;
                case HttpUtils.HTTP_FAILURE:
                    Toast.makeText(SettingActivity.this, SettingActivity.this.msg, Toast.LENGTH_SHORT).show();
                    break;
                case HttpUtils.HTTP_ERROR:
                    Toast.makeText(SettingActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        loadMask = new LoadMask(SettingActivity.this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so an address bound on another screen
        // shows up here; a null or empty email leaves the current text unchanged.
        if (tv_email != null && MyAppliction.getLoginUser().getEmail() != null && !"".equals(MyAppliction.getLoginUser().getEmail())) {
            tv_email.setText(MyAppliction.getLoginUser().getEmail());
        }
    }

    private void initView() {
        findViewById(R.id.rl_goback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_phone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PhoneMainActivity.class));
            }
        });
        findViewById(R.id.ll_email).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = MyAppliction.getLoginUser().getEmail();
                // a user who has an email changes it, one who has none sets it
                Intent intent = new Intent(SettingActivity.this, email == null || "".equals(email) ? SetEmailActivity.class : ChangeEmailTwoActivity.class);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });
        findViewById(R.id.ll_forget).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPasswordDialog(SettingActivity.this);
            }
        });
        //是否让热点外的人看到初始化状态
        ll_tran = (LinearLayout) findViewById(R.id.ll_tran);
        ll_tran.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag and the switch image: the left drawable means true and the right
                // one means false.
                if (isCanSee) {
                    iv_tran.setBackgroundResource(R.drawable.select_btn_right);
                    isCanSee = false;
                } else {
                    iv_tran.setBackgroundResource(R.drawable.select_btn_left);
                    isCanSee = true;
                }
                //保存状态
                mySharedPreferences.edit().putBoolean("isCanSee", isCanSee).commit();
                FloatViewService.isCanSee(isCanSee);
            }
        });
        //保存在本地的配置文件
        mySharedPreferences = getSharedPreferences("Setting", android.content.Context.MODE_PRIVATE);
        isCanSee = mySharedPreferences.getBoolean("isCanSee", true);

        iv_tran = (ImageView) findViewById(R.id.iv_tran);
        if (isCanSee) {
            iv_tran.setBackgroundResource(R.drawable.select_btn_left);
        } else {
            iv_tran.setBackgroundResource(R.drawable.select_btn_right);
        }

        //关联手机号
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        String tempPhone = MyAppliction.getLoginUser().getPhone();
        // Masks digits 4 to 7: "12345678901" becomes "123" + "****" + "8901" = "123****8901"; any
        // characters after the eleventh are dropped.
        if (tempPhone != null && tempPhone.length() >= 11) {
            String head = tempPhone.substring(0, 3);
            String end = tempPhone.substring(7, 11);
            tv_phone.setText(new StringBuilder(head).append("****").append(end).toString());
        } else {
            // numbers shorter than 11 digits are shown unmasked
            tv_phone.setText(tempPhone);
        }
        //关于
        findViewById(R.id.ll_about).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        // Found last; onResume fills it with the current email.
        tv_email = (TextView) findViewById(R.id.tv_email);
    }

    /**
     * Shows the same password dialog used for email binding; the confirm button sends the password
     * check, and both buttons close the dialog held in the field.
     */
    private void showInputPasswordDialog(Context context) {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
                context);
        dialogBuilder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verification_code, null);
        final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        //取消
        TextView tv_later = (TextView) view.findViewById(R.id.tv_later);
        tv_later.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //下一步
        TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                str_pwd = et_pwd.getText().toString();
                // An empty password only shows a toast; the dialog closes either way, so retrying
                // means clicking ll_forget again.
                if (str_pwd == null || str_pwd.equals("")) {
                    Toast.makeText(SettingActivity.this, "Please enter a password.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    getVerificationCode();
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(view);
        dialog = dialogBuilder.show();
    }

    /**
     * @function ${校验登录密码}
     */
    private void getVerificationCode() {
        if (!loadMask.isShowing()) {
            loadMask.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                //三次md5加密
                String password = MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(str_pwd)));
                //通讯协议
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                // The password is sent as MD5Util's hash applied three times to str_pwd, together
                // with the user's openid and userid.
                tBasicNameValuePairs.add(new BasicNameValuePair("password", password));

                String result = HttpUtils.httpPost(URL.CMP_PSWD, tBasicNameValuePairs);
                // A null response or invalid JSON posts HTTP_ERROR; a false state posts
                // HTTP_FAILURE so the handler shows the server msg.
                if (result != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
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
