/*
 * Defines the apk table, one row per package file found on disk, and helpers that write to it
 * through the content resolver instead of the database. The provider's database helper calls
 * createTable when the database is created or rebuilt. insertApk and deleteApk go through
 * CONTENT_URI, so the provider picks the table and notifies observers.
 */
package com.sohu.gamecenter.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.SQLUtil;

public class ApkInfo implements BaseColumns {
	public static final String APK_TABLE = "apk";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	/**
	 * These strings are the real SQL column names. The provider's onUpgrade recreates tables only
	 * when the database version rises, so renaming one without raising that version leaves
	 * existing databases with the old columns.
	 */
	public static final String COLUMN_PACKAGE_SIZE = "pakage_size";
	public static final String COLUMN_SIZE_TEXT = "size_text";
	public static final String COLUMN_VERSION_NAME = "app_ver_name";
	public static final String COLUMN_VERSION_CODE = "app_ver_code";
	public static final String COLUMN_DOWNLOAD_TIME = "download_time";
	public static final String COLUMN_FILE_PATH = "file_path";
	public static final String COLUMN_APK_DAMAGED = "file_damaged";
	public static final String COLUMN_APK_STATE = "apk_state";

	/**
	 * Resolves to the provider root plus /apk, which the provider matches as the whole table;
	 * appending a numeric id selects one row.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(
			LocalProvider.CONTENT_URI, APK_TABLE);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
			+ com.sohu.gamecenter.Constants.PACKAGE_NAME + ".apk";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/"
			+ com.sohu.gamecenter.Constants.PACKAGE_NAME + ".apk";

	/**
	 * Builds only the comma-separated column definitions; the table name goes to
	 * SQLUtil.createTable separately.
	 */
	static final void createTable(SQLiteDatabase db) {
		StringBuilder createTableStatement = new StringBuilder();
		createTableStatement.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createTableStatement.append(COLUMN_PACKAGE_NAME).append(" TEXT, ");
		createTableStatement.append(COLUMN_APP_NAME).append(" TEXT,");
		createTableStatement.append(COLUMN_PACKAGE_SIZE).append(" LONG, ");
		createTableStatement.append(COLUMN_SIZE_TEXT).append(" TEXT, ");
		createTableStatement.append(COLUMN_VERSION_NAME).append(" TEXT, ");
		createTableStatement.append(COLUMN_VERSION_CODE).append(" LONG, ");
		createTableStatement.append(COLUMN_DOWNLOAD_TIME).append(" LONG,");
		// An insert lacking the path fails in the database and the provider then throws
		// SQLException, so insertApk returns early on a null path.
		createTableStatement.append(COLUMN_FILE_PATH).append(" TEXT NOT NULL, ");
		createTableStatement.append(COLUMN_APK_DAMAGED).append(" BOOLEAN NOT NULL DEFAULT 0, ");
		createTableStatement.append(COLUMN_APK_STATE).append(" TEXT NOT NULL ");
		SQLUtil.createTable(db, APK_TABLE, createTableStatement.toString());
	}

	/**
	 * Returns the new row's URI, for example the table URI plus /7. It returns null without any
	 * insert when the file path is null; a failed insert throws from the provider rather than
	 * returning null.
	 */
	public static Uri insertApk(Context context, App app) {
		Uri uri = null;
		if (app.mFilePath == null) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_NAME, app.mPackageName);
		values.put(COLUMN_APP_NAME, app.mName);
		values.put(COLUMN_PACKAGE_SIZE, app.mSize);
		values.put(COLUMN_SIZE_TEXT, app.mSizeText);
		values.put(COLUMN_FILE_PATH, app.mFilePath);
		values.put(COLUMN_DOWNLOAD_TIME, app.mFileTime);
		values.put(COLUMN_VERSION_NAME, app.mVersionName);
		values.put(COLUMN_VERSION_CODE, app.mVersionCode);
		values.put(COLUMN_APK_STATE, app.mFileState);
		values.put(COLUMN_APK_DAMAGED, app.mFileDamaged);

		ContentResolver resolver = context.getContentResolver();
		uri = resolver.insert(CONTENT_URI, values);
		return uri;
	}

	/**
	 * package_name is not unique here, so every file row of that package is deleted; a null name
	 * returns 0 without calling the provider.
	 */
	public static int deleteApk(Context context, String packageName) {
		int rows = 0;
		if (packageName == null) {
			return rows;
		}
		String where = COLUMN_PACKAGE_NAME + " = ?";
		rows = context.getContentResolver().delete(CONTENT_URI, where, new String[] { packageName });
		return rows;
	}
}
