/*
 * Defines the app table, one row per installed non-system package as LocalService fills it, and
 * insert, update and delete helpers that reach it through the provider at CONTENT_URI. Rows are
 * keyed in practice by package name: update and delete match on it, and LocalService queries by it
 * before inserting. The class declares only static members, so its Serializable and Parcelable
 * parts carry no instance data.
 */
package com.sohu.gamecenter.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.SQLUtil;

import java.io.Serializable;

public class AppInfo implements BaseColumns, Serializable, Parcelable {
	public static final String APP_TABLE = "app";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_SIZE = "pakage_size";
	public static final String COLUMN_SIZE_TEXT = "size_text";
	/**
	 * LocalService inserts a row before the package-size callback runs and then writes these two
	 * columns with a separate update keyed by package name.
	 */
	public static final String COLUMN_MEMORY_SIZE = "memory_size";
	public static final String COLUMN_MEMORY_SIZE_TEXT = "memory_size_text";
	public static final String COLUMN_VERSION_NAME = "app_ver_name";
	public static final String COLUMN_VERSION_CODE = "app_ver_code";
	public static final String COLUMN_FILE_PATH = "file_path";
	public static final String COLUMN_INSTALLED_TIME = "installed_time";
	/**
	 * LocalService stores 1 when the app sits on external storage, 2 when its install location is
	 * auto or prefer-external, and 0 otherwise.
	 */
	public static final String COLUMN_APP_INSTALL_LOCATION = "app_install_location";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(LocalProvider.CONTENT_URI, APP_TABLE);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"	+ com.sohu.gamecenter.Constants.PACKAGE_NAME + ".app";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/"+ com.sohu.gamecenter.Constants.PACKAGE_NAME + ".app";

	static final void createTable(SQLiteDatabase db) {
		StringBuilder createTableStatement = new StringBuilder();
		createTableStatement.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// Because this column is NOT NULL, inserting with a null package name fails and the
		// provider throws SQLException.
		createTableStatement.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL, ");
		createTableStatement.append(COLUMN_APP_NAME).append(" TEXT, ");
		createTableStatement.append(COLUMN_SIZE).append(" LONG, ");
		createTableStatement.append(COLUMN_SIZE_TEXT).append(" TEXT, ");
		createTableStatement.append(COLUMN_MEMORY_SIZE).append(" LONG, ");
		createTableStatement.append(COLUMN_MEMORY_SIZE_TEXT).append(" TEXT, ");
		createTableStatement.append(COLUMN_VERSION_NAME).append(" TEXT, ");
		createTableStatement.append(COLUMN_VERSION_CODE).append(" LONG, ");
		createTableStatement.append(COLUMN_INSTALLED_TIME).append(" LONG,");
		createTableStatement.append(COLUMN_FILE_PATH).append(" TEXT, ");
		createTableStatement.append(COLUMN_APP_INSTALL_LOCATION).append(" INTEGER ");
		SQLUtil.createTable(db, APP_TABLE, createTableStatement.toString());
	}

	/**
	 * Writes every column, memory sizes included, and returns the new row URI. The catch rethrows
	 * unchanged, so callers see the provider's IllegalArgumentException or SQLException as is.
	 */
	public static Uri insertApp(Context context, App app) throws Exception {
		Uri uri = null;
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_NAME, app.mPackageName);
		values.put(COLUMN_APP_NAME, app.mName);
		values.put(COLUMN_SIZE, app.mSize);
		values.put(COLUMN_SIZE_TEXT, app.mSizeText);
		values.put(COLUMN_MEMORY_SIZE, app.mMemorySize);
		values.put(COLUMN_MEMORY_SIZE_TEXT, app.mMemorySizeText);
		values.put(COLUMN_FILE_PATH, app.mFilePath);
		values.put(COLUMN_VERSION_NAME, app.mVersionName);
		values.put(COLUMN_VERSION_CODE, app.mVersionCode);
		values.put(COLUMN_INSTALLED_TIME, app.mInstallTime);
		values.put(COLUMN_APP_INSTALL_LOCATION, app.mInstallLocation);

		ContentResolver resolver = context.getContentResolver();
		try {
			uri = resolver.insert(CONTENT_URI, values);
		} catch (Exception e) {
			throw e;
		}
		return uri;
	}

	/**
	 * Leaves both size columns and both memory columns untouched because they are absent from the
	 * values, and returns how many rows matched the package name. String.valueOf turns a null
	 * package name into the text "null" for the match.
	 */
	public static int updateApp(Context context, App app) throws Exception {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_NAME, app.mPackageName);
		values.put(COLUMN_APP_NAME, app.mName);
		values.put(COLUMN_SIZE_TEXT, app.mSizeText);
		values.put(COLUMN_FILE_PATH, app.mFilePath);
		values.put(COLUMN_VERSION_NAME, app.mVersionName);
		values.put(COLUMN_VERSION_CODE, app.mVersionCode);
		values.put(COLUMN_INSTALLED_TIME, app.mInstallTime);
		values.put(COLUMN_APP_INSTALL_LOCATION, app.mInstallLocation);

		int rows = 0;
		try {
			String where = COLUMN_PACKAGE_NAME + " = ?";
			rows = context.getContentResolver().update(CONTENT_URI, values, where,
					new String[] { String.valueOf(app.mPackageName) });
		} catch (Exception e) {
			throw e;
		}
		return rows;
	}

	/**
	 * Removes every row with the app's package name and returns the count; a null name is matched
	 * as the text "null".
	 */
	public static int deleteApp(Context context, App app) {
		int rows = 0;
		String where = COLUMN_PACKAGE_NAME + " = ?";
		rows = context.getContentResolver().delete(CONTENT_URI, where,
				new String[] { String.valueOf(app.mPackageName) });
		return rows;
	}

	@Override
    public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

	}
}
