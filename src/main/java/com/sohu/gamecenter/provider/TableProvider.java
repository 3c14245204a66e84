/*
 * Serves one SQLite table through the ContentProvider calls, matching the table URI and URI/<id>
 * as ROWS and ROW_ID. For a row URI, query, update and delete put an "_id = ?" test before the
 * caller's selection and the id from the path first among the arguments, so one filter serves both
 * forms. The open helper is built in onCreate and calls the subclass's createTable when the
 * database file is first made. Writes that change rows notify observers on the URI the caller
 * used; an insert notifies on the new row's URI.
 */
package com.sohu.gamecenter.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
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

    /**
     * Raising it runs onUpgrade, which drops the table and builds it anew, so stored rows are
     * lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * PackageInfoProvider's own matcher uses the same codes, 0 and 1.
     */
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
        // UriMatcher takes the path without its leading slash, so a path "/items" is added as
        // "items" and "items/#", where # matches digits only.
        String path = contentUri.getPath().substring(1);
        mUriMatcher.addURI(contentUri.getAuthority(), path, ROWS);
        mUriMatcher.addURI(contentUri.getAuthority(), path + "/#", ROW_ID);
    }

    protected abstract void createTable(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the helper opens or creates the file at the first
        // getReadableDatabase or getWritableDatabase call.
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
        // isItem throws for a URI of another table, before the database is touched.
        if (isItem(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        Cursor c = mOpenHelper.getReadableDatabase().query(mTable, projection, selection,
                selectionArgs, null, null, sortOrder);
        if (c != null) {
            // The cursor hears notifications for this URI and its descendants, so a cursor over
            // the table also hears the one sent for a new row's URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are added only through the table URI, since the id comes from the database.
        if (mUriMatcher.match(uri) != ROWS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
        // insert returns -1 on failure; SQLite row ids start at 1, so any positive id is a new
        // row.
        if (rowId > 0) {
            Uri itemUri = ContentUris.withAppendedId(mContentUri, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        int count = mOpenHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
        notifyIfChanged(uri, count);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        // With a null selection on the table URI every row goes; on a row URI the id test still
        // limits it to that row.
        int count = mOpenHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
        notifyIfChanged(uri, count);
        return count;
    }

    private void notifyIfChanged(Uri uri, int count) {
        // Observers are not told when nothing matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** Whether the URI names one row (URI/<id>) rather than the table. */
    private boolean isItem(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case ROWS:
                return false;
            case ROW_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** "_id = ?" ANDed with the caller's selection, which keeps its own parentheses. */
    public static String whereWithId(String selection) {
        // Example: "state = ?" gives "_id = ? AND (state = ?)"; the parentheses keep an OR in the
        // caller's text from getting round the id test.
        return BaseColumns._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    /** The row id of the URI/<id> first, then the caller's arguments. */
    public static String[] argsWithId(Uri uri, String[] selectionArgs) {
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        // Segment 1 is the id only when the content path is one segment. Example: .../items/7 with
        // {"INSTALLED"} gives {"7", "INSTALLED"}, in the placeholder order of whereWithId.
        args[0] = uri.getPathSegments().get(1);
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, length);
        }
        return args;
    }
}
