// Stand-in for the AMap location SDK (com.amap.api.location): takes the device's last known location from
// LocationManager (GPS, then network, then passive), reverse-geocodes it with Geocoder on a background thread
// and calls the listener on the main thread; repeats every interval unless once-location, until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private volatile boolean stopped;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopped = false;
		new Thread() {
			@Override
			public void run() {
				final AMapLocation location = locate();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (stopped) {
							return;
						}
						listener.onLocationChanged(location);
						if (!option.onceLocation && option.interval > 0) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									startLocation();
								}
							}, option.interval);
						}
					}
				});
			}
		}.start();
	}

	/** No fix is delivered after this, and no further one is sought, until startLocation. */
	public void stopLocation() {
		stopped = true;
		mainHandler.removeCallbacksAndMessages(null);
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
					LocationManager.PASSIVE_PROVIDER }) {
				last = manager.getLastKnownLocation(provider);
				if (last != null) {
					break;
				}
			}
		} catch (SecurityException e) {
			return error(1, "No location permission");
		}
		if (last == null) {
			return error(2, "No last known location");
		}
		double latitude = last.getLatitude();
		double longitude = last.getLongitude();
		if (!option.needAddress) {
			return new AMapLocation(0, "success", latitude, longitude, null, null, null);
		}
		List<Address> addresses;
		try {
			addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			return error(3, "Reverse geocoding failed: " + e.getMessage());
		}
		if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
			return error(3, "No city found for " + latitude + "," + longitude);
		}
		Address address = addresses.get(0);
		return new AMapLocation(0, "success", latitude, longitude, address.getLocality(),
				nonNull(address.getThoroughfare()), nonNull(address.getSubThoroughfare()));
	}

	private static AMapLocation error(int code, String info) {
		return new AMapLocation(code, info, 0, 0, null, null, null);
	}

	/** A missing street or number is empty, so that the two can be joined. */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
