package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.Store.Game;
import standin.Store.Version;

/**
 * Makes the files the server hands out for download: a small real APK for every version of every
 * game (and of the app itself), built with Debian's aapt from a manifest with the game's package,
 * versionCode and versionName plus an asset of the game's size, and a bsdiff patch from each older
 * version to the newest. They are kept in a directory under java.io.tmpdir named after the
 * catalogue, so a later run reuses them.
 */
final class Packages {

    private static final String FRAMEWORK = System.getProperty("standin.framework",
            "/usr/share/android-framework-res/framework-res.apk");

    /** Changes when the way the files are made changes, so that old ones are not reused. */
    private static final String FORMAT = "1";

    private Packages() {
    }

    static void build(Store st) throws Exception {
        byte[] catalogue = Files.readAllBytes(new File(st.mDataDir, "games.json").toPath());
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-gameserver-" + hex(md5((new String(catalogue, StandardCharsets.UTF_8) + FORMAT).getBytes(StandardCharsets.UTF_8))).substring(0, 12));
        dir.mkdirs();
        List<Game> games = new ArrayList<Game>(st.mGames.values());
        games.add(st.mClient);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> jobs = new ArrayList<Future<?>>();
            for (Game g : games) {
                for (Version v : g.versions) {
                    jobs.add(pool.submit(() -> {
                        apk(dir, g, v);
                        return null;
                    }));
                }
            }
            for (Future<?> f : jobs) {
                f.get();
            }
            jobs.clear();
            for (Game g : games) {
                for (Version v : g.versions) {
                    if (v != g.latest() && v.apk != null && g.latest().apk != null) {
                        jobs.add(pool.submit(() -> {
                            patch(st.patchFile(g, v), v.apk, g.latest().apk);
                            return null;
                        }));
                    }
                }
            }
            for (Future<?> f : jobs) {
                f.get();
            }
        } finally {
            pool.shutdown();
        }
    }

    private static void apk(File dir, Game g, Version v) throws Exception {
        File out = new File(dir, g.pkg + "-" + v.code + ".apk");
        if (!out.isFile() || out.length() == 0) {
            File work = Files.createTempDirectory(dir.toPath(), "build").toFile();
            try {
                File manifest = new File(work, "AndroidManifest.xml");
                Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                        + "    package=\"" + g.pkg + "\" android:versionCode=\"" + v.code + "\""
                        + " android:versionName=\"" + xml(v.name) + "\">\n"
                        + "    <uses-sdk android:minSdkVersion=\"8\" android:targetSdkVersion=\"22\"/>\n"
                        + "    <application android:label=\"" + xml(g.name) + "\"/>\n"
                        + "</manifest>\n").getBytes(StandardCharsets.UTF_8));
                File assets = new File(work, "assets");
                assets.mkdirs();
                writeAsset(new File(assets, "game.bin"), g, v);
                File tmp = new File(work, "out.apk");
                run("aapt", "package", "-f", "-0", "bin", "-M", manifest.getPath(), "-A", assets.getPath(),
                        "-I", FRAMEWORK, "-F", tmp.getPath());
                Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                System.err.println("standin: cannot build " + out.getName() + ": " + e.getMessage());
                return;
            } finally {
                delete(work);
            }
        }
        v.apk = out;
        v.size = out.length();
        v.md5 = hex(md5(Files.readAllBytes(out.toPath())));
    }

    /** The game's data: the same bytes in every version but for the last tenth, so patches stay small. */
    private static void writeAsset(File file, Game g, Version v) throws IOException {
        int size = Math.max(1, g.sizeKb) * 1024;
        int shared = size - size / 10;
        Random common = new Random(g.pkg.hashCode() * 7919L);
        Random own = new Random(g.pkg.hashCode() * 7919L + v.code);
        byte[] buf = new byte[size];
        byte[] tail = new byte[size - shared];
        common.nextBytes(buf);
        own.nextBytes(tail);
        System.arraycopy(tail, 0, buf, shared, tail.length);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(buf);
        }
    }

    private static void patch(File patch, File oldApk, File newApk) {
        if (patch.isFile() && patch.length() > 0) {
            return;
        }
        File tmp = new File(patch.getPath() + ".tmp" + Thread.currentThread().getId());
        try {
            run("bsdiff", oldApk.getPath(), newApk.getPath(), tmp.getPath());
            Files.move(tmp.toPath(), patch.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.err.println("standin: no patch " + patch.getName() + ": " + e.getMessage());
            tmp.delete();
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", cmd) + ": " + new String(output, StandardCharsets.UTF_8).trim());
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
