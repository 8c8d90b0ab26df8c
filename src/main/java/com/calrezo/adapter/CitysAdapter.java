package com.calrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.R;

import java.util.ArrayList;

/**
 * The cities of the chosen province in the location dialog; the chosen one is marked.
 */
public class CitysAdapter extends BaseAdapter {
	/**
	 * This is static, so the chosen row is shared by all CitysAdapter instances and outlives each
	 * one.
	 */
	private static int selection = 0;	// the chosen row
	private Context mContext;
	private ArrayList<String> list;

	public CitysAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * This does not redraw; call notifyDataSetChanged to show the new mark.
	 */
	public static void setSelection(int position) {
		selection = position;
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
		}
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(list.get(position));
		// Both states are set on every bind, so a recycled row drops an old mark.
		ProvinceAdapter.markSelection(view, tv_name, position == selection);
		return view;
	}
}
