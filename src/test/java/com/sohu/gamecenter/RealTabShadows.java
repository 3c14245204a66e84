/*
 * Builds each tab's activity once per id and keeps its controller in insertion order, so switching
 * back to a tab reuses the same activity rather than creating another. mCurrentId and mResumed
 * together decide the lifecycle: only the current tab gets resumed, and only while the parent has
 * been resumed through dispatchResume. The tab host asks startActivity for a tab's window, while
 * dispatchResume and dispatchPause reach only the current tab and dispatchDestroy tears down every
 * tab built.
 */
package com.sohu.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the app's tab screens run in Robolectric as on a phone (robolectric.properties registers
 * these). Robolectric's own shadows of TabActivity, TabHost and TabSpec stand in a fake tab host
 * that starts no tab activities: the shadows here shadow nothing, so the platform's tab host runs.
 * The platform's LocalActivityManager can't launch activities in Robolectric, so its shadow hosts
 * each tab's activity with Robolectric's ActivityController, as a child of the tab activity, and
 * hands its window to the tab host.
 */
public final class RealTabShadows {

    /**
     * Not instantiable: the class only groups the nested shadow classes.
     */
    private RealTabShadows() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class HostedLocalActivityManager {
        /**
         * The platform manager this shadow belongs to; only its mParent field is read, the tab
         * activity that owns the tabs.
         */
        @RealObject
        private LocalActivityManager mRealManager;
        /**
         * Controllers keyed by tab id; each id is built at most once and kept until
         * dispatchDestroy.
         */
        private final Map<String, ActivityController<? extends Activity>> mControllers = new LinkedHashMap<>();
        /**
         * Id of the tab whose window was last returned; null before the first startActivity and
         * after dispatchDestroy.
         */
        private String mCurrentId;
        /**
         * True between dispatchResume and dispatchPause; a tab that becomes current is resumed
         * only while this holds.
         */
        private boolean mResumed;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> controller = mControllers.get(id);
            if (controller == null) {
                // The tab activity becomes the child's parent in the platform fields mParent and
                // mEmbeddedID and in Robolectric's shadow, all set before create so the child's
                // onCreate already sees them.
                Activity parent = ReflectionHelpers.getField(mRealManager, "mParent");
                try {
                    controller = Robolectric.buildActivity(
                            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                } catch (ClassNotFoundException e) {
                    // An intent naming a class absent from the classpath fails the start here
                    // instead of returning no window.
                    throw new IllegalArgumentException(e);
                }
                ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
                ReflectionHelpers.setField(Activity.class, controller.get(), "mEmbeddedID", id);
                shadowOf(controller.get()).setParent(parent);
                mControllers.put(id, controller);
                // A new tab goes only as far as postCreate; resuming is left to the switch below,
                // which does it only when the parent is resumed.
                controller.create().start().postCreate(null);
            }
            // Starting the current id again changes nothing. On a switch with the parent resumed,
            // say from tab A to tab B, A is paused, mCurrentId becomes B and B is resumed, so at
            // most one tab is resumed at a time.
            if (!id.equals(mCurrentId)) {
                if (mResumed && mCurrentId != null) {
                    mControllers.get(mCurrentId).pause();
                }
                mCurrentId = id;
                if (mResumed) {
                    controller.resume();
                }
            }
            // The tab host takes the tab's content from this window.
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mCurrentId == null ? null : mControllers.get(mCurrentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return mCurrentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = mControllers.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected void dispatchResume() {
            // Set even when no tab is current, so the first startActivity afterwards resumes its
            // tab itself.
            mResumed = true;
            if (mCurrentId != null) {
                mControllers.get(mCurrentId).resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Only a tab that was resumed is paused, so a second dispatchPause in a row pauses
            // nothing twice.
            if (mResumed && mCurrentId != null) {
                mControllers.get(mCurrentId).pause();
            }
            mResumed = false;
        }

        /**
         * Tabs are not stopped here; their controllers stop only in dispatchDestroy, right before
         * being destroyed.
         */
        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Every tab built, current or not, is stopped and destroyed; clearing the map and the
            // id means a later startActivity for the same id builds a fresh activity.
            for (ActivityController<? extends Activity> controller : mControllers.values()) {
                controller.stop().destroy();
            }
            mControllers.clear();
            mCurrentId = null;
        }
    }
}
