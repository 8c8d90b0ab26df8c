package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Stand-in for afinal's SimpleDisplayer: sets the bitmap as an ImageView's image, or as the
 * background of any other view.
 */
public class SimpleDisplayer implements Displayer {
	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		// Ignores config, so no fade-in is played; afinal's SimpleDisplayer animates by the
		// config's animation type.
		setBitmap(imageView, bitmap);
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		setBitmap(imageView, bitmap);
	}

	public static void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
