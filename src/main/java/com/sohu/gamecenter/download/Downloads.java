package com.sohu.gamecenter.download;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.util.SQLUtil;

/**
 * Contract of the downloads table of DownloadProvider: one row per file the app downloads. A row
 * is addressed as CONTENT_URI/<id>, and each change of a row is notified on that URI, so a
 * ContentObserver there follows the progress of one download.
 */
public final class Downloads implements BaseColumns {

    static final String AUTHORITY = Constants.PACKAGE_NAME + ".download";
    static final String CONTENT_NAME = "downloads";
    static final String DB_TABLE = CONTENT_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_NAME);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + Constants.PACKAGE_NAME
            + "." + CONTENT_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + Constants.PACKAGE_NAME + "." + CONTENT_NAME;

    /** The URL the file is read from: the APK, or the patch of an update. */
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TITLE = "title";
    /** The icon URL of the game, shown beside the title in the download list. */
    public static final String COLUMN_DESCRIPTION = "description";
    /** The path of the file written; null until the download thread picks it. */
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_STATUS = "status";
    /** CONTROL_RUN or CONTROL_PAUSED: whether the user wants the download to run. */
    public static final String COLUMN_CONTROL = "control";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    /** -1 while the size is unknown. */
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";
    public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";

    /* What downloadFile was told about the game, kept with the download. */
    public static final String COLUMN_GAME_ID = "gid";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_VERSION_CODE = "version_code";
    public static final String COLUMN_VERSION_NAME = "version_name";
    public static final String COLUMN_CUR_VERSION_CODE = "cur_version_code";
    public static final String COLUMN_CUR_VERSION_NAME = "cur_version_name";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_FILE_URL = "file_url";
    public static final String COLUMN_PATCH_URL = "patch_url";
    public static final String COLUMN_PATCH_SIZE = "patch_size";
    public static final String COLUMN_ONE_TAB_ID = "one_tab_id";
    public static final String COLUMN_ONE_TAB_NAME = "one_tab_name";
    public static final String COLUMN_TWO_TAB_ID = "two_tab_id";
    public static final String COLUMN_TWO_TAB_NAME = "two_tab_name";
    public static final String COLUMN_MENU_ID = "menu_id";
    public static final String COLUMN_MENU_NAME = "menu_name";
    public static final String COLUMN_QUERY_CHANNEL = "query_channel";

    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSED = 1;

    /** Waiting for the service to start it. */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED_BY_APP = 193;
    /** Stopped because the network was lost; restarted when it returns. */
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    /** Stopped because the download path is the SD card and no card is mounted. */
    public static final int STATUS_NO_SDCARD = 197;
    /** Waiting because two downloads already run; started when one of them ends. */
    public static final int STATUS_QUEUED = 198;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_BAD_REQUEST = 400;
    /** The server no longer serves the part that is missing, and the file changed. */
    public static final int STATUS_CANNOT_RESUME = 489;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

    private Downloads() {
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COLUMN_URI).append(" TEXT, ");
        builder.append(COLUMN_TITLE).append(" TEXT, ");
        builder.append(COLUMN_DESCRIPTION).append(" TEXT, ");
        builder.append(COLUMN_DATA).append(" TEXT, ");
        builder.append(COLUMN_STATUS).append(" INTEGER, ");
        builder.append(COLUMN_CONTROL).append(" INTEGER DEFAULT ").append(CONTROL_RUN).append(", ");
        builder.append(COLUMN_CURRENT_BYTES).append(" INTEGER DEFAULT 0, ");
        builder.append(COLUMN_TOTAL_BYTES).append(" INTEGER DEFAULT -1, ");
        builder.append(COLUMN_LAST_MODIFICATION).append(" INTEGER, ");
        builder.append(COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI).append(" INTEGER DEFAULT 1, ");
        builder.append(COLUMN_GAME_ID).append(" INTEGER, ");
        builder.append(COLUMN_PACKAGE_NAME).append(" TEXT, ");
        builder.append(COLUMN_VERSION_CODE).append(" INTEGER, ");
        builder.append(COLUMN_VERSION_NAME).append(" TEXT, ");
        builder.append(COLUMN_CUR_VERSION_CODE).append(" INTEGER, ");
        builder.append(COLUMN_CUR_VERSION_NAME).append(" TEXT, ");
        builder.append(COLUMN_RATING).append(" INTEGER, ");
        builder.append(COLUMN_FILE_URL).append(" TEXT, ");
        builder.append(COLUMN_PATCH_URL).append(" TEXT, ");
        builder.append(COLUMN_PATCH_SIZE).append(" INTEGER, ");
        builder.append(COLUMN_ONE_TAB_ID).append(" TEXT, ");
        builder.append(COLUMN_ONE_TAB_NAME).append(" TEXT, ");
        builder.append(COLUMN_TWO_TAB_ID).append(" TEXT, ");
        builder.append(COLUMN_TWO_TAB_NAME).append(" TEXT, ");
        builder.append(COLUMN_MENU_ID).append(" TEXT, ");
        builder.append(COLUMN_MENU_NAME).append(" TEXT, ");
        builder.append(COLUMN_QUERY_CHANNEL).append(" INTEGER");

        SQLUtil.createTable(db, DB_TABLE, builder.toString());
    }
}
