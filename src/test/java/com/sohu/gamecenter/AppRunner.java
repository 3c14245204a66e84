package com.sohu.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.HttpClient;
import com.sohu.gamecenter.cache.ThreadManager;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.WelcomeActivity;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.ui.util.SignInBoard;
import com.sohu.gamecenter.util.ThreadPoolExecutorTaskUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Runs the app in Robolectric as a phone would: the stand-in server, the launcher activity, the main
 * looper and the app's background threads, and the screens the app starts.
 */
public final class AppRunner {

    private static final long TIMEOUT_MS = 60000;

    private static final Map<String, Service> sServices = new HashMap<String, Service>();
    private static Application sServicesApp;

    private AppRunner() {
    }

    /** Idles the main looper until the condition holds, letting the app's threads work meanwhile. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TIMEOUT_MS * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** AppRunner.until, with the services that the app starts running. */
    public static void untilWithServices(BooleanSupplier condition) {
        until(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    /** Creates (once while it runs) and starts each service the app asked to start; Robolectric only records them. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        if (sServicesApp != RuntimeEnvironment.getApplication()) {
            sServicesApp = RuntimeEnvironment.getApplication();
            sServices.clear();
        }
        Intent intent;
        while ((intent = shadowOf(sServicesApp).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                Service service = sServices.get(name);
                // a service that stopped itself is made anew, as the system would
                if (service == null || shadowOf(service).isStoppedBySelf()) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                    sServices.put(name, service);
                }
                service.onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles the main looper until the app's thread pools have no work left, so that no answer that
     * this test asked for reaches the main looper of the next one.
     */
    public static void settle() {
        long deadline = System.nanoTime() + TIMEOUT_MS * 1000000L;
        for (int quiet = 0; quiet < 2 && System.nanoTime() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean busy() {
        HttpClient http = ReflectionHelpers.getStaticField(HttpClient.class, "sInstance");
        Object[] pools = {AsyncTask.THREAD_POOL_EXECUTOR, ReflectionHelpers.getStaticField(ThreadManager.class, "sExecutor"),
                ReflectionHelpers.getStaticField(ThreadPoolExecutorTaskUtil.class, "pool"),
                http == null ? null : ReflectionHelpers.getField(http, "mExecutor")};
        for (Object pool : pools) {
            if (pool != null && (((ThreadPoolExecutor) pool).getActiveCount() > 0
                    || !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /** Creates, starts and resumes the activity of the intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the stand-in server and the launcher activity, then follows the screens the app opens
     * (pressing the guide's start button on a first start) until the main screen shows.
     */
    public static MainActivity startApp() {
        GameServer.ensureStarted();
        // A start on a phone is a new process: the app's process-wide flags begin unset.
        Constants.APP_IS_LAUNCHED = false;
        ReflectionHelpers.setStaticField(SignInBoard.class, "flag", false);
        ReflectionHelpers.setStaticField(SettingManager.class, "sInstance", null);
        // A phone has known where it is before; the app asks for the location at every start.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locations.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null
                && locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null) {
            Location known = new Location(LocationManager.GPS_PROVIDER);
            known.setLatitude(39.9);
            known.setLongitude(116.4);
            known.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(known);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        Activity current = launch(launcher);
        final Intent[] next = new Intent[1];
        while (!(current instanceof MainActivity)) {
            final Activity shown = current;
            until(() -> (next[0] = nextStarted()) != null || guideStart(shown) != null);
            if (next[0] == null) {
                guideStart(shown).performClick();
                until(() -> (next[0] = nextStarted()) != null);
            }
            current = launch(next[0]);
            next[0] = null;
        }
        // Robolectric registers each manifest receiver with its actions only; a phone matches the
        // manifest's intent filters whole, so that broadcasts with data (package:, content:, file:) reach it.
        // A receiver without filters takes explicit broadcasts only, and keeps Robolectric's registration.
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : new ArrayList<ShadowApplication.Wrapper>(shadowOf(app).getRegisteredReceivers())) {
            ComponentName component = new ComponentName(app, w.broadcastReceiver.getClass());
            try {
                app.getPackageManager().getReceiverInfo(component, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            List<IntentFilter> filters = shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(component);
            // A receiver the app registered in code for actions of its own keeps that registration.
            boolean declared = !filters.isEmpty();
            for (int i = 0; i < w.intentFilter.countActions(); i++) {
                boolean inManifest = false;
                for (IntentFilter filter : filters) {
                    inManifest |= filter.hasAction(w.intentFilter.getAction(i));
                }
                declared &= inManifest;
            }
            if (!declared) {
                continue;
            }
            app.unregisterReceiver(w.broadcastReceiver);
            for (IntentFilter filter : filters) {
                app.registerReceiver(w.broadcastReceiver, filter);
            }
        }
        // While the app shows, its task is the phone's front task.
        ActivityManager am = (ActivityManager) current.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningTasks(1).isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = current.getComponentName();
            shadowOf(am).setTasks(Collections.singletonList(task));
        }
        return (MainActivity) current;
    }

    /** The app as the user left it: logged out earlier, he logs in again on the me tab. */
    public static MainActivity startAs(String name, String password, long uid) {
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        MainActivity main = startApp();
        main.getTabHost().setCurrentTab(4);
        until(() -> true);
        Activity me = main.getLocalActivityManager().getCurrentActivity();
        ((EditText) me.findViewById(R.id.user_login_username_et)).setText(name);
        ((EditText) me.findViewById(R.id.user_login_psw_et)).setText(password);
        me.findViewById(R.id.user_login_btn).performClick();
        until(() -> {
            UserInfo user = UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication());
            return user != null && user.mId == uid && user.mNickName != null;
        });
        return main;
    }

    /** A game on the phone at the version, with a launcher screen, as the package manager lists it. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private static View guideStart(Activity activity) {
        return activity.findViewById(R.id.guidview_item05_start_btn);
    }

    /** The screen as text: the activity, then each visible view with its id and text. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether a visible text view under the view reads the text. */
    public static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The showing dialog with the text, or null. */
    public static Dialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    /** What the stand-in server stored (GET /standin/state), with the user's record when uid isn't 0. */
    public static String serverState(long uid) {
        return call("GET", "standin/state?uid=" + uid, null);
    }

    /** The stand-in server's record of the user. */
    public static JSONObject serverUser(long uid) {
        try {
            return new JSONObject(serverState(uid)).getJSONObject("user");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the stand-in's API out of reach (its paths answer 503), or back. */
    public static void serverReachable(boolean reachable) {
        call("GET", "standin/unreachable?on=" + !reachable, null);
    }

    /** An API call to the stand-in as another player's phone makes it: POST {"condition": condition}. */
    public static String api(String path, String condition) {
        return call("POST", "gameapi/" + path, "{\"condition\":" + condition + "}");
    }

    /** A call to the stand-in server (the path under its root), as another client would make it; the answer. */
    public static String call(String method, String path, String body) {
        GameServer.ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + GameServer.PORT + "/" + path)
                    .openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
