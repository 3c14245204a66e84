package com.sohu.gamecenter.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's download manager: downloadFile records a download in the downloads table (Downloads)
 * and links it to the package's row of the packages table (PackageInfo); DownloadService runs it.
 * pause, resume and restart change the row, and the service follows.
 *
 * Status values come in two forms. The downloads table stores the Downloads.STATUS_* codes
 * (190..499). A cursor from query() is a CursorTranslator that gives the status as one of the
 * STATUS_* bits below (the same bits that Query.setFilterByStatus takes) and adds the columns
 * total_size and reason. The isDownload* tests accept both forms, since callers read the status
 * both from the table and through query().
 */
public class DownloadManager {

    /* The status bits of a translated cursor. */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    /** Waiting because two downloads already run (Downloads.STATUS_QUEUED). */
    public static final int STATUS_QUEUED = 32;

    /* The reason column of a translated cursor: why a download failed or waits. */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_CANNOT_RESUME = 1008;
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_UNKNOWN = 4;

    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_REASON = "reason";

    private static DownloadManager sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;

    private DownloadManager(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DownloadManager(appContext);
        }
        return sInstance;
    }

    /**
     * Queues the download of a game version and returns the download id, or -1 when nothing
     * could be queued. An update that comes with a patch (a patch URL and a positive patch size)
     * downloads the patch; the finished download is then applied to the installed APK. The
     * package's row is created when missing, linked to the new download and set to
     * UPDATE_DOWNLOADING when an older version is installed, else INSTALL_DOWNLOADING. The
     * listener and local status are the caller's; the caller reports the result to its listener.
     */
    public long downloadFile(Context context, AbsEnhanceActivity.OnDownloadFileListener listener,
            int localStatus, int gameId, String fileUrl, String title, String packageName,
            long size, long rating, String iconUrl, int versionCode, String versionName,
            int curVersionCode, String curVersionName, String oneTabId, String oneTabName,
            String twoTabId, String twoTabName, String menuId, String menuName,
            String upgradeUrl, int upgradeSize, int queryChannel) {
        boolean isPatch = upgradeUrl != null && upgradeUrl.length() > 4 && upgradeSize > 0;
        String url = isPatch ? upgradeUrl : fileUrl;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        if (title == null) {
            title = packageName;
        }

        try {
            PackageInfo packageInfo = PackageInfo.getPackageInfo(mResolver, packageName, versionCode);
            if (packageInfo == null) {
                packageInfo = PackageInfo.createNew(mResolver, gameId, packageName, title, size,
                        rating, versionCode, versionName, curVersionCode, curVersionName,
                        oneTabId, oneTabName, twoTabId, twoTabName, menuId, menuName,
                        upgradeUrl, upgradeSize, queryChannel);
                if (packageInfo == null) {
                    return -1;
                }
            } else {
                // An earlier download of this version (failed, deleted or lost) gives way to
                // this one, file and all.
                File oldFile = packageInfo.getDownloadedFile(mResolver);
                if (oldFile != null) {
                    oldFile.delete();
                }
                packageInfo.deleteDownload(mResolver);
                packageInfo.setInt(PackageInfo.COLUMN_CUR_VER_CODE, curVersionCode);
                packageInfo.setString(PackageInfo.COLUMN_CUR_VER_NAME, curVersionName);
                packageInfo.setString(PackageInfo.COLUMN_APK_UPGRADE_URL, upgradeUrl);
                packageInfo.setLong(PackageInfo.COLUMN_APK_UPGRADE_SIZE, upgradeSize);
            }

            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_URI, url);
            values.put(Downloads.COLUMN_TITLE, title);
            values.put(Downloads.COLUMN_DESCRIPTION, iconUrl);
            values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
            values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
            values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
            values.put(Downloads.COLUMN_TOTAL_BYTES, isPatch ? upgradeSize : size);
            values.put(Downloads.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, 1);
            values.put(Downloads.COLUMN_GAME_ID, gameId);
            values.put(Downloads.COLUMN_PACKAGE_NAME, packageName);
            values.put(Downloads.COLUMN_VERSION_CODE, versionCode);
            values.put(Downloads.COLUMN_VERSION_NAME, versionName);
            values.put(Downloads.COLUMN_CUR_VERSION_CODE, curVersionCode);
            values.put(Downloads.COLUMN_CUR_VERSION_NAME, curVersionName);
            values.put(Downloads.COLUMN_RATING, rating);
            values.put(Downloads.COLUMN_FILE_URL, fileUrl);
            values.put(Downloads.COLUMN_PATCH_URL, isPatch ? upgradeUrl : null);
            values.put(Downloads.COLUMN_PATCH_SIZE, isPatch ? upgradeSize : 0);
            values.put(Downloads.COLUMN_ONE_TAB_ID, oneTabId);
            values.put(Downloads.COLUMN_ONE_TAB_NAME, oneTabName);
            values.put(Downloads.COLUMN_TWO_TAB_ID, twoTabId);
            values.put(Downloads.COLUMN_TWO_TAB_NAME, twoTabName);
            values.put(Downloads.COLUMN_MENU_ID, menuId);
            values.put(Downloads.COLUMN_MENU_NAME, menuName);
            values.put(Downloads.COLUMN_QUERY_CHANNEL, queryChannel);
            Uri downloadUri = mResolver.insert(Downloads.CONTENT_URI, values);
            if (downloadUri == null) {
                return -1;
            }

            packageInfo.setDownloadUri(downloadUri);
            boolean isUpdate = curVersionCode > 0 && curVersionCode < versionCode;
            packageInfo.setState(isUpdate ? PackageState.UPDATE_DOWNLOADING
                    : PackageState.INSTALL_DOWNLOADING);
            packageInfo.commitChange(mResolver);

            startService();
            return ContentUris.parseId(downloadUri);
        } catch (Exception e) {
            GlobalUtil.logE(e.toString(), e);
            return -1;
        }
    }

    /** Stops a download that has not ended; the bytes written so far stay for resumeDownload. */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
        mResolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values,
                Downloads.COLUMN_STATUS + " < ?", new String[] {
                    String.valueOf(Downloads.STATUS_SUCCESS)
                });
    }

    /**
     * Lets a paused, waiting or failed download run again from the bytes already written. It
     * starts at once, or waits as STATUS_QUEUED while two others run.
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        mResolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values,
                Downloads.COLUMN_STATUS + " < ? OR " + Downloads.COLUMN_STATUS + " >= ?",
                new String[] {
                    String.valueOf(Downloads.STATUS_SUCCESS), String.valueOf(Downloads.STATUS_BAD_REQUEST)
                });
        startService();
    }

    /** Throws away what a download wrote and runs it again from its first byte. */
    public void restartDownload(long id) {
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        Cursor cursor = mResolver.query(uri, new String[] {
            Downloads.COLUMN_DATA
        }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.putNull(Downloads.COLUMN_DATA);
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        mResolver.update(uri, values, null, null);
        startService();
    }

    /**
     * True when the download path has room for size bytes (a size that is not positive always
     * fits). The path is the one SettingManager names, or the nearest existing folder above it.
     */
    public boolean isHasEnoughSpaceDownload(Context context, long size) {
        if (size <= 0) {
            return true;
        }
        File dir = Helpers.getDownloadDir(context);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && Helpers.getAvailableBytes(dir) > size;
    }

    /**
     * The downloads the query selects, with the columns of projection (all when null) plus
     * total_size and reason, as a CursorTranslator.
     */
    public Cursor query(Query query, String[] projection) {
        List<String> columns = new ArrayList<String>();
        if (projection == null) {
            columns.add("*");
        } else {
            for (String column : projection) {
                if (!COLUMN_TOTAL_SIZE_BYTES.equals(column) && !COLUMN_REASON.equals(column)) {
                    columns.add(column);
                }
            }
        }
        columns.add(Downloads.COLUMN_TOTAL_BYTES + " AS " + COLUMN_TOTAL_SIZE_BYTES);
        columns.add(Downloads.COLUMN_STATUS + " AS " + COLUMN_REASON);

        List<String> args = new ArrayList<String>();
        String selection = query.getSelection(args);
        Cursor cursor = mResolver.query(Downloads.CONTENT_URI,
                columns.toArray(new String[columns.size()]), selection,
                args.isEmpty() ? null : args.toArray(new String[args.size()]),
                query.getSortOrder());
        if (cursor == null) {
            return null;
        }
        return new CursorTranslator(cursor);
    }

    public static boolean isDownloadRunning(int status) {
        return status == Downloads.STATUS_RUNNING || status == STATUS_RUNNING;
    }

    /** Waiting to start: pending, or queued behind the two that run. */
    public static boolean isDownloadQueue(int status) {
        return status == Downloads.STATUS_PENDING || status == Downloads.STATUS_QUEUED
                || status == STATUS_PENDING || status == STATUS_QUEUED;
    }

    /** Paused by the user, or waiting for the network or the SD card. */
    public static boolean isDownloadPause(int status) {
        return (status >= Downloads.STATUS_PAUSED_BY_APP && status <= Downloads.STATUS_NO_SDCARD)
                || status == STATUS_PAUSED;
    }

    public static boolean isDownloadError(int status) {
        return Downloads.isStatusError(status) || status == STATUS_FAILED;
    }

    private void startService() {
        mContext.startService(new Intent(mContext, DownloadService.class));
    }

    /** The STATUS_* bit of a Downloads.STATUS_* code. */
    static int translateStatus(int status) {
        if (status == Downloads.STATUS_PENDING) {
            return STATUS_PENDING;
        } else if (status == Downloads.STATUS_RUNNING) {
            return STATUS_RUNNING;
        } else if (status == Downloads.STATUS_QUEUED) {
            return STATUS_QUEUED;
        } else if (status >= Downloads.STATUS_PAUSED_BY_APP && status <= Downloads.STATUS_NO_SDCARD) {
            return STATUS_PAUSED;
        } else if (Downloads.isStatusSuccess(status)) {
            return STATUS_SUCCESSFUL;
        } else if (Downloads.isStatusError(status)) {
            return STATUS_FAILED;
        }
        return STATUS_PENDING;
    }

    /** The reason of a Downloads.STATUS_* code: an ERROR_* or HTTP code, a PAUSED_* code, or 0. */
    static int translateReason(int status) {
        switch (translateStatus(status)) {
            case STATUS_FAILED:
                switch (status) {
                    case Downloads.STATUS_INSUFFICIENT_SPACE_ERROR:
                        return ERROR_INSUFFICIENT_SPACE;
                    case Downloads.STATUS_FILE_ERROR:
                        return ERROR_FILE_ERROR;
                    case Downloads.STATUS_HTTP_DATA_ERROR:
                        return ERROR_HTTP_DATA_ERROR;
                    case Downloads.STATUS_CANNOT_RESUME:
                        return ERROR_CANNOT_RESUME;
                    case Downloads.STATUS_UNKNOWN_ERROR:
                        return ERROR_UNKNOWN;
                    default:
                        // The HTTP status the server answered with, e.g. 404.
                        return status;
                }
            case STATUS_PAUSED:
                return status == Downloads.STATUS_WAITING_FOR_NETWORK ? PAUSED_WAITING_FOR_NETWORK
                        : PAUSED_UNKNOWN;
            default:
                return 0;
        }
    }

    /**
     * Selects downloads for query(): by id, by status bits, only those shown in the download
     * list, in an order. The setters return the query so calls chain.
     */
    public static class Query {
        public static final int ORDER_ASCENDING = 1;
        public static final int ORDER_DESCENDING = 2;

        private long mId = -1;
        private int mStatusFlags = 0;
        private boolean mOnlyIncludeVisibleInDownloadsUi = false;
        private String mOrderByColumn = Downloads.COLUMN_LAST_MODIFICATION;
        private int mOrderDirection = ORDER_DESCENDING;

        public Query setFilterById(long id) {
            mId = id;
            return this;
        }

        /** flags: STATUS_* bits ORed, e.g. 55 for every download that has not succeeded. */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            mOnlyIncludeVisibleInDownloadsUi = value;
            return this;
        }

        /** column: a column of the downloads table, or total_size; direction: ORDER_*. */
        public Query orderBy(String column, int direction) {
            if (direction != ORDER_ASCENDING && direction != ORDER_DESCENDING) {
                throw new IllegalArgumentException("Invalid direction: " + direction);
            }
            if (COLUMN_TOTAL_SIZE_BYTES.equals(column)) {
                column = Downloads.COLUMN_TOTAL_BYTES;
            }
            if (column == null || !column.matches("[A-Za-z_]+")) {
                throw new IllegalArgumentException("Cannot order by " + column);
            }
            mOrderByColumn = column;
            mOrderDirection = direction;
            return this;
        }

        /** The WHERE clause of the query; its values are added to args in order. */
        String getSelection(List<String> args) {
            List<String> parts = new ArrayList<String>();
            if (mId != -1) {
                parts.add(Downloads._ID + " = ?");
                args.add(String.valueOf(mId));
            }
            if (mStatusFlags != 0) {
                List<String> statuses = new ArrayList<String>();
                if ((mStatusFlags & STATUS_PENDING) != 0) {
                    statuses.add(statusIn(args, Downloads.STATUS_PENDING, Downloads.STATUS_PENDING));
                }
                if ((mStatusFlags & STATUS_RUNNING) != 0) {
                    statuses.add(statusIn(args, Downloads.STATUS_RUNNING, Downloads.STATUS_RUNNING));
                }
                if ((mStatusFlags & STATUS_PAUSED) != 0) {
                    statuses.add(statusIn(args, Downloads.STATUS_PAUSED_BY_APP, Downloads.STATUS_NO_SDCARD));
                }
                if ((mStatusFlags & STATUS_SUCCESSFUL) != 0) {
                    statuses.add(statusIn(args, 200, 299));
                }
                if ((mStatusFlags & STATUS_FAILED) != 0) {
                    statuses.add(statusIn(args, 400, 599));
                }
                if ((mStatusFlags & STATUS_QUEUED) != 0) {
                    statuses.add(statusIn(args, Downloads.STATUS_QUEUED, Downloads.STATUS_QUEUED));
                }
                parts.add("(" + TextUtils.join(" OR ", statuses) + ")");
            }
            if (mOnlyIncludeVisibleInDownloadsUi) {
                parts.add(Downloads.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " != ?");
                args.add("0");
            }
            return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
        }

        String getSortOrder() {
            return mOrderByColumn + (mOrderDirection == ORDER_ASCENDING ? " ASC" : " DESC");
        }

        private static String statusIn(List<String> args, int low, int high) {
            args.add(String.valueOf(low));
            args.add(String.valueOf(high));
            return "(" + Downloads.COLUMN_STATUS + " >= ? AND " + Downloads.COLUMN_STATUS + " <= ?)";
        }
    }

    /**
     * The cursor query() returns: the status column reads as a STATUS_* bit, the reason column as
     * the reason of the row's status; every other column as stored.
     */
    public static class CursorTranslator extends CursorWrapper {

        public CursorTranslator(Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            String column = getColumnName(columnIndex);
            if (Downloads.COLUMN_STATUS.equals(column)) {
                return translateStatus(super.getInt(columnIndex));
            } else if (COLUMN_REASON.equals(column)) {
                return translateReason(super.getInt(columnIndex));
            }
            return super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            String column = getColumnName(columnIndex);
            if (Downloads.COLUMN_STATUS.equals(column) || COLUMN_REASON.equals(column)) {
                return Long.toString(getLong(columnIndex));
            }
            return super.getString(columnIndex);
        }
    }
}
