package com.calrezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.R;

/**
 * The tags a new question can have; the chosen one is marked (none at first).
 */
public class TagListViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] tags;
	/**
	 * -1 matches no row, so nothing is marked; getView's parameter shadows this field, hence
	 * this.position there.
	 */
	private int position = -1;	// the chosen tag

	public TagListViewAdapter(Context context, String[] tags) {
		this.mContext = context;
		this.tags = tags;
	}

	/**
	 * Unlike the location adapters, this redraws at once.
	 */
	public void setPosition(int position) {
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tags.length;
	}

	@Override
	public Object getItem(int position) {
		return tags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
		}
		TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		tv_tag.setText(tags[position]);
		// chosen: white on blue; the others: grey on light grey
		tv_tag.setBackgroundColor(position == this.position ? 0xff198de0 : 0xffeeeeee);
		tv_tag.setTextColor(position == this.position ? Color.WHITE : 0xff666666);
		return view;
	}
}
