/*
 * Lists friend-request notices and lets the user accept one by tapping its status button. A tap on
 * an "accept" row stores that notice and calls getHttpData. getHttpData posts the login user's
 * openid and userid plus the sender's id to URL.ACCEPT_FRIEND on a new thread, stores the parsed
 * state and msg in fields, and sends handler a result code. handler dismisses the load mask and
 * shows a toast for each of the three codes it is sent. On success it also broadcasts refreshes
 * for the notice list, friend list and main screen, and saves a Friend record locally.
 * mFriendNotice, state and msg are shared between the click, the worker thread and handler.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.chat.FriendListFragment;
import com.calrezo.activity.chat.NoticeActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Friend;
import com.calrezo.model.FriendNotice;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendNoticeAdapter extends BaseAdapter {
    private List<FriendNotice> list = null;
    private Context mContext;
    /**
     * Shown before each accept request and dismissed by handler when the result arrives.
     */
    private LoadMask loadMask;//加载遮盖层

    public FriendNoticeAdapter(Context mContext, List<FriendNotice> list, LoadMask loadMask) {
        this.mContext = mContext;
        this.list = list;
        this.loadMask = loadMask;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public FriendNotice getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // As in the other list adapters, views are inflated and the click listener is attached
        // only for a new row. A recycled row reuses both through its ViewHolder tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.friend_notice_list_item, null);
            viewHolder.iv_usericon = (ImageView) view.findViewById(R.id.iv_usericon);
            viewHolder.iv_location = (ImageView) view.findViewById(R.id.iv_location);

            viewHolder.tv_location = (TextView) view.findViewById(R.id.tv_location);
            viewHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);

            viewHolder.tv_message = (TextView) view.findViewById(R.id.tv_message);
            viewHolder.tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.ll_statu = (LinearLayout) view.findViewById(R.id.ll_statu);
            viewHolder.ll_statu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 行视图会被复用，点击位置从控件的tag中读取
                    int clickedPosition = (Integer) v.getTag();
                    //通过添加身份调用
                    if ("accept".equals(list.get(clickedPosition).getApplytype())) {
                        mFriendNotice = list.get(clickedPosition);
                        getHttpData(list.get(clickedPosition).getUserid());
                    }
                }
            });
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The tag is refreshed on every bind, including recycled rows, so the listener attached at
        // inflation always reads the row now on screen.
        viewHolder.ll_statu.setTag(position);


        viewHolder.tv_name.setText(list.get(position).getUsername());
        viewHolder.tv_location.setText(list.get(position).getLocation());
        // The marker is made visible on every row, whether or not the notice has a location.
        viewHolder.iv_location.setVisibility(View.VISIBLE);

        viewHolder.tv_distance.setText(list.get(position).getRelativeDist());

        viewHolder.tv_message.setText(list.get(position).getMessage());

        //根据添加身份添加不同的样式
        //accept被添加 add主动添加
        //否则为已经添加
        if ("accept".equals(list.get(position).getApplytype())) {
            viewHolder.tv_statu.setText("Accept");
            viewHolder.tv_statu.setTextColor(0xFF198de0);
            viewHolder.ll_statu.setBackgroundResource(R.drawable.blue_line_solid_bg);
        } else if ("add".equals(list.get(position).getApplytype())) {
            viewHolder.tv_statu.setText("Add");
            viewHolder.tv_statu.setTextColor(0xFFa6a6a6);
            viewHolder.ll_statu.setBackgroundResource(R.drawable.gray_line_solid_bg);
        } else {
            viewHolder.tv_statu.setText("Added");
            // The background is cleared so that a recycled row does not keep the blue or grey
            // outline from an earlier accept or add row.
            viewHolder.ll_statu.setBackground(null);
        }

        //设置头像
        Tools.setImageForView(mContext, list.get(position).getSmphoto(), viewHolder.iv_usericon);

        return view;

    }

    private class ViewHolder {
        ImageView iv_usericon;//使用者头像
        ImageView iv_location;//位置图片
        TextView tv_location;//地址
        TextView tv_distance;//距离

        TextView tv_message;//消息
        LinearLayout ll_statu;//添加状态
        TextView tv_statu;//添加状态
        TextView tv_name;//姓名
    }

    /**
     * The notice currently being accepted. The click listener sets it, and handler reads it after
     * a successful response.
     */
    private FriendNotice mFriendNotice;
    private String outfriendid;

    /**
     * applytype为accept时调用此方法，接受好友申请
     */
    private void getHttpData(final String friendid) {

        if (!loadMask.isShowing()) {
            loadMask.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
                tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
                tBasicNameValuePairs.add(new BasicNameValuePair("friendid", friendid));
                String result = HttpUtils.httpPost(URL.ACCEPT_FRIEND, tBasicNameValuePairs);
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // These fields are written on the worker thread, and handler reads them
                        // only after the matching message is delivered.
                        state = obj.getBoolean("state");
                        msg = obj.getString("msg");
                        if (state) {
                            outfriendid = friendid;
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

    protected String msg;
    protected boolean state;
    /**
     * Built with the no-argument constructor, so messages are delivered on the looper of the
     * thread that constructed the adapter. The toasts, broadcasts and database save therefore run
     * there and not on the worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissing before the switch releases the mask for every result code.
            loadMask.dismiss();
            switch (message.what) {
                case HttpUtils.HTTP_SUCCESS:
                    //更新个人消息界面通知数量
                    mContext.sendBroadcast(new Intent(NoticeActivity.REFRESH_NOTICE_LIST));
                    //更新好友界面
                    mContext.sendBroadcast(new Intent(FriendListFragment.REFRESH_FRIENDLIST));
                    //添加融云好友
                    Friend friend = new Friend();
                    // The Friend id is the notice's userid, the same value sent as friendid, and
                    // its portrait URI is URL.HTTP_HEAD joined to the small-photo path.
                    friend.setName(mFriendNotice.getUsername());
                    friend.setRongId(mFriendNotice.getUserid());
                    friend.setPortraitUri(URL.HTTP_HEAD + mFriendNotice.getSmphoto());
                    MyAppliction.mFinalDb.save(friend);
                    //更新Main界面融云好友数据
                    mContext.sendBroadcast(new Intent(NewMainViewActivity.REFRESH_RONG_FRIENDS));
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    break;
                case HttpUtils.HTTP_FAILURE:
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    break;
                case HttpUtils.HTTP_ERROR:
                    // A fixed text is used because msg may not hold this request's text when the
                    // response was null or failed to parse.
                    Toast.makeText(mContext, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
}
