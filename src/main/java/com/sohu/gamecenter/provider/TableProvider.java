package com.sohu.gamecenter.provider;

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
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * A content provider over one table in a database of its own. It answers at the table's content
 * URI and at that URI/<id>, and notifies observers on the URI that changed. Subclasses name the
 * database and table and create the table.
 */
public abstract class TableProvider extends ContentProvider {

    private static final int DATABASE_VERSION = 1;
    private static final int ROWS = 0;
    private static final int ROW_ID = 1;

    private final String mDatabaseName;
    private final String mTable;
    private final Uri mContentUri;
    private final String mContentType;
    private final String mItemType;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    protected TableProvider(String databaseName, String table, Uri contentUri, String contentType,
            String itemType) {
        mDatabaseName = databaseName;
        mTable = table;
        mContentUri = contentUri;
        mContentType = contentType;
        mItemType = itemType;
        String path = contentUri.getPath().substring(1);
        mUriMatcher.addURI(contentUri.getAuthority(), path, ROWS);
        mUriMatcher.addURI(contentUri.getAuthority(), path + "/#", ROW_ID);
    }

    protected abstract void createTable(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + mTable);
                onCreate(db);
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case ROWS:
                return mContentType;
            case ROW_ID:
                return mItemType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] where = where(uri, selection, selectionArgs);
        Cursor c = mOpenHelper.getReadableDatabase().query(mTable, projection, where[0],
                whereArgs(where), null, null, sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) != ROWS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
        if (rowId > 0) {
            Uri itemUri = ContentUris.withAppendedId(mContentUri, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().update(mTable, values, where[0], whereArgs(where));
        notifyIfChanged(uri, count);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().delete(mTable, where[0], whereArgs(where));
        notifyIfChanged(uri, count);
        return count;
    }

    private void notifyIfChanged(Uri uri, int count) {
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * The selection, then its arguments. For URI/<id> the selection is "_id = ?" ANDed with the
     * caller's (which keeps its own parentheses), and the row id comes first among the arguments.
     */
    private String[] where(Uri uri, String selection, String[] selectionArgs) {
        int match = mUriMatcher.match(uri);
        if (match == ROWS) {
            String[] where = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            where[0] = selection;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, where, 1, selectionArgs.length);
            }
            return where;
        }
        if (match != ROW_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] where = new String[length + 2];
        where[0] = BaseColumns._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        where[1] = uri.getPathSegments().get(1);
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, where, 2, length);
        }
        return where;
    }

    private static String[] whereArgs(String[] where) {
        if (where.length == 1) {
            return null;
        }
        String[] args = new String[where.length - 1];
        System.arraycopy(where, 1, args, 0, args.length);
        return args;
    }
}
