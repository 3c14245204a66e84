package com.sohu.gamecenter.community;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;

/** What the community tests share: xiaoming's start, tabs, screens and rows. */
final class Community {

    static final long XIAOMING = 10001;
    /** A tall phone, so that the lists show all their rows. */
    static final String SCREEN = "w360dp-h1600dp";

    private Community() {
    }

    /** The app as xiaoming left it: logged out earlier, he logs in again on the me tab. */
    static MainActivity startAsXiaoming() {
        return AppRunner.startAs("xiaoming", "ming123", XIAOMING);
    }

    /** Switches the main screen to the tab and gives its activity. */
    static Activity tab(MainActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        AppRunner.until(() -> true);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The screen the app asked to start last, started. */
    static Activity next() {
        android.content.Intent intent = AppRunner.nextStarted();
        assertNotNull("no screen started", intent);
        return AppRunner.launch(intent);
    }

    /**
     * Waits until the condition holds, drawing the screen meanwhile as the phone does each frame:
     * scrolls that the views animate in their draw (the scroll tabs) move on only so.
     */
    static void untilDrawn(Activity activity, java.util.function.BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        AppRunner.until(() -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Opens the dynamic tab's nearby players, the phone reporting the place by GPS. */
    static View nearby(Activity dynamic, double latitude, double longitude) {
        tap(waitText(dynamic, "Nearby"));
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        org.robolectric.shadows.ShadowLocationManager lm = org.robolectric.Shadows.shadowOf(
                (android.location.LocationManager) dynamic.getSystemService(android.content.Context.LOCATION_SERVICE));
        com.sohu.gamecenter.ui.view.HorizonScrollLayout pages = dynamic.findViewById(R.id.scroll_content_container);
        untilDrawn(dynamic, () -> pages.getCurrentIndex() == 1 && !lm.getLocationUpdateListeners().isEmpty());
        lm.simulateLocation(here);
        return ((com.sohu.gamecenter.ui.view.HorizonScrollTabWidget) dynamic.findViewById(
                R.id.action_horizon_scroll_tab_widget)).getTabContentByIndex(1);
    }
    /** The drawable resource the image view shows. */
    static int image(View imageView) {
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** Waits until a shown text view of the activity holds the text, and gives that view. */
    static TextView waitText(Activity activity, String text) {
        return waitText(activity, activity.getWindow().getDecorView(), text);
    }

    /** Waits until a shown text view under root holds the text. */
    static TextView waitText(Activity activity, View root, String text) {
        TextView[] found = new TextView[1];
        try {
            AppRunner.until(() -> (found[0] = find(root, text)) != null || scrollTo(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on " + AppRunner.describe(activity), e);
        }
        return found[0];
    }

    /** Scrolls a shown list whose rows off the screen hold the text to that row; false if none. */
    private static boolean scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ((i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())
                        && find(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    return false;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollTo(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return false;
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest one around it that takes taps, as a finger on it would. */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The list row that shows the text. */
    static View row(Activity activity, String text) {
        return rowOf(waitText(activity, text));
    }

    /** The list row that holds the view. */
    static View rowOf(View v) {
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows the text. */
    static void clickRow(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
