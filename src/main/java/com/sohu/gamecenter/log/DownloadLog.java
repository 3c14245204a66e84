/*
 * Stores and reads download records, one row each, in the downloadlogs table reached through a
 * content provider URI. Static helpers insert a row, look rows up by id, by package name or by
 * package plus version code, and delete by package plus version code, all through a
 * ContentResolver. Each instance keeps one row's values in a Bundle; the typed setters check the
 * key against a per-type set, record real changes in mChangedValues, and commitChange writes only
 * those to the row's own URI. createTable supplies the schema that the column constants name.
 */
package com.sohu.gamecenter.log;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.util.SQLUtil;

import java.util.HashSet;

public class DownloadLog implements BaseColumns {

    static final String CONTENT_NAME = "downloadlogs";

    static final String DB_TABLE = "downloadlogs";

    /**
     * Built from the provider's base URI plus the table name; getUri appends a row id to it for
     * single-row access.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            DownloadLogProvider.CONTENT_URI, CONTENT_NAME);

    /**
     * MIME types for a set of rows and for a single row, in the platform's cursor dir and item
     * form.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + Constants.PACKAGE_NAME + "."
        + CONTENT_NAME;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + Constants.PACKAGE_NAME + "."
        + CONTENT_NAME;

    public static final String COLUMN_GAME_ID = "game_id";

    public static final String COLUMN_PACKAGE_NAME = "package_name";

    public static final String COLUMN_APP_NAME = "app_name";

    public static final String COLUMN_PACKAGE_SIZE = "pakage_size";


    public static final String COLUMN_VER_CODE = "app_ver_code";

    public static final String COLUMN_VER_NAME = "app_ver_name";

    public static final String COLUMN_CUR_VER_CODE = "app_cur_ver_code";

    public static final String COLUMN_CUR_VER_NAME = "app_cur_ver_name";

    public static final String COLUMN_DOWNLOAD_START_TIME = "download_start_time";

    public static final String COLUMN_DOWNLOAD_END_TIME = "download_end_time";


    /**
     * Selection on package name alone, filled by a single argument in getPackageAppName and in
     * getDownloadLog(resolver, packageName).
     */
    private static final String WHERE_PACKAGE_NAME = SQLUtil
            .getSelection(COLUMN_PACKAGE_NAME);

    /**
     * Each set lists the keys its typed getter and setter accept; any other key, including a key
     * of another type, throws UnsupportedOperationException.
     */
    private static final HashSet<String> sStringKeys;

    private static final HashSet<String> sLongKeys;

    private static final HashSet<String> sIntKeys;

    static {
        sStringKeys = new HashSet<String>();
        sStringKeys.add(COLUMN_PACKAGE_NAME);
        sStringKeys.add(COLUMN_APP_NAME);
        sStringKeys.add(COLUMN_VER_NAME);
        sStringKeys.add(COLUMN_CUR_VER_NAME);

        sLongKeys = new HashSet<String>();
        // The row id is settable too; since getUri reads it, changing it changes which row
        // commitChange updates.
        sLongKeys.add(_ID);
        sLongKeys.add(COLUMN_PACKAGE_SIZE);
        sLongKeys.add(COLUMN_DOWNLOAD_START_TIME);
        sLongKeys.add(COLUMN_DOWNLOAD_END_TIME);

        sIntKeys = new HashSet<String>();
        sIntKeys.add(COLUMN_GAME_ID);
        sIntKeys.add(COLUMN_VER_CODE);
        sIntKeys.add(COLUMN_CUR_VER_CODE);
    }


    /**
     * Field initializers for mValues and mChangedValues run before this body even though they are
     * declared further down, so the Bundle already exists here. The change set starts empty, so an
     * object just read from the database has nothing to commit.
     */
    protected DownloadLog(long id, int gid, String app_pkg_name, String app_name, String app_ver_name, 
            int app_ver_code, String current_app_ver_name, int current_app_ver_code,
            long size, long starttime, long endtime) {
        mValues.putLong(_ID, id);
        mValues.putInt(COLUMN_GAME_ID, gid);
        mValues.putString(COLUMN_PACKAGE_NAME, app_pkg_name);
        mValues.putString(COLUMN_APP_NAME, app_name);
        mValues.putLong(COLUMN_PACKAGE_SIZE, size);
        mValues.putInt(COLUMN_VER_CODE, app_ver_code);
        mValues.putString(COLUMN_VER_NAME, app_ver_name);
        mValues.putInt(COLUMN_CUR_VER_CODE, current_app_ver_code);
        mValues.putString(COLUMN_CUR_VER_NAME, current_app_ver_name);
        mValues.putLong(COLUMN_DOWNLOAD_START_TIME, starttime);
        mValues.putLong(COLUMN_DOWNLOAD_END_TIME, endtime);
    }

    /**
     * Inserts a row, then reads it back by the id in the URI that insert returns. If insert returns
     * no URI, the row is looked up by package name and version code instead.
     */
    public static DownloadLog createNew(ContentResolver contentResolver, int gid, String app_pkg_name, String app_name, String app_ver_name, 
            int app_ver_code, String current_app_ver_name, int current_app_ver_code,
            long size, long starttime, long endtime) {
        // _ID is left out so the AUTOINCREMENT column assigns it.
        ContentValues content = new ContentValues();
        content.put(COLUMN_GAME_ID, gid);
        content.put(COLUMN_PACKAGE_NAME, app_pkg_name);
        content.put(COLUMN_APP_NAME, app_name);
        content.put(COLUMN_PACKAGE_SIZE, size);
        content.put(COLUMN_VER_CODE, app_ver_code);
        content.put(COLUMN_VER_NAME, app_ver_name);
        content.put(COLUMN_CUR_VER_CODE, current_app_ver_code);
        content.put(COLUMN_CUR_VER_NAME, current_app_ver_name);
        content.put(COLUMN_DOWNLOAD_START_TIME, starttime);
        content.put(COLUMN_DOWNLOAD_END_TIME, endtime);

        // The URI returned by insert carries the new row's id, which the lookup below uses.
        Uri newUri = contentResolver.insert(CONTENT_URI, content);
        if (newUri != null) {
            // parseId reads the trailing number of the returned URI, for example 12 from
            // CONTENT_URI/12, and the row is fetched again by that id.
            return getDownloadLog(contentResolver, CONTENT_URI, SQLUtil.getSelection(_ID),
                    new String[] {
                        String.valueOf(ContentUris.parseId(newUri))
                    });
        }

        // Falls back to package and version code; if several rows match, the first one the query
        // returns is used, and null comes back if none match.
        return getDownloadLog(contentResolver, app_pkg_name, app_ver_code);
    }

    /**
     * Builds the column list for SQLUtil.createTable; the two name columns are NOT NULL, so
     * inserting a row without a package name or app name fails at the database.
     */
    static void createTable(SQLiteDatabase db) {
        StringBuilder columns = new StringBuilder();
        columns.append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        columns.append(COLUMN_GAME_ID).append(" INTEGER, ");
        columns.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
        columns.append(COLUMN_APP_NAME).append(" TEXT NOT NULL, ");
        columns.append(COLUMN_PACKAGE_SIZE).append(" LONG, ");
        columns.append(COLUMN_VER_CODE).append(" INTEGER, ");
        columns.append(COLUMN_VER_NAME).append(" TEXT, ");
        columns.append(COLUMN_CUR_VER_CODE).append(" INTEGER, ");
        columns.append(COLUMN_CUR_VER_NAME).append(" TEXT, ");
        columns.append(COLUMN_DOWNLOAD_START_TIME).append(" LONG, ");
        columns.append(COLUMN_DOWNLOAD_END_TIME).append(" LONG ");

        SQLUtil.createTable(db, DB_TABLE, columns.toString());
    }

    public static void deleteDownloadLogInfo(ContentResolver contentResolver, 
            String packageName, int versionCode) {
        // Both columns must match, so every row for this package and version is deleted whatever
        // its other values; the version code is passed as a text argument.
        String WHERE = SQLUtil.getSelectionAnd(new String[] {
                DownloadLog.COLUMN_PACKAGE_NAME, DownloadLog.COLUMN_VER_CODE
        });
        String[] whereArgs = new String[] {
                packageName, String.valueOf(versionCode)  
        };
        contentResolver.delete(DownloadLog.CONTENT_URI, WHERE, whereArgs);
    }

    private static final String[] APP_NAME_PROJECTION = new String[] {
        DownloadLog.COLUMN_APP_NAME
    };

    /**
     * Returns the app name from the first row with this package name, or null when there is no
     * such row or the query returns no cursor.
     */
    public static String getPackageAppName(Context ctx, String packageName) {
        String[] whereArgs = new String[] {
                packageName
            };
        String appName = null;
        Cursor cursor = ctx.getContentResolver().query(
                CONTENT_URI,
                APP_NAME_PROJECTION, WHERE_PACKAGE_NAME, whereArgs,
                null);
        if (cursor != null && cursor.moveToFirst())
            appName = String.valueOf(cursor.getString(0));
        // Closed on every path once a cursor exists, including when it had no rows.
        if(cursor!=null)
            cursor.close();
        return appName;
    }

    /**
     * Matches on package name only, so when rows exist for several versions, whichever comes first
     * in the unsorted result is returned.
     */
    public static DownloadLog getDownloadLog(ContentResolver contentResolver,
            String packageName) {
        return getDownloadLog(contentResolver, CONTENT_URI, WHERE_PACKAGE_NAME,
                new String[] {
                    packageName
                });
    }

    public static DownloadLog getDownloadLog(ContentResolver contentResolver,
            String packageName, int versionCode) {
        String WHERE = SQLUtil.getSelectionAnd(new String[] {
                DownloadLog.COLUMN_PACKAGE_NAME, DownloadLog.COLUMN_VER_CODE
             });
        String[] whereArgs = new String[] {
                packageName, String.valueOf(versionCode)
              };
        return getDownloadLog(contentResolver, CONTENT_URI, WHERE,
                whereArgs);
    }

    private static DownloadLog getDownloadLog(ContentResolver contentResolver,
            Uri uri, String where, String[] selectionArgs) {
        // A null projection returns every column, which getDownloadLogInfo needs since it reads
        // each one by name.
        Cursor cursor = contentResolver.query(uri, null, where, selectionArgs,
                null);
        DownloadLog DownloadLog = null;
        // Only the first row becomes an object; null is returned for no rows or no cursor.
        if (cursor != null && cursor.moveToFirst()) {
            DownloadLog = getDownloadLogInfo(cursor);

        }
        if(cursor!=null)
            cursor.close();
        return DownloadLog;
    }

    /**
     * Reads the cursor's current row without moving it; getColumnIndexOrThrow throws
     * IllegalArgumentException if any column is missing from the cursor.
     */
    private static DownloadLog getDownloadLogInfo(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
        int gid = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_GAME_ID));
        String app_pkg_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
        String app_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APP_NAME));
        long package_size = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_SIZE));
        int app_ver_code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VER_CODE));
        String app_ver_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VER_NAME));
        int cur_app_ver_code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER_CODE));
        String cur_app_ver_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER_NAME));
        long download_start_time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DOWNLOAD_START_TIME));
        long download_end_time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DOWNLOAD_END_TIME));

        return new DownloadLog(id, gid, app_pkg_name, app_name,
                app_ver_name, app_ver_code, cur_app_ver_name, cur_app_ver_code, package_size, download_start_time, download_end_time);
    }

    /**
     * Returns null rather than an empty array when nothing matches or the query gives no cursor.
     */
    public static DownloadLog[] getDownloadLogs(ContentResolver contentResolver,
            String where, String[] selectionArgs) {
        Cursor cursor = contentResolver.query(CONTENT_URI, null, where,
                selectionArgs, null);
        DownloadLog[] DownloadLogs = null;
        if (cursor != null && cursor.moveToFirst()) {
            int N = cursor.getCount();
            DownloadLogs = new DownloadLog[N];
            for (int i = 0; i < N; i++) {
                // Positions are set explicitly, so the array keeps the cursor's row order.
                cursor.moveToPosition(i);
                DownloadLogs[i] = getDownloadLogInfo(cursor);
            }
        }
        if(cursor!=null)
            cursor.close();      
        return DownloadLogs;
    }

    /**
     * For example, a row with id 7 gives CONTENT_URI/7, which is the target of commitChange.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(CONTENT_URI, mValues.getLong(_ID));
    }


    public int getGameId() {
        return mValues.getInt(COLUMN_GAME_ID);
    }

    public String getPackageName() {
        return mValues.getString(COLUMN_PACKAGE_NAME);
    }

    public String getAppName() {
        return mValues.getString(COLUMN_APP_NAME);
    }

    /**
     * The 0L default is what a missing key yields; the constructor always sets both times.
     */
    public long getDownloadStartTime() {
        return mValues.getLong(COLUMN_DOWNLOAD_START_TIME, 0L);
    }

    public long getDownloadEndTime() {
        return mValues.getLong(COLUMN_DOWNLOAD_END_TIME, 0L);
    }

    public String getVerName() {
        return mValues.getString(COLUMN_VER_NAME);
    }


    public int getVerCode() {
        return mValues.getInt(COLUMN_VER_CODE);
    }

    public String getCurVerName() {
        return mValues.getString(COLUMN_CUR_VER_NAME);
    }

    public int getCurVerCode() {
        return mValues.getInt(COLUMN_CUR_VER_CODE);
    }


    public long getPackageSize() {
        return mValues.getLong(COLUMN_PACKAGE_SIZE);
    }


    /**
     * mValues holds the current value of every column; mChangedValues holds only the columns
     * changed since the last commitChange.
     */
    protected Bundle mValues = new Bundle();

    protected ContentValues mChangedValues = new ContentValues();

    /**
     * Records the key only when the value really differs; for example, setting a size of 500 over
     * a stored 500 adds nothing to the change set.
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

    public int getInt(String key) {
        if (!sIntKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        return mValues.getInt(key);
    }

    public void setInt(String key, int val) {
        if (!sIntKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        // Same rule as setLong: an equal value leaves the change set untouched.
        if (mValues.getInt(key) != val) {
            mValues.putInt(key, val);
            mChangedValues.put(key, val);
        }
    }

    public String getString(String key) {
        if (!sStringKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        return mValues.getString(key);
    }

    public void setString(String key, String val) {
        if (!sStringKeys.contains(key))
            throw new UnsupportedOperationException("Key not supported: " + key);
        // TextUtils.equals treats two nulls as equal and null against text as different, so
        // setting null over a stored name is recorded.
        if (!TextUtils.equals(mValues.getString(key), val)) {
            mValues.putString(key, val);
            mChangedValues.put(key, val);
        }
    }

    /**
     * Sends only the changed columns to this row's URI with no extra selection, then clears them
     * whether or not any row was updated; with no changes no call is made.
     */
    public void commitChange(ContentResolver cr) {
        if (mChangedValues.size() > 0) {
            cr.update(getUri(), mChangedValues, null, null);
            mChangedValues.clear();
        }
    }
}
