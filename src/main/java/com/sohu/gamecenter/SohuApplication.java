/*
 * Process-wide application object that installs the cache layer's URL and data translators at
 * startup, registers a receiver for clock-tick and screen on/off broadcasts, and keeps small
 * shared state for the rest of the app. The device id, coordinates, city data and start/end times
 * are read lazily from preferences and written back through PreferenceUtil; the device id is also
 * copied to a file on external storage as a backup. An in-memory map keyed by package name tracks
 * apps that have an update available. The add methods and update results that reach onCacheSuccess
 * fill it, install-state changes trim it, and low memory drops it. Changes are reported to
 * registered install-state listeners through notifyChange.
 */
package com.sohu.gamecenter;

import android.app.Application;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.cache.impl.DataTranslatorImpl;
import com.sohu.gamecenter.cache.impl.UrlTranslatorImpl;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.receiver.BootAndAlarmReceiver;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.SoundManager;
import com.sohu.gamecenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class SohuApplication
        extends
            Application
        implements
            OnCacheListener {
	
    /**
     * Request id matched in onCacheSuccess and onCacheFailed; both callbacks ignore any other id.
     */
    private static final int CACHE_ID_UPDATE = 2;
    private boolean mFromDownloadNotification;
    /**
     * Only stored here; callers use setUpdateAppLoading and isUpdateAppLoading to mark an
     * update-list load in progress.
     */
    private boolean mLoadingUpdateApp;
    /**
     * Cached device id; while it is null or empty, getDevId reloads it from preferences or the
     * external-storage file.
     */
    private String mDevId;
	/**
	 * These cached values are each loaded from preferences by their getter while they are empty.
	 */
	private String mCoordX;
	private String mCoordY;
	private String mCityCode;
	private String mCityName;	

    /**
     * Created by the first registration; until then notifyChange calls no one. Duplicates are
     * allowed, so a listener registered twice is called twice.
     */
    private ArrayList<OnAppInstallStateChangeListener> mInstallChangeListenerList;

    /**
     * packageName is null when only the update list changed (notifyUpdateAppChanged), and
     * updateChange tells whether the update map was altered.
     */
    public static interface OnAppInstallStateChangeListener {
        void onChange(boolean isInstall, String packageName,
                boolean updateChange);
    }

    /**
     * Null until the update list is first loaded in this process, and after onTerminate,
     * onLowMemory or release; the add methods recreate it. Readers treat
     * null as empty, except getUpdateAppList, which returns null.
     */
    private ConcurrentHashMap<String, App> mUpdateAppMap;
    /**
     * Created on the first playDownloadCompleteSound call.
     */
    private SoundManager mSoundManager;

    @Override
    public void onCreate() {
        super.onCreate();
        
        // The cache singleton gets its translators here, in Application.onCreate, which runs
        // before any activity of the process is created.
        CacheManager cacheManager = CacheManager.getInstance(this);
        cacheManager.setUrlTranslator(new UrlTranslatorImpl());
        cacheManager.setDataTranslator(new DataTranslatorImpl());
        
        // Called only to create the settings singleton with the application context; the returned
        // instance is not kept.
        SettingManager.getInstance(getApplicationContext());
        // These broadcasts (clock tick, screen on/off) reach only receivers registered in code, so
        // the receiver is registered here rather than declared statically.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        BootAndAlarmReceiver boot = new BootAndAlarmReceiver();
        registerReceiver(boot, intentFilter);
    }
    
    @Override
    public void onTerminate() {
        // Dropping the map makes isUpdateAppNull true and getUpdateAppList return null until the
        // next add.
        if (mUpdateAppMap != null) {
            mUpdateAppMap.clear();
            mUpdateAppMap = null;
        }
        if (mSoundManager != null) {
            mSoundManager.release();
        }
        
        super.onTerminate();

    }

    @Override
    public void onLowMemory() {
        if (mUpdateAppMap != null) {
            mUpdateAppMap.clear();
            mUpdateAppMap = null;
        }
        if (mSoundManager != null) {
            mSoundManager.release();
        }
        
        super.onLowMemory();
    }
    
    /**
     * Applies the same cleanup as onLowMemory for app code to call, then requests a garbage
     * collection.
     */
    public void release() {
        if (mUpdateAppMap != null) {
            mUpdateAppMap.clear();
            mUpdateAppMap = null;
        }
        if (mSoundManager != null) {
            mSoundManager.release();
        }

        System.gc();
    }
    
    public void playDownloadCompleteSound() {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager(getApplicationContext());
        }
        mSoundManager.playDownloadCompleteSound();
    }

    public boolean isFromDownloadNotification() {
        return mFromDownloadNotification;
    }

    public void setFromDownloadNotification(boolean flag) {
        mFromDownloadNotification = flag;
    }
    
    /**
     * Checks that the first itemCount bytes of str in the default charset are ASCII digits: "1234"
     * with 4 gives true, while "12a4" stops at index 2 and gives false. itemCount 0 returns true,
     * and a string shorter than itemCount throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isInteger(String str, int itemCount){
    	byte[] array = str.getBytes();
    	
    	for(int i = 0 ; i < itemCount; ++i){
    		if(array[i] > '9' || array[i] < '0')
    			return false;
    	}
    	
    	return true;
    }

    public String getDevId() {
    	// Order: cached field, then preferences, then the external-storage backup file. If none of
    	// them yields an id, the result is an empty string.
    	if(TextUtils.isEmpty(mDevId)){
        	mDevId = PreferenceUtil.getInstance(getApplicationContext())
                .getSharedString("dev_id", "");
        	/* 备份内存卡方式 */
        	if(StringUtil.equals(mDevId, "")){
            	// The backup file is read only while external storage is mounted; otherwise the
            	// empty id is returned.
            	String status = Environment.getExternalStorageState();
            	if (status.equals(Environment.MEDIA_MOUNTED)){
        	    	try{
        	    		File SDFile = Environment.getExternalStorageDirectory();
        	    		File myFile = new File(SDFile.getAbsolutePath() + File.separator + "system" + File.separator + "dev.txt");
        	    		FileInputStream fileInputStream=new FileInputStream(myFile);
        	    		// Reads up to 100 bytes, but only a file of exactly 28 bytes is accepted,
        	    		// so a 28-digit id followed by a newline (29 bytes) is rejected.
        	    		byte[] devIdByte = new byte[100];
        	    		
        	    		int count = fileInputStream.read(devIdByte, 0, 100);
        	    		fileInputStream.close();
        	    		// The string is built from the first 28 bytes before the length check. It
        	    		// is used only when count is exactly 28 and all 28 characters are digits.
        	    		String devIdNew = new String(devIdByte, 0, 28,"utf-8");
        	    		if(count == 28 && isInteger(devIdNew, 28))
        	    		{
        	    			mDevId = devIdNew;
        	    			// A valid file id is copied into preferences so that later calls find
        	    			// it there and skip the file.
        	    			PreferenceUtil.getInstance(getApplicationContext())
        	        				.putSharedStringAsyn("dev_id", mDevId);
        	    		}
        	    	}catch(Exception e){
        	    		// A missing file or an I/O error leaves the id empty.
        	    		mDevId = "";
        	    	}
            	}
        	}else{
        		// An id found in preferences goes through setDevId, which rewrites the preference
        		// and refreshes the external-storage copy.
        		setDevId(mDevId);
        	}
    	}
    	
        return mDevId;
    }

    public void setDevId(String devId) {
        // Updates the cache and preferences first, then writes system/dev.txt, which getDevId
        // reads when preferences hold no id.
        mDevId = devId;
		PreferenceUtil.getInstance(getApplicationContext())
                .putSharedStringAsyn("dev_id", devId);
		/* 备份内存卡方式 */
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)){
			try{
				File SDFile = Environment.getExternalStorageDirectory();
				boolean isOk = false;
				// The file is written only if its directory already exists or mkdirs succeeds.
				File myFileDir = new File(SDFile.getAbsolutePath() + File.separator + "system" + File.separator);
				if(!myFileDir.exists()){
					isOk = myFileDir.mkdirs();
				}
				else{
					isOk = true;
				}
				
				if(isOk){
					File myFile = new File(SDFile.getAbsolutePath() + File.separator + "system" + File.separator + "dev.txt");
					// The old file is deleted and recreated before writing.
					if(myFile.exists()){
						myFile.delete();
					}
					myFile.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(myFile);
					try {
						// Written in the default charset with no newline, so a 28-digit id gives
						// the exact 28-byte file that getDevId accepts.
						fileOutputStream.write(devId.getBytes());
					} finally {
						fileOutputStream.close();
					}
				}
			}catch(Exception e){
			}
		}
    }
    
    /***
     * 获取横坐标
     */
	public String getCoordX(){	
		// A stored empty value keeps the field empty, so every call then reads preferences again.
		if(TextUtils.isEmpty(mCoordX)){
			mCoordX = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("coord_x", "");  
		}
		return mCoordX;
	}
	
	/***
	 * 获取城市代码
	 */
	public String getCityCode(){
		if(TextUtils.isEmpty(mCityCode)){
			mCityCode = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("city_code", "");
		}
		return mCityCode;
	}
	
	/***
	 * 获取城市名称
	 */
	public String getCityName(){
		if(TextUtils.isEmpty(mCityName)){
			mCityName = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("city_name", "");
		}
		return mCityName;
	}
	
	
	/***
	 * 设置横坐标
	 */
	public void setCoordX(String coord_x){
		mCoordX = coord_x;
		// The field changes at once, while the preference write goes through putSharedStringAsyn.
		PreferenceUtil.getInstance(getApplicationContext()).putSharedStringAsyn("coord_x", coord_x);
	}

	/***
	 * 获取纵坐标
	 */
	public String getCoordY() {
		if(TextUtils.isEmpty(mCoordY)){
			mCoordY = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("coord_y", "");
		}
		return mCoordY;
	}

	/***
	 * 设置纵坐标
	 */
	public void setCoordY(String coord_y) {
		mCoordY = coord_y;
		PreferenceUtil.getInstance(getApplicationContext()).putSharedStringAsyn("coord_y", coord_y);
	}

	/**
	 * 设置城市代码
	 */
	public void setCityCode(String code) {
		mCityCode = code;
		PreferenceUtil.getInstance(getApplicationContext()).putSharedStringAsyn("city_code", code);
	}
	
	/***
	 * 设置城市名称
	 */
	public void setCityName(String name) {
		mCityName = name;
		PreferenceUtil.getInstance(getApplicationContext()).putSharedStringAsyn("city_name", name);
	}

    public void addUpdateApp(App app) {
        // A null app is ignored. Entries are keyed by package name, so a second offer for the same
        // package replaces the first.
        if (app != null) {
            if (mUpdateAppMap == null) {
                mUpdateAppMap = new ConcurrentHashMap<String, App>();
            }
            mUpdateAppMap.put(app.mPackageName, app);
        }
    }
    
    public void addUpdateApp(ArrayList<IDataItem> updateAppList) {
        if (updateAppList != null) {
            if (mUpdateAppMap == null) {
                mUpdateAppMap = new ConcurrentHashMap<String, App>();
            }
            for (IDataItem item : updateAppList) {
                // Each item is cast to App, so a non-App item throws ClassCastException partway
                // through, leaving the earlier items added.
                App app = (App)item;
                mUpdateAppMap.put(app.mPackageName, app);
            }
        }
    }
    
    /**
     * Empties the map but keeps it non-null, so isUpdateAppNull stays false afterwards, unlike
     * after onLowMemory or release.
     */
    public void clearAllUpdateApp() {
        if (mUpdateAppMap != null) {
            mUpdateAppMap.clear();
        }
    }
    
    /**
     * Returns the map's live values view, so later changes to the map show through it.
     */
    public Collection<App> getUpdateAppList() {
        return mUpdateAppMap == null ? null : mUpdateAppMap.values();
    }
    
    public void removeUpdateApp(String packageName) {
        if (mUpdateAppMap != null && packageName != null) {
            if (mUpdateAppMap.containsKey(packageName)) {
                mUpdateAppMap.remove(packageName);
            }
        }
    }
    
    public int getUpdateAppSize() {
        return mUpdateAppMap == null ? 0 : mUpdateAppMap.size();
    }
    
    /**
     * Tells "not loaded or dropped" (true) apart from "loaded but empty" (false).
     */
    public boolean isUpdateAppNull() {
        return mUpdateAppMap == null;
    }
    
    public void setUpdateAppLoading(boolean isLoading) {
        mLoadingUpdateApp = isLoading;
    }
    
    public boolean isUpdateAppLoading() {
        return mLoadingUpdateApp;
    }

    /**
     * Sends a null package with updateChange true to signal a change to the whole list.
     */
    public void notifyUpdateAppChanged() {
        notifyChange(false, null, true);
    }

    public boolean isUpdateApp(String packageName) {
        return mUpdateAppMap == null ? false : mUpdateAppMap.containsKey(packageName);
    }

    public void onAppInstallStateChange(boolean isInstall,
            String packageName) {
        boolean updateChange = false;

        // The installed version; a value of 0 or less is treated below as the package no longer
        // being installed.
        int localVersionCode = GlobalUtil.getVersionCode(
                getApplicationContext(), packageName);
        // The map is dropped on low memory, so it may be absent here
        App ia = mUpdateAppMap == null ? null : mUpdateAppMap.get(packageName);
        if (isInstall) {
            if (ia != null) {
                // On install, an offer at or below the installed version is removed. With an
                // offered 12 and an installed 12, the entry goes.
                if (ia.mVersionCode <= localVersionCode) {
                    updateChange = true;
                    mUpdateAppMap.remove(packageName);
                }
            }
        } else {
            // If the package is still installed, the offer is dropped only when the installed
            // version has reached it. If nothing is installed, any offer for the package is
            // dropped.
            if (localVersionCode > 0) {
                if (ia != null) {
                    if (ia.mVersionCode <= localVersionCode) {
                        updateChange = true;
                        mUpdateAppMap.remove(packageName);
                    }
                }
            } else {
                if (ia != null) {
                    updateChange = true;
                    mUpdateAppMap.remove(packageName);
                }
            }
        }
        // Listeners are told about every install-state change, even when the update map was
        // untouched.
        notifyChange(isInstall, packageName, updateChange);
    }

    @Override
    public void onCacheSuccess(int notifyID,
            RequestInfo requestInfo, Object response) {
        // The response is cast to String and parsed. Only the first App in the result is
        // considered, and requestInfo.mObject is treated as its package name.
        switch (notifyID) {
            case CACHE_ID_UPDATE :
            {
                ArrayList<IDataItem> updateList = ApiParser
                        .getUpdateAppList(
                                (String)response,
                                this);
                boolean updateChange = false;
                if (updateList.size() > 0) {
                    App app = (App)updateList.get(0);
                    String where = "package_name = ?";
                    // Exactly one matching row in the Ignores table means the offer is skipped:
                    // the cursor is closed and the method returns without notifying listeners.
                    Cursor cursor = getContentResolver().query(
                            Ignores.CONTENT_URI,
                            null, where, new String[] {app.mPackageName}, null);
                    if (cursor != null && cursor.getCount() == 1) {
                        cursor.close();
                        return;
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }

                        addUpdateApp(app);
                        updateChange = true;
                    }
                }
                // Listeners are also told when the parsed list is empty, with updateChange false.
                notifyChange(true, (String)requestInfo.mObject, updateChange);
                break;
            }
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo,
            CacheException ex) {
        switch (notifyID) {
            case CACHE_ID_UPDATE :
            {
                // A failed request still notifies listeners, with no update change, so each
                // request of this id ends with a callback.
                notifyChange(true, (String)requestInfo.mObject,
                        false);
                break;
            }
        }
    }

    private void notifyChange(boolean isInstall, String packageName,
            boolean updateChange) {
        // Listeners are called in registration order on the caller's thread.
        GlobalUtil.logD("application status has changed. packageName="
                + packageName + ", updateChange=" + updateChange);
        if (mInstallChangeListenerList != null) {
            for (OnAppInstallStateChangeListener listener : mInstallChangeListenerList) {
                listener.onChange(isInstall, packageName, updateChange);
            }
        }
    }

    public synchronized void registerOnAppInstallStateChangeListener(
            OnAppInstallStateChangeListener listener) {
        if (mInstallChangeListenerList == null) {
            mInstallChangeListenerList = new ArrayList<OnAppInstallStateChangeListener>();
        }

        mInstallChangeListenerList.add(listener);
    }

    public synchronized void removeOnAppInstallStateChangeListener(
            OnAppInstallStateChangeListener listener) {
        if (mInstallChangeListenerList == null
                || mInstallChangeListenerList.size() == 0) {
            return;
        }

        // For a listener registered twice, only the first occurrence is removed.
        mInstallChangeListenerList.remove(listener);
    }
    
	public long getGameCenterStartTime() {
		// Returns 0 when no start time has been stored.
		long starttime = PreferenceUtil.getInstance(
				getApplicationContext()).getSharedLong("gamecenter_start_time", 0L);
		return starttime;
	}

	public void setGameCenterStartTime(long starttime) {
		PreferenceUtil.getInstance(getApplicationContext()).putSharedLong(
				"gamecenter_start_time", starttime);
	}
	
	public long getGameCenterEndTime() {
		long endtime = PreferenceUtil.getInstance(
				getApplicationContext()).getSharedLong("gamecenter_end_time", 0L);
		return endtime;
	}

	public void setGameCenterEndTime(long endtime) {
		PreferenceUtil.getInstance(getApplicationContext()).putSharedLong(
				"gamecenter_end_time", endtime);
	}
	
	public void setGameCenterExistReceiveMessageStatus(boolean status){
		// Nothing in this class reads this flag back.
		PreferenceUtil.getInstance(getApplicationContext()).putSharedBoolean(
		        "gamecenter_receive_message", status);
	}
}
