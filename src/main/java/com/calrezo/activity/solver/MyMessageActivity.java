/*
 * Lists the logged-in user's messages in a swipe-to-refresh list and lets the user open one, which
 * marks it read, or clear them all. Each server call (fetching the list, marking one read,
 * clearing all) runs on its own thread, posts userid and openid, and reads a JSON reply carrying
 * state and msg. Results of fetching and clearing come back through handler on the UI thread,
 * which stops the refresh indicators and updates msgList and its adapter. The list is reloaded in
 * onResume and on each pull-to-refresh. A successful load broadcasts the message count to
 * NewMainViewActivity when that screen is in the foreground, and marking read lowers the counter
 * kept in SolverActivity.unReadNum.
 */
package com.calrezo.activity.solver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.main.SolverActivity;
import com.calrezo.adapter.MyMessageListAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.MyMessage;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.SwipeRefreshLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的消息列表*/
public class MyMessageActivity extends BaseActivity {
    /**
     * handler message code that clearData sends when the server confirms the clear.
     */
    private static final int CLEAR_DATA_SUCCESS=-999;
    private static final int SET_STATUS_SUCCESS=-1000;
    private ListView lv_solver;//消息列表容器
    /**
     * Shared with the adapter. Only handler changes it, on the UI thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MyMessage> msgList;//列表元素
    private MyMessageListAdapter adapter;//列表元素适配器
    private TextView tv_clear;//清空全部按钮
    private SwipeRefreshLayout swipe_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, for example after a message's details were
        // opened, so read changes and new messages appear.
        getHttpData();
    }

    private void initView() {
        findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        swipe_layout= (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipe_layout.setColor(R.color.zhuse,R.color.zhuse1,R.color.zhuse2,R.color.baise);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                getHttpData();
            }
        });
        swipe_layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            public void onLoad() {
                // A pull-up load only switches the indicator off again; getHttpData always fetches
                // the whole list, so there is no paging.
                swipe_layout.setLoading(false);
            }
        });
        lv_solver = (ListView) findViewById(R.id.lv_solver);
        msgList = new ArrayList<MyMessage>();
        adapter = new MyMessageListAdapter(MyMessageActivity.this, msgList);
        lv_solver.setAdapter(adapter);
        lv_solver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View convertView,
                                    int position, long id) {
                String type=msgList.get(position).getType();

                // Tapping a type 2 message does nothing. Any other type is marked read on the
                // server and opens its question.
                if(!"2".equals(type)) {
                    // The read request runs in the background; the details screen opens without
                    // waiting for it.
                    setReader(msgList.get(position).getMsgid());
                    Intent intent = new Intent(MyMessageActivity.this, SolverDetailsActivity.class);
                    // Appending an empty string makes the extra a String, whatever type getQuestid
                    // returns.
                    intent.putExtra("questid", msgList.get(position).getQuestid()+"");
                    startActivity(intent);
                }
            }
        });
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                clearData();
            }
        });
    }

    /**获取消息列表*/
    private void getHttpData(){
        // The indicator is switched on here, and every message handler receives switches it off
        // again.
        swipe_layout.setRefreshing(true);
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));

                String result = HttpUtils.httpPost(URL.NUREAD_MSG,
                        tBasicNameValuePairs);
                if (result != null) {
                    try {

                        JSONObject obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        // msg is the shared field that the failure and clear toasts show.
                        msg = obj.getString("msg");
                        if (state) {
                            JSONArray objData = obj.getJSONArray("data");
                            ArrayList<MyMessage> list=MyMessage.parseData(objData);
                            if(list!=null){
                                // An empty list becomes HTTP_DATA_EMPTY so that rows from an
                                // earlier load are removed. A null from parseData is counted as an
                                // error.
                                if(list.size()==0){
                                    handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);
                                }else{
                                    // The parsed list travels as the message object, so msgList is
                                    // replaced only on the UI thread and never touched by this
                                    // worker.
                                    handler.obtainMessage(HttpUtils.HTTP_SUCCESS, list).sendToTarget();
                                }
                            }else{
                                handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
                            }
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

    /**设置已读状态*/
    private void setReader(final String msgid){
        // Sends no handler message whatever the result; a confirmed change only lowers the shared
        // unread counter.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("msgid", msgid));
                String result = HttpUtils.httpPost(URL.CHG_MSG_STATUS,
                        tBasicNameValuePairs);
                if (result != null) {
                    try {

                        JSONObject obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            // For example, unReadNum "3" becomes "2", while "0" stays "0". An
                            // empty string leaves the counter untouched, so it never drops below
                            // zero.
                            int num=0;
                            if(!SolverActivity.unReadNum.equals("")) {
                                num = Integer.valueOf(SolverActivity.unReadNum);
                            }
                            if(num!=0){
                                num--;
                                SolverActivity.unReadNum=String.valueOf(num);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**清空所有消息*/
    private void clearData(){
        // Unlike getHttpData, this does not switch the refresh indicator on, but handler still
        // switches it off when the result arrives.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                String result = HttpUtils.httpPost(URL.CLEAR_MSG,
                        tBasicNameValuePairs);
                if (result != null) {
                    try {

                        JSONObject obj = new JSONObject(result);
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            // On success the list is emptied locally, and the server's msg is
                            // shown as confirmation.
                            handler.sendEmptyMessage(CLEAR_DATA_SUCCESS);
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
     * Built along with the activity on the UI thread, so handleMessage runs there. Every message
     * first stops both the refresh and load indicators.
     */
    Handler handler = new Handler() {

        // The msg parameter hides the inherited field of the same name, hence
        // MyMessageActivity.this.msg wherever the server text is shown.
        public void handleMessage(Message msg) {
            swipe_layout.setRefreshing(false);
            swipe_layout.setLoading(false);
            switch (msg.what) {
                case HttpUtils.HTTP_SUCCESS:
                    // The list is replaced, not appended, because each fetch returns the complete
                    // set.
                    msgList.clear();
                    msgList.addAll((ArrayList<MyMessage>) msg.obj);
                    adapter.notifyDataSetChanged();
                    if(NewMainViewActivity.isForeground) {
                        Intent msgIntent = new Intent(NewMainViewActivity.GET_MY_MESSAGE_PUSH);
                        // The count sent as unReadNum is the number of all fetched messages,
                        // whatever their read state.
                        msgIntent.putExtra("unReadNum", msgList.size());
                        sendBroadcast(msgIntent);
                    }
                    break;
                case HttpUtils.HTTP_FAILURE://自定义错误提示
                    Toast.makeText(MyMessageActivity.this,
                            MyMessageActivity.this.msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case HttpUtils.HTTP_ERROR:// Network request error, please try again later
                    Toast.makeText(MyMessageActivity.this,
                            "Network request error, please try again later.", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case HttpUtils.HTTP_DATA_EMPTY://数据为空
                    // Clears rows from an earlier load so an old list does not stay on screen when
                    // the server now returns none.
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MyMessageActivity.this,
                            "No data", Toast.LENGTH_SHORT)
                            .show();
                    break;


                case HttpUtils.HTTP_NO_MOEW_DATA:// 没有更多数据啦
                    Toast.makeText(MyMessageActivity.this,
                            getString(R.string.http_no_more_data),
                            Toast.LENGTH_SHORT).show();
                    break;
                case CLEAR_DATA_SUCCESS:
                    // Only the local rows are removed here; the server has already confirmed the
                    // clear before this code is sent.
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MyMessageActivity.this,
                            MyMessageActivity.this.msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };
}
