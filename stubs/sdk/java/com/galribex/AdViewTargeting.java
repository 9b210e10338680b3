package com.galribex;

/**
 * Stands in for the ad aggregator's AdViewTargeting: settings for ad requests. No ad is requested
 * here, so they are not kept.
 */
public class AdViewTargeting {
	public enum UpdateMode {
		EVERYTIME
	}

	public enum AdSize {
		BANNER_SMART
	}

	public enum BannerSwitcher {
		CANCLOSED
	}

	public static void setUpdateMode(UpdateMode mode) {
	}

	public static void setAdSize(AdSize size) {
	}

	public static void setBannerSwitcherMode(BannerSwitcher mode) {
	}
}
