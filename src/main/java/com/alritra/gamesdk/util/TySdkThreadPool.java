package com.alritra.gamesdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads for short jobs such as DNS look-ups.
 */
public class TySdkThreadPool {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void executeTask(Runnable task) {
		POOL.execute(task);
	}
}
