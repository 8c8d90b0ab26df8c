/*
 * Lets the signed-in user bind an email address. The typed address is checked for format, the
 * account password is confirmed with the server, and then the server is asked to send a
 * verification link to that address. Each network step runs on its own worker thread, stores the
 * response's state and msg in the activity, and posts a what-code to the main-thread handler,
 * which hides the load mask and then either shows a toast or starts the next step. The order is
 * fixed: tv_next opens the password dialog, its confirm button calls getVerificationCode, and that
 * method's success code 13 makes the handler call getVerificationLink.
 */
package com.calrezo.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.MD5Util;
import com.calrezo.utils.Tools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function ${设置邮箱}
 */
public class SetEmailActivity extends BaseActivity {
    private EditText et_content;
    /**
     * What-code posted by UploadUserData when the server reports success; the handler only shows a
     * toast of the server msg for it.
     */
    public static final int HTTP_UPLOAD_SUCCESS = 100;
    /**
     * Starts as the "email" intent extra (null if absent) and is overwritten with the field's text
     * on each click, before any request reads it on a worker thread.
     */
    private String str_content;
    /**
     * Plain password typed in the dialog; it is hashed only inside getVerificationCode before
     * being sent.
     */
    private String str_pwd;
    /**
     * The password dialog currently on screen, assigned in showInputPasswordDialog so its two
     * buttons can dismiss it.
     */
    private Dialog dialog;

    /**
     * Built without a Looper argument while the activity is constructed, so messages run on the
     * main thread and can touch views; every what-code first dismisses the mask so a finished
     * request never leaves it showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadMask.isShowing()) {
                loadMask.dismiss();
            }
            switch (msg.what) {
                case HttpUtils.HTTP_SUCCESS:
                    Toast.makeText(SetEmailActivity.this, SetEmailActivity.this.msg, Toast.LENGTH_SHORT).show();

                    //清空登陆信息
                    SharedPreferences mySharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    // After the link is sent, the stored phone, email and password in "UserInfo"
                    // are overwritten with empty strings; commit writes them synchronously before
                    // the handler returns.
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("phone", "");
                    editor.putString("email", "");
                    editor.putString("password", "");
                    editor.commit();

                    break;
                case HttpUtils.HTTP_ERROR:// 网络请求失败
                    Toast.makeText(SetEmailActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
                    break;
                case HttpUtils.HTTP_FAILURE:// 服务器返回失败
                    Toast.makeText(SetEmailActivity.this, SetEmailActivity.this.msg, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_UPLOAD_SUCCESS:
                    Toast.makeText(SetEmailActivity.this, SetEmailActivity.this.msg, Toast.LENGTH_SHORT).show();
                    break;
                // 13 is posted only by getVerificationCode after the server accepts the password,
                // so the link request always starts after a successful password check.
                case 13:// 密码正确
                    getVerificationLink();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        loadMask = new LoadMask(this);
        str_content = getIntent().getStringExtra("email");
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("Email");

        // The done button is hidden; its listener validates the field like tv_next but would
        // upload the address through UploadUserData without the password step.
        TextView tv_done = (TextView) findViewById(R.id.tv_done);
        tv_done.setVisibility(View.GONE);
        tv_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                str_content = et_content.getText().toString();
                // The empty check runs before the format check, so an empty field shows "Can't be
                // empty." rather than the format message.
                if (str_content == null || "".equals(str_content)) {
                    Toast.makeText(SetEmailActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Tools.isEmail(str_content)) {
                        Toast.makeText(SetEmailActivity.this, "Mailbox format is not correct.", Toast.LENGTH_SHORT).show();
                    } else {
                        UploadUserData();
                    }
                }

            }
        });
        // The listeners above read et_content only when clicked, which happens after this
        // assignment.
        et_content = (EditText) findViewById(R.id.et_content);

        findViewById(R.id.tv_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                str_content = et_content.getText().toString();
                if (str_content == null || "".equals(str_content)) {
                    Toast.makeText(SetEmailActivity.this, "Can't be empty.", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Tools.isEmail(str_content)) {
                        Toast.makeText(SetEmailActivity.this, "Mailbox format is not correct.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A valid address opens the password dialog; nothing is sent until the
                        // password is confirmed.
                        showInputPasswordDialog(SetEmailActivity.this);
                    }
                }
            }
        });

    }

    /**
     * @function ${修改用户资料}
     */
    private void UploadUserData() {
        // The mask is shown on the UI thread before the worker starts, and the handler dismisses
        // it when the result code arrives.
        if (!loadMask.isShowing()) {
            loadMask.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Request body: openid and userid of the logged-in user plus the address held in
                // str_content.
                nameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                nameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                nameValuePairs.add(new BasicNameValuePair("email", str_content));
                String result = HttpUtils.httpPost(URL.PRL_SETTING, nameValuePairs);
                // A null response maps to HTTP_ERROR, and so does a body that is not valid JSON or
                // lacks "state" or "msg", because getBoolean and getString throw JSONException.
                if (result != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        // state and msg are written here on the worker thread and read by the
                        // handler once the message is delivered.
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

    /**
     * Builds and shows the password dialog from dialog_verification_code; show() creates the
     * dialog it returns, and that dialog is kept in the field so both buttons can close it.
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
                // An empty password only shows a toast and sends nothing; the dialog is dismissed
                // in both cases, so the user must press tv_next again to retry.
                if (str_pwd == null || str_pwd.equals("")) {
                    Toast.makeText(SetEmailActivity.this, "Please enter a password.",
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
                // The password is sent as a triple MD5: MD5Util's hash applied to the hash of the
                // hash of str_pwd.
                tBasicNameValuePairs.add(new BasicNameValuePair("password", password));

                String result = HttpUtils.httpPost(URL.CMP_PSWD, tBasicNameValuePairs);
                if (result != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            // Success posts 13 rather than HTTP_SUCCESS, so the handler chains to
                            // the link request instead of clearing the stored login.
                            handler.sendEmptyMessage(13);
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
     * Last step: posts the address to SEND_EMAIL_LINK; on success, HTTP_SUCCESS makes the handler
     * show the server msg and clear the stored phone, email and password.
     */
    private void getVerificationLink() {
        if (!loadMask.isShowing()) {
            loadMask.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                //通讯协议
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                // str_content holds the address validated when tv_next was last clicked; later
                // edits to the field are not sent.
                tBasicNameValuePairs.add(new BasicNameValuePair("email", str_content));

                String result = HttpUtils.httpPost(URL.SEND_EMAIL_LINK, tBasicNameValuePairs);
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
