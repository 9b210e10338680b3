package com.galribex.screen;

import com.galribex.a.b.d;

/**
 * Stands in for the ad aggregator's report manager: clicks and impressions of a ration's ads.
 */
public abstract class a {
	public abstract void reportClick(d ration);

	public abstract void reportImpression(d ration);
}
