/*
 * Sets up the image loader and a location client when the process starts, and keeps the latest fix
 * in locationStr. The listener writes to mTv whenever a screen has set it. It shows the address
 * when there is one and the coordinates otherwise. getWindowParams returns one shared LayoutParams
 * instance.
 */
package com.bribetor.androidnma.activity;

import android.app.Application;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：定位客户端、来电提示窗口参数、图片加载器
 */
public class NmaApplication extends Application {
	public LocationClient mLocationClient;
	/** 显示定位地址的控件，由定位界面设置 */
	public TextView mTv;
	/** 定位坐标：经度,纬度 */
	public String locationStr = "";
	/**
	 * The same object goes to every caller, so a change made by one caller is seen by all.
	 */
	private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only GPS and network fixes update locationStr. Any other type keeps the last
				// coordinates and shows the failure text. For example, longitude 116.4 and
				// latitude 39.9 give "116.4,39.9".
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					locationStr = location.getLongitude() + "," + location.getLatitude();
					if (mTv != null) {
						mTv.setText(location.getAddrStr() != null ? location.getAddrStr() : locationStr);
					}
				} else if (mTv != null) {
					mTv.setText("定位失败,请稍后再试");
				}
			}
		});
	}

	public WindowManager.LayoutParams getWindowParams() {
		return mWindowParams;
	}
}
