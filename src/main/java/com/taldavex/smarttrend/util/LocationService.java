/*
 * Logs LocationListener callbacks: the latitude and longitude of each new fix, provider status
 * changes, and provider enable and disable events. It keeps no state and passes nothing on, so
 * registering it for updates only produces debug output.
 */
package com.taldavex.smarttrend.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * ロケーションサービス
 *
 */
public class LocationService implements LocationListener {

	/*
	 * (非 Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		LogUtil.debug(getClass(), "onLocationChanged");
		LogUtil.debug(getClass(), "緯度 : " + location.getLatitude());
		LogUtil.debug(getClass(), "経度 : " + location.getLongitude());
	}

	/*
	 * (非 Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extra) {

		LogUtil.debug(getClass(), "onStatusChanged");

		// Status values other than these three LocationProvider constants match no case, and only
		// the callback name is logged.
		switch (status) {
		case LocationProvider.AVAILABLE:
			LogUtil.debug(getClass(), "利用できる");
			break;
		case LocationProvider.OUT_OF_SERVICE:
			LogUtil.debug(getClass(), "利用不可");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			LogUtil.debug(getClass(), "一時的に使用できない");
			break;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
		LogUtil.debug(getClass(), "onProviderEnabled");
	}

	/*
	 * (非 Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// The provider name is not logged, so the enable and disable entries do not say which
		// provider changed.
		LogUtil.debug(getClass(), "onProviderDisabled");
	}
}
