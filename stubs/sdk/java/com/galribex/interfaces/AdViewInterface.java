package com.galribex.interfaces;

/**
 * Stands in for the ad aggregator's AdViewInterface: banner events.
 */
public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();

	void onClosedAd();
}
