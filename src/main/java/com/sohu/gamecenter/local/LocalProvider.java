/*
 * Serves the local.db database's apk and app tables through content URIs, mapping each URI to a
 * table and optionally to one row by numeric id. The database opens lazily on the helper's first
 * getWritableDatabase call, not in onCreate. Insert, update and delete notify observers of the URI
 * they changed, and query registers its cursor on the queried URI, so cursors on these tables can
 * reload after writes. Unknown URIs throw IllegalArgumentException in every method.
 */
package com.sohu.gamecenter.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.sohu.gamecenter.util.GlobalUtil;

public class LocalProvider extends ContentProvider {

	
	private static final String AUTHORITY = com.sohu.gamecenter.Constants.PACKAGE_NAME + ".local";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String DATABASE_NAME = "local.db";
	/**
	 * Any version rise runs onUpgrade, which drops both tables, so all rows are lost until
	 * LocalService scans again.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Match codes: a table alone selects the collection, and the table plus a numeric segment (the
	 * # pattern) selects one row by _id.
	 */
	private static final int APK = 0;
	private static final int APK_ID = 1;
	private static final int APP = 2;
	private static final int APP_ID = 3;
	/**
	 * Returns NO_MATCH (-1) for anything else, which every switch below sends to its throwing
	 * default.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, ApkInfo.APK_TABLE, APK);
		sUriMatcher.addURI(AUTHORITY, ApkInfo.APK_TABLE + "/#", APK_ID);
		sUriMatcher.addURI(AUTHORITY, AppInfo.APP_TABLE, APP);
		sUriMatcher.addURI(AUTHORITY, AppInfo.APP_TABLE + "/#", APP_ID);
	}

	private DatabaseHelper mOpenHelper;

	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			ApkInfo.createTable(db);
			AppInfo.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores both version numbers: data is discarded rather than migrated, then both
			// tables are recreated.
			db.execSQL("DROP TABLE IF EXISTS " + ApkInfo.APK_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AppInfo.APP_TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
		super.finalize();
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case APK:
			return ApkInfo.CONTENT_TYPE;
		case APK_ID:
			return ApkInfo.CONTENT_TYPE_ITEM;
		case APP:
			return AppInfo.CONTENT_TYPE;
		case APP_ID:
			return AppInfo.CONTENT_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Only collection URIs are accepted; inserting to a single-row URI such as app/3 throws.
		if (sUriMatcher.match(uri) != APK && sUriMatcher.match(uri) != APP) {
			throw new IllegalArgumentException("Unkown Uri: " + uri);
		}

		if (values == null || values.size() == 0) {
			throw new IllegalArgumentException(" Empty ContentValues: "+ values);
		}
		
		Uri itemUri = null;
		sUriMatcher.match(uri);
		String tableName = null;
		Uri contentUri = null;
		switch (sUriMatcher.match(uri)) {
		case APK:
			tableName = ApkInfo.APK_TABLE;
			contentUri = ApkInfo.CONTENT_URI;
			break;
		case APP:
			tableName = AppInfo.APP_TABLE;
			contentUri = AppInfo.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// insert returns -1 when a constraint such as NOT NULL fails, and AUTOINCREMENT ids start
		// at 1, so rowId > 0 marks success. For example, rowId 12 yields the table URI plus /12,
		// and that URI is notified.
		long rowId = db.insert(tableName, null, values);
		if (rowId > 0) {
			itemUri = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The first switch picks the table and the second adds an _id restriction for single-row
		// URIs; SQLiteQueryBuilder ANDs that restriction with the caller's selection.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// 要查询的表
		switch (sUriMatcher.match(uri)) {
		case APK:
		case APK_ID:
			qb.setTables(ApkInfo.APK_TABLE);
			break;
		case APP:
		case APP_ID:
			qb.setTables(AppInfo.APP_TABLE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// 查询的单条还是多条
		switch (sUriMatcher.match(uri)) {
		case APK:
		case APP:
			break;
		case APK_ID:
		case APP_ID:
			// For app/3 the path segments are app and 3, so index 1 is the id, and the # pattern
			// ensures it is digits. _ID is the BaseColumns _id shared by both tables.
			qb.appendWhere(ApkInfo._ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// Errors from opening or querying are logged and turned into a null cursor instead of
			// an exception, so callers must allow null.
			db = mOpenHelper.getWritableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			if (c != null) {
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
			c = null;
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (values == null || values.size() == 0) {
			throw new IllegalArgumentException(" Empty ContentValues: "+ values);
		}

		// Where子句
		switch (sUriMatcher.match(uri)) {
		case APK:
		case APP:
			break;
		case APK_ID:
		case APP_ID:
			// Example: app/3 with selection package_name = ? becomes _id=3 AND (package_name = ?);
			// the parentheses keep an OR in the caller's selection inside the id restriction.
			String userId = uri.getPathSegments().get(1);
			selection = ApkInfo._ID
					+ "="
					+ userId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ")" : "");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// 更新的表
		String table = null;
		switch (sUriMatcher.match(uri)) {
		case APK:
		case APK_ID:
			table = ApkInfo.APK_TABLE;
			break;
		case APP:
		case APP_ID:
			table = AppInfo.APP_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case APK:
			count = db.delete(ApkInfo.APK_TABLE, selection, selectionArgs);
			break;
		case APK_ID:
			String userId = uri.getPathSegments().get(1);
			count = db
					.delete(ApkInfo.APK_TABLE,
							ApkInfo._ID
									+ "="
									+ userId
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		case APP:
			count = db.delete(AppInfo.APP_TABLE, selection, selectionArgs);
			break;
		case APP_ID:
			String app_id = uri.getPathSegments().get(1);
			count = db
					.delete(AppInfo.APP_TABLE,
							AppInfo._ID
									+ "="
									+ app_id
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ")" : ""),
							selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
