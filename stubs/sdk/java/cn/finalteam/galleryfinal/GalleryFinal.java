// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): no picker screen; opening the gallery hands back the newest
// images (jpg, jpeg, png) in the device's Pictures folder, up to the max size, on the main thread.
package cn.finalteam.galleryfinal;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

	public static void init(CoreConfig coreConfig) {
		// Nothing to set up: there is no picker screen to theme or fill.
	}

	public static void openGalleryMuti(final int requestCode, FunctionConfig config,
			final OnHanlderResultCallback callback) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName().toLowerCase();
				return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
			}
		});
		final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (int i = 0; i < files.length && i < config.mutiSelectMaxSize; i++) {
				PhotoInfo photo = new PhotoInfo();
				photo.setPhotoPath(files[i].getPath());
				photos.add(photo);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (photos.isEmpty()) {
					callback.onHanlderFailure(requestCode, "No images in the Pictures folder");
				} else {
					callback.onHanlderSuccess(requestCode, photos);
				}
			}
		});
	}

	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}
}
