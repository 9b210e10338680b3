package com.galribex.a.b;

/**
 * Stands in for the ad aggregator's ration: one ad network entry, with the network type and its
 * keys (application id, ad space id).
 */
public class d {
	public int type;
	public String key;
	public String key2;
}
