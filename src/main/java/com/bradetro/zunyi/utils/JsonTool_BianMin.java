/*
 * Turns server JSON strings into the BianMin beans. getJSON builds the list of items with their
 * channels, getStr builds the list of content entries, and getCount builds the click-count result.
 * Each uses org.json getters that throw when a key is missing. Each catches JSONException, prints
 * it and returns what it has built so far, which for getCount is null.
 */
package com.bradetro.zunyi.utils;

import android.util.Log;

import com.bradetro.zunyi.bean.BianMinInfo;
import com.bradetro.zunyi.bean.BianMinNews;
import com.bradetro.zunyi.bean.BianMinPosterCount;
import com.bradetro.zunyi.bean.ChannelInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool_BianMin {
	public static ArrayList<BianMinInfo> getJSON(String str) {
		ArrayList<BianMinInfo> bianMinInfos = new ArrayList<BianMinInfo>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			// The value is not kept, but a missing blockNum key throws here and the method returns
			// an empty list.
			jsonObject.getString("blockNum");
			JSONArray jsonArray = jsonObject.getJSONArray("bianmin");
			// An item or channel missing any key stops parsing at that point: earlier items stay
			// in the list, while the failing item and every item after it are dropped.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String appid = obj.getString("appid");
				String itemname = obj.getString("itemname");
				itemname = UnicodeToUtf8.unicodeToUtf8(itemname);
				String showico = obj.getString("showico");
				String commonuse = obj.getString("commonuse");
				JSONArray channelList = obj.getJSONArray("channelList");
				ArrayList<ChannelInfo> channel_lists = new ArrayList<ChannelInfo>();
				for (int j = 0; j < channelList.length(); j++) {
					JSONObject channelObj = channelList.getJSONObject(j);
					String cid = channelObj.getString("cid");
					String channelName = channelObj.getString("itemname");
					channelName = UnicodeToUtf8.unicodeToUtf8(channelName);
					String itemurl = channelObj.getString("itemurl");
					String outlink = channelObj.getString("outlink");
					String channelIcon = channelObj.getString("showico");
					String channelCommonuse = channelObj.getString("commonuse");
					ChannelInfo channelInfo = new ChannelInfo(cid, channelName, itemurl,
							outlink, channelIcon, channelCommonuse);
					channel_lists.add(channelInfo);
				}
				BianMinInfo bianMinInfo = new BianMinInfo(appid, itemname,
						showico, commonuse, channel_lists);
				bianMinInfos.add(bianMinInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bianMinInfos;
	}

	/**
	 * Returns an empty list for bad JSON or a missing contentList; every field of an entry is
	 * required, and an entry missing one ends parsing there.
	 */
	public static ArrayList<BianMinNews> getStr(String str) {
		ArrayList<BianMinNews> bianMinNews = new ArrayList<BianMinNews>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray contentList = jsonObject.getJSONArray("contentList");
			for (int i = 0; i < contentList.length(); i++) {
				JSONObject obj = contentList.getJSONObject(i);
				String address = obj.getString("address");
				String channelid = obj.getString("channelid");
				String contentid = obj.getString("contentid");
				String datetime = obj.getString("datetime");
				String desc = obj.getString("desc");
				String localLink = obj.getString("localLink");
				String photos = obj.getString("photos");
				String picsrc = obj.getString("picsrc");
				String shareLink = obj.getString("shareLink");
				String telephone = obj.getString("telephone");
				String title = obj.getString("title");
				BianMinNews news = new BianMinNews(contentid, title, desc,
						picsrc, photos, localLink, shareLink, datetime,
						address, telephone, channelid);
				// Logs through android.util.Log directly, not LogUtils, so the level filter in
				// LogUtils does not apply.
				Log.e("news", news.toString());
				bianMinNews.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bianMinNews;
	}

	/**
	 * Null unless result, message and clickcount are all present.
	 */
	public static BianMinPosterCount getCount(String str) {
		BianMinPosterCount bianMinPosterCount = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			String result = jsonObject.getString("result");
			String message = jsonObject.getString("message");
			String clickcount = jsonObject.getString("clickcount");
			bianMinPosterCount = new BianMinPosterCount(result, message,
					clickcount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bianMinPosterCount;
	}
}
