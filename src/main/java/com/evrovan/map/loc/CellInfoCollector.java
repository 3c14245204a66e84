/*
 * Tracks the device's serving cell through TelephonyManager and builds snapshot records of it.
 * startListening registers a CellStateListener that fills cellType, cellValid, signalStrength and
 * the two newest-first histories. buildCellRecord combines the current cell, the neighbouring
 * cells and the last signal strength into a CellInfoRecord. The history lists are guarded by this
 * object's monitor, which the listener also locks while adding.
 */
package com.evrovan.map.loc;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class CellInfoCollector {

	/**
	 * Newest-first GSM cells, at most 10, added by CellStateListener.
	 */
	final LinkedList gsmHistory = new LinkedList();
	final LinkedList cdmaHistory = new LinkedList();
	SignalStrength signalStrength = null;
	/**
	 * 0 when there is no usable cell, 1 for GSM and 2 for CDMA, as set by CellStateListener.
	 */
	int cellType = 0;
	private LocCallback callback = null;
	boolean cellValid = false;

	private PhoneStateListener phoneListener = new CellStateListener(this);
	private final Context context;
	private final TelephonyManager telephonyManager;

	public CellInfoCollector(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public final int getCellType() {
		return cellType;
	}

	public final TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	/**
	 * Reads the current cell location; returns null when no TelephonyManager was obtained.
	 */
	public final CellInfoRecord getCellRecord(long recordTime) {
		return telephonyManager == null ? null : buildCellRecord
				(telephonyManager.getCellLocation(), recordTime);
	}

	/**
	 * Returns null for a missing manager or location, and also when any step throws, so callers
	 * get either a complete record or none.
	 */
	public final CellInfoRecord buildCellRecord(CellLocation cellLocation, long recordTime) {
		CellInfoRecord record;

		if (telephonyManager == null || cellLocation == null) {
			record = null;
		} else {
			try {
				record = new CellInfoRecord();
				record.setTime(recordTime);
				record.setMccMnc(telephonyManager.getNetworkOperator());
				// Cell types other than GSM and CDMA leave both cell fields unset but still yield
				// a record.
				if (cellLocation instanceof GsmCellLocation) {
					GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
					record.setGsmCell(LocationHelper.gsmCellInfo(gsmLocation));
				} else if (cellLocation instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
					record.setCdmaCell(LocationHelper.cdmaCellInfo(cdmaLocation));
				}
				if (telephonyManager != null) {
					record.setNeighboringCells(LocationHelper.gsmUmtsCells(telephonyManager.getNeighboringCellInfo()));
				}
				// The signal part is filled only after at least one signal-strength callback has
				// arrived.
				if (signalStrength != null) {
					SignalStrength strength = signalStrength;
					CellSignalInfo signalInfo;
					if (strength == null) {
						signalInfo = null;
					} else {
						signalInfo = new CellSignalInfo();
						signalInfo.cdmaDbm = strength.getCdmaDbm();
						signalInfo.cdmaEcio = strength.getCdmaEcio();
						signalInfo.evdoDbm = strength.getEvdoDbm();
						signalInfo.evdoEcio = strength.getEvdoEcio();
						signalInfo.evdoSnr = strength.getEvdoSnr();
						signalInfo.gsmBitErrorRate = strength.getGsmBitErrorRate();
						signalInfo.gsmSignalStrength = strength.getGsmSignalStrength();
					}
					record.setSignalStrength(signalInfo);
				}
			} catch (Exception e) {
				record = null;
			}
		}
		return record;
	}

	/**
	 * Copies under the monitor, so callers can iterate while the listener keeps adding.
	 */
	public final synchronized List getGsmHistory() {
		return new ArrayList(gsmHistory);
	}

	public final void startListening() {
		// Any failure, including a null manager, is swallowed, leaving the collector without
		// updates.
		try {
			telephonyManager.listen(
					phoneListener,
					PhoneStateListener.LISTEN_CELL_LOCATION
							| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
		}
	}

	public final boolean isCellValid() {
		return cellValid;
	}

	public final synchronized List getCdmaHistory() {
		return new ArrayList(cdmaHistory);
	}

	public final void stopListening() {
		try {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
		}
	}
}
