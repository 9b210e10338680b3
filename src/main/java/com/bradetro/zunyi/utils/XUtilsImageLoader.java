/*
 * Shows images for the GalleryFinal picker through xUtils' BitmapUtils: each call paints the
 * placeholder first, then hands the path to BitmapUtils, which later fills the same view once its
 * load ends.
 */
package com.bradetro.zunyi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * GalleryFinal's image loader, displaying through xUtils' BitmapUtils.
 */
public class XUtilsImageLoader implements ImageLoader {
	private static final long serialVersionUID = 1L;
	private transient BitmapUtils bitmapUtils;

	public XUtilsImageLoader(Context context) {
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView,
			Drawable defaultDrawable, int width, int height) {
		// Set first so the view shows the placeholder until BitmapUtils replaces it.
		imageView.setImageDrawable(defaultDrawable);
		bitmapUtils.display(imageView, path);
	}

	@Override
	public void clearMemoryCache() {
	}
}
