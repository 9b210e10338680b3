/*
 * SMAdInterstitial here calls only onFailedToReceiveAd, with NO_FILL.
 */
package cn.smartmad.ads.android;

/**
 * Stands in for SmartMad's SMAdInterstitialListener.
 */
public interface SMAdInterstitialListener {
	void onAttachedToScreen(SMAdInterstitial ad);

	void onClickAd();

	void onDetachedFromScreen(SMAdInterstitial ad);

	void onFailedToReceiveAd(SMAdInterstitial ad, SMRequestEventCode code);

	void onLeaveApplication(SMAdInterstitial ad);

	void onReceiveAd(SMAdInterstitial ad);
}
