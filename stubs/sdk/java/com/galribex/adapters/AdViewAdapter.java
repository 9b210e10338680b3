package com.galribex.adapters;

import android.content.Context;

import com.galribex.a.b.d;
import com.galribex.screen.interstitial.AdInstlManager;

import java.lang.ref.WeakReference;

/**
 * Stands in for the ad aggregator's base of network adapters. AdInstlManager makes one per
 * ration and calls start.
 */
public abstract class AdViewAdapter {
	protected d ration;
	protected WeakReference<AdInstlManager> adInstlMgr;
	/** Set when a show was asked for before the ad arrived. */
	protected boolean isShow;

	public void start(AdInstlManager mgr, d ration) {
		this.adInstlMgr = new WeakReference<AdInstlManager>(mgr);
		this.ration = ration;
		initAdapter(mgr, ration);
		handle();
	}

	/** Requests the ad. */
	public abstract void handle();

	public abstract void initAdapter(AdInstlManager adInstlMgr, d ration);

	public void showInstl(Context context) {
		isShow = true;
	}

	public abstract void clear();
}
