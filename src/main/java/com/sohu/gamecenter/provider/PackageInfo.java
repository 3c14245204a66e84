/*
 * Keeps one row per package download in a content-provider table and wraps that row in an object
 * whose state machine follows a package from download through install or update. Static methods
 * create the table, insert rows, and look rows up by package name, version code, download URI or
 * state, turning each cursor row into an instance through one shared row reader. An instance holds
 * the current values in a Bundle and the not-yet-written columns in a ContentValues. Setters
 * change both, and commitChange writes only the pending columns to the row's own id URI. The
 * pause, resume, restart and delete actions call the download manager, move the state, then commit
 * at once.
 */
package com.sohu.gamecenter.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.SQLUtil;

import java.io.File;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.HashSet;

public class PackageInfo implements BaseColumns {
    /**
     * Row URIs are built by appending the row id to this URI (see getUri), and all table-wide
     * queries, inserts and deletes here go through it.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(PackageInfoProvider.CONTENT_URI, PackageInfo.CONTENT_NAME);

    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_APP_NAME = "app_name";
    /**
     * The stored column name is spelled "pakage_size". Existing tables use this exact string, so
     * changing the constant would break reads and writes against them.
     */
    public static final String COLUMN_PACKAGE_SIZE = "pakage_size";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_APK_UPGRADE_URL = "app_apk_upgrade_url";
    public static final String COLUMN_APK_UPGRADE_SIZE = "app_apk_upgrade_size";
    public static final String COLUMN_VER_CODE = "app_ver_code";
    public static final String COLUMN_VER_NAME = "app_ver_name";
    public static final String COLUMN_CUR_VER_CODE = "app_cur_ver_code";
    public static final String COLUMN_CUR_VER_NAME = "app_cur_ver_name";
    public static final String COLUMN_DOWNLOAD_URI = "download_uri";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_DOWNLOAD_START_TIME = "download_start_time";
    public static final String COLUMN_DOWNLOAD_END_TIME = "download_end_time";

    /**
     * The list type and the single-row type share the same ".packages" suffix and differ only in
     * the base type.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + Constants.PACKAGE_NAME + ".packages";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + Constants.PACKAGE_NAME + ".packages";

    static final String CONTENT_NAME = "packages";
    static final String DB_TABLE = CONTENT_NAME;

    /**
     * Used with a single where argument, the package name, so any row of that package matches
     * whatever its version.
     */
    private static final String WHERE_PACKAGE_NAME = SQLUtil.getSelection(COLUMN_PACKAGE_NAME);
    private static final String WHERE_DOWNLOAD_URI = SQLUtil.getSelection(COLUMN_DOWNLOAD_URI);

    /**
     * Allow-lists for the generic getters and setters: there are 5 string keys, 6 long keys and 3
     * int keys. COLUMN_STATE and COLUMN_DOWNLOAD_URI are in none of them, so they can only change
     * through setState and setDownloadUri, which also store them in their database form.
     */
    private static final HashSet<String> sStringKeys = new HashSet<String>();
    private static final HashSet<String> sLongKeys;
    private static final HashSet<String> sIntKeys;
    /**
     * Only the file-path column is read from the download record, so cursor.getString(0) in the
     * file helpers is that path.
     */
    private static final String[] DOWNLOAD_PROJECTION = new String[] {
            "_data"
    };
    private static final String[] PACKAGE_STATE_PROJECTION = new String[] {
        PackageInfo.COLUMN_STATE
    };
    private static final String[] APP_NAME_PROJECTION = new String[] {
        PackageInfo.COLUMN_APP_NAME
    };
    static {
        sStringKeys.add(COLUMN_PACKAGE_NAME);
        sStringKeys.add(COLUMN_APP_NAME);
        sStringKeys.add(COLUMN_VER_NAME);
        sStringKeys.add(COLUMN_CUR_VER_NAME);
        sStringKeys.add(COLUMN_APK_UPGRADE_URL);

        sLongKeys = new HashSet<String>();
        sLongKeys.add(_ID);
        sLongKeys.add(COLUMN_PACKAGE_SIZE);
        sLongKeys.add(COLUMN_APK_UPGRADE_SIZE);
        sLongKeys.add(COLUMN_RATING);
        sLongKeys.add(COLUMN_DOWNLOAD_START_TIME);
        sLongKeys.add(COLUMN_DOWNLOAD_END_TIME);

        sIntKeys = new HashSet<String>();
        sIntKeys.add(COLUMN_APP_ID);
        sIntKeys.add(COLUMN_VER_CODE);
        sIntKeys.add(COLUMN_CUR_VER_CODE);
    }

    /**
     * mValues is the in-memory copy of the row. mChangedValues holds just the columns changed
     * since the last commitChange, in the form written to the database: the state as its name and
     * the URI as a string.
     */
    protected Bundle mValues = new Bundle();
    protected ContentValues mChangedValues = new ContentValues();

    /**
     * Only reached from the cursor reader, so an instance always mirrors a row that already
     * exists. The state is kept as the enum and the download URI as a Uri object, not as their
     * stored strings.
     */
    protected PackageInfo(long id,
            int appId, String packageName, String appName, int versionCode, String versionName,
            int curVersionCode, String curVersionName,
            Uri downloadUri, PackageState packageState, long size, long rating,
            long downloadStartTime, long downloadEndTime,
            String apk_upgrade_url, long apk_upgrade_size) {
        mValues.putLong(_ID, id);
        mValues.putInt(COLUMN_APP_ID, appId);
        mValues.putString(COLUMN_PACKAGE_NAME, packageName);
        mValues.putString(COLUMN_APP_NAME, appName);
        mValues.putLong(COLUMN_PACKAGE_SIZE, size);
        mValues.putLong(COLUMN_RATING, rating);
        mValues.putInt(COLUMN_VER_CODE, versionCode);
        mValues.putString(COLUMN_VER_NAME, versionName);
        mValues.putInt(COLUMN_CUR_VER_CODE, curVersionCode);
        mValues.putString(COLUMN_CUR_VER_NAME, curVersionName);
        mValues.putParcelable(COLUMN_DOWNLOAD_URI, downloadUri);
        mValues.putSerializable(COLUMN_STATE, packageState);
        mValues.putLong(COLUMN_DOWNLOAD_START_TIME, downloadStartTime);
        mValues.putLong(COLUMN_DOWNLOAD_END_TIME, downloadEndTime);
        mValues.putString(COLUMN_APK_UPGRADE_URL, apk_upgrade_url);
        mValues.putLong(COLUMN_APK_UPGRADE_SIZE, apk_upgrade_size);
    }

    /**
     * Inserts a fresh row in state UNKNOW with no download URI or times, then reads it back by
     * package name and version code. If other rows share that pair, the query returns whichever
     * comes first. Only the listed columns are written. appName must be non-null because the table
     * declares it NOT NULL.
     */
    public static PackageInfo createNew(ContentResolver contentResolver, int appId,
    String packageName, String appName,
    long size,long rating, int app_ver_code,
    String app_ver_name, int app_cur_ver_code,
    String app_cur_ver_name,String oneTabId,
    String oneTabName,String twoTabId,
    String twoTabName,String menuId,
    String menuName, String apk_upgrade_url,
    long apk_upgrade_size,int query_channel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, appId);
        values.put(COLUMN_PACKAGE_NAME, packageName);
        values.put(COLUMN_APP_NAME, appName);
        values.put(COLUMN_PACKAGE_SIZE, size);
        values.put(COLUMN_RATING, rating);
        // The state is stored as the enum name so PackageState.valueOf can restore it when the row
        // is read.
        values.put(COLUMN_STATE, PackageState.UNKNOW.toString());
        values.put(COLUMN_VER_CODE, app_ver_code);
        values.put(COLUMN_VER_NAME, app_ver_name);
        values.put(COLUMN_CUR_VER_CODE, app_cur_ver_code);
        values.put(COLUMN_CUR_VER_NAME, app_cur_ver_name);
        values.put(COLUMN_APK_UPGRADE_URL, apk_upgrade_url);
        values.put(COLUMN_APK_UPGRADE_SIZE, apk_upgrade_size);

        contentResolver.insert(CONTENT_URI, values);
        return getPackageInfo(contentResolver, packageName, app_ver_code);
    }

    /**
     * Builds the column list that SQLUtil.createTable is given. package_name, app_name and state
     * are NOT NULL, and every other column may be null; a null numeric column reads back as 0
     * through Cursor.getLong or getInt.
     */
    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COLUMN_APP_ID).append(" INTEGER, ");
        builder.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
        builder.append(COLUMN_APP_NAME).append(" TEXT NOT NULL, ");
        builder.append(COLUMN_PACKAGE_SIZE).append(" LONG, ");
        builder.append(COLUMN_RATING).append(" LONG, ");
        builder.append(COLUMN_VER_CODE).append(" INTEGER, ");
        builder.append(COLUMN_VER_NAME).append(" TEXT, ");
        builder.append(COLUMN_CUR_VER_CODE).append(" INTEGER, ");
        builder.append(COLUMN_CUR_VER_NAME).append(" TEXT, ");
        builder.append(COLUMN_DOWNLOAD_URI).append(" TEXT, ");
        builder.append(COLUMN_STATE).append(" TEXT NOT NULL, ");
        builder.append(COLUMN_DOWNLOAD_START_TIME).append(" LONG, ");
        builder.append(COLUMN_DOWNLOAD_END_TIME).append(" LONG, ");
        builder.append(COLUMN_APK_UPGRADE_URL).append(" TEXT, ");
        builder.append(COLUMN_APK_UPGRADE_SIZE).append(" LONG ");

        SQLUtil.createTable(db, DB_TABLE, builder.toString());
    }

    /**
     * Deletes every row matching both the package name and the version code. Unlike the instance
     * method below, it leaves any downloaded file and download record in place.
     */
    public static void deletePackageInfo(ContentResolver contentResolver, String packageName, int versionCode) {
        final String WHERE = SQLUtil.getSelectionAnd(new String[] { PackageInfo.COLUMN_PACKAGE_NAME, PackageInfo.COLUMN_VER_CODE });
        final String[] whereArgs = { packageName, String.valueOf(versionCode) };
        contentResolver.delete(PackageInfo.CONTENT_URI, WHERE, whereArgs);
    }
    /**
     * Tears down in three steps: the local file, then the download record, then the package rows.
     * The file path is read from the download record, so the file must be looked up before that
     * record is deleted.
     */
    public void deletePackageInfo(ContentResolver contentResolver) {
        File downloadFile = getDownloadedFile(contentResolver);
        if (downloadFile != null) {
            downloadFile.delete();
        }

        Uri uri = getDownloadUri();
        if (uri != null) {
            contentResolver.delete(uri, null, null);
        }
        // Matches by name and version rather than by this row's id, so any other row with the same
        // pair is removed too.
        final String WHERE = SQLUtil.getSelectionAnd(new String[] { PackageInfo.COLUMN_PACKAGE_NAME, PackageInfo.COLUMN_VER_CODE });
        final String[] whereArgs = { getPackageName(), String.valueOf(getVerCode()) };
        contentResolver.delete(PackageInfo.CONTENT_URI, WHERE, whereArgs);
    }

    /**
     * Returns null when no row matches, or when a waiting install has lost its file. In that case
     * the download record and the matching package rows are deleted first. The finally block
     * closes the cursor on the early return as well. PackageState.valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    public static PackageState getPackageState(Context context, String packageName, int versionCode) {
        PackageState state = null;
        final String WHERE = SQLUtil.getSelectionAnd(new String[] { COLUMN_PACKAGE_NAME, COLUMN_VER_CODE });
        final String[] whereArgs = { packageName, String.valueOf(versionCode) };
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[]{COLUMN_STATE,COLUMN_DOWNLOAD_URI},WHERE,whereArgs,null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                state = PackageState.valueOf(cursor.getString(0));
                String downloadUri = cursor.getString(1);
                // A waiting install whose file is gone is dropped from the database
                if(state == PackageState.INSTALL_WAIT && !TextUtils.isEmpty(downloadUri)){
                    boolean isFileExist = checkFileIsExist(context, downloadUri);
                    if(!isFileExist){
                        deleteDatabaseWhenFileNotEixst(context, downloadUri, WHERE, whereArgs);
                        return null;
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return state;
    }

    /**
     * Same as the versioned lookup, but any version of the package matches and only the first
     * returned row is checked. On a missing file, every row of that package name is deleted.
     */
    public static PackageState getPackageState(Context context, String packageName) {
        PackageState state = null;
        final String[] whereArgs = { packageName };
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[]{COLUMN_STATE,COLUMN_DOWNLOAD_URI},WHERE_PACKAGE_NAME,whereArgs,null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                state = PackageState.valueOf(cursor.getString(0));
                String downloadUri = cursor.getString(1);
                // A waiting install whose file is gone is dropped from the database
                if(state == PackageState.INSTALL_WAIT && !TextUtils.isEmpty(downloadUri)){
                    boolean isFileExist = checkFileIsExist(context, downloadUri);
                    if(!isFileExist){
                        deleteDatabaseWhenFileNotEixst(context, downloadUri, WHERE_PACKAGE_NAME, whereArgs);
                        return null;
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return state;
    }

    /**
     * Returns true only when the download record has a row, its _data path is non-null, and a file
     * exists at that path. For example, if the record points at a path that was removed from
     * storage, file.exists() is false and this returns false. No row, or a null path, also gives
     * false.
     */
    public static boolean checkFileIsExist(Context context, String DownloadUri) {
            Uri fileUri = Uri.parse(DownloadUri);
            String[] proj = {"_data"};
            Cursor cursor = context.getContentResolver().query(fileUri, proj, null, null, null);
            try {
                if(cursor.getCount() == 0){
                    return false;
                }
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if(cursor.moveToFirst()) {
                    String string = cursor.getString(column_index);
                    if(string == null) return false;
                    File file = new File(string);
                    if(file == null) return false;
                    if(!file.exists()){
                        return false;
                    }
                } else {
                    return false;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return true;
    }
    /**
     * Removes the download record named by downloadUri first, then the package rows matched by the
     * caller's where clause and arguments. Those are the same pair used for the lookup, so exactly
     * the looked-up rows go.
     */
    public static void deleteDatabaseWhenFileNotEixst(Context context,String downloadUri, String WHERE, String[] whereArgs){
        context.getContentResolver().delete(Uri.parse(downloadUri), null, null);
        context.getContentResolver().delete(CONTENT_URI,WHERE , whereArgs);
    }

    /**
     * Reads app_name from the first row for the package, or returns null when there is none. The
     * cursor is closed on both paths.
     */
    public static String getPackageAppName(Context context, String packageName) {
        String appName = null;
        final String[] whereArgs = { packageName };
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, APP_NAME_PROJECTION, WHERE_PACKAGE_NAME,
        whereArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            appName = String.valueOf(cursor.getString(0));
        }
        if (cursor != null)
            cursor.close();

        return appName;
    }

    /**
     * Matches any version of the package. When several versions are stored, the first row returned
     * is used.
     */
    public static PackageInfo getPackageInfo(ContentResolver contentResolver, String packageName) {
        return getPackageInfo(contentResolver, CONTENT_URI, WHERE_PACKAGE_NAME, new String[] {
            packageName
        });
    }

    public static PackageInfo getPackageInfo(ContentResolver contentResolver, String packageName, int versionCode) {
        final String WHERE = SQLUtil.getSelectionAnd(new String[] { COLUMN_PACKAGE_NAME, COLUMN_VER_CODE });
        final String[] whereArgs = { packageName, String.valueOf(versionCode) };
        return getPackageInfo(contentResolver, CONTENT_URI, WHERE, whereArgs);
    }

    /**
     * Shared single-row lookup. It passes a null projection so all columns come back for the row
     * reader, and returns null when the cursor is null or empty.
     */
    private static PackageInfo getPackageInfo(ContentResolver contentResolver, Uri uri, String where, String[] whereArgs) {
        PackageInfo packageInfo = null;
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            packageInfo = getPackageInfo(cursor);
        }
        if (cursor != null)
            cursor.close();

        return packageInfo;
    }

    /**
     * Accepts only URIs that the provider's matcher maps to code 1. The selection is left null so
     * the URI alone picks the row.
     */
    public static PackageInfo getPackageInfo(ContentResolver contentResolver, Uri uri) {
        if (uri == null || PackageInfoProvider.sUriMatcher.match(uri) != 1)
            throw new InvalidParameterException("The Uri must be a package id uri");

        return getPackageInfo(contentResolver, uri, null, null);
    }

    /**
     * Builds an instance from the cursor's current position and reads every column by name, so the
     * column order in the table does not matter. An empty download_uri string becomes a null Uri,
     * and a null state column makes valueOf throw.
     */
    private static PackageInfo getPackageInfo(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
        int app_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APP_ID));
        String package_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
        String app_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APP_NAME));
        long package_size = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_SIZE));
        long apack_rating = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_RATING));
        int app_ver_code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VER_CODE));
        String app_ver_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VER_NAME));
        int app_cur_ver_code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER_CODE));
        String app_cur_ver_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER_NAME));
        String download_uri = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DOWNLOAD_URI));
        String apk_upgrade_url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APK_UPGRADE_URL));
        long apk_upgrade_size = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_APK_UPGRADE_SIZE));
        Uri downloadUri = null;
        if (!TextUtils.isEmpty(download_uri)) {
            downloadUri = Uri.parse(download_uri);
        }

        PackageState packageState = PackageState.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE)));
        long download_start_time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DOWNLOAD_START_TIME));
        long download_end_time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DOWNLOAD_END_TIME));
        return new PackageInfo(id, app_id, package_name, app_name, app_ver_code,
                app_ver_name, app_cur_ver_code, app_cur_ver_name, downloadUri, packageState, package_size, apack_rating,
                download_start_time, download_end_time, apk_upgrade_url, apk_upgrade_size);
    }

    /**
     * Compares the stored download_uri text with String.valueOf of the given Uri. Rows match only
     * when the stored string equals the Uri's string form exactly.
     */
    public static PackageInfo getPackageInfoByDownload(ContentResolver contentResolver, Uri downlaodUri) {
        if (downlaodUri == null)
            throw new InvalidParameterException("The download Uri must be not null");

        return getPackageInfo(contentResolver, CONTENT_URI, WHERE_DOWNLOAD_URI, new String[] {
            String.valueOf(downlaodUri)
        });
    }

    /**
     * Builds one state condition per entry, joined by OR, with each argument the enum name. For
     * example, {INSTALL_WAIT, UPDATE_WAIT} gives two arguments, "INSTALL_WAIT" and "UPDATE_WAIT".
     * A null or empty array leaves the where clause null, so every row is returned.
     */
    public static PackageInfo[] getPackageInfoWithStates(ContentResolver contentResolver, PackageState[] packageStates) {
        String where = null;
        String[] whereArgs = null;

        if (packageStates != null && packageStates.length > 0) {
            String[] whereArray = new String[packageStates.length];
            whereArgs = new String[packageStates.length];
            for (int i = 0; i < whereArray.length; i++) {
                whereArray[i] = COLUMN_STATE;
                whereArgs[i] = packageStates[i].toString();
            }

            where = SQLUtil.getSelectionOr(whereArray);
        }

        return getPackageInfos(contentResolver, where, whereArgs);
    }

    /**
     * Returns null, not an empty array, when nothing matches. Otherwise the array has one entry
     * per cursor row, in cursor order, each read after moveToPosition(i).
     */
    private static PackageInfo[] getPackageInfos(ContentResolver contentResolver, String where, String[] whereArgs) {
        PackageInfo[] packageInfos = null;

        Cursor cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int length = cursor.getCount();
            packageInfos = new PackageInfo[length];
            for (int i = 0; i < length; i++) {
                cursor.moveToPosition(i);
                packageInfos[i] = getPackageInfo(cursor);
            }
        }
        if (cursor != null)
            cursor.close();

        return packageInfos;
    }

    /**
     * Moves a running download into its failed state.
     */
    public void toFailedState() {
        // Any other state is left unchanged, so calling this on a paused or waiting package does
        // nothing.
        switch (getState()) {
            case INSTALL_DOWNLOADING:
                setState(PackageState.INSTALL_DOWNLOAD_FAILED);
                break;

            case UPDATE_DOWNLOADING:
                setState(PackageState.UPDATE_DOWNLOAD_FAILED);
                break;
        }
    }

    /**
     * Advances the download/install state to the following step.
     */
    public PackageState toNextState() {
        // A state outside the four listed cases leaves nextState null. setState ignores null, so
        // the state stays the same and the method returns null. This only changes memory; the
        // caller must run commitChange to store it.
        PackageState nextState = null;
        switch (getState()) {
            case INSTALL_DOWNLOADING:
                nextState = PackageState.INSTALL_WAIT;
                break;

            case UPDATE_DOWNLOADING:
                nextState = PackageState.UPDATE_WAIT;
                break;

            case INSTALL_WAIT:
                nextState = PackageState.INSTALLED;
                break;

            case UPDATE_WAIT:
                nextState = PackageState.UPDATED;
                break;
        }
        setState(nextState);
        return nextState;
    }

    /**
     * Returns null when there is no download URI, no record row, or an empty path. The returned
     * File is not checked for existence.
     */
    public File getDownloadedFile(ContentResolver contentResolver) {

        File file = null;

        Uri channelDownloadUri = getDownloadUri();
        if (channelDownloadUri != null) {

            Cursor cursor = contentResolver.query(channelDownloadUri, DOWNLOAD_PROJECTION, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(0);
                    if (!TextUtils.isEmpty(filePath)) {
                        file = new File(filePath);
                    }
                }

                cursor.close();
            }
        }

        return file;
    }

    /**
     * Returns "" when there is no download URI or no record row, but returns null if the row's
     * path column is null.
     */
    public String getDownloadedFileDir(ContentResolver contentResolver) {

        String localfilename = "";
        Uri channelDownloadUri = getDownloadUri();
        if (channelDownloadUri != null) {

            Cursor cursor = contentResolver.query(channelDownloadUri, DOWNLOAD_PROJECTION, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    localfilename = cursor.getString(0);
                }

                cursor.close();
            }
        }

        return localfilename;
    }

    /**
     * Writes the path into the download record's _data column, not into this package's row, so
     * commitChange is not involved.
     */
    public void setDownloadedFileDir(ContentResolver contentResolver, String localfilename) {
        Uri channelDownloadUri = getDownloadUri();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", localfilename);
        contentResolver.update(channelDownloadUri, contentValues, null, null);
    }

    /**
     * A null URI always counts as a change, even when none was set, so it is always queued for
     * writing. A non-null URI is queued only when it differs from the current one.
     */
    public void setDownloadUri(Uri downloadUri) {
        Parcelable oldUri = mValues.getParcelable(COLUMN_DOWNLOAD_URI);
        if (downloadUri == null || !downloadUri.equals(oldUri)) {
            mValues.putParcelable(COLUMN_DOWNLOAD_URI, downloadUri);
            mChangedValues.put(COLUMN_DOWNLOAD_URI, downloadUri == null ? null : downloadUri.toString());
        }
    }

    /**
     * Built from the in-memory _ID. commitChange writes through this URI, so it addresses exactly
     * the row this object was read from.
     */
    public Uri getUri() {
        long id = mValues.getLong(_ID);
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
        return uri;
    }

    public PackageState getState() {
        return (PackageState) mValues.getSerializable(COLUMN_STATE);
    }

    public int getAppId() {
        return mValues.getInt(COLUMN_APP_ID);
    }

    public long getAppRating() {
        // The explicit 0 default matters only if the key is absent. The constructor always puts
        // the rating.
        return mValues.getLong(COLUMN_RATING, 0);
    }

    public String getPackageName() {
        return mValues.getString(COLUMN_PACKAGE_NAME);
    }

    public String getAppName() {
        return mValues.getString(COLUMN_APP_NAME);
    }

    public long getDownloadStartTime() {
        return mValues.getLong(COLUMN_DOWNLOAD_START_TIME, 0);
    }

    public long getDownloadEndTime() {
        return mValues.getLong(COLUMN_DOWNLOAD_END_TIME, 0);
    }

    public String getVerName() {
        return mValues.getString(COLUMN_VER_NAME);
    }

    public int getVerCode() {
        return mValues.getInt(COLUMN_VER_CODE);
    }

    /**
     * Sets the state and records the download start or end time where it applies.
     */
    public void setState(PackageState packageState) {
        if (packageState == null)
            return;

        Serializable oldState = mValues.getSerializable(COLUMN_STATE);
        if (!packageState.equals(oldState)) {
            mValues.putSerializable(COLUMN_STATE, packageState);
            mChangedValues.put(COLUMN_STATE, packageState.toString());

            switch (packageState) {
                case INSTALL_DOWNLOADING:
                case UPDATE_DOWNLOADING:
                    setLong(COLUMN_DOWNLOAD_START_TIME, System.currentTimeMillis());
                    break;
                case INSTALL_WAIT:
                case UPDATE_WAIT:
                    setLong(COLUMN_DOWNLOAD_END_TIME, System.currentTimeMillis());
                    break;
            }
        }
    }

    /**
     * The download id is taken from the last path segment of the download URI. A non-numeric
     * segment makes Long.parseLong throw here, since nothing catches it.
     */
    public void pauseDownload(Context context) {
        Uri downloadUri = getDownloadUri();
        if (downloadUri != null) {
            long downloadId = Long.parseLong(downloadUri.getLastPathSegment());
            pauseDownload(context, downloadId);
        }
    }

    /**
     * Ids of 0 or below are ignored entirely. Only the two active downloading states move to a
     * paused state, but commitChange runs for any non-null state, writing whatever changes are
     * pending.
     */
    public void pauseDownload(Context context, long downloadId) {
        if (downloadId > 0) {
            DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
            downloadManager.pauseDownload(downloadId);

            PackageState packageState = getState();
            if (packageState != null) {
                if (packageState == PackageState.UPDATE_DOWNLOADING) {
                    setState(PackageState.UPDATE_DOWNLOADING_PAUSED);
                } else if (packageState == PackageState.INSTALL_DOWNLOADING) {
                    setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
                }

                commitChange(context.getContentResolver());
            }
        }
    }

    public void resumeDownload(Context context) {
        Uri downloadUri = getDownloadUri();
        if (downloadUri != null) {
            long downloadId = Long.parseLong(downloadUri.getLastPathSegment());
            resumeDownload(context, downloadId);
        }
    }

    /**
     * The download manager is resumed before the state changes. commitChange then writes the new
     * state and, through setState, a new start time.
     */
    public void resumeDownload(Context context, long downloadId) {
        if (downloadId > 0) {
            DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
            downloadManager.resumeDownload(downloadId);

            PackageState packageState = getState();
            if (packageState != null) {
                // A paused or failed update resumes as an update. Every other state,
                // UPDATE_DOWNLOADING included, is set to INSTALL_DOWNLOADING.
                if (packageState == PackageState.UPDATE_DOWNLOADING_PAUSED
                        || packageState == PackageState.UPDATE_DOWNLOAD_FAILED) {
                    setState(PackageState.UPDATE_DOWNLOADING);
                } else {
                    setState(PackageState.INSTALL_DOWNLOADING);
                }

                commitChange(context.getContentResolver());
            }
        }
    }

    /**
     * Both times are first reset to 0. The following setState then stamps a new start time unless
     * the state is already the target one. For example, from INSTALL_DOWNLOADING the state does
     * not change, so the start time stays 0 when committed.
     */
    public void restartDownload(Context context, long downloadId) {
        if (downloadId > 0) {
            DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
            downloadManager.restartDownload(downloadId);

            PackageState packageState = getState();
            if (packageState != null) {
                setLong(COLUMN_DOWNLOAD_START_TIME, 0);
                setLong(COLUMN_DOWNLOAD_END_TIME, 0);
                if (packageState == PackageState.UPDATE_DOWNLOADING_PAUSED
                        || packageState == PackageState.UPDATE_DOWNLOAD_FAILED) {
                    setState(PackageState.UPDATE_DOWNLOADING);
                } else {
                    setState(PackageState.INSTALL_DOWNLOADING);
                }

                commitChange(context.getContentResolver());
            }
        }
    }

    /**
     * Does nothing without a download URI. Clearing the URI and resetting to UNKNOW are committed
     * together in one update of this row.
     */
    public void deleteDownload(ContentResolver contentResolver) {
        Uri downloadUri = getDownloadUri();
        if (downloadUri != null) {
            contentResolver.delete(downloadUri, null, null);
            setDownloadUri(null);

            setState(PackageState.UNKNOW);
            commitChange(contentResolver);
        }
    }

    /**
     * Throws for keys outside the long allow-list. A value equal to the current one is not queued,
     * so commitChange can skip writing when nothing changed.
     */
    public void setLong(String key, long val) {
        if (!sLongKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        if (mValues.getLong(key) != val) {
            mValues.putLong(key, val);
            mChangedValues.put(key, val);
        }
    }

    public long getLong(String key) {
        if (!sLongKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        return mValues.getLong(key);
    }

    public Uri getDownloadUri() {
        return (Uri) mValues.getParcelable(COLUMN_DOWNLOAD_URI);
    }


    /**
     * Takes the download id from path segment 1, so a URI path of two segments such as x/42 yields
     * 42. Any exception, including a bad id, is logged and null is returned. The result is the
     * "uri" column of the matching visible download.
     */
    public String getDownloadFileUrl(Context context) {
        String url = null;

        Uri downloadUri = getDownloadUri();
        if (downloadUri != null) {
            Cursor c = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query()
                        .setFilterById(Long.parseLong(downloadUri.getPathSegments().get(1)))
                        .setOnlyIncludeVisibleInDownloadsUi(true);

                DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
                c = downloadManager.query(query, new String[] {
                    "uri"
                });

                if (c != null && c.moveToFirst()) {
                    url = c.getString(c.getColumnIndex("uri"));
                }
            } catch (Exception e) {
                GlobalUtil.logE(e.toString(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return url;
    }

    /**
     * Reads the download status from the DownloadManager; -1 when unknown.
     */
    public int getDownloadState(Context context) {

        // -1 is the value when there is no download URI, no matching visible row, or an exception
        // that is caught and logged.
        int state = -1;
        Uri downloadUri = getDownloadUri();
        if (downloadUri != null) {
            Cursor c = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query()
                        .setFilterById(Long.parseLong(downloadUri.getPathSegments().get(1)))
                        .setOnlyIncludeVisibleInDownloadsUi(true);

                DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
                c = downloadManager.query(query, new String[] {
                    "status"
                });

                if (c != null) {
                    if (c.moveToFirst()) {
                        state = c.getInt(c.getColumnIndex("status"));
                    }
                    c.close();
                }
            } catch (Exception e) {
                GlobalUtil.logE(e.toString(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return state;
    }

    public String getApkUpgradeUrl() {
        return mValues.getString(COLUMN_APK_UPGRADE_URL);
    }
    public long getApkUpgradeSize() {
        return mValues.getLong(COLUMN_APK_UPGRADE_SIZE);
    }

    public int getInt(String key) {
        if (!sIntKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        return mValues.getInt(key);
    }

    public String getString(String key) {
        if (!sStringKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        return mValues.getString(key);
    }

    /**
     * Uses TextUtils.equals, so two nulls count as equal and are not queued as a change.
     */
    public void setString(String key, String val) {
        if (!sStringKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        if (!TextUtils.equals(mValues.getString(key), val)) {
            mValues.putString(key, val);
            mChangedValues.put(key, val);
        }
    }

    public void setInt(String key, int val) {
        if (!sIntKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        if (mValues.getInt(key) != val) {
            mValues.putInt(key, val);
            mChangedValues.put(key, val);
        }
    }

    /**
     * Writes only the columns changed since the last commit, to this row's id URI, then clears the
     * pending set. A second call with no new changes writes nothing.
     */
    public void commitChange(ContentResolver contentResolver) {
        if (mChangedValues.size() > 0) {
            contentResolver.update(getUri(), mChangedValues, null, null);
            mChangedValues.clear();
        }
    }

    /**
     * True for any state that is not actively downloading or waiting to install, including null
     * and the paused and failed states.
     */
    public static boolean isStatusCanDownload(PackageState status) {
        return status != PackageState.INSTALL_DOWNLOADING && status != PackageState.INSTALL_WAIT
                && status != PackageState.UPDATE_DOWNLOADING && status != PackageState.UPDATE_WAIT;
    }

    public static boolean isStatusDownloading(PackageState status) {
        return status == PackageState.INSTALL_DOWNLOADING || status == PackageState.UPDATE_DOWNLOADING;
    }

    public static boolean isStatusDownloadPaused(PackageState status) {
        return status == PackageState.INSTALL_DOWNLOADING_PAUSED
                || status == PackageState.UPDATE_DOWNLOADING_PAUSED;
    }

    /**
     * True only for the two wait states. A null status gives false.
     */
    public static boolean isStatusCanInstall(PackageState status) {
        return status != null && (status == PackageState.INSTALL_WAIT
                || status == PackageState.UPDATE_WAIT);
    }
}
