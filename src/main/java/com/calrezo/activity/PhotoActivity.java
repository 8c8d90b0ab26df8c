/*
 * Shows the thumbnail and the full photo passed in the intent in two image views, and closes on a
 * tap on the frame.
 */
package com.calrezo.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calrezo.R;
import com.calrezo.appliction.MyAppliction;

/** 聊天中的图片：先显示缩略图，再显示原图 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		findViewById(R.id.fl_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		show((ImageView) findViewById(R.id.iv_thumbnail), (Uri) getIntent().getParcelableExtra("thumbnail"));
		show((ImageView) findViewById(R.id.iv_photo), (Uri) getIntent().getParcelableExtra("photo"));
	}

	private void show(ImageView imageView, Uri uri) {
		if (uri == null) {
			return;
		}
		// http and https URIs load through the shared FinalBitmap; any other URI, including one
		// with no scheme, is decoded from its path as a local file. A missing extra leaves that
		// view unset.
		if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
			MyAppliction.mFinalBitmap.display(imageView, uri.toString());
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}
}
