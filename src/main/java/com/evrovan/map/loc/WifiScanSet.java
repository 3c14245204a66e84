/*
 * Holds the access points from one scan and the time it was taken, and serialises each point as a
 * JSON object stamped with that time.
 */
package com.evrovan.map.loc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class WifiScanSet {

    public final List results;
    private long gainTime;

    public WifiScanSet(List results, long recordTime) {
        // A null list becomes an empty one, so toJson needs no null check and returns an empty
        // array.
        if(results == null)
            results = new ArrayList();
        this.results = results;
        this.gainTime = recordTime;
    }

    public final JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        for(Iterator iterator = results.iterator(); iterator.hasNext();)
        {
            // Elements must be WifiAccessPoint, since the raw list is cast on read.
            WifiAccessPoint wifi = (WifiAccessPoint)iterator.next();
            JSONObject object = wifi.toJson();
            CommonUtil.putJson(object, "gainTime", Long.valueOf(gainTime));
            jsonArray.put(object);
        }

        return jsonArray;
    }
}
