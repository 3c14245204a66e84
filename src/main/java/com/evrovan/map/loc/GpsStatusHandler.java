/*
 * GPS status listener that stamps the owning LocationProvider's lastGpsFixTime with the current
 * time when the first fix arrives and ignores every other status event.
 */
package com.evrovan.map.loc;

import android.location.GpsStatus;

final class GpsStatusHandler implements GpsStatus.Listener {
    private LocationProvider provider;

    GpsStatusHandler(LocationProvider loc) {
        provider = loc;
    }

    @Override
    public final void onGpsStatusChanged(int eventType) {
        switch(eventType) {
        case GpsStatus.GPS_EVENT_FIRST_FIX:
			provider.lastGpsFixTime = CommonUtil.now();
			break;
			
		default:
			break;
        }
    }
}
