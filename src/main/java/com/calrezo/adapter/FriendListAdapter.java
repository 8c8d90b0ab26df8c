/*
 * Backs a ListView of User rows grouped under first-letter headers, where each row shows the name,
 * location, avatar, gender icon and a location marker. For each row, getView asks
 * getSectionForPosition for the row's key, which is the upper-cased first character of the
 * username as an int. It then asks getPositionForSection for the first row with that key, and
 * shows the header letter only on that first row. Rows sharing a letter therefore form one visible
 * group only when the list arrives sorted by name. updateListView swaps the whole backing list and
 * triggers a redraw.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Replaced by reference in updateListView, so getCount and getView always read whatever list
     * the caller passed last.
     */
    private ArrayList<User> list = null;
    private Context mContext;

    public FriendListAdapter(Context mContext, ArrayList<User> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(ArrayList<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is swapped or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only when the ListView has no recycled row. A
        // recycled row carries its ViewHolder in its tag, so every view state set below must be
        // set again for each position.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_location = (TextView) view.findViewById(R.id.tv_location);

            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
            viewHolder.iv_location = (ImageView) view.findViewById(R.id.iv_location);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            if (list.get(position).getUsername() != null) {
                viewHolder.tvLetter.setText(list.get(position).getUsername().substring(0, 1).toUpperCase());
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tv_name.setText(list.get(position).getUsername());
        viewHolder.tv_location.setText(list.get(position).getLocation());
        //显示头像
        viewHolder.iv_icon.setTag(list.get(position).getSmphoto());
        // The tag holds the small-photo path. An empty path gets the placeholder background, and
        // any other value is loaded from URL.HTTP_HEAD followed by that path.
        if ("".equals(viewHolder.iv_icon.getTag())) {
            viewHolder.iv_icon.setBackgroundResource(R.drawable.img_no_photo);
        } else {
            MyAppliction.mFinalBitmap.display(viewHolder.iv_icon, URL.HTTP_HEAD + list.get(position).getSmphoto());
        }
        //显示性别
        viewHolder.iv_gender.setVisibility(View.VISIBLE);
        if ("Male".equals(list.get(position).getGender())) {
            viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_male);
        } else if ("Female".equals(list.get(position).getGender())) {
            viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_female);
        } else if ("Confidential".equals(list.get(position).getGender())) {
            viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
        } else {
            viewHolder.iv_gender.setVisibility(View.GONE);
        }

        //显示定位图片
        if ("".equals(list.get(position).getLocation())) {
            viewHolder.iv_location.setVisibility(View.GONE);
        } else {
            viewHolder.iv_location.setVisibility(View.VISIBLE);
        }

        return view;

    }

    /**
     * Holds one inflated row's child views, so findViewById runs once per row view rather than on
     * every bind.
     */
    final static class ViewHolder {
        private TextView tvLetter;//索引
        private TextView tv_name;//姓名
        private TextView tv_location;//位置

        private ImageView iv_icon;//头像
        private ImageView iv_gender;//性别
        private ImageView iv_location;//定位图片
    }


    @Override
    public int getSectionForPosition(int position) {
        int ascii = position;
        if (list.get(position).getUsername() != null) {
            if (list.get(position).getPhone().equals("10000")) {
                ascii = 0;
            } else {
                ascii = list.get(position).getUsername().substring(0, 1).toUpperCase().charAt(0);
            }
        }
        return ascii;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getUsername() != null) {
                String sortStr = list.get(i).getUsername().substring(0, 1);
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
