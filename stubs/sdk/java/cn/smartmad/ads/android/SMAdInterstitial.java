package cn.smartmad.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for SmartMad's interstitial ad, filling no ad: requestAd posts
 * onFailedToReceiveAd(this, NO_FILL) to the listener set by then, on the main thread.
 */
public class SMAdInterstitial {
	private SMAdInterstitialListener listener;

	public SMAdInterstitial(Activity activity, String adSpaceId, int type) {
	}

	public void setSMAdInterstitialListener(SMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(SMAdInterstitial.this, SMRequestEventCode.NO_FILL);
				}
			}
		});
	}

	/** No ad is ever received, so there is nothing to show. */
	public void show() {
	}
}
