/*
 * Routes location requests by provider name to one of two SohuLocationProvider objects, a GPS one
 * and a network one, kept in a map keyed by the platform's provider names. One shared instance is
 * built on the first getInstance call, so a Context passed on later calls is not used. Lookups by
 * an unknown name return null or false, and update requests for an unknown name are dropped after
 * logging.
 */
package com.sohu.gamecenter.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.sohu.gamecenter.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SohuLocationManager {
	static SohuLocationManager instance = null;
	public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
	public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;
	
	private Map<String, SohuLocationProvider> providers
		= new HashMap<String, SohuLocationProvider>();
	public static SohuLocationManager getInstance(Context ctx) {
		if(instance == null)
			instance = new SohuLocationManager(ctx);
		return instance;
	}
	
	private SohuLocationManager(Context ctx) {
		providers.put(GPS_PROVIDER, new SohuGPSProvider(ctx));
		providers.put(NETWORK_PROVIDER, new SohuNetworkProvider(ctx));
	}
	
	public List<String> getAllProviders() {
		return new ArrayList<String>(providers.keySet());
	}

	/**
	 * Returns GPS whenever it is among the qualifying providers; otherwise returns network even if
	 * network did not qualify, so an empty list still yields network.
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		List<String> list = getProviders(criteria, enabledOnly);
		if(list.contains(GPS_PROVIDER)) {
			return GPS_PROVIDER;
		}
		return NETWORK_PROVIDER;
	}

	public Location getLastKnownLocation(String provider) {
		SohuLocationProvider p = providers.get(provider);
		if(p == null)
			return null;
		return p.getLastKnownLocation();
	}

	public SohuLocationProvider getProvider(String name) {
		return providers.get(name);
	}

	public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
		List<String> rets = new ArrayList<String>();
		// HashMap iteration order is unspecified, so the order of the returned names is too.
		for(String key : providers.keySet()) {
			SohuLocationProvider p = providers.get(key);
			if(enabledOnly && !p.isEnabled()) {
				continue;
			}
			if(p.meetsCriteria(criteria)) {
				rets.add(key);
			}
		}
		return rets;
	}

	/**
	 * Without enabledOnly every name is returned whatever its state, and no criteria are applied
	 * here.
	 */
	public List<String> getProviders(boolean enabledOnly) {
		if(!enabledOnly)
			return new ArrayList<String>(providers.keySet());
		
		List<String> rets = new ArrayList<String>();
		for(String key : providers.keySet()) {
			SohuLocationProvider p = providers.get(key);
			if(p.isEnabled()) {
				rets.add(key);
			}
		}
		return rets;
	}

	public boolean isProviderEnabled(String provider) {
		SohuLocationProvider p = providers.get(provider);
		if(p == null)
			return false;
		return p.isEnabled();
	}

	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, LocationListener listener) {
		GlobalUtil.logD("registry location provider:<" + provider + ">");
		SohuLocationProvider p = providers.get(provider);
		if(p != null)
		p.requestLocationUpdates(minTime, minDistance, listener);
	}

	/**
	 * Each provider's removeUpdates is called with the same listener, so it is detached however
	 * many providers it was registered with.
	 */
	public void removeUpdates(LocationListener listener) {
		for(String name : providers.keySet()) {
			SohuLocationProvider p = providers.get(name);
			p.removeUpdates(listener);
		}
	}

}
