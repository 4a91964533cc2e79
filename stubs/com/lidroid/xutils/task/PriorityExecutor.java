// Stand-in for xUtils' PriorityExecutor: a fixed pool of worker threads.
package com.lidroid.xutils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor implements Executor {
	private final ThreadPoolExecutor mThreadPoolExecutor;

	public PriorityExecutor(int poolSize) {
		// This is a FIFO queue; xUtils orders tasks by priority.
		mThreadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		mThreadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	/** True when every thread of the pool is working. */
	public boolean isBusy() {
		return mThreadPoolExecutor.getActiveCount() >= mThreadPoolExecutor.getCorePoolSize();
	}

	@Override
	public void execute(Runnable runnable) {
		mThreadPoolExecutor.execute(runnable);
	}
}
