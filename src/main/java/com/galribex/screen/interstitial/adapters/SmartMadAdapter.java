/*
 * Wraps a SmartMad interstitial as an AdViewAdapter. `load` registers it under network type 9.
 * `initAdapter` stores the manager's activity, which `handle` then uses to request an ad and
 * attach a listener. The listener passes clicks, dismissal, failure and receipt on to the manager
 * and a lazily built report manager. `isRecieved` and the inherited `isShow` flag decide whether
 * `showInstl` or `onReceiveAd` triggers the actual show.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import cn.smartmad.ads.android.SMAdInterstitial;
import cn.smartmad.ads.android.SMAdInterstitialListener;
import cn.smartmad.ads.android.SMAdManager;
import cn.smartmad.ads.android.SMRequestEventCode;

import com.galribex.a.d;
import com.galribex.a_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;

public class SmartMadAdapter extends AdViewAdapter {
	private SMAdInterstitial smAdInterstitial;
	private Activity activity;
    a adReportManager;
    boolean isRecieved = false;
	// Registers this adapter only when the SmartMad SDK is on the classpath
	public static void load(a_2 registry) {
		// A missing class shows up as the caught exception, not a null return, so registration is
		// skipped without error.
		try {
			if (Class.forName("cn.smartmad.ads.android.SMAdInterstitialListener") != null) {
				registry.b(networkType(), SmartMadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 9;
	}

	@Override
	public void handle() {
		// `ration.key` sets the application id before the interstitial is built with `ration.key2`
		// and the value 1.
		SMAdManager.setApplicationId(activity, ration.key);
		smAdInterstitial = new SMAdInterstitial(activity, ration.key2, 1);
        d.a("adview_adrequest_log", "Adinstal adRequest");
		if (smAdInterstitial != null) smAdInterstitial.requestAd();
		smAdInterstitial.setSMAdInterstitialListener(new SMAdInterstitialListener() {

			@Override
			public void onAttachedToScreen(SMAdInterstitial ad) {
				d.a("adview_adattached_log", "Adinstal adAttached");
			}

			@Override
			public void onClickAd() {
				// The report manager is created on the first click or impression and reused for
				// both.
				if (adReportManager == null) {
                    adReportManager = new AdInstlReportManager(adInstlMgr.get());
                }
				adReportManager.reportClick(ration);
				d.a("adview_adclick_log", "Adinstal adClick");
			}

			@Override
			public void onDetachedFromScreen(SMAdInterstitial ad) {
				adInstlMgr.get().AdDismiss();
			}

			@Override
			public void onFailedToReceiveAd(SMAdInterstitial ad, SMRequestEventCode code) {
				d.logDebug("smAdInterstitial onFailedToReceiveAd+" + code);
				// On failure, control goes back to the manager through `rotateThreadedPri`; this
				// adapter does not retry.
				adInstlMgr.get().rotateThreadedPri();
				d.a("adview_adfailed_log", "AdInstl adonFailedToReceive");
			}

			@Override
			public void onLeaveApplication(SMAdInterstitial ad) {
				d.logDebug("smAdInterstitial ydzdLeaveApplication");
			}

			@Override
			public void onReceiveAd(SMAdInterstitial ad) {
                isRecieved = true;
                adInstlMgr.get().AdReceiveAd(ration.type, null);
                // A show was requested before the ad arrived: show it now
                if (isShow) {
                    isRecieved = false;
                    isShow = false;
                    show();
                }
			}

		});

	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, com.galribex.a.b.d config) {
		// `handle` depends on this activity, so `initAdapter` has to run first.
		this.activity = adInstlMgr.activityReference;
	}

	@Override
	public void showInstl(Context context) {
		if (isRecieved) {
		    // The flag is cleared before showing, so a later `showInstl` will not show this ad
		    // again until another `onReceiveAd`.
		    isRecieved = false;
		    show();
		}
		super.showInstl(context);
	}

    public void show() {
        smAdInterstitial.show();
        // The SDK show always runs, but the impression is reported only when a manager reference
        // exists.
        if (adInstlMgr!=null) {
            if (adReportManager==null) {
                adReportManager = new AdInstlReportManager(adInstlMgr.get());
            }
            adReportManager.reportImpression(ration);
            d.a("adview_adreceived_log", "AdInstal adonReceived");
        }
    }

    @Override
	public void clear() {

	}

}
