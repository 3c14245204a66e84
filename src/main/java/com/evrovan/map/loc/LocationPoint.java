/*
 * Stores a fix as integer microdegrees by truncation, e.g. latitude 31.2345678 becomes 31234567,
 * alongside accuracy in metres and a time.
 */
package com.evrovan.map.loc;

final class LocationPoint {
	
	public LocationPoint(double longitude, double latitude, int accuracy,
			long time) {
		this.latitudeE6 = (int)(latitude * 1.0E+006D);
		this.longitudeE6 = (int)(longitude * 1.0E+006D);
		this.accuracy = accuracy;
		this.time = time;
	}

	public int accuracy;
	public int latitudeE6;
	public int longitudeE6;
	public long time;
}
