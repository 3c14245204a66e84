package com.sohu.gamecenter.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

/**
 * Routes every call to the platform network (cell and Wi-Fi) provider, with a local switch layered over the system
 * setting.
 */
public class SohuNetworkProvider implements SohuLocationProvider {

	private Context ctx;
	private LocationManager lm;
	private boolean enabled = true;
	
	public SohuNetworkProvider(Context ctx) {
		this.ctx = ctx;
		this.lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public Location getLastKnownLocation() {
		return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public boolean isEnabled() {
		// The local flag can only turn the network source off. When it is false, the system setting is not
		// consulted.
		if(!enabled) {
			return enabled;
		}
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public boolean meetsCriteria(Criteria criteria) {
		LocationProvider pd = lm.getProvider(LocationManager.NETWORK_PROVIDER);
		return pd.meetsCriteria(criteria);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		lm.removeUpdates(listener);
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance,
			LocationListener listener) {
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, listener);
	}

	@Override
	public void setEnabled(boolean b) {
		// This affects only isEnabled. Updates can still be requested while the flag is false.
		this.enabled = b;
	}

}
