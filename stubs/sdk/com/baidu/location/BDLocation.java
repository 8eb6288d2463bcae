// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): no registry serves it.
// A fix made from an android.location.Location.
package com.baidu.location;

public class BDLocation {
	/** Fix from the satellite provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix possible: no location provider enabled or no permission. */
	public static final int TypeCriteriaException = 62;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private int mLocType;
	private double mLatitude;
	private double mLongitude;
	private String mAddrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The address of the fix, or null when none is known (address type not "all", or no geocoder result). */
	public String getAddrStr() {
		return mAddrStr;
	}
}
