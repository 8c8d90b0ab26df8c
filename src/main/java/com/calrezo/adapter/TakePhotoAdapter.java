/*
 * Shows the bitmaps in the shared static Bimp.bmp list in a grid, plus one trailing add cell while
 * fewer than nine are held. The adapter keeps no list of its own, so callers change Bimp.bmp and
 * then call update to redraw.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.ui.takephoto.Bimp;

/**
 * The photos chosen for a new question (Bimp.bmp) and, while fewer than nine are chosen, a last
 * "add" cell.
 */
public class TakePhotoAdapter extends BaseAdapter {
	private static final int MAX_PHOTOS = 9;
	private Context mContext;

	public TakePhotoAdapter(Context context) {
		this.mContext = context;
	}

	/** Shows the photos now in Bimp. */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 photos give 4 cells, the last being add; 9 or more give exactly 9 cells
		// and no add cell.
		return Bimp.bmp.size() < MAX_PHOTOS ? Bimp.bmp.size() + 1 : MAX_PHOTOS;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_take_photo, parent, false);
		}
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
		// The position equal to the photo count is the add cell. Its image is cleared because a
		// recycled view may still show a photo.
		if (position == Bimp.bmp.size()) {
			iv_photo.setImageBitmap(null);
			tv_add.setVisibility(View.VISIBLE);
		} else {
			iv_photo.setImageBitmap(Bimp.bmp.get(position));
			tv_add.setVisibility(View.GONE);
		}
		return view;
	}
}
