package com.galribex.screen.interstitial;

import android.app.Activity;
import android.view.View;

import com.galribex.a.b.d;
import com.galribex.a_2;
import com.galribex.adapters.AdViewAdapter;

import java.util.List;

/**
 * Stands in for the ad aggregator's interstitial manager: goes through its rations in order,
 * starting the adapter registered (a_2) for each one's type, and moves to the next when one fails.
 */
public class AdInstlManager {
	public Activity activityReference;
	/** How many times rotateThreadedPri moved to the next ration. */
	public int rotations;
	private final List<d> rations;
	private int index;
	private AdViewAdapter adapter;

	public AdInstlManager(Activity activity, List<d> rations) {
		this.activityReference = activity;
		this.rations = rations;
	}

	/** Starts the adapter for the current ration, or moves on when its type has none. */
	public void requestAd() {
		if (index >= rations.size()) {
			com.galribex.a.d.logDebug("AdInstl no ration left");
			return;
		}
		d ration = rations.get(index);
		Class<? extends AdViewAdapter> type = a_2.a(ration.type);
		if (type == null) {
			rotateThreadedPri();
			return;
		}
		try {
			adapter = type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		adapter.start(this, ration);
	}

	public void rotateThreadedPri() {
		rotations++;
		index++;
		requestAd();
	}

	public void AdReceiveAd(int type, View adView) {
		com.galribex.a.d.a("adview_receive_log", "AdInstl received type=" + type);
	}

	public void AdDismiss() {
		adapter.clear();
		adapter = null;
	}
}
