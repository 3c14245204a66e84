package com.sohu.gamecenter.download;

import static com.sohu.gamecenter.util.FileUtil.closeQuietly;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of one row of the downloads table over HTTP. A file left by an earlier run
 * (paused, stopped for the network, failed) is continued with a Range request from its length.
 * The row's current_bytes and total_bytes follow as the bytes arrive. When the download ends,
 * successfully or with an error, the row gets its final status and DOWNLOAD_COMPLETED is sent
 * with the row's URI; a download stopped by DownloadService (paused, deleted) only records the
 * bytes written.
 */
class DownloadThread extends Thread {

    static final String ACTION_DOWNLOAD_COMPLETED = "sohu.intent.action.DOWNLOAD_COMPLETED";

    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT_MS = 20000;
    /** current_bytes is written at most this often while bytes arrive. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final DownloadService mService;
    private final Context mContext;
    private final ContentResolver mResolver;
    private final long mId;
    private final Uri mUri;

    private volatile boolean mStopRequested;
    private volatile HttpURLConnection mConnection;

    DownloadThread(DownloadService service, long id) {
        super("DownloadThread-" + id);
        mService = service;
        mContext = service.getApplicationContext();
        mResolver = mContext.getContentResolver();
        mId = id;
        mUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    /**
     * Stops the download at the next bytes that arrive; closing the connection ends a read that
     * waits on the network (at the latest the read times out). The close runs on a thread of its
     * own, since it may wait for that read.
     */
    void requestStop() {
        mStopRequested = true;
        final HttpURLConnection connection = mConnection;
        if (connection != null) {
            new Thread("DownloadThread-stop-" + mId) {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }.start();
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            download();
        } finally {
            mService.onDownloadEnded(mId, this);
        }
    }

    private void download() {
        String url;
        String path;
        Cursor cursor = mResolver.query(mUri, new String[] {
                Downloads.COLUMN_URI, Downloads.COLUMN_DATA
        }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            path = cursor.getString(1);
        } finally {
            cursor.close();
        }

        if (Helpers.isDownloadDirMissing(mContext)) {
            finish(Downloads.STATUS_NO_SDCARD, -1, null);
            return;
        }

        File file;
        if (path == null) {
            File dir = Helpers.getDownloadDir(mContext);
            dir.mkdirs();
            file = Helpers.generateSaveFile(dir, url);
            if (file == null) {
                finish(Downloads.STATUS_FILE_ERROR, -1, null);
                return;
            }
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_DATA, file.getAbsolutePath());
            values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
            mResolver.update(mUri, values, null, null);
        } else {
            file = new File(path);
            file.getParentFile().mkdirs();
        }

        long current = file.exists() ? file.length() : 0;
        long total = -1;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            mConnection = connection;
            if (mStopRequested) {
                stopped(file, current);
                return;
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }

            int code = connection.getResponseCode();
            boolean append;
            if (current > 0 && code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A server that ignores the Range sends the whole file again.
                append = false;
                current = 0;
            } else if (code >= 400 && code < 600) {
                finish(code == 416 ? Downloads.STATUS_CANNOT_RESUME : code, current, null);
                return;
            } else {
                finish(Downloads.STATUS_UNKNOWN_ERROR, current, null);
                return;
            }
            long length = connection.getContentLengthLong();
            total = length >= 0 ? current + length : -1;

            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_CURRENT_BYTES, current);
            if (total >= 0) {
                values.put(Downloads.COLUMN_TOTAL_BYTES, total);
            }
            mResolver.update(mUri, values, null, null);

            in = connection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastProgress = SystemClock.uptimeMillis();
            int count;
            while (!mStopRequested && (count = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, count);
                } catch (IOException e) {
                    finish(isOutOfSpace(file, total - current) ? Downloads.STATUS_INSUFFICIENT_SPACE_ERROR
                            : Downloads.STATUS_FILE_ERROR, current, file);
                    return;
                }
                current += count;
                long now = SystemClock.uptimeMillis();
                if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                    lastProgress = now;
                    writeProgress(current);
                }
            }
            out.close();
            out = null;

            if (mStopRequested) {
                stopped(file, current);
            } else if (total >= 0 && current != total) {
                finish(lostNetworkStatus(), current, null);
            } else {
                finish(Downloads.STATUS_SUCCESS, current, file);
            }
        } catch (IOException e) {
            if (mStopRequested) {
                stopped(file, file.length());
            } else {
                finish(lostNetworkStatus(), file.length(), null);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            mConnection = null;
        }
    }

    /** Waiting for the network when it is gone, else a data error. */
    private int lostNetworkStatus() {
        return Helpers.isNetworkAvailable(mContext) ? Downloads.STATUS_HTTP_DATA_ERROR
                : Downloads.STATUS_WAITING_FOR_NETWORK;
    }

    private boolean isOutOfSpace(File file, long remaining) {
        return Helpers.getAvailableBytes(file.getParentFile()) < Math.max(remaining, 1);
    }

    private void writeProgress(long current) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, current);
        mResolver.update(mUri, values, null, null);
    }

    /**
     * Stopped by the service: the status was set by whoever paused the download. The bytes
     * written are recorded, unless the row was deleted or restarted (its file is no longer this
     * one): then the file goes too.
     */
    private void stopped(File file, long current) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, current);
        int count = mResolver.update(mUri, values, Downloads.COLUMN_DATA + " = ?", new String[] {
            file.getAbsolutePath()
        });
        if (count == 0) {
            file.delete();
        }
    }

    /**
     * Records the final status. A download that ended (success or error) is announced with
     * DOWNLOAD_COMPLETED; one that waits for the network or the SD card is not.
     */
    private void finish(int status, long current, File file) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, status);
        if (current >= 0) {
            values.put(Downloads.COLUMN_CURRENT_BYTES, current);
        }
        if (Downloads.isStatusSuccess(status)) {
            values.put(Downloads.COLUMN_TOTAL_BYTES, current);
            // The installer runs as another user and must be able to read the file.
            file.setReadable(true, false);
        }
        // A pause or delete that came in meanwhile wins over an error.
        String where = Downloads.isStatusSuccess(status) ? null : Downloads.COLUMN_CONTROL + " = ?";
        String[] whereArgs = where == null ? null : new String[] {
            String.valueOf(Downloads.CONTROL_RUN)
        };
        int count = mResolver.update(mUri, values, where, whereArgs);
        if (count > 0 && Downloads.isStatusCompleted(status)) {
            Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETED, mUri);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }
}
