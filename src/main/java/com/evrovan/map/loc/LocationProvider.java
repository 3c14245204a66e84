/*
 * Wraps the system LocationManager: start registers a GPS status listener and two listeners on the
 * passive provider, and stop removes them. The listeners write back into this object's package
 * fields: the passive listener caches the latest gps and network points, the update listener sets
 * gpsFixed and forwards records to callback, and the status handler stamps lastGpsFixTime. The
 * started flag, read and written only inside the synchronized start and stop, keeps the location
 * listeners from being registered twice, and both methods return this for chaining.
 */
package com.evrovan.map.loc;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

final class LocationProvider extends LocatorBase {

    /**
     * Passive updates are requested only when LocationManager exposes PASSIVE_PROVIDER, looked up
     * once through CommonUtil when the class loads.
     */
    private static final boolean hasPassiveProvider = CommonUtil.getStaticField(LocationManager.class, "PASSIVE_PROVIDER") != null;
    LocCallback callback;
    LocationPoint gpsLocation;
    
    LocationPoint networkLocation;
    private boolean started = false;
    long lastGpsFixTime = 0L;
    boolean gpsFixed = false;
    
    private final GpsStatus.Listener gpsStatusListener = new GpsStatusHandler(this);
    private final LocationListener locationListener = new PassiveLocationListener(this);
    private LocationListener gpsListener = new GpsUpdateListener(this);
    /**
     * Initialised after super(host) has run, as all field initialisers are, so getHost can be used
     * here.
     */
    private LocationManager locationManager = (LocationManager)getHost()
            .getSystemService("location");

    LocationProvider(BaseService host) {
        super(host);
    }

    // 将系统定位结果转换为定位记录，并标记来源
    static GpsLocationRecord toLocationRecord(LocationProvider provider, Location location) {
        if (location == null) {
            return null;
        }
        long now = CommonUtil.now();
        GpsLocationRecord record = new GpsLocationRecord(location.getLongitude(), location.getLatitude(),
                location.getAltitude(), location.getAccuracy(), location.getTime(), location.getSpeed(),
                location.getBearing(), now);
        // Only a location whose provider is exactly network is tagged network; gps, passive or any
        // other provider is tagged gps.
        if (!location.getProvider().equals("gps") && location.getProvider().equals("network")) {
            record.setProvider("network");
        } else {
            record.setProvider("gps");
        }
        return record;
    }

    public final long getLastGpsFixTime() {
        return lastGpsFixTime;
    }

    public final LocationPoint getGpsLocation() {
        return gpsLocation;
    }

    public final synchronized LocationProvider start() {
        Handler handler = getHandler();
        locationManager.addGpsStatusListener(gpsStatusListener);
        // Without a handler there is no Looper for the second request, so neither listener is
        // registered and started stays false, letting a later call retry.
        if(locationManager != null && hasPassiveProvider && !started && handler != null)
        {
        	//最小监听时间0,最小距离为10m
            locationManager.requestLocationUpdates("passive", 0L, 10F, locationListener);
            //最小监听时间5s,最小距离为5m,事件在handler的Looper上处理
            locationManager.requestLocationUpdates("passive", 5000L, 5F, gpsListener, handler.getLooper());
            started = true;
        }
        return this;
    }

    public final void setCallback(LocCallback callback) {
        this.callback = callback;
    }

    public final boolean isGpsEnabled() {
        return locationManager.isProviderEnabled("gps");
    }

    public final LocationPoint getNetworkLocation() {
        return networkLocation;
    }

    public final synchronized LocationProvider stop() {
        locationManager.removeGpsStatusListener(gpsStatusListener);
        // Location listeners are removed only if start actually registered them.
        if(locationManager != null && started)
        {
        	//解除监听的时候，只需要传相应的监听器
            locationManager.removeUpdates(locationListener);
            locationManager.removeUpdates(gpsListener);
            started = false;
        }
        return this;
    }

    public final boolean isGpsFixed() {
        return gpsFixed;
    }

}
