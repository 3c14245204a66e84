package com.sohu.gamecenter.log;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.provider.TableProvider;

/**
 * Content provider over downloadlog.db, whose downloadlogs table keeps the download logs that
 * could not be sent to the server (see DownloadLog) until they are sent again, at
 * DownloadLog.CONTENT_URI and DownloadLog.CONTENT_URI/<id>.
 */
public class DownloadLogProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://" + Constants.PACKAGE_NAME + ".downloadlog");

    public DownloadLogProvider() {
        super("downloadlog.db", DownloadLog.DB_TABLE, DownloadLog.CONTENT_URI, DownloadLog.CONTENT_TYPE,
                DownloadLog.CONTENT_ITEM_TYPE);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        DownloadLog.createTable(db);
    }
}
