package com.sohu.gamecenter.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sohu.gamecenter.Constants;

/**
 * Content provider over packages.db, whose packages table holds one row per package version that
 * the app downloads (see PackageInfo), at PackageInfo.CONTENT_URI and PackageInfo.CONTENT_URI/<id>.
 */
public class PackageInfoProvider extends TableProvider {

    private static final String AUTHORITY = Constants.PACKAGE_NAME + ".packageinfo";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** PackageInfo checks with it that a URI names one row (code 1). */
    static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, PackageInfo.CONTENT_NAME, 0);
        sUriMatcher.addURI(AUTHORITY, PackageInfo.CONTENT_NAME + "/#", 1);
    }

    public PackageInfoProvider() {
        super("packages.db", PackageInfo.DB_TABLE, PackageInfo.CONTENT_URI, PackageInfo.CONTENT_TYPE,
                PackageInfo.CONTENT_ITEM_TYPE);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        PackageInfo.createTable(db);
    }
}
