package com.sohu.gamecenter.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs the downloads of the downloads table. It watches the table and, on each change, starts a
 * DownloadThread for each download that may run, at most two at once; the others wait with
 * status STATUS_QUEUED and start as running ones end. A download paused or deleted while it runs
 * is stopped. MainActivity starts the service and stops it when the app exits.
 */
public class DownloadService extends Service {

    /** How many downloads run at once. */
    private static final int MAX_RUNNING = 2;

    private static final int MSG_UPDATE = 1;

    private static final String[] PROJECTION = new String[] {
            Downloads._ID, Downloads.COLUMN_STATUS, Downloads.COLUMN_CONTROL
    };

    private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;
    private ContentObserver mObserver;

    /** The running downloads by id. Only the update thread touches it. */
    private final HashMap<Long, DownloadThread> mDownloads = new HashMap<Long, DownloadThread>();

    @Override
    public void onCreate() {
        super.onCreate();
        mUpdateThread = new HandlerThread("DownloadService");
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE) {
                    updateFromProvider();
                }
            }
        };
        mObserver = new ContentObserver(mUpdateHandler) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleUpdate();
            }
        };
        getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleUpdate();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadThread thread : mDownloads.values()) {
                    thread.requestStop();
                }
                mUpdateThread.quit();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scheduleUpdate() {
        mUpdateHandler.removeMessages(MSG_UPDATE);
        mUpdateHandler.sendEmptyMessage(MSG_UPDATE);
    }

    /** Called by a DownloadThread as it ends: its place goes to the next waiting download. */
    void onDownloadEnded(final long id, final DownloadThread thread) {
        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloads.get(id) == thread) {
                    mDownloads.remove(id);
                }
                updateFromProvider();
            }
        });
    }

    /**
     * Stops the running downloads that were paused or deleted, then starts waiting downloads,
     * oldest first, while fewer than MAX_RUNNING run; those left wait as STATUS_QUEUED.
     */
    private void updateFromProvider() {
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, PROJECTION, null, null,
                Downloads._ID + " ASC");
        if (cursor == null) {
            return;
        }
        HashSet<Long> present = new HashSet<Long>();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int status = cursor.getInt(1);
                int control = cursor.getInt(2);
                present.add(id);

                DownloadThread thread = mDownloads.get(id);
                if (thread != null) {
                    // It keeps its place until it has ended, so that it never runs beside a
                    // new thread for the same download.
                    if (control != Downloads.CONTROL_RUN || status != Downloads.STATUS_RUNNING) {
                        thread.requestStop();
                    }
                    continue;
                }
                if (control != Downloads.CONTROL_RUN || !isReadyToRun(status)) {
                    continue;
                }
                if (mDownloads.size() < MAX_RUNNING) {
                    if (status != Downloads.STATUS_RUNNING) {
                        setStatus(id, Downloads.STATUS_RUNNING);
                    }
                    thread = new DownloadThread(this, id);
                    mDownloads.put(id, thread);
                    thread.start();
                } else if (status != Downloads.STATUS_QUEUED) {
                    setStatus(id, Downloads.STATUS_QUEUED);
                }
            }
        } finally {
            cursor.close();
        }

        // A running download whose row is gone was deleted.
        for (Long id : mDownloads.keySet()) {
            if (!present.contains(id)) {
                mDownloads.get(id).requestStop();
            }
        }
    }

    /**
     * Pending and queued downloads may run, and running ones left by an earlier process; those
     * waiting for the network or the SD card may run once it is back.
     */
    private boolean isReadyToRun(int status) {
        switch (status) {
            case Downloads.STATUS_PENDING:
            case Downloads.STATUS_RUNNING:
            case Downloads.STATUS_QUEUED:
                return true;
            case Downloads.STATUS_WAITING_FOR_NETWORK:
                return Helpers.isNetworkAvailable(this);
            case Downloads.STATUS_NO_SDCARD:
                return !Helpers.isDownloadDirMissing(this);
            default:
                return false;
        }
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, status);
        getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values,
                null, null);
    }
}
