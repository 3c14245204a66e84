package com.sohu.gamecenter.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The steps the discover tests share: frames, list rows, taps, started screens, the server's state. */
final class Screens {

    private static Bitmap sFrame;

    private Screens() {
    }

    /**
     * Idles until the condition holds, drawing the activity's window each turn as the display
     * would, so that scroll animations (the tab pages) run to their end.
     */
    static void until(Activity activity, BooleanSupplier condition) {
        AppRunner.until(() -> {
            View root = activity.getWindow().getDecorView();
            if (sFrame == null || sFrame.getWidth() != root.getWidth() || sFrame.getHeight() != root.getHeight()) {
                sFrame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(sFrame));
            return condition.getAsBoolean();
        });
    }

    /** The rows of a list, its headers and footers left out. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The game at a list position (headers counted). */
    static App game(ListView list, int position) {
        return (App) list.getItemAtPosition(position);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
    }

    /** Taps the list's footer, the one that loads more. */
    static void tapLoadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    static String footerText(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.load_txt)).getText().toString();
    }

    /** Taps the label of a tab page in the activity's scroll tab widget. */
    static void tapTab(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.scroll_tab_container)).getChildAt(index).performClick();
    }

    /** The texts of the visible views under a view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The screen the app asked to start, checked to be of the given class. */
    static Intent started(Class<? extends Activity> expected) {
        Intent intent = AppRunner.nextStarted();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static App startedGame(Intent intent) {
        return (App) intent.getSerializableExtra("extra_app");
    }

    static long uid() {
        return UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()).mId;
    }

    /** A list of ids the stand-in server stored for the user ("follows", "collects"). */
    static java.util.List<Long> stored(long uid, String key) {
        try {
            org.json.JSONArray ids = AppRunner.serverUser(uid).getJSONArray(key);
            java.util.List<Long> list = new java.util.ArrayList<Long>();
            for (int i = 0; i < ids.length(); i++) {
                list.add(ids.getLong(i));
            }
            return list;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
