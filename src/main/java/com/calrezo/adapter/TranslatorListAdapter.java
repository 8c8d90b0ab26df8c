/*
 * Shows one row per source string, with the translation at the same index of the second list below
 * it. Long-pressing either text copies it to the clipboard, vibrates briefly and shows a toast.
 * Rows are recycled, and their two text views are cached in a ViewHolder kept in the row's tag.
 */
package com.calrezo.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;

import java.util.List;

/**
 * 翻译列表Adapter
 *
 */
public class TranslatorListAdapter extends BaseAdapter {
	private List<String> fromList = null;
	private List<String> toList = null;
	private Context mContext;

	public TranslatorListAdapter(Context mContext, List<String> fromList, List<String> toList) {
		this.mContext = mContext;
		this.fromList = fromList;
		this.toList = toList;
	}

	/**
	 * The count comes from fromList alone. toList must be at least as long, or binding the last
	 * rows throws at the toList lookup.
	 */
	public int getCount() {
		return this.fromList.size();
	}

	public String getItem(int position) {
		return this.fromList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.translator_list_item, null);
			viewHolder.tv_from = (TextView) view.findViewById(R.id.tv_from);
			// The listener reads the text from the pressed view at press time. It is attached once
			// per inflated row and still copies whatever a recycled row currently shows.
			viewHolder.tv_from.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					TextView tv = (TextView) v;
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tv.getText().toString());
					//震动提示
					Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern means no delay, then 100 ms of vibration. A repeat index of -1
					// plays it only once.
					vibrator.vibrate(new long[] { 0, 100 }, -1);

					Toast.makeText(mContext, "Content has been copied to the clipboard", Toast.LENGTH_SHORT).show();

					// Returning false leaves the long press unconsumed, so the view may still run
					// its own long-press handling.
					return false;
				}
			});
			viewHolder.tv_to = (TextView) view.findViewById(R.id.tv_to);
			// Same copy, vibrate and toast steps as for the source text.
			viewHolder.tv_to.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					TextView tv = (TextView) v;
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tv.getText().toString());

					//震动提示
					Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 0, 100 }, -1);

					Toast.makeText(mContext, "Content has been copied to the clipboard", Toast.LENGTH_SHORT).show();

					return false;
				}
			});
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		// Both texts are rebound by position on every call, because the long-press listeners
		// depend only on what the views show.
		viewHolder.tv_from.setText(fromList.get(position));
		viewHolder.tv_to.setText(toList.get(position));

		return view;
	}

	private class ViewHolder {
		TextView tv_from;
		TextView tv_to;
	}
}
