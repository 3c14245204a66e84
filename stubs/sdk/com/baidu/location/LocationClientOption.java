/*
 * Stand-in for LocationClientOption of the Baidu location SDK 3.x (com.baidu.location). The
 * stand-in uses whether GPS may be used and whether the address is wanted ("all"); the other
 * options (coordinate type, scan span, cache, POI settings, priority) are kept and have no effect,
 * as the stand-in makes one fix per request, reads no POIs and converts no coordinates.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean mOpenGps;
    String mAddrType = "";
    String mCoorType;
    int mScanSpan;
    boolean mDisableCache;
    int mPoiNumber;
    float mPoiDistance;
    boolean mPoiExtraInfo;
    int mPriority;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void disableCache(boolean disableCache) {
        mDisableCache = disableCache;
    }

    public void setPoiNumber(int poiNumber) {
        mPoiNumber = poiNumber;
    }

    public void setPoiDistance(float poiDistance) {
        mPoiDistance = poiDistance;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        mPoiExtraInfo = poiExtraInfo;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }
}
