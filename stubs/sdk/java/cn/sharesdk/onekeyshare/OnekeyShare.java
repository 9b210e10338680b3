package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stands in for ShareSDK's one-key share: show hands the title, text and link to the system share
 * sheet, then reports completion (Platform.SYSTEM, Platform.ACTION_SHARE) to the callback on the
 * main thread.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;

	/** No sign-in happens here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The link sent is the one from setUrl. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The share sheet gets text only. */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The share sheet has no place for the site name. */
	public void setSite(String site) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (callback != null) {
			final PlatformActionListener listener = callback;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(new Platform(Platform.SYSTEM), Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}
}
