package com.obsavo.android.network.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求线程池（单例）
 */
public class RequestThreadPool {

	private static final int POOL_SIZE = 5;

	private static RequestThreadPool mInstance;

	/**
	 * At most 5 requests run at once; further tasks wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

	private RequestThreadPool() {
	}

	/**
	 * Synchronized so two threads cannot create two pools.
	 */
	public static synchronized RequestThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new RequestThreadPool();
		}
		return mInstance;
	}

	/**
	 * 请求对象创建失败时调用者会传入 null，此时不执行
	 */
	public void execute(Runnable task) {
		if (task != null) {
			mExecutor.execute(task);
		}
	}
}
