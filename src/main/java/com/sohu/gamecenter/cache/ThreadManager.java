/*
 * Runs cache download tasks on one shared static thread pool, and waiting tasks are ordered by
 * resource type. exec hands a CacheFutureTask to the executor. Once the core threads are busy,
 * tasks wait in a priority queue where RunnableComparator ranks them through sTypeMap, so api work
 * leaves the queue before raw, image and other work. All state is static and shared by every
 * caller.
 */
package com.sohu.gamecenter.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXI_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;

    /**
     * Rank for each resource type; a lower rank leaves the queue sooner.
     */
    final static HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();

    static {
        sTypeMap.put(ResType.api, 0);
        sTypeMap.put(ResType.raw, 1);
        sTypeMap.put(ResType.image, 2);
        sTypeMap.put(ResType.unknow, 3);
        sTypeMap.put(null, 0);// tasks without a type rank like api requests
    }

    private static final Comparator<Runnable> sComparator = new RunnableComparator();
    /**
     * The queue is unbounded, so it accepts every task, the pool stays at CORE_POOL_SIZE threads,
     * and extra work waits here in rank order.
     */
    private static final BlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>(
            10, sComparator);

    private static final ThreadFactory sThreadFactory = new DefaultThreadFactory();

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXI_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sWorkQueue, sThreadFactory);

    static class RunnableComparator implements Comparator<Runnable> {

        public int compare(Runnable r1, Runnable r2) {

            int res = 0;

            if (r1 instanceof CacheFutureTask && r2 instanceof CacheFutureTask) {

                CacheFutureTask<?> t1 = (CacheFutureTask<?>) r1;
                CacheFutureTask<?> t2 = (CacheFutureTask<?>) r2;


                DownloadTask dt1 = t1.getTask();
                DownloadTask dt2 = t2.getTask();

                int key1 = sTypeMap.get(dt1.mTaskInfo.mType);
                int key2 = sTypeMap.get(dt2.mTaskInfo.mType);

                // A negative result puts r1 first: an api task (0) against an image task (2) gives
                // -2. Tasks of equal rank, and any pair that is not two CacheFutureTasks, compare
                // as 0 and keep no set order between them.
                res = key1 - key2;
            }

            return res;
        }

    }

    static class DefaultThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are named CacheTask #1, #2 and so on, and the atomic counter keeps the
            // numbers unique when threads are created concurrently.
            return new Thread(r, "CacheTask #" + mCount.getAndIncrement());
        }
    }

    static void exec(CacheFutureTask cacheTask) {
        // While fewer than CORE_POOL_SIZE threads exist, the task starts at once on a new thread
        // and skips the queue ordering.
        sExecutor.execute(cacheTask);
    }
}
