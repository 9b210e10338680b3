package com.galribex;

import com.galribex.adapters.AdViewAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the ad aggregator's adapter registry: b registers an adapter class for a network
 * type (as SmartMadAdapter.load does); a(type) gives it back.
 */
public class a_2 {
	private static final Map<Integer, Class<? extends AdViewAdapter>> adapters = new HashMap<Integer, Class<? extends AdViewAdapter>>();

	public void b(int type, Class<? extends AdViewAdapter> adapter) {
		adapters.put(type, adapter);
	}

	public static Class<? extends AdViewAdapter> a(int type) {
		return adapters.get(type);
	}
}
