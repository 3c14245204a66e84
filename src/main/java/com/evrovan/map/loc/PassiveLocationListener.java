/*
 * Passive location listener that caches the latest fix per source on the owning provider: gps
 * fixes into gpsLocation and network fixes into networkLocation, each stamped with the local clock
 * rather than the fix's own time. Fixes from any other provider are ignored, and accuracy is
 * truncated to whole metres.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class PassiveLocationListener implements LocationListener {

    public final void onLocationChanged(Location location) {
        if("gps".equals(location.getProvider()))
            provider.gpsLocation = new LocationPoint(location.getLongitude(), location.getLatitude(), (int)location.getAccuracy(), CommonUtil.now());
        else if("network".equals(location.getProvider()))
            provider.networkLocation = new LocationPoint(location.getLongitude(), location.getLatitude(), (int)location.getAccuracy(), CommonUtil.now());
    }

    public final void onProviderDisabled(String s) {

    }

    public final void onProviderEnabled(String s) {
        
    }

    public final void onStatusChanged(String s, int status, Bundle bundle) {
        
    }

    private LocationProvider provider;

    PassiveLocationListener(LocationProvider loc) {
        provider = loc;
    }
}
