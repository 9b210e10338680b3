package com.galribex.screen.interstitial;

import com.galribex.a.b.d;
import com.galribex.screen.a;

/**
 * Stands in for the ad aggregator's interstitial report manager. There is no report server here,
 * so reports are logged.
 */
public class AdInstlReportManager extends a {

	public AdInstlReportManager(AdInstlManager adInstlMgr) {
	}

	@Override
	public void reportClick(d ration) {
		com.galribex.a.d.a("adview_report_log", "click type=" + ration.type);
	}

	@Override
	public void reportImpression(d ration) {
		com.galribex.a.d.a("adview_report_log", "impression type=" + ration.type);
	}
}
