package com.galribex;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.galribex.interfaces.AdViewInterface;

/**
 * Stands in for the ad aggregator's banner view, filling no ad: it stays empty, so its
 * AdViewInterface is never called. setClosed hides or shows it.
 */
public class AdViewStream extends FrameLayout {

	public AdViewStream(Activity activity, String key) {
		super(activity);
	}

	/** No ad arrives, so there is nothing to report to it. */
	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}

	public void setClosed(boolean closed) {
		setVisibility(closed ? View.GONE : View.VISIBLE);
	}
}
