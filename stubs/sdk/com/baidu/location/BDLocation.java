/*
 * Stand-in for BDLocation of the Baidu location SDK 3.x (com.baidu.location): one location result.
 * The result type uses the SDK's codes: 61 a GPS fix, 161 a network fix, 62 no fix could be made,
 * 167 the location service could not be used (e.g. no permission). A failed result has the SDK's
 * coordinates 4.9E-324. Coordinates are the platform's (WGS-84) as they are. The city comes from
 * the platform Geocoder when it has one; the SDK's own city code has no platform counterpart, so
 * it is null.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(int locType, double latitude, double longitude, String city) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    static BDLocation failure(int locType) {
        return new BDLocation(locType, Double.MIN_VALUE, Double.MIN_VALUE, null);
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return mCity;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + mLocType + ", lat=" + mLatitude + ", lon=" + mLongitude + ", city=" + mCity + "]";
    }
}
