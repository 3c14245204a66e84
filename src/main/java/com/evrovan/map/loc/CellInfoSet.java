/*
 * Groups neighbouring GSM and UMTS cell readings and flattens them into a single JSON array, with
 * all GSM entries first and then all UMTS entries.
 */
package com.evrovan.map.loc;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CellInfoSet {

    /**
     * These are raw lists and toJson casts each element, so gsmCells must hold only GsmCell and
     * umtsCells only UmtsCell, or a ClassCastException follows.
     */
    public List gsmCells;
    public List umtsCells;

    public final JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        // A null list is skipped rather than failing, so a set with both lists unset yields an
        // empty array.
        if(gsmCells != null)
        for(Iterator iterator = gsmCells.iterator(); iterator.hasNext();)
        {
            GsmCell gsmCell = (GsmCell)iterator.next();
            JSONObject object = new JSONObject();
            CommonUtil.putJson(object, "network_type", Byte.valueOf(gsmCell.networkType));
            CommonUtil.putJson(object, "cid", Integer.valueOf(gsmCell.cid));
            CommonUtil.putJson(object, "lac", Integer.valueOf(gsmCell.lac));
            CommonUtil.putJson(object, "rssi", Integer.valueOf(gsmCell.rssi));
            jsonArray.put(object);
        }

        if(umtsCells != null)
        for(Iterator iterator = umtsCells.iterator(); iterator.hasNext();)
        {
            UmtsCell umtsCell = (UmtsCell)iterator.next();
            JSONObject object = new JSONObject();
            // UMTS objects carry psc in place of cid and lac, so a reader tells the two shapes
            // apart by their keys or network_type.
            CommonUtil.putJson(object, "network_type", Byte.valueOf(umtsCell.networkType));
            CommonUtil.putJson(object, "psc", Integer.valueOf(umtsCell.psc));
            CommonUtil.putJson(object, "rssi", Integer.valueOf(umtsCell.rssi));
            jsonArray.put(object);
        }

        return jsonArray;
    }

}
