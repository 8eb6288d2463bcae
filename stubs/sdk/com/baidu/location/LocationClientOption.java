// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): no registry serves it.
// Holds the request options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
	/** Priority: satellite fix first, network fix when GPS is off. */
	public static final int GpsFirst = 1;

	boolean mDisableCache;
	String mAddrType;
	String mCoorType;
	String mProdName;
	int mScanSpan;
	boolean mOpenGps;
	int mPriority = GpsFirst;

	/** true: never hand back the last known fix, wait for a fresh one. */
	public void disableCache(boolean disable) {
		mDisableCache = disable;
	}

	/** "all": the fix carries an address (BDLocation.getAddrStr()). */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	/** Kept only: the fix keeps the system's WGS84 coordinates (no conversion to other systems here). */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setProdName(String prodName) {
		mProdName = prodName;
	}

	/** Kept only: here each requestLocation() gives one fix. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}
}
