package com.sohu.gamecenter.log;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.sohu.gamecenter.Constants;

/**
 * Content provider over downloadlog.db, whose downloadlogs table keeps the download logs that
 * could not be sent to the server (see DownloadLog) until they are sent again. It answers at
 * DownloadLog.CONTENT_URI and at DownloadLog.CONTENT_URI/<id>, and notifies observers on the URI
 * that changed.
 */
public class DownloadLogProvider extends ContentProvider {

    private static final String AUTHORITY = Constants.PACKAGE_NAME + ".downloadlog";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String DATABASE_NAME = "downloadlog.db";
    private static final int DATABASE_VERSION = 1;

    private static final int LOGS = 0;
    private static final int LOG_ID = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, DownloadLog.CONTENT_NAME, LOGS);
        sUriMatcher.addURI(AUTHORITY, DownloadLog.CONTENT_NAME + "/#", LOG_ID);
    }

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DownloadLog.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DownloadLog.DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case LOGS:
                return DownloadLog.CONTENT_TYPE;
            case LOG_ID:
                return DownloadLog.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = sUriMatcher.match(uri);
        if (match == LOG_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        } else if (match != LOGS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(DownloadLog.DB_TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != LOGS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(DownloadLog.DB_TABLE, null, values);
        if (rowId > 0) {
            Uri itemUri = ContentUris.withAppendedId(DownloadLog.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (match == LOG_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        } else if (match != LOGS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(DownloadLog.DB_TABLE, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (match == LOG_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        } else if (match != LOGS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(DownloadLog.DB_TABLE, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** "_id = ?" ANDed with the caller's selection, which keeps its own parentheses. */
    private static String whereWithId(String selection) {
        return DownloadLog._ID + " = ?"
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    /** The row id of the URI first, then the caller's arguments. */
    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        args[0] = uri.getPathSegments().get(1);
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, length);
        }
        return args;
    }
}
