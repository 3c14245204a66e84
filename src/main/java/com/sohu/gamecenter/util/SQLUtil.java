package com.sohu.gamecenter.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQL text helpers of the providers: the CREATE TABLE statement and selections with "?" in place
 * of every value, so the values always go in as selection arguments.
 */
public class SQLUtil {

	/** Creates the table with the given column definitions unless it exists. */
	public static void createTable(SQLiteDatabase db, String table, String columns) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
	}

	/** "column = ?" */
	public static String getSelection(String column) {
		return column + " = ?";
	}

	/** "a = ? AND b = ? ..." */
	public static String getSelectionAnd(String[] columns) {
		return join(columns, " AND ");
	}

	/** "a = ? OR b = ? ..." */
	public static String getSelectionOr(String[] columns) {
		return join(columns, " OR ");
	}

	private static String join(String[] columns, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(getSelection(columns[i]));
		}
		return builder.toString();
	}
}
