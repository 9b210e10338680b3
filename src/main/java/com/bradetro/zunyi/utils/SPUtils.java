/*
 * Wraps two private SharedPreferences stores behind static getters that open them lazily. The
 * getters return stored strings or a flag, with a fixed default when a key is absent. Logging out
 * removes the account keys from the main store.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradetro.zunyi.BaseApplication;

public class SPUtils {
	private static String name = "config";
	private static String cache = "cache";
	public static SharedPreferences mSp = null;
	public static SharedPreferences mSp_cache = null;

	/**
	 * Opens both stores together, so a call from either lazy getter also fills the other field.
	 */
	public static void initSP(Context ctx) {
		mSp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		mSp_cache = ctx.getSharedPreferences(cache, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSP() {
		// When the store has not been opened, the first activity in BaseApplication's list is used
		// as the context, so at least one activity must be in that list.
		if (mSp == null)
			initSP(BaseApplication.getActivitys().get(0));
		return mSp;
	}

	public static SharedPreferences getCacheSp() {
		if (mSp_cache == null)
			initSP(BaseApplication.getActivitys().get(0));
		return mSp_cache;
	}

	/**
	 * Keys are read exactly as spelled here ("longtitude", "adress"), so whatever writes them must
	 * use the same spelling.
	 */
	public static String getLongtitude() {
		return getSP().getString("longtitude", "106.90");
	}

	public static String getAddress() {
		return getSP().getString("adress", "火星");
	}

	public static String getPhone() {
		return getSP().getString("phone", "");
	}
	public static String getName() {
		return getSP().getString("name", "");
	}


	public static String getLatitude() {
		return getSP().getString("latitude", "27.70");
	}

	public static String getUsername() {
		return getSP().getString("username", "");
	}

	public static String getGovern() {
		return getSP().getString("govern", "");
	}

	public static String getCommunity() {
		return getSP().getString("community", "");
	}
	public static String getPwd() {
		return getSP().getString("pwd", "");
	}
	public static Boolean isVolunteer() {
		return getSP().getBoolean("isVolunteer", false);
	}

	/**
	 * 退出登录
	 */
	public static void onLoginOut() {
		// Removes the account entries, including "bmlist", "recommendcode" and "isLogin", which
		// this class never reads. Location, address, phone and name stay. apply() updates memory
		// at once and writes to disk asynchronously.
		getSP().edit().remove("username").remove("community").remove("pwd").remove("govern").remove("isVolunteer").remove("bmlist").remove("recommendcode").remove("isLogin").apply();

	}

}
