/*
 * Receives telephony callbacks for CellInfoCollector and writes their results into it. A
 * cell-location change sets cellType and cellValid and, when the new cell differs from the newest
 * history entry, pushes it to the front of the GSM or CDMA history, trimmed to 10 entries. A
 * signal-strength change just replaces the stored SignalStrength that buildCellRecord reads later.
 */
package com.evrovan.map.loc;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

final class CellStateListener extends PhoneStateListener {
    private CellInfoCollector owner;

    CellStateListener(CellInfoCollector collector)
    {
        super();
        owner = collector;
    }

    @Override
    public final void onCellLocationChanged(CellLocation cellLocation)
    {
    	boolean valid = false;
        // A null location, like an unknown subtype below, resets cellType to 0 and marks the cell
        // invalid.
        if(cellLocation == null)
        {
            owner.cellType = 0;
        	valid = false;
        } else
        if(cellLocation instanceof GsmCellLocation)
        {
            CellInfoCollector collector = owner;
            GsmCellInfo lastCell = null;
            if(collector.gsmHistory.size() > 0)
            {
                lastCell = (GsmCellInfo)collector.gsmHistory.getFirst();
            }
			GsmCellInfo cellInfo = LocationHelper.gsmCellInfo((GsmCellLocation) cellLocation);
			// cellType becomes 1 even when conversion gives null or an invalid cell; only
			// cellValid reflects validity.
			owner.cellType = 1;
            if(cellInfo != null && cellInfo.isValid())
            {
                valid = true;
            }
            // 只记录与最近一次不同的小区
            boolean changed = false;
            if(cellInfo != null)
            {
                // GSM cells count as the same when both lac and cid match the newest entry, so
                // repeated callbacks for one cell add nothing.
                changed = lastCell == null || lastCell.lac != cellInfo.lac || lastCell.cid != cellInfo.cid;
            }
            if(changed)
            {
                // Locks the collector, the same monitor getGsmHistory and getCdmaHistory use, so
                // their copies are taken between whole updates.
                synchronized(owner)
                {
                    owner.gsmHistory.addFirst(cellInfo);
                    // Adding the 11th distinct cell drops the oldest one, keeping the 10 newest.
                    while(owner.gsmHistory.size() > 10) 
                    {
                        owner.gsmHistory.removeLast();
                    }
                }
                Logger.debug((new StringBuilder("history gsm: ")).append(owner.gsmHistory).toString());
            }
        } else
        if(cellLocation instanceof CdmaCellLocation)
        {
            CellInfoCollector collector = owner;
            CdmaCellInfo lastCell = null;
            if(collector.cdmaHistory.size() > 0)
            {
                lastCell = (CdmaCellInfo)collector.cdmaHistory.getFirst();
            }
            CdmaCellInfo cellInfo = LocationHelper.cdmaCellInfo((CdmaCellLocation) cellLocation);
            owner.cellType = 2;
            if(cellInfo != null && cellInfo.isValid())
            {
                valid = true;
            }
            boolean changed = false;
            if(cellInfo != null)
            {
                // CDMA cells compare by network, system and base-station id; a change in any one
                // makes a new entry.
                changed = lastCell == null || cellInfo.networkId != lastCell.networkId || cellInfo.systemId != lastCell.systemId || cellInfo.baseStationId != lastCell.baseStationId;
            }
            if(changed)
            {
                synchronized(owner)
                {
                    owner.cdmaHistory.addFirst(cellInfo);
                    while(owner.cdmaHistory.size() > 10) 
                    {
                        owner.cdmaHistory.removeLast();
                    }
                }
                Logger.debug((new StringBuilder("history cdma: ")).append(owner.cdmaHistory).toString());
            }
        } else
        {
            owner.cellType = 0;
            valid = false;
        }
        CellInfoCollector collector = owner;
        owner.cellValid = valid;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        owner.signalStrength = signalStrength;
    }
}
