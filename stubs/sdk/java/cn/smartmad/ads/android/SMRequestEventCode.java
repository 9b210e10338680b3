package cn.smartmad.ads.android;

/**
 * Stands in for SmartMad's SMRequestEventCode: why an ad request ended without an ad.
 */
public enum SMRequestEventCode {
	NO_FILL
}
