// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): no registry serves it.
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread with each fix (or a failure, see BDLocation.getLocType()). */
	void onReceiveLocation(BDLocation location);
}
