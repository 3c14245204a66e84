/*
 * Gives the app one shared fixed pool of three worker threads, created by the first getInstance
 * call; setTask submits each runnable, which waits in the queue while all three threads are busy.
 */
package com.sohu.gamecenter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutorTaskUtil {

	private final int POOL_SIZE = 3;
	private static ExecutorService pool;
	private static ThreadPoolExecutorTaskUtil executorTask = null;

	private ThreadPoolExecutorTaskUtil() {
		if (pool == null)
			pool = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadPoolExecutorTaskUtil getInstance() {
		if (executorTask == null)
			executorTask = new ThreadPoolExecutorTaskUtil();
		return executorTask;
	}
	
	public void setTask(Runnable runnable){
		if(pool != null){
			pool.submit(runnable);
		}
	}
}
