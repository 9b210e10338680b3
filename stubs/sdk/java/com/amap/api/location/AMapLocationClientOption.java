// Stand-in for the AMap location SDK (com.amap.api.location): how AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {

	boolean needAddress;
	boolean onceLocation;
	long interval;

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(AMapLocationMode mode) {
		// There is one way to locate here: the device's last known location.
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean scan) {
		// Nothing is scanned here.
	}

	public void setMockEnable(boolean enable) {
		// The last known location is taken as the device reports it.
	}

	/** Milliseconds between fixes when not once-location; 0 locates once. */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
