/*
 * Wraps the platform LocationManager for one named provider and forwards each SohuLocationProvider
 * call to it under that name. The public constructor uses GPS, and the package-private one lets
 * another provider name be passed in. A local enabled flag, changed through setEnabled, can switch
 * the provider off for isEnabled only; update requests and last-known lookups still go through.
 */
package com.sohu.gamecenter.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

public class SohuGPSProvider implements SohuLocationProvider {

	private Context ctx;
	private LocationManager lm;
	/**
	 * Starts true, so isEnabled defers to the system setting until setEnabled(false) is called.
	 */
	private boolean enabled = true;
	/** The platform provider the calls go to; SohuNetworkProvider names the network one. */
	private final String provider;
	
	public SohuGPSProvider(Context ctx) {
		this(ctx, LocationManager.GPS_PROVIDER);
	}

	SohuGPSProvider(Context ctx, String provider) {
		this.ctx = ctx;
		this.lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		this.provider = provider;
	}
	
	@Override
	public Location getLastKnownLocation() {
		return lm.getLastKnownLocation(provider);
	}

	@Override
	public boolean isEnabled() {
		if(!enabled) {
			return enabled;
		}
		return lm.isProviderEnabled(provider);
	}

	@Override
	public boolean meetsCriteria(Criteria criteria) {
		// getProvider returns null when the device lacks this provider, and that counts as not
		// meeting the criteria.
		LocationProvider pd = lm.getProvider(provider);
		return pd != null && pd.meetsCriteria(criteria);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		// The platform call drops the listener from every provider of this LocationManager, not
		// only this one.
		lm.removeUpdates(listener);
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance,
			LocationListener listener) {
		lm.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	@Override
	public void setEnabled(boolean b) {
		this.enabled = b;
	}

}
