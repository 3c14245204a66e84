package com.sohu.gamecenter.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.sohu.gamecenter.ui.util.SettingManager;

import java.io.File;
import java.io.IOException;

/**
 * Storage and network helpers of the download module.
 */
public class Helpers {

    /** The folder on the SD card that downloads go to when the download path is "sdcard". */
    private static final String SDCARD_DOWNLOAD_DIR = "sohu.gamecenter/download";

    private Helpers() {
    }

    public static boolean isExternalMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The bytes free to the app on the file system that holds root; 0 when it cannot be read.
     */
    public static long getAvailableBytes(File root) {
        return root.getUsableSpace();
    }

    /**
     * The folder the setting's download path names: the app's folder on the SD card for "sdcard",
     * the app's files folder for "phone".
     */
    static File getDownloadDir(Context context) {
        String path = SettingManager.getInstance(context.getApplicationContext()).getDownloadPath();
        if (SettingManager.SETTING_VALUE_DOWNLOAD_PATH_PHONE.equals(path)) {
            return context.getFilesDir();
        }
        return new File(Environment.getExternalStorageDirectory(), SDCARD_DOWNLOAD_DIR);
    }

    /** True when the download path is the SD card and no card is mounted. */
    static boolean isDownloadDirMissing(Context context) {
        String path = SettingManager.getInstance(context.getApplicationContext()).getDownloadPath();
        return !SettingManager.SETTING_VALUE_DOWNLOAD_PATH_PHONE.equals(path)
                && !isExternalMediaMounted();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Creates a new empty file in dir named after the last segment of url ("game.apk" for
     * "http://host/files/game.apk"), with "-1", "-2"... before the extension when the name is
     * taken. Null when it cannot be created.
     */
    static synchronized File generateSaveFile(File dir, String url) {
        String name = null;
        if (url != null) {
            String segment = Uri.parse(url).getLastPathSegment();
            if (!TextUtils.isEmpty(segment)) {
                name = segment.replaceAll("[^a-zA-Z0-9._-]", "_");
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile.apk";
        }
        String base = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            extension = name.substring(dot);
        }
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + extension);
        }
        try {
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
