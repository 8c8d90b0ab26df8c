/*
 * Binds MyMessage notifications to rows whose layout depends on the message's type string. getView
 * first makes every section that some type hides visible again. The type branch then fills the
 * sender avatar, name, action phrase, content and question text, or hides parts of the row for
 * types "2" and "5". The creation time is set on every row, and a type outside "0" to "5" updates
 * only the time.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.MyMessage;
import com.calrezo.utils.widgets.CircularImage;

import java.util.List;

public class MyMessageListAdapter extends BaseAdapter {
    private List<MyMessage> list = null;
    private Context mContext;

    public MyMessageListAdapter(Context mContext, List<MyMessage> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public MyMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // Views are inflated only when the ListView has no recycled row. A recycled row reuses the
        // ViewHolder stored in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.my_message_list_item, null);
            viewHolder.iv_head = (CircularImage) view.findViewById(R.id.iv_head);
            viewHolder.tv_username = (TextView) view.findViewById(R.id.tv_username);

            viewHolder.tv_action = (TextView) view.findViewById(R.id.tv_action);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.tv_question = (TextView) view.findViewById(R.id.tv_question);

            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);

            viewHolder.ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
            viewHolder.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

            viewHolder.tv_q = (TextView) view.findViewById(R.id.tv_q);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String type = list.get(position).getType();
        // These resets are needed because a recycled row may last have shown type "2" or "5",
        // which hide these sections.
        viewHolder.ll_top.setVisibility(View.VISIBLE);
        viewHolder.ll_content.setVisibility(View.VISIBLE);
        viewHolder.tv_q.setVisibility(View.VISIBLE);
        viewHolder.tv_username.setVisibility(View.VISIBLE);

        // Types "0", "1", "3" and "4" fill the same fields and differ only in the action phrase.
        // Each loads the sender's small photo from URL.HTTP_HEAD plus its path.
        if ("0".equals(type)) {
            MyAppliction.mFinalBitmap.display(viewHolder.iv_head, URL.HTTP_HEAD + list.get(position).getSenderEntry().getSmphoto());
            viewHolder.tv_username.setText(list.get(position).getSenderEntry().getUsername());
            viewHolder.tv_action.setText("answered you");
            viewHolder.tv_content.setText(list.get(position).getContent());
            viewHolder.tv_question.setText(list.get(position).getQustrionContent());
        } else if ("1".equals(type)) {
            MyAppliction.mFinalBitmap.display(viewHolder.iv_head, URL.HTTP_HEAD + list.get(position).getSenderEntry().getSmphoto());
            viewHolder.tv_username.setText(list.get(position).getSenderEntry().getUsername());
            viewHolder.tv_action.setText("replied you");
            viewHolder.tv_content.setText(list.get(position).getContent());
            viewHolder.tv_question.setText(list.get(position).getQustrionContent());
        } else if ("2".equals(type)) {
            // For type "2", the top block, the content block and the tv_q label are hidden, so the
            // row shows the message text (from getMsg, not the question content) in the question
            // line, plus the time.
            viewHolder.ll_top.setVisibility(View.GONE);
            viewHolder.ll_content.setVisibility(View.GONE);
            viewHolder.tv_q.setVisibility(View.GONE);
            viewHolder.tv_question.setText(list.get(position).getMsg());
        } else if ("3".equals(type)) {
            MyAppliction.mFinalBitmap.display(viewHolder.iv_head, URL.HTTP_HEAD + list.get(position).getSenderEntry().getSmphoto());
            viewHolder.tv_username.setText(list.get(position).getSenderEntry().getUsername());
            viewHolder.tv_action.setText("accepted you");
            viewHolder.tv_content.setText(list.get(position).getContent());
            viewHolder.tv_question.setText(list.get(position).getQustrionContent());
        } else if ("4".equals(type)) {
            MyAppliction.mFinalBitmap.display(viewHolder.iv_head, URL.HTTP_HEAD + list.get(position).getSenderEntry().getSmphoto());
            viewHolder.tv_username.setText(list.get(position).getSenderEntry().getUsername());
            viewHolder.tv_action.setText("likes your answer");
            viewHolder.tv_content.setText(list.get(position).getContent());
            viewHolder.tv_question.setText(list.get(position).getQustrionContent());
        } else if ("5".equals(type)) {
            // For type "5", a fixed question icon replaces the sender avatar. The bitmap and
            // background are cleared first so a photo loaded for a recycled row does not remain,
            // and then the icon drawable is set as the background. The message text goes in the
            // action line, and the content block is hidden even though tv_content is still filled.
            viewHolder.ll_top.setVisibility(View.VISIBLE);
            viewHolder.tv_username.setVisibility(View.GONE);
            viewHolder.iv_head.setImageBitmap(null);
            viewHolder.iv_head.setBackground(null);
            viewHolder.iv_head.setBackgroundResource(R.drawable.icon_my_message_q);
            viewHolder.tv_action.setText(list.get(position).getMsg());
            viewHolder.ll_content.setVisibility(View.GONE);
            viewHolder.tv_content.setText(list.get(position).getContent());
            viewHolder.tv_question.setText(list.get(position).getQustrionContent());
        }

        // Set for every type, including any type the branches above do not match.
        viewHolder.tv_time.setText(list.get(position).getCreatetime());


        return view;

    }

    /**
     * Holds one inflated row's child views so each lookup happens once per row view.
     */
    private class ViewHolder {
        private CircularImage iv_head;
        private TextView tv_username;
        private TextView tv_action;
        private TextView tv_content;
        private TextView tv_question;
        private TextView tv_time;
        private LinearLayout ll_top;
        private LinearLayout ll_content;
        private TextView tv_q;
    }


}
