package com.sohu.gamecenter.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Routes every call to the platform network (cell and Wi-Fi) provider, with a local switch layered over the system
 * setting, as SohuGPSProvider does for GPS.
 */
public class SohuNetworkProvider extends SohuGPSProvider {

	public SohuNetworkProvider(Context ctx) {
		super(ctx, LocationManager.NETWORK_PROVIDER);
	}

}
