/*
 * Static helpers that turn Android telephony and wifi readings into this package's records, read,
 * append, list and delete files on external storage, shift strings against a fixed key, and map
 * coordinates through piecewise polynomial parameters. As a LocCallback, each location it receives
 * is handed to the DataCollector as a CellInfoSaveTask. The file helpers are synchronized on the
 * class, so they run one at a time, and they return null or false instead of throwing when storage
 * is not mounted or I/O fails.
 */
package com.evrovan.map.loc;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class LocationHelper implements LocCallback {
	final DataCollector engine;

	LocationHelper(DataCollector collector) {
		engine = collector;
	}

	/**
	 * Negative ids become -1 so callers can treat -1 as unknown; base station longitude and
	 * latitude are passed through unchecked.
	 */
	public static CdmaCellInfo cdmaCellInfo(CdmaCellLocation cdma) {
		if (cdma == null) {
			return null;
		}
		return new CdmaCellInfo(cdma.getNetworkId() < 0 ? -1 : cdma.getNetworkId(),
								cdma.getSystemId() < 0 ? -1 : cdma.getSystemId(),
								cdma.getBaseStationId() < 0 ? -1 : cdma.getBaseStationId(),
                                cdma.getBaseStationLongitude(),
                                cdma.getBaseStationLatitude(),
								CommonUtil.now());
	}

	public static GsmCellInfo gsmCellInfo(GsmCellLocation info) {
		if (info == null) {
			return null;
		} else {
			// Any negative LAC or CID collapses to -1, matching the CDMA helper above.
			int n = info.getLac() < 0 ? -1 : info.getLac();
			int n1 = info.getCid() < 0 ? -1 : info.getCid();
			return new GsmCellInfo(n, n1, CommonUtil.now());
		}
	}

	/**
	 * Returns null when the manager is null, wifi is disabled or no connection info exists;
	 * recordTime becomes the record's gainTime.
	 */
	public static WifiInfoRecord wifiConnectionInfo(WifiManager info, long recordTime) {
		if (info != null && info.isWifiEnabled()) {
			WifiInfo info1 = info.getConnectionInfo();
			if (info1 != null) {
				WifiInfoRecord wifiinfo;
				String bssid = info1.getBSSID();
				String ssid = info1.getSSID();
				wifiinfo = new WifiInfoRecord(bssid, ssid, info1.getRssi());
				wifiinfo.ipAddress = info1.getIpAddress();
				wifiinfo.linkSpeed = info1.getLinkSpeed();
				wifiinfo.networkId = info1.getNetworkId();
				wifiinfo.macAddress = info1.getMacAddress();
				wifiinfo.wifiState = info.getWifiState();
				wifiinfo.gainTime = recordTime;
				return wifiinfo;
			}
		}
		return null;
	}

	/**
	 * EDGE and GPRS cells go to the GSM list with LAC and CID; HSDPA, HSPA+, HSPA, HSUPA and type
	 * 3 go to the UMTS list with the scrambling code; every other type is dropped. A null input
	 * gives null, an empty one a set with two empty lists.
	 */
	public static CellInfoSet gsmUmtsCells(List cells) {
		if (cells != null) {
			List gsmCells = new ArrayList();
			List umtsCells = new ArrayList();
			for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
				NeighboringCellInfo info = (NeighboringCellInfo) iterator.next();
				switch (info.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					gsmCells.add(new GsmCell(info.getNetworkType(), info.getLac(), info.getCid(), info.getRssi()));
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case 3:
					umtsCells.add(new UmtsCell(info.getNetworkType(), info.getPsc(), info.getRssi()));
					break;
				}
			}

			CellInfoSet cellInfoSet = new CellInfoSet();
			cellInfoSet.gsmCells = gsmCells;
			cellInfoSet.umtsCells = umtsCells;
			return cellInfoSet;
		}
		return null;
	}

	/**
	 * Null scan entries are skipped; a null list gives null, and an empty one a WifiScanSet with
	 * no access points, stamped with recordTime.
	 */
	public static WifiScanSet wifiScanResults(List results, long recordTime) {
		if (results != null) {
			List wifis = new ArrayList();
			for (Iterator iterator = results.iterator(); iterator.hasNext();) {
				ScanResult result = (ScanResult) iterator.next();
				WifiAccessPoint ap = null;
				if (result == null) {
					ap = null;
				} else {
					String bssid = result.BSSID;
					String ssid = result.SSID;
					ap = new WifiAccessPoint(bssid, ssid, result.level);
					ap.frequency = result.frequency;
					ap.capabilities = result.capabilities;
				}
				if (ap != null) {
					wifis.add(ap);
				}
			}
			return new WifiScanSet(wifis, recordTime);
		}
		return null;
	}

	/**
	 * 加密算法
	 */
	public static String encrypt(String sStr) {
		// With a non-empty key, each character is shifted up by the code point of the key
		// character at the same position, the key repeating cyclically; an empty key returns the
		// input unchanged.
		String key = "KEY_PLACEHOLDER";
		boolean appendPlain = true;
		int n = 0;
		if (key == null)
			appendPlain = false;
		if (key.length() == 0)
			appendPlain = false;
		if (!appendPlain)
			return sStr;

		StringBuilder sb = new StringBuilder();
		if (!sStr.equals(null))
			for (int i = 0; i < sStr.length(); i++, n++) {
				// Wraps the key index, e.g. with a key of length 4, input index 4 reuses key index
				// 0.
				if (n > key.length() - 1) {
					n = n % key.length();
				}
				int m = sStr.codePointAt(i) + key.codePointAt(n);
				// Sums above 65535 are reduced modulo 65535 so they fit a char, e.g. 65000 + 1000
				// = 66000 becomes 465.
				if (m > 65535) {
					m = m % 65535;// 超过最大值，取模
				}
				sb.append((char) m);
			}
		sStr = sb.toString();
		return sStr;
	}

	/**
	 * Returns each line of a UTF-8 file without terminators, or null if storage is unmounted, the
	 * path is missing or not a regular file, or reading throws.
	 */
	public static synchronized List readLines(File file) {
		try {
			if (!isExternalStorageMounted() || !file.exists() || !file.isFile()) {
				return null;
			}

			List list = new ArrayList();
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = input.readLine()) != null) {
					list.add(line);
				}
			} finally {
				// Closing in finally releases the stream even when readLine throws; that exception
				// is then caught below and null is returned.
				input.close();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes only a regular file; directories, missing paths and unmounted storage return false.
	 */
	public static synchronized boolean deleteFile(File file) {
		try {
			if (isExternalStorageMounted() && file.exists() && file.isFile()) {
				boolean state = file.delete();
				return state;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Appends content in UTF-8, creating missing parent directories and the file first; returns
	 * false on unmounted storage or any exception during setup or writing, true otherwise.
	 */
	public static synchronized boolean writeFile(File file, String content) {
		if (!isExternalStorageMounted()) {
			return false;
		}

		BufferedWriter writer = null;
		try {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			// The true flag opens the stream in append mode, so repeated calls add to the end
			// instead of replacing earlier content.
			writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// writer stays null if setup failed, so close runs only on an opened stream; an
			// IOException from close is only printed.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;

	}

	/**
	 * Each line gets a trailing newline and the whole text goes out in one writeFile call, so a
	 * list of a and b appends a, newline, b, newline; an empty list appends nothing but still
	 * creates the file.
	 */
	public static boolean writeLines(File f, List list) {
		StringBuilder buf = new StringBuilder();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			String line = (String) iterator.next();
			buf.append(line).append("\n");
		}

		return writeFile(f, buf.toString());
	}

	/**
	 * Signs are stripped, the absolute values projected, then the signs restored, so the mapping
	 * is symmetric about both axes.
	 */
	public static double[] projectCoordinates(double longitude, double latitude) {
		double results[] = new double[2];
		ProjectionParams pp;
		boolean northLatitude;
		boolean northLongitude;
		double lng;
		double lat;
		if (longitude < 0) {
			longitude = -longitude;
			northLongitude = false;
		} else {
			northLongitude = true;
		}

		if (latitude < 0) {
			latitude = -latitude;
			northLatitude = false;
		} else {
			northLatitude = true;
		}

		double[] thresholds;
		// params[0] is the default; the loop walks thresholds up to the -1 sentinel and takes the
		// first row whose threshold is below the latitude, so the thresholds array must end with
		// -1.
		pp = ProjectionParams.params[0];
		thresholds = ProjectionParams.thresholds;
		for (int i = 0; thresholds[i] != -1;) {
			if (latitude > thresholds[i]) {
				pp = ProjectionParams.params[i];
				break;
			}
			i++;
		}

		// Longitude is scaled and offset linearly; latitude is divided by the row's divisor and
		// fed into a sixth-degree polynomial with coefficients y0 to y6.
		lng = longitude * pp.xScale + pp.xOffset;
		lat = latitude / pp.divisor;
		latitude = pp.y0 + pp.y1 * lat + pp.y2 * lat * lat + pp.y3 * lat * lat * lat + pp.y4 * lat * lat * lat * lat
				+ pp.y5 * lat * lat * lat * lat * lat + pp.y6 * lat * lat * lat * lat * lat * lat;
		if (!northLongitude)
			lng *= -1D;
		if (!northLatitude)
			latitude *= -1D;
		// Element 0 holds the projected longitude and element 1 the projected latitude.
		results[0] = lng;
		results[1] = latitude;
		return results;
	}

	/**
	 * Mirrors encrypt: each character has 65535 added and the same cyclic key character
	 * subtracted, then is reduced modulo 65535.
	 */
	public static String decrypt(String sStr) {
		String key = "KEY_PLACEHOLDER";
		boolean appendPlain = true;
		int n = 0;
		if (key == null)
			appendPlain = false;
		if (key.length() == 0)
			appendPlain = false;
		if (!appendPlain)
			return sStr;

		StringBuilder sb = new StringBuilder();// 存储解密后的字符
		if (!sStr.equals(key))
			for (int i = 0; i < sStr.length(); i++, n++) {
				if (n > key.length() - 1) { // 保证key循环使用
					n = n % key.length();
				}
				// 直接获取unicode编码
				int m;
				// 加上最大值，再减去key的字符
				m = sStr.codePointAt(i) + 65535 - key.codePointAt(n);
				// E.g. input char 100 with key char 40 gives 100 + 65535 - 40 = 65595, reduced to
				// 60.
				if (m > 65535) {
					m = m % 65535;// 超过最大值，取模
				}
				sb.append((char) m);

			}
		// 解密后的字符串赋值

		sStr = sb.toString();

		return sStr;
	}

	/**
	 * Lists a directory's direct entries as a fixed-size list backed by the returned array, or
	 * null if storage is unmounted, the path is not a directory, or listing throws.
	 */
	public static synchronized List listFiles(File file) {
		try {
			if (!isExternalStorageMounted() || !file.exists() || !file.isDirectory()) {
				return null;
			}
			List list = Arrays.asList(file.listFiles());
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each location is handed to the collector as a CellInfoSaveTask rather than processed on the
	 * calling thread here.
	 */
	@Override
	public final void onLocation(GpsLocationRecord loc) {
		engine.post(new CellInfoSaveTask(this, loc));
	}

}
