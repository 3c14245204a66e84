/*
 * Collects defines the collects table's names, its content URI and MIME types, and its schema. The
 * URI and types are built from Downloads.AUTHORITY and Constants.PACKAGE_NAME. createTable joins
 * the column definitions into one text that SQLUtil.createTable turns into the table.
 */
package com.sohu.gamecenter.download;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.util.SQLUtil;

/**
 * Contract of the collects table of DownloadProvider: the games the user collected from the
 * detail page, one row per package, listed by CollectedAppListActivity.
 */
public final class Collects implements BaseColumns {

    /**
     * One name serves as both the URI path segment and the table name, so the two always match.
     */
    static final String CONTENT_NAME = "collects";
    static final String DB_TABLE = CONTENT_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + Downloads.AUTHORITY + "/"
            + CONTENT_NAME);

    /**
     * The dir type stands for the whole table and the item type for one row, e.g.
     * "vnd.android.cursor.dir/com.sohu.gamecenter.collects".
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + Constants.PACKAGE_NAME
            + "." + CONTENT_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + Constants.PACKAGE_NAME + "." + CONTENT_NAME;

    public static final String COLUMN_GAME_ID = "gid";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_VERSION_NAME = "version_name";
    public static final String COLUMN_VERSION_CODE = "version_code";
    /** The APK's URL. */
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON_URI = "icon_uri";
    public static final String COLUMN_DETAIL_URL = "detail_url";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_DOWNLOAD_COUNT = "download_count";
    public static final String COLUMN_STAR = "star";
    public static final String COLUMN_STATUS = "status";
    /** The size as the text the server gives, e.g. "12.5M". */
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_GIFT_STATE = "gift_state";
    public static final String COLUMN_DOWNLOAD_SCORE = "download_score";

    /**
     * Only static members, so no instances are made.
     */
    private Collects() {
    }

    /**
     * Builds just the column list; SQLUtil.createTable receives DB_TABLE and this text.
     */
    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // _ID is BaseColumns' "_id"; with AUTOINCREMENT, ids of deleted rows are not handed out
        // again.
        builder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COLUMN_GAME_ID).append(" INTEGER, ");
        // A row cannot be stored without a package name.
        builder.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
        builder.append(COLUMN_VERSION_NAME).append(" TEXT, ");
        builder.append(COLUMN_VERSION_CODE).append(" INTEGER, ");
        builder.append(COLUMN_URI).append(" TEXT, ");
        builder.append(COLUMN_TITLE).append(" TEXT, ");
        builder.append(COLUMN_ICON_URI).append(" TEXT, ");
        builder.append(COLUMN_DETAIL_URL).append(" TEXT, ");
        builder.append(COLUMN_CATEGORY).append(" TEXT, ");
        builder.append(COLUMN_DOWNLOAD_COUNT).append(" TEXT, ");
        builder.append(COLUMN_STAR).append(" REAL, ");
        builder.append(COLUMN_STATUS).append(" INTEGER, ");
        builder.append(COLUMN_TOTAL_BYTES).append(" TEXT, ");
        builder.append(COLUMN_GIFT_STATE).append(" INTEGER, ");
        // The last definition has no trailing comma, so a new column must add ", " to this line
        // first.
        builder.append(COLUMN_DOWNLOAD_SCORE).append(" INTEGER");

        SQLUtil.createTable(db, DB_TABLE, builder.toString());
    }
}
