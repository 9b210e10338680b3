// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): how the picker would draw its images; the app supplies one.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader extends Serializable {

	void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width,
			int height);

	void clearMemoryCache();
}
