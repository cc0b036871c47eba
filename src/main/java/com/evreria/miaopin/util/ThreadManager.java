/*
 * Hands out one lazily created single-thread executor, cached in a static map under the key
 * "pool", and can shut it down so that the next getSinglePool call builds a fresh one.
 */
package com.evreria.miaopin.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
	private static Map<String, ExecutorService> mMap = new HashMap<String, ExecutorService>();
	private static ExecutorService singlePool;

	public static synchronized ExecutorService getSinglePool() {
		singlePool = mMap.get("pool");
		if (singlePool == null) {
			singlePool = Executors.newSingleThreadExecutor();
			mMap.put("pool", singlePool);
		}
		return singlePool;
	}
	public static void stop(){
		try {
			if (singlePool != null && !singlePool.isShutdown()) {
				// shutdownNow interrupts the running task and drops queued ones; clearing the map
				// lets getSinglePool create a new executor.
				singlePool.shutdownNow();
				mMap.clear();
				singlePool = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
