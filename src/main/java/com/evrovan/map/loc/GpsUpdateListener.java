/*
 * Location listener that marks the owning provider as fixed and forwards each non-null location,
 * converted to a GpsLocationRecord, to the provider's callback when one is set.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsUpdateListener implements LocationListener {

    public void onLocationChanged(Location location) {
        if(location != null) {
            provider.gpsFixed = true;
            if(provider.callback != null)
            	provider.callback.onLocation(LocationProvider.toLocationRecord(provider, location));
        }
    }

    public void onProviderDisabled(String s) {
		// Disabling the provider clears the flag; enabling it does not set it again until the next
		// location arrives.
		provider.gpsFixed = false;
    }

    public void onProviderEnabled(String s) {

    }

    public void onStatusChanged(String s, int status, Bundle bundle) {

    }

    private LocationProvider provider;

    GpsUpdateListener(LocationProvider loc) {
        provider = loc;
    }
}
