/*
 * Callback interface through which a location result is delivered as one Location.
 */
package com.sohu.gamecenter.location;

import android.location.Location;

public interface OnGetLocationListener {
	void onGetLocation(Location loc);
}
