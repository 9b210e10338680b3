/*
 * Opens the ShareSDK one-key share dialog filled with the given title, links, text and image. The
 * SDK is first initialised with the same context.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareManager {

	/**
	 * 分享
	 */
	public static void share(Context context, String title, String titleUrl,
			String text, String imageUrl, String url,
			PlatformActionListener callback) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 屏蔽Qzone和腾讯微博的SSO
		oks.disableSSOWhenAuthorize();
		// 自定义标题
		oks.setTitle(title);
		// 标题的超级链接
		oks.setTitleUrl(titleUrl);
		// 自定义分享文本
		oks.setText(text);
		// 图片的链接地址
		if (imageUrl != null && imageUrl.length() > 10) {
			// A null image URL, or one of ten characters or fewer, falls back to the bundled
			// launcher icon asset.
			oks.setImageUrl(imageUrl);
		} else {
			oks.setImageUrl("file:///android_asset/ic_launcher.png");
		}
		// 自定义此分享内容的跳转链接
		oks.setUrl(url);

		oks.setSite("智慧包头");
		// With a null listener no callback is set on the dialog.
		if (callback != null) {
			oks.setCallback(callback);
		}

		// 启动分享GUI
		oks.show(context);
	}
}
