/*
 * Stand-in for BDLocationListener of the Baidu location SDK 3.x (com.baidu.location): where
 * LocationClient delivers its results, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /**
     * Points of interest near a fix; the stand-in finds none, so it never calls this.
     */
    void onReceivePoi(BDLocation location);
}
