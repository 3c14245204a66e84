package com.sohu.gamecenter.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.receiver.SohuReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * The download engine as the app's screens drive it: DownloadManager.downloadFile with the
 * arguments AbsEnhanceActivity passes, the DownloadService the app starts, pause and resume
 * through PackageInfo as the download list does, and the patch of an update as SohuReceiver
 * applies it. Games and patches come from the stand-in server; the downloads that must stay
 * running come from a server in the test that holds them midway.
 */
@RunWith(AppTestRunner.class)
public class DownloadManagerTest {

    private static final String FILES = "http://localhost:" + GameServer.PORT + "/files/";

    private Application mApp;
    private ContentResolver mResolver;
    private ServiceController<DownloadService> mService;
    private HeldFileServer mHeldServer;

    @Before
    public void setUp() {
        GameServer.ensureStarted();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        if (mHeldServer != null) {
            mHeldServer.stop();
        }
    }

    /** A download runs to a complete file, a row with status 200 and the broadcast. */
    @Test
    public void downloadEndsInCompleteFileAndBroadcast() throws Exception {
        String url = FILES + "apk/org.example.game.fruitlink-7.apk";
        byte[] apk = fetch(url);

        long id = download(2, url, "org.example.game.fruitlink", apk.length, 7, "2.0.1", 0, null,
                null, 0);
        startService();
        waitFor(() -> status(id) == Downloads.STATUS_SUCCESS);

        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        assertEquals(apk.length, longColumn(id, Downloads.COLUMN_CURRENT_BYTES));
        assertEquals(apk.length, longColumn(id, Downloads.COLUMN_TOTAL_BYTES));
        File file = new File(stringColumn(id, Downloads.COLUMN_DATA));
        // In the folder that the download path setting names.
        assertEquals(Helpers.getDownloadDir(mApp), file.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        PackageInfo info = PackageInfo.getPackageInfoByDownload(mResolver, uri);
        assertEquals(PackageState.INSTALL_DOWNLOADING, info.getState());
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info.getDownloadState(mApp));

        // The system hands the broadcast to SohuReceiver, which moves the package on.
        new SohuReceiver().onReceive(mApp, completedBroadcast(uri));
        waitFor(() -> PackageInfo.getPackageInfoByDownload(mResolver, uri).getState() == PackageState.INSTALL_WAIT);
    }

    /** With two downloads running a third waits as 198, and starts when one of them ends. */
    @Test
    public void thirdDownloadWaitsUntilOneOfTwoEnds() throws Exception {
        mHeldServer = new HeldFileServer();
        byte[] a = fetch(FILES + "apk/org.example.game.tankbattle-4.apk");
        byte[] b = fetch(FILES + "apk/org.example.game.herolegend-12.apk");
        byte[] c = fetch(FILES + "apk/org.example.game.speedcar-6.apk");
        mHeldServer.serve("/a.apk", a);
        mHeldServer.serve("/b.apk", b);
        mHeldServer.serve("/c.apk", c);
        mHeldServer.hold("/a.apk", 4096);
        mHeldServer.hold("/b.apk", 4096);

        long idA = download(1, mHeldServer.url("/a.apk"), "org.example.game.tankbattle", a.length,
                4, "1.3.0", 0, null, null, 0);
        long idB = download(3, mHeldServer.url("/b.apk"), "org.example.game.herolegend", b.length,
                12, "3.2", 0, null, null, 0);
        long idC = download(5, mHeldServer.url("/c.apk"), "org.example.game.speedcar", c.length,
                6, "1.6", 0, null, null, 0);
        startService();

        waitFor(() -> status(idA) == Downloads.STATUS_RUNNING && status(idB) == Downloads.STATUS_RUNNING
                && status(idC) == Downloads.STATUS_QUEUED);
        assertTrue(mHeldServer.mRanges.get("/c.apk").isEmpty());

        mHeldServer.release("/a.apk");
        waitFor(() -> status(idC) == Downloads.STATUS_SUCCESS);
        assertEquals(Downloads.STATUS_SUCCESS, status(idA));
        assertEquals(Downloads.STATUS_RUNNING, status(idB));

        mHeldServer.release("/b.apk");
        waitFor(() -> status(idB) == Downloads.STATUS_SUCCESS);
        assertArrayEquals(c, Files.readAllBytes(new File(stringColumn(idC, Downloads.COLUMN_DATA)).toPath()));
    }

    /** A paused download, resumed, asks only for the bytes it lacks and ends complete. */
    @Test
    public void pauseThenResumeContinuesFromBytesWritten() throws Exception {
        mHeldServer = new HeldFileServer();
        byte[] apk = fetch(FILES + "apk/org.example.game.tankbattle-3.apk");
        final int held = apk.length / 2;
        mHeldServer.serve("/tank.apk", apk);
        mHeldServer.hold("/tank.apk", held);

        long id = download(1, mHeldServer.url("/tank.apk"), "org.example.game.tankbattle",
                apk.length, 3, "1.2.0", 0, null, null, 0);
        startService();
        waitFor(() -> {
            String path = stringColumn(id, Downloads.COLUMN_DATA);
            return path != null && new File(path).length() == held;
        });

        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        PackageInfo.getPackageInfoByDownload(mResolver, uri).pauseDownload(mApp, id);
        waitFor(() -> status(id) == Downloads.STATUS_PAUSED_BY_APP
                && longColumn(id, Downloads.COLUMN_CURRENT_BYTES) == held);
        PackageInfo info = PackageInfo.getPackageInfoByDownload(mResolver, uri);
        assertEquals(PackageState.INSTALL_DOWNLOADING_PAUSED, info.getState());

        info.resumeDownload(mApp, id);
        waitFor(() -> status(id) == Downloads.STATUS_SUCCESS);

        assertEquals("bytes=" + held + "-", mHeldServer.mRanges.get("/tank.apk").get(1));
        assertArrayEquals(apk, Files.readAllBytes(new File(stringColumn(id, Downloads.COLUMN_DATA)).toPath()));
        assertEquals(PackageState.INSTALL_DOWNLOADING,
                PackageInfo.getPackageInfoByDownload(mResolver, uri).getState());
    }

    /** An update that comes as a patch is downloaded and applied to the installed APK. */
    @Test
    public void updateWithPatchBuildsNewApkFromInstalledOne() throws Exception {
        String pkg = "org.example.game.tankbattle";
        byte[] oldApk = fetch(FILES + "apk/" + pkg + "-3.apk");
        byte[] newApk = fetch(FILES + "apk/" + pkg + "-4.apk");
        String patchUrl = FILES + "patch/" + pkg + "-3-4.patch";
        byte[] patch = fetch(patchUrl);
        install(pkg, 3, oldApk);

        long id = download(1, FILES + "apk/" + pkg + "-4.apk", pkg, newApk.length, 4, "1.3.0",
                3, "1.2.0", patchUrl, patch.length);
        startService();
        waitFor(() -> status(id) == Downloads.STATUS_SUCCESS);

        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        assertEquals(patchUrl, stringColumn(id, Downloads.COLUMN_URI));
        PackageInfo info = PackageInfo.getPackageInfoByDownload(mResolver, uri);
        assertEquals(PackageState.UPDATE_DOWNLOADING, info.getState());

        // SohuReceiver, handed the broadcast, applies the patch to the installed APK and points
        // the download at the new APK.
        new SohuReceiver().onReceive(mApp, completedBroadcast(uri));
        waitFor(() -> stringColumn(id, Downloads.COLUMN_DATA).endsWith("_attach.apk"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(stringColumn(id, Downloads.COLUMN_DATA)).toPath()));
        waitFor(() -> PackageInfo.getPackageInfoByDownload(mResolver, uri).getState() == PackageState.UPDATE_WAIT);
    }

    /** A patch that arrives damaged makes no APK: the download keeps the patch and is finished. */
    @Test
    public void damagedPatchMakesNoApk() throws Exception {
        String pkg = "org.example.game.tankbattle";
        String patchUrl = FILES + "patch/" + pkg + "-3-4.patch";
        byte[] patch = fetch(patchUrl);
        install(pkg, 3, fetch(FILES + "apk/" + pkg + "-3.apk"));
        long id = download(1, FILES + "apk/" + pkg + "-4.apk", pkg, fetch(FILES + "apk/" + pkg + "-4.apk").length, 4, "1.3.0",
                3, "1.2.0", patchUrl, patch.length);
        startService();
        waitFor(() -> status(id) == Downloads.STATUS_SUCCESS);
        String got = stringColumn(id, Downloads.COLUMN_DATA);
        Files.write(new File(got).toPath(), java.util.Arrays.copyOf(patch, 40));

        new SohuReceiver().onReceive(mApp, completedBroadcast(ContentUris.withAppendedId(Downloads.CONTENT_URI, id)));
        waitFor(() -> shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> "sohu.intent.action.DOWNLOAD_FINISH".equals(i.getAction())));
        assertEquals(got, stringColumn(id, Downloads.COLUMN_DATA));
    }

    /** DownloadManager.downloadFile with the arguments AbsEnhanceActivity passes for an App. */
    private long download(int gameId, String fileUrl, String packageName, long size,
            int versionCode, String versionName, int curVersionCode, String curVersionName,
            String upgradeUrl, int upgradeSize) {
        return DownloadManager.getInstance(mApp).downloadFile(mApp, null, 0, gameId, fileUrl,
                packageName, packageName, size, 4L, FILES + "img/icon/" + gameId + ".png",
                versionCode, versionName, curVersionCode, curVersionName, "1", "recommend", "0",
                "", "0", "", upgradeUrl, upgradeSize, 1);
    }

    /**
     * The DOWNLOAD_COMPLETED broadcast sent for the download (the thread sends it just after it
     * records the status). Robolectric does not deliver it to SohuReceiver itself (it leaves out
     * manifest receivers whose filter names a data scheme), so the tests hand it over as the
     * system would.
     */
    private Intent completedBroadcast(Uri uri) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
                if ("sohu.intent.action.DOWNLOAD_COMPLETED".equals(intent.getAction())
                        && uri.equals(intent.getData())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertEquals(mApp.getPackageName(), found[0].getPackage());
        return found[0];
    }

    /** Starts the DownloadService that the app asked for, as the system would. */
    private void startService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        mService = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Puts the APK on the phone as the installed version of the package. */
    private void install(String packageName, int versionCode, byte[] apk) throws Exception {
        File file = new File(mApp.getCacheDir(), packageName + "-installed.apk");
        Files.write(file.toPath(), apk);
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = versionCode;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        installed.applicationInfo.sourceDir = file.getPath();
        installed.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(mApp.getPackageManager()).installPackage(installed);
    }

    private int status(long id) {
        return (int) longColumn(id, Downloads.COLUMN_STATUS);
    }

    private long longColumn(long id, String column) {
        Cursor c = mResolver.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                new String[] { column }, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private String stringColumn(long id, String column) {
        Cursor c = mResolver.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                new String[] { column }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** Idles the main looper until the condition holds, while the download threads work. */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for the downloads");
            }
            Thread.yield();
        }
    }
}
