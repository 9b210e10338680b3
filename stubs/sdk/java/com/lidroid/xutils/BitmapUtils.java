// Stand-in for xUtils 2 (com.lidroid.xutils): loads an image (http(s) URL, file path or file:// URL) on a background
// thread into a view, with the configured loading and failure images and a small shared memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view waits for, so that a late load does not overwrite a recycled view. Main thread only. */
	private static final Map<View, String> pending = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig;
	private int maxWidth;
	private int maxHeight;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/** Larger images are decoded at 1/2, 1/4, … of their size to fit within this. */
	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/** Sets the image on an ImageView, or as the background of another view. */
	public void display(final View view, final String url) {
		pending.put(view, url);
		if (TextUtils.isEmpty(url)) {
			setResource(view, loadFailedImage);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			setBitmap(view, cached);
			return;
		}
		setResource(view, loadingImage);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
						if (!url.equals(pending.get(view))) {
							return;
						}
						if (bitmap != null) {
							setBitmap(view, bitmap);
						} else {
							setResource(view, loadFailedImage);
						}
					}
				});
			}
		}.start();
	}

	private Bitmap load(String url) {
		try {
			InputStream in = url.startsWith("http://") || url.startsWith("https://") ? new URL(url).openStream()
					: new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			if (maxWidth > 0 && maxHeight > 0) {
				while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
					sampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			if (bitmapConfig != null) {
				options.inPreferredConfig = bitmapConfig;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** Shows a configured image; 0 means none was configured and leaves the view as it is. */
	private void setResource(View view, int resId) {
		if (resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
