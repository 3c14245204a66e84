package com.sohu.gamecenter.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where CacheManager stores the answer of each request: one file a request under the app's cache
 * dir, in a folder for its ResType, named by the MD5 of its type, method, url and body.
 */
public class CacheFiles implements CacheConstants {

    /**
     * The stored image of a request, decoded by the manager's data translator; null when none is
     * stored or it cannot be decoded.
     *
     * @param manager may be null: the manager of the context is taken
     */
    public static Drawable getCacheImageFile(Context context, CacheManager manager, RequestInfo info) {
        if (context == null || info == null || info.mUri == null) {
            return null;
        }
        File file = getCacheFile(context, info);
        if (!file.isFile()) {
            return null;
        }
        if (manager == null) {
            manager = CacheManager.getInstance(context);
        }
        Object data = manager.translate(info, file);
        return data instanceof Drawable ? (Drawable) data : null;
    }

    static String getKey(RequestInfo info) {
        return info.mType + " " + info.mMethod + " " + info.mUri + " "
                + (info.mPostValues == null ? "" : info.mPostValues.toString());
    }

    static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    static File getCacheDir(Context context, ResType type) {
        return new File(getCacheDir(context), String.valueOf(type));
    }

    static File getCacheFile(Context context, RequestInfo info) {
        return getCacheFile(context, info.mType, getKey(info));
    }

    static File getCacheFile(Context context, ResType type, String key) {
        return new File(getCacheDir(context, type), md5(key));
    }

    /**
     * The file's text as UTF-8.
     */
    static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the files of the folder and the folder.
     */
    static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    private static String md5(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        } catch (IOException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
