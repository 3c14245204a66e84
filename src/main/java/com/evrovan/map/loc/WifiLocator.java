/*
 * Supplies Wi-Fi scan results as Promises, switching Wi-Fi on for the scan when allowed and off
 * again afterwards. tryScan2 serves fresh cached results or creates one shared pending scan under
 * lock; callbacks then start the scan once Wi-Fi is enabled, and WifiStateReceiver,
 * WifiScanTimeoutTask or a refused start settles it. startListening must run first so wifiState is
 * known and broadcasts arrive; the helper classes read and write this object's package fields
 * directly.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class WifiLocator extends LocatorBase {
    /**
     * Pre-settled promises shared by every call: the failed and disabled ones end tryScan2 or the
     * force step at once, and the success one lets the scan start without enabling Wi-Fi.
     */
    private static final Promise failedResult = (new Promise()).reject(null);
    private static final Promise successResult = (new Promise()).resolve(null);
    private static final Promise disabledResult = (new Promise()).reject(null);
    /**
     * Looked up by reflection through CommonUtil; a null method makes isWifiApEnabled report
     * false.
     */
    private static final Method getWifiApStateMethod = CommonUtil.getMethod(WifiManager.class, "getWifiApState");
    private static final int wifiApEnabledState = CommonUtil.getIntField(WifiManager.class, "WIFI_AP_STATE_ENABLED");
    private static final int wifiApEnablingState = CommonUtil.getIntField(WifiManager.class, "WIFI_AP_STATE_ENABLING");

    public final WifiManager wifiManager;
    int wifiState;
    int previousWifiState;
    private BroadcastReceiver receiver = null;
    boolean scanValid = false;
    long scanStartTime = -1L;
    /**
     * Volatile because tryScan2 reads it outside lock; it stays -1 until the first results arrive.
     */
    volatile long scanResultTime = -1L;
    List scanResults = null;
    /**
     * Monitor held by tryScan2, the receiver, WifiStartScanCallback and WifiScanTimeoutTask while
     * they touch the pending promises and scan results.
     */
    final Object lock = new Object();
    /**
     * Non-null while one scan is in flight; later callers get this same promise.
     */
    Promise pendingScan = null;
    Promise pendingForce = null;
    /**
     * True from a successful force-enable until WifiScanDoneCallback switches Wi-Fi off again; it
     * changes how broadcasts are handled.
     */
    boolean forcingWifi = false;
    int scanRetries = 0;
    /**
     * Ids of saved networks disabled while Wi-Fi was forced on, re-enabled when the scan ends.
     */
    Set disabledNetworkIds = new HashSet();
    final Runnable scanTimeoutTask = new WifiScanTimeoutTask(this);
    private final LocCallback scanDoneCallback = new WifiScanDoneCallback(this);
    private final LocCallback forceEnableCallback = new WifiForceEnableDoneCallback(this);
    private final LocCallback startScanCallback = new WifiStartScanCallback(this);
    private final LocCallback scanRejectCallback = new WifiScanRejectCallback(this);
    private final BroadcastReceiver stateReceiver = new WifiStateReceiver(this);

    public WifiLocator(BaseService service) {
        super(service);
        wifiManager = (WifiManager)getHost().getSystemService(Context.WIFI_SERVICE);
    }

    boolean forceWifiEnabled(boolean enabled) {
        boolean result = false;
        try {
            Logger.log(4, "locate", (new StringBuilder("force wifi: ")).append(enabled).toString());
            // Returns false both when the manager refuses and when the call throws.
            result = wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
        }
        return result;
    }

    private boolean isWifiApEnabled() {
        boolean z = false;
        if (getWifiApStateMethod != null) {
            try {
                int state = ((Integer) getWifiApStateMethod.invoke(wifiManager)).intValue();
                if (state == wifiApEnabledState || state == wifiApEnablingState) {
                    z = true;
                }
            } catch (Exception e) {
            }
        }
        return z;
    }

    public final Promise tryScan2(long maxage, boolean usecach) {
        Promise promise;
        Logger.log(4, "locate", (new StringBuilder("tryScan(")).append(maxage).append(", ").append(usecach).append(")").toString());
        // Example: with maxage 5000 and results 3000 ms old, 3000 < 5000, so the cached results
        // resolve at once; the initial -1 time with null results never passes.
        if(CommonUtil.nowMillis() - scanResultTime < maxage && scanResults != null)
        {
            Logger.debug("tryScan use cache");
            promise = (new Promise()).resolve(LocationHelper.wifiScanResults(scanResults, scanResultTime));
        } else
//        移动热点开启时不扫描
        if(isWifiApEnabled())
        {
            Logger.debug("tryScan fail: ap enabled");
            promise = failedResult;
        } else
        {
        	synchronized(lock)
            {
//                 如果开关关闭并且要求不强开，直接失败
                 if(wifiState != WifiManager.WIFI_STATE_ENABLED && !usecach)
                {
                    Logger.debug("tryScan fail: force disable");
                    promise = failedResult;
                } else
//                  已有正在进行的扫描时直接复用
                 if(pendingScan != null)
                {
                    Logger.debug("tryScan use running def");
                    promise = pendingScan;
                } else
                {
                     Promise forcepromise;
                     // Long.MAX_VALUE keeps the timeout test scanResultTime >= scanStartTime false
                     // until WifiStartScanCallback records the real start, so a timeout before the
                     // scan starts rejects.
                     scanStartTime = Long.MAX_VALUE;
                     // scanDoneCallback runs for either outcome and clears pendingScan, cancels
                     // the timeout and undoes any forcing.
                     promise = (new Promise()).then(scanDoneCallback, scanDoneCallback);
                     pendingScan = promise;
                     // 8 s bounds the whole attempt, including enabling Wi-Fi; a started scan
                     // posts a further 2.5 s timer.
                     postTaskDelayed(scanTimeoutTask, 8000L);
                    Logger.debug("set 8k");
                    Logger.debug((new StringBuilder("force: ")).append(wifiState).append(", ").append(usecach).toString());
                    if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING)
                    {
                        forcepromise = successResult;
                    } else
                    if(wifiState == WifiManager.WIFI_STATE_DISABLED && usecach)
                    {
                        assert wifiState == WifiManager.WIFI_STATE_DISABLED && usecach;
                        if(pendingForce != null)
                        {
                            Logger.debug("force use running def");
                            forcepromise = pendingForce;
                        } else
                        {
                            Promise forcePending = (new Promise()).then(forceEnableCallback, forceEnableCallback);
                            pendingForce = forcePending;
                            if(forceWifiEnabled(true))
                            {
                                forcingWifi = true;
                                // Reset so that WifiStateReceiver may rescan once if the first
                                // forced result is empty.
                                scanRetries = 0;
                                forcepromise = forcePending;
                            } else
//                           打开失败，直接拒绝
                            {
                                forcepromise = forcePending.reject(null);
                            }
                        }
                    } else
//                   其他状态直接失败
                    {
                        forcepromise = disabledResult;
                    }
                    // Success starts the scan; a rejected force step rejects pendingScan through
                    // scanRejectCallback.
                    forcepromise.then(startScanCallback, scanRejectCallback);
                }
            }
        }
        return promise;
    }

    public final LocationRecord getWifiRecord(long time) {
        LocationRecord record = null;
        // Returns null when no WifiManager was obtained; the scan list stays null and only the
        // connected network is filled.
        if(wifiManager != null && wifiManager != null) {
            record = new LocationRecord();
            record.setType("wifi");
            record.setRecordTime(time);
            record.setScanWifis(null);
            record.setLinkedWifi(LocationHelper.wifiConnectionInfo(wifiManager, time));
        }
        return record;
    }

    public final synchronized void startListening()
    {
       // Read directly because tryScan2 needs wifiState before any state broadcast arrives.
       wifiState = wifiManager.getWifiState();
       Logger.debug((new StringBuilder("init wifistate: ")).append(wifiState).toString());
//      接收器尚未注册时才注册
       if(receiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            getHost().registerReceiver(stateReceiver, filter);
            receiver = stateReceiver;
        }
    }

    public final boolean isScanValid() {
        return scanValid;
    }

    public final synchronized void stopListening() {
        if (receiver != null) {
            getHost().unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
