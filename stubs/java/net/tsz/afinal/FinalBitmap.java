package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

/**
 * Stand-in for afinal's FinalBitmap: loads image URLs on a fixed pool of threads, keeps them in a
 * memory cache of the configured share of the VM's memory, and hands them to its Displayer on the
 * main thread.
 */
public class FinalBitmap {
	private float memoryCachePercent = 0.25F;
	private int threadSize = 3;
	private Displayer displayer = new SimpleDisplayer();
	private LruCache<String, Bitmap> cache;
	private ExecutorService executor;
	/** The URL each view waits for, so a recycled view does not get an older view's image. */
	private final Map<View, String> waiting = Collections.synchronizedMap(new WeakHashMap<View, String>());

	/**
	 * The context is ignored and each call makes a new instance with its own memory cache and
	 * thread pool, unlike afinal, which hands out one shared instance and also keeps a disk cache.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryCachePercent = percent;
		return this;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache().get(url);
	}

	public void display(View view, String url) {
		display(view, url, null, null);
	}

	public void display(final View view, final String url, Bitmap loadingBitmap, Bitmap failBitmap) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(failBitmap);
		waiting.put(view, url);
		Bitmap cached = getBitmapFromCache(url);
		if (cached != null) {
			displayer.loadCompletedisplay(view, cached, config);
			return;
		}
		if (config.getLoadingBitmap() != null) {
			SimpleDisplayer.setBitmap(view, config.getLoadingBitmap());
		}
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					cache().put(url, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(waiting.get(view))) {
							return;
						}
						waiting.remove(view);
						if (bitmap != null) {
							displayer.loadCompletedisplay(view, bitmap, config);
						} else {
							displayer.loadFailDisplay(view, config.getLoadfailBitmap());
						}
					}
				});
			}
		});
	}

	private synchronized LruCache<String, Bitmap> cache() {
		if (cache == null) {
			long size = (long) (Runtime.getRuntime().maxMemory() * memoryCachePercent);
			cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Math.max(1, size))) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return cache;
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadSize);
		}
		return executor;
	}

	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
