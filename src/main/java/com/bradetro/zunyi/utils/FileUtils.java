package com.bradetro.zunyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's folder on external storage, blocking HTTP reads and small file helpers.
 */
public class FileUtils {
	private static final String ROOTPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "baotou";
	public static final String CACHEPATH = ROOTPATH + File.separator + "cache";
	public static final String USERICON = CACHEPATH + File.separator + "usericon.jpg";
	public static final String APPICON = ROOTPATH + File.separator + "ic_launcher.png";
	public static final String LOGPATH = ROOTPATH + File.separator + "crash.log";

	public static String readhttpFile(String url) {
		return readhttpFile(url, false);
	}

	public static String readhttpFile(String url, boolean useCaches) {
		return readhttpFile(url, useCaches, null);
	}

	/**
	 * GET url, or POST it the url-encoded form when form is not null, and return the body, or ""
	 * on any failure. useCaches is handed to the connection.
	 */
	public static String readhttpFile(String url, boolean useCaches, String form) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setUseCaches(useCaches);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new String(readBytes(conn.getInputStream()), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * Downloads url into path. On failure the old file, if any, stays as it was.
	 */
	public static void saveFile(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				writeBytes(readBytes(conn.getInputStream()), path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void saveImgFile(String url, String path) {
		saveFile(url, path);
	}

	/**
	 * The file's text, or "" when it is missing or unreadable.
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			return new String(readBytes(new FileInputStream(file)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void bmp2File(Bitmap bmp, String path) {
		try (OutputStream out = new FileOutputStream(newFile(path))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void string2File(String str, String path) {
		try {
			writeBytes(str.getBytes("UTF-8"), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Total size of the folder's files as text, e.g. "0 KB", "512 KB", "1.2 MB", as Settings shows it.
	 */
	public static String getCacheSize(File file) {
		long size = getFolderSize(file);
		if (size < 1024 * 1024) {
			return size / 1024 + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.1f MB", size / (1024.0 * 1024));
		}
		return String.format("%.1f GB", size / (1024.0 * 1024 * 1024));
	}

	private static long getFolderSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * Deletes everything under path, and path itself when deleteThisPath is true.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getPath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * Empties the app's files directory.
	 */
	public static void cleanFiles(Context context) {
		deleteFolderFile(context.getFilesDir().getPath(), false);
	}

	static HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of non-ASCII characters and spaces; "%XX" already in the
	 * URL stays.
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static byte[] readBytes(InputStream in) throws Exception {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		}
	}

	private static void writeBytes(byte[] data, String path) throws Exception {
		try (OutputStream out = new FileOutputStream(newFile(path))) {
			out.write(data);
		}
	}

	/**
	 * The file at path, with its parent folders made.
	 */
	static File newFile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		return file;
	}
}
