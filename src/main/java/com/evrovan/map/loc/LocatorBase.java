/*
 * Base for locators bound to a BaseService, giving them its system access and two ways to run
 * work: immediately on the host's executor or delayed on its touch handler. When either is null
 * the work is dropped and logged, except in cancelTask, which then does nothing.
 */
package com.evrovan.map.loc;

import android.os.Handler;

import java.util.concurrent.Executor;

abstract class LocatorBase {
    private BaseService host;

    LocatorBase(BaseService service) {
        host = service;
    }

    public final Handler getHandler() {
        return host.getTouchHandler();
    }

    public final BaseService getHost() {
        return host;
    }

    public final void executeTask(Runnable runnable) {
        Executor executor = host.getExecutor();
        if (executor != null) {
            executor.execute(runnable);
        } else {
            Logger.log(3, "locate", "executor is null, failed to execute task");
        }
    }

    public final void postTaskDelayed(Runnable runnable, long delayMillis) {
        Handler handler = host.getTouchHandler();
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            Logger.log(3, "locate", "touch handler is null, failed to touch task");
        }
    }

    /**
     * Removes every pending post of this runnable from the handler.
     */
    public final void cancelTask(Runnable runnable) {
        Handler handler = host.getTouchHandler();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
