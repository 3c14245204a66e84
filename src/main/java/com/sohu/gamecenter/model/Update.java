/*
 * Wraps a downloaded App and can build one from a JSON response. create walks the "data" array and
 * writes each element's fields into a single shared App, so with several elements the last one
 * wins. A parse failure is logged and the partly filled App is still checked. The result is null
 * unless a non-blank package name was read, for example when "data" is missing or empty.
 */
package com.sohu.gamecenter.model;

import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloaed app local info
 */
public class Update implements Serializable {

    private static final long serialVersionUID = -2199889249998864441L;
    
    /**
     * Version model, can make data easy to manage 
     */
    public final App mApp;
    
    
    public Update(App downloadedApp) {
        mApp = downloadedApp;
    }
    
    /**
     * Create a local app
     * @param jsonObj
     */
    public static Update create(JSONObject jsonObj) {
    	
        // One App serves every loop pass, so fields set by an earlier element remain if a later
        // element fails part-way.
        App app = new App();
        
        try {
        	
			JSONArray list = jsonObj.getJSONArray("data");
			for (int j = 0, size = list.length(); j < size; j++) {
				JSONObject updateObj = list.getJSONObject(j);
            
				app.mGameId = updateObj.getInt("gid");
				app.mName = updateObj.getString("gname");
				app.mIconUrl = updateObj.getString("icon_url");
				// getInt truncates a fractional rating, so 4.5 becomes 4 before it widens to
				// float.
				app.mRating = updateObj.getInt("rating");
				app.mDownloadNum = updateObj.getString("downloads");
				app.mFileUrl = updateObj.getString("apk_url");
				app.mPackageName = updateObj.getString("apk_pkg_name");
				app.mVersionName = updateObj.getString("apk_ver_name");
				app.mVersionCode = updateObj.getInt("apk_ver_code");
				// Read as int and widened to long, then formatted into mSizeText right after.
				app.mSize = updateObj.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				app.mCategoryName = updateObj.getString("cname");
				// publish_time and changelog are optional. A missing key leaves the field
				// unchanged instead of aborting the remaining fields and elements.
				try{
					app.mLastUpdateDate = updateObj.getLong("publish_time");
				}catch(Exception e){
					
				}
				try{
					app.mUpdateDesc = updateObj.getString("changelog");
				}catch(Exception e){
					
				}
			}
            
        } catch (Exception e) {
        	GlobalUtil.logE(e.getMessage(), e);
        }
        
        // Returns null when no usable package name was parsed.
        return StringUtil.isEmptyOrWhitespace(app.mPackageName) ? null : new Update(app);
    }
}
