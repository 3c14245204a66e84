/*
 * Defines the ignores table's URIs, MIME types and column names, and builds its schema as a single
 * column-definition string that createTable passes to SQLUtil.createTable along with the table
 * name. The URI uses the downloads module's authority, so this table sits beside the downloads
 * table under one content authority.
 */
package com.sohu.gamecenter.download;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.util.SQLUtil;

/**
 * Contract of the ignores table of DownloadProvider: the updates the user chose to ignore in the
 * update manager, with the whole update entry so that IgnoredAppListActivity can list it and
 * offer it again.
 */
public final class Ignores implements BaseColumns {

    /**
     * DB_TABLE reuses CONTENT_NAME, so the URI path segment and the SQL table name are the same
     * string.
     */
    static final String CONTENT_NAME = "ignores";
    static final String DB_TABLE = CONTENT_NAME;

    /**
     * Only the path segment distinguishes this URI from Downloads.CONTENT_URI, since both share
     * Downloads.AUTHORITY.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Downloads.AUTHORITY + "/"
            + CONTENT_NAME);

    /**
     * The dir type describes a set of rows, such as a query on CONTENT_URI.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + Constants.PACKAGE_NAME
            + "." + CONTENT_NAME;
    /**
     * The item type describes one row, such as CONTENT_URI/<id>.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + Constants.PACKAGE_NAME + "." + CONTENT_NAME;

    public static final String COLUMN_GAME_ID = "gid";
    /** The APK's URL. */
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_VERSION_NAME = "version_name";
    public static final String COLUMN_VERSION_CODE = "version_code";
    public static final String COLUMN_ICON_URI = "icon_uri";
    public static final String COLUMN_DETAIL_URL = "detail_url";
    /** What the update brings, as the server describes it. */
    public static final String COLUMN_DESCRIPTION = "description";
    /**
     * Declared REAL, so a fractional rating is stored as is rather than truncated.
     */
    public static final String COLUMN_STAR = "star";
    public static final String COLUMN_SIZE_NAME = "size_name";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_UPDATE_APK_URL = "update_apk_url";
    public static final String COLUMN_UPDATE_SIZE = "update_size";
    public static final String COLUMN_UPDATE_SIZE_TEXT = "update_size_text";
    public static final String COLUMN_UPDATE_DLSCORE = "update_dlscore";

    /**
     * The class only holds constants and a static method, so it is never instantiated.
     */
    private Ignores() {
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // With AUTOINCREMENT, SQLite does not hand out the id of a deleted row again.
        builder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COLUMN_GAME_ID).append(" INTEGER, ");
        builder.append(COLUMN_URI).append(" TEXT, ");
        builder.append(COLUMN_TITLE).append(" TEXT, ");
        // package_name is the only NOT NULL column, so an insert without it fails.
        builder.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
        builder.append(COLUMN_VERSION_NAME).append(" TEXT, ");
        builder.append(COLUMN_VERSION_CODE).append(" INTEGER, ");
        builder.append(COLUMN_ICON_URI).append(" TEXT, ");
        builder.append(COLUMN_DETAIL_URL).append(" TEXT, ");
        builder.append(COLUMN_DESCRIPTION).append(" TEXT, ");
        builder.append(COLUMN_STAR).append(" REAL, ");
        builder.append(COLUMN_SIZE_NAME).append(" TEXT, ");
        builder.append(COLUMN_TOTAL_BYTES).append(" INTEGER, ");
        builder.append(COLUMN_UPDATE_TIME).append(" INTEGER, ");
        builder.append(COLUMN_UPDATE_APK_URL).append(" TEXT, ");
        builder.append(COLUMN_UPDATE_SIZE).append(" INTEGER, ");
        builder.append(COLUMN_UPDATE_SIZE_TEXT).append(" TEXT, ");
        // The last definition has no trailing comma because the string ends the column list.
        builder.append(COLUMN_UPDATE_DLSCORE).append(" INTEGER");

        SQLUtil.createTable(db, DB_TABLE, builder.toString());
    }
}
