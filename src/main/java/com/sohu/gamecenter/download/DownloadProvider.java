/*
 * Maps six URI patterns onto three tables of one SQLite database and runs query, insert, update
 * and delete against the matched table. An item URI narrows the caller's selection through the
 * TableProvider helpers before the database is touched. Rows of the downloads table get a
 * last-modification time on every insert and update, and a pending status on insert when none is
 * given. Any URI outside the six patterns makes getType, query, insert, update and delete throw
 * IllegalArgumentException.
 */
package com.sohu.gamecenter.download;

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

import com.sohu.gamecenter.provider.TableProvider;

/**
 * Content provider over downloads.db with the tables downloads (Downloads), collects (Collects)
 * and ignores (Ignores). Each table answers at its CONTENT_URI and at CONTENT_URI/<id>; a change
 * is notified on the URI it was made through, so a change of one download row reaches both the
 * observers of that row and those of the whole table.
 */
public class DownloadProvider extends ContentProvider {

    private static final String DATABASE_NAME = "downloads.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables, so every download, collect and
     * ignore row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each table has a pair of match codes: one for the whole table and one for a single row;
     * isItem and getTable must list both codes of every pair.
     */
    private static final int DOWNLOADS = 0;
    private static final int DOWNLOAD_ID = 1;
    private static final int COLLECTS = 2;
    private static final int COLLECT_ID = 3;
    private static final int IGNORES = 4;
    private static final int IGNORE_ID = 5;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(Downloads.AUTHORITY, Downloads.CONTENT_NAME, DOWNLOADS);
        // The "/#" pattern matches only a numeric last segment, so a URI such as CONTENT_URI/abc
        // gives NO_MATCH and is rejected.
        sUriMatcher.addURI(Downloads.AUTHORITY, Downloads.CONTENT_NAME + "/#", DOWNLOAD_ID);
        sUriMatcher.addURI(Downloads.AUTHORITY, Collects.CONTENT_NAME, COLLECTS);
        sUriMatcher.addURI(Downloads.AUTHORITY, Collects.CONTENT_NAME + "/#", COLLECT_ID);
        sUriMatcher.addURI(Downloads.AUTHORITY, Ignores.CONTENT_NAME, IGNORES);
        sUriMatcher.addURI(Downloads.AUTHORITY, Ignores.CONTENT_NAME + "/#", IGNORE_ID);
    }

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Downloads.createTable(db);
            Collects.createTable(db);
            Ignores.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data is carried over: the tables are dropped and onCreate builds them empty.
            db.execSQL("DROP TABLE IF EXISTS " + Downloads.DB_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Collects.DB_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Ignores.DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // The helper does not open the database here; it is opened by the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case DOWNLOADS:
                return Downloads.CONTENT_TYPE;
            case DOWNLOAD_ID:
                return Downloads.CONTENT_ITEM_TYPE;
            case COLLECTS:
                return Collects.CONTENT_TYPE;
            case COLLECT_ID:
                return Collects.CONTENT_ITEM_TYPE;
            case IGNORES:
                return Ignores.CONTENT_TYPE;
            case IGNORE_ID:
                return Ignores.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = sUriMatcher.match(uri);
        // Item URIs pass both the selection and the URI to the TableProvider helpers, so the
        // rewritten selection and its args stay paired.
        if (isItem(match)) {
            selection = TableProvider.whereWithId(selection);
            selectionArgs = TableProvider.argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(getTable(uri, match), projection, selection, selectionArgs, null, null,
                sortOrder);
        if (c != null) {
            // The cursor watches the URI it was asked for, so a change notified on that URI, or on
            // a row below a table URI, makes it report new content.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            // Rows get their ids from the database, so an insert must go to a table URI.
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        String table = getTable(uri, match);
        // Copying keeps the defaults and the time stamp below out of the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        if (match == DOWNLOADS) {
            // Only a missing status is filled in; an explicit one, as DownloadManager.downloadFile
            // gives, stays.
            if (!row.containsKey(Downloads.COLUMN_STATUS)) {
                row.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
            }
            // Set on every insert, so any value the caller puts here is overwritten; Query sorts
            // by this column unless told otherwise.
            row.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table, null, row);
        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException; a
        // new row 7 is notified and returned as CONTENT_URI/7.
        if (rowId > 0) {
            Uri itemUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            selection = TableProvider.whereWithId(selection);
            selectionArgs = TableProvider.argsWithId(uri, selectionArgs);
        }
        String table = getTable(uri, match);
        ContentValues row = values;
        // Only downloads rows are copied and stamped; values for collects and ignores go to the
        // database as given.
        if (match == DOWNLOADS || match == DOWNLOAD_ID) {
            row = new ContentValues(values);
            row.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(table, row, selection, selectionArgs);
        // An update that matches no row, such as pauseDownload on a download that already
        // succeeded, returns 0 and notifies nobody, so DownloadService is not woken.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            selection = TableProvider.whereWithId(selection);
            selectionArgs = TableProvider.argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // With a table URI and a null selection this deletes every row of the table.
        int count = db.delete(getTable(uri, match), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static boolean isItem(int match) {
        return match == DOWNLOAD_ID || match == COLLECT_ID || match == IGNORE_ID;
    }

    private static String getTable(Uri uri, int match) {
        switch (match) {
            case DOWNLOADS:
            case DOWNLOAD_ID:
                return Downloads.DB_TABLE;
            case COLLECTS:
            case COLLECT_ID:
                return Collects.DB_TABLE;
            case IGNORES:
            case IGNORE_ID:
                return Ignores.DB_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
