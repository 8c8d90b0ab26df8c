package com.calrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.model.Stranger;
import com.calrezo.utils.Tools;

import java.util.ArrayList;

/**
 * The people of the Find people list: photo, name, gender and distance.
 */
public class AddFriendsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Stranger> list;

	/**
	 * The list is kept, not copied; after changing it, call notifyDataSetChanged.
	 */
	public AddFriendsAdapter(Context context, ArrayList<Stranger> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are found once per new row and kept in its tag; recycled rows reuse them.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_add_friend, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_usericon = (ImageView) view.findViewById(R.id.iv_usericon);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
			viewHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Stranger stranger = list.get(position);
		Tools.setImageForView(mContext, stranger.getSmphoto(), viewHolder.iv_usericon);
		viewHolder.tv_name.setText(stranger.getUsername());
		viewHolder.tv_distance.setText(stranger.getDistance());
		// gender icon
		viewHolder.iv_gender.setVisibility(View.VISIBLE);
		// Only these exact three strings give an icon; any other value, null included, hides it.
		if ("Male".equals(stranger.getGender())) {
			viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_male);
		} else if ("Female".equals(stranger.getGender())) {
			viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_female);
		} else if ("Confidential".equals(stranger.getGender())) {
			viewHolder.iv_gender.setBackgroundResource(R.drawable.sex_unspecified);
		} else {
			viewHolder.iv_gender.setVisibility(View.GONE);
		}
		return view;
	}

	private class ViewHolder {
		ImageView iv_usericon;	// photo
		TextView tv_name;
		ImageView iv_gender;
		TextView tv_distance;
	}
}
