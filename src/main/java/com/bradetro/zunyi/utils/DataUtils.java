/*
 * Reads one string from the app's manifest meta-data through the package manager.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DataUtils {

	/**
	 * The application meta-data ADVIEW_SDK_KEY, or "" when the manifest has none.
	 */
	public static String getAdViewKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data, so the check avoids a
			// NullPointerException.
			if (info.metaData != null) {
				return info.metaData.getString("ADVIEW_SDK_KEY", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
