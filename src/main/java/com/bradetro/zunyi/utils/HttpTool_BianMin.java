package com.bradetro.zunyi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Blocking reads for the convenience-service screens; call them off the main thread.
 */
public class HttpTool_BianMin {

	/**
	 * The body of url, or "" on failure.
	 */
	public static String getStr(String url) {
		return FileUtils.readhttpFile(url);
	}

	/**
	 * The image at url, or null on failure.
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = FileUtils.openConnection(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (InputStream in = conn.getInputStream()) {
					return BitmapFactory.decodeStream(in);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
