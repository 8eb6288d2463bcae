// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): no registry serves it.
// Hands on to Android's LocationManager: after start(), each requestLocation() asks the provider chosen by
// the options (GPS first when allowed and enabled, else network) for one fix and delivers it, later, to the
// registered listeners on the main thread (the last known fix at once unless the cache is disabled).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes come only from Android's LocationManager and Geocoder, and start() only sets the flag that
 * requestLocation() checks, whereas the Baidu SDK's start() launches the SDK's own location
 * service, which this stub never runs.
 */
public class LocationClient {
	private Context mContext;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;
	private boolean mWaiting;

	private LocationListener mSystemListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			manager().removeUpdates(this);
			mWaiting = false;
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
	}

	/** Asks for one fix; 0 = asked, 1 = not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		LocationManager lm = manager();
		String provider = null;
		if (mOption.mOpenGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		try {
			if (provider == null) {
				throw new SecurityException("no location provider enabled");
			}
			final Location last = mOption.mDisableCache ? null : lm.getLastKnownLocation(provider);
			if (last != null) {
				mHandler.post(new Runnable() {
					public void run() {
						deliver(last);
					}
				});
			} else if (!mWaiting) {
				mWaiting = true;
				lm.requestLocationUpdates(provider, 0, 0, mSystemListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			mHandler.post(new Runnable() {
				public void run() {
					notifyListeners(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
				}
			});
		}
		return 0;
	}

	private LocationManager manager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	private void deliver(Location location) {
		String addr = null;
		if ("all".equals(mOption.mAddrType) && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					addr = list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				addr = null;
			}
		}
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		notifyListeners(new BDLocation(type, location.getLatitude(), location.getLongitude(), addr));
	}

	private void notifyListeners(BDLocation fix) {
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			l.onReceiveLocation(fix);
		}
	}
}
