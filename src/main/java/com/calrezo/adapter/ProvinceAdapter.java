/*
 * Lists Locations in a view, one row per entry showing its province, and colours the row whose
 * position equals selection. Because selection is static, every instance shares it. setSelection
 * redraws nothing, so rows change colour only when getView next runs, and callers refresh the list
 * themselves.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.model.Locations;

import java.util.ArrayList;

/**
 * The provinces of the location dialog; the chosen one is marked.
 */
public class ProvinceAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row is marked before any choice is made.
	 */
	private static int selection = 0;	// the chosen row
	private Context mContext;
	private ArrayList<Locations> list;

	public ProvinceAdapter(Context context, ArrayList<Locations> list) {
		this.mContext = context;
		this.list = list;
	}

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
		tv_name.setText(list.get(position).getProvince());
		// Both states set their colours because a recycled view may still carry another row's
		// colours.
		markSelection(view, tv_name, position == selection);
		return view;
	}

	/** The chosen row is white with blue text, the others grey with dark text. */
	static void markSelection(View view, TextView tv_name, boolean selected) {
		view.setBackgroundColor(selected ? Color.WHITE : 0xfff2f2f2);
		tv_name.setTextColor(selected ? 0xff198de0 : 0xff333333);
	}
}
