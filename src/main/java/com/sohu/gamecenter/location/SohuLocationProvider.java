/*
 * Common operations for one location source, mirroring the platform LocationManager calls but with
 * the provider fixed, plus a local on/off switch.
 */
package com.sohu.gamecenter.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

public interface SohuLocationProvider {
	Location getLastKnownLocation();

	boolean isEnabled();

	boolean meetsCriteria(Criteria criteria);

	void removeUpdates(LocationListener listener);

	void requestLocationUpdates(long minTime, float minDistance,
			LocationListener listener);
	
	void setEnabled(boolean b);
}
