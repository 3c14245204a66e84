/*
 * Holds one library entry from an update reply: its name, version, download URL and CRC-32 value,
 * set by the constructor and changeable through the setters.
 */
package com.android.synchronism.json;

public class BaseLibItem {
	private String mLibName = null;
	private String mLibVersion = null;
	private String mLibUrl = null;
	/**
	 * parseJson fills this from the reply's crc32 field, read as a long.
	 */
	private long mCrc32 = 0;

	public String getLibName() {
		return mLibName;
	}

	public void setLibName(String libName) {
		mLibName = libName;
	}

	public String getLibUrl() {
		return mLibUrl;
	}

	public void setLibUrl(String libUrl) {
		mLibUrl = libUrl;
	}

	public String getLibVersion() {
		return mLibVersion;
	}

	public void setLibVersion(String libVersion) {
		mLibVersion = libVersion;
	}

	public long getCrc32() {
		return mCrc32;
	}

	public void setCrc32(long crc32) {
		mCrc32 = crc32;
	}

	public BaseLibItem(String libName, String libVersion, String libUrl,
			long libCrc) {
		mLibName = libName;
		mLibVersion = libVersion;
		mLibUrl = libUrl;
		mCrc32 = libCrc;
	}
}
