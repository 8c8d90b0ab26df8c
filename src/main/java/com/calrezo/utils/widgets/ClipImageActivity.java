/*
 * Crops a picture to its centred square. startActivity passes the path; onCreate loads the picture
 * at reduced size through Bimp.revitionImageSize and overlays a white frame on the square; done
 * writes the square as a JPEG in the cache directory and returns that file's path.
 */
package com.calrezo.utils.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.ui.takephoto.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 头像裁剪：取图片中间的正方形 */
public class ClipImageActivity extends Activity {
	private Bitmap bitmap;

	/** 结果码为 RESULT_FIRST_USER，附带 "crop_image"(裁剪后图片的路径)；取消时不带数据 */
	public static void startActivity(Activity activity, String imagePath, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		String path = getIntent().getStringExtra("path");
		try {
			// A missing path or unreadable file leaves bitmap null, and the check below then
			// closes the screen.
			bitmap = path == null ? null : Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, "The picture can not be opened.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_image)).setImageBitmap(bitmap);
		// 裁剪框：与图片中间的正方形重合
		((FrameLayout) findViewById(R.id.fl_clip)).addView(new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// The frame matches the image only while iv_image fits and centres the bitmap at
				// this same scale. For example, a 1000×750 bitmap in a 500×600 view gives scale
				// 0.5 and half = 750×0.5/2 = 187.5, so the frame is a 375 px square at the centre.
				float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
				float half = Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale / 2;
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				canvas.drawRect(getWidth() / 2 - half, getHeight() / 2 - half, getWidth() / 2 + half, getHeight() / 2 + half, paint);
			}
		});

		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clip();
			}
		});
	}

	private void clip() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square: for example, 1000×750 gives side 750, starting at (125,
		// 0).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// The time in the name gives each crop its own file.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The picture can not be saved.", Toast.LENGTH_SHORT).show();
			// On a failed save the screen stays open, so the user can retry or cancel.
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("crop_image", file.getAbsolutePath());
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}
}
