/*
 * Stand-in for LocationClient of the Baidu location SDK 3.x (com.baidu.location), over the
 * platform's android.location.LocationManager. Each requestLocation on a started client asks the
 * network provider (and GPS when the option allows it) for a fix and delivers one result to the
 * registered listeners on the main thread: the first fix (61 GPS, 161 network); if none comes
 * within 10 seconds, or no provider is enabled, the newest last known location, else failure 62;
 * 167 when the app may not use location. stop drops a request still open.
 */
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

public class LocationClient {

    private static final long TIMEOUT_MS = 10 * 1000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private Request mRequest;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    /**
     * Returns the SDK's codes: 0 requested, 1 the client is not started, 6 a request is still
     * open.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        if (mRequest != null) {
            return 6;
        }
        mRequest = new Request();
        mRequest.begin();
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * The city of the location from the platform Geocoder, if it has one.
     */
    private String findCity(Location location) {
        if (!"all".equals(mOption.mAddrType) || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // No address: the result goes without a city.
        }
        return null;
    }

    /**
     * One open request: waits for the first fix or the timeout, then delivers once.
     */
    private final class Request implements LocationListener, Runnable {

        private boolean mPermissionDenied;

        void begin() {
            List<String> providers = new ArrayList<String>();
            if (mOption.mOpenGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            boolean listening = false;
            for (String provider : providers) {
                try {
                    if (mLocationManager != null && mLocationManager.isProviderEnabled(provider)) {
                        mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                        listening = true;
                    }
                } catch (SecurityException e) {
                    mPermissionDenied = true;
                } catch (IllegalArgumentException e) {
                    // The device has no such provider.
                }
            }
            mHandler.postDelayed(this, listening ? TIMEOUT_MS : 0);
        }

        /**
         * The timeout: the newest last known location, if any.
         */
        @Override
        public void run() {
            Location best = null;
            if (mLocationManager != null) {
                for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                        LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                    try {
                        Location location = mLocationManager.getLastKnownLocation(provider);
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    } catch (SecurityException e) {
                        mPermissionDenied = true;
                    } catch (IllegalArgumentException e) {
                        // The device has no such provider.
                    }
                }
            }
            finish(best);
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        void cancel() {
            mHandler.removeCallbacks(this);
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
        }

        private void finish(Location location) {
            if (mRequest != this) {
                return;
            }
            mRequest = null;
            cancel();
            BDLocation result;
            if (location != null) {
                int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                result = new BDLocation(type, location.getLatitude(), location.getLongitude(), findCity(location));
            } else {
                result = BDLocation.failure(mPermissionDenied
                        ? BDLocation.TypeServerError : BDLocation.TypeCriteriaException);
            }
            deliver(result);
        }
    }
}
