// Stand-in for the AMap location SDK (com.amap.api.location): one fix with its address, or an error
// (error code 0 means a fix).
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String street;
	private final String streetNum;

	/**
	 * Fixed at construction in this stub, unlike the SDK's class, which has public setters such as
	 * setCity.
	 */
	AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String city, String street,
			String streetNum) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
		this.streetNum = streetNum;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}
}
