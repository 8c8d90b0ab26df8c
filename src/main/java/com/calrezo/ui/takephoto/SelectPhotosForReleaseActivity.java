/*
 * Lets the user pick device images for a new question and adds them to the shared Bimp lists.
 * onCreate reads MediaStore, groups the images by album, and flattens the albums into imageList
 * for the grid. Taps toggle ItemItem selection and are capped so Bimp.drr plus the new picks stay
 * within nine. On done, each pick is decoded at reduced size and appended to Bimp.drr and Bimp.bmp
 * together.
 */
package com.calrezo.ui.takephoto;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.ReleaseQuestionActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.ImageBucket;
import com.calrezo.model.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** 发布问题时从相册选择照片(按相册分组，最多9张) */
public class SelectPhotosForReleaseActivity extends BaseActivity {
	/**
	 * Every image on the device, album by album, in descending _ID order within each album; grid
	 * positions index into it.
	 */
	private ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
	/**
	 * Only this visit's picks, in tap order; photos Bimp already holds are counted separately.
	 */
	private ArrayList<ImageItem> selectedList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photos);
		for (ImageBucket bucket : getImageBuckets()) {
			imageList.addAll(bucket.imageList);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (ImageItem item : selectedList) {
					try {
						// A path that decodes to null or throws IOException is skipped, so drr and
						// bmp grow in step and stay index-aligned.
						Bitmap bm = Bimp.revitionImageSize(item.imagePath);
						if (bm != null) {
							Bimp.drr.add(item.imagePath);
							Bimp.bmp.add(bm);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Read from drr after the loop, so it counts the earlier photos plus those just
				// added.
				MyAppliction.selectTotal = Bimp.drr.size();
				ReleaseQuestionActivity.isRefreshGridViewData = true;
				finish();
			}
		});
		final PhotoAdapter adapter = new PhotoAdapter();
		GridView gv_photos = (GridView) findViewById(R.id.gv_photos);
		gv_photos.setAdapter(adapter);
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = imageList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selectedList.remove(item);
				} else if (selectedList.size() < 9 - Bimp.drr.size()) {
					item.isSelected = true;
					selectedList.add(item);
				} else {
					Toast.makeText(SelectPhotosForReleaseActivity.this, "One can only release nine pictures", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 读取设备中的图片，按相册分组 */
	private ArrayList<ImageBucket> getImageBuckets() {
		// LinkedHashMap keeps albums in the order of their first image, which under the _ID DESC
		// sort means by each album's highest _ID.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				String name = cursor.getString(2);
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private class PhotoAdapter extends BaseAdapter {
		public int getCount() {
			return imageList.size();
		}

		public ImageItem getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(SelectPhotosForReleaseActivity.this).inflate(R.layout.item_select_photo, null);
			}
			ImageItem item = imageList.get(position);
			// 缩小采样后显示
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.imagePath, options);
			// Samples so the shorter side comes out near 200 px; for example, 3000×4000 gives
			// 3000/200 = 15. A short side under 400 px stays at 1. The first decode above only
			// fills outWidth and outHeight.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			((ImageView) view.findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeFile(item.imagePath, options));
			view.findViewById(R.id.tv_selected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
