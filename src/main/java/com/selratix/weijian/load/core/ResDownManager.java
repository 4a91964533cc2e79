/*
 * Collects pending tasks per resource and runs a watcher thread that hands worker runnables to a
 * pool shared by all instances. addImageTask files each task under its resource, with one
 * AsyncLoadResTaskTool per resource. It then calls notifyStartDown, which starts a watcher only if
 * none is running. Both methods are synchronized on the manager.
 */
package com.selratix.weijian.load.core;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ResDownManager<OnlyIdent, Cookie, ResouceIdent, Data> {

	private static final int TASK_RUNNABLES_SIZE = 5;

	/**
	 * With an unbounded LinkedBlockingQueue, the pool adds threads beyond its one core thread only
	 * when the queue refuses an offer. In practice, submitted runnables run one at a time.
	 */
	private static final ExecutorService executorService = new ThreadPoolExecutor(1, TASK_RUNNABLES_SIZE, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	Context mContext;

	/**
	 * Idle worker runnables: the constructor creates five, and the watcher removes each one it
	 * submits.
	 */
	List<TaskRunnable> taskRunnables;
	Map<ResouceIdent, AsyncLoadResTaskTool<OnlyIdent, Cookie, ResouceIdent, Data>> taskMap;

	WatchRunnable watchRunnable;

	public ResDownManager(Context context) {
		this.mContext = context;

		taskRunnables = new ArrayList<ResDownManager<OnlyIdent, Cookie, ResouceIdent, Data>.TaskRunnable>();
		taskMap = new HashMap<ResouceIdent, AsyncLoadResTaskTool<OnlyIdent, Cookie, ResouceIdent, Data>>();
		watchRunnable = new WatchRunnable();

		for (int i = 0; i < TASK_RUNNABLES_SIZE; i++) {
			taskRunnables.add(new TaskRunnable());
		}
	}

	public synchronized void addImageTask(ResouceIdent resouceIdent, AsyncLoadResTask<OnlyIdent, Cookie, ResouceIdent, Data> task) {

		AsyncLoadResTaskTool<OnlyIdent, Cookie, ResouceIdent, Data> taskTool = taskMap.get(resouceIdent);
		if (taskTool == null) {
			taskTool = new AsyncLoadResTaskTool<OnlyIdent, Cookie, ResouceIdent, Data>();
			taskMap.put(resouceIdent, taskTool);
		}

		synchronized (taskTool) {
			if (!taskMap.containsKey(taskTool)) {
				taskMap.put(resouceIdent, taskTool);
			}
			// Replaces any queued task with the same ident for this resource; the replaced task
			// that addTask returns is ignored.
			taskTool.addTask(task);
		}
		
		notifyStartDown();
	}
	
	private synchronized void notifyStartDown(){
		if(!watchRunnable.isWatch){
			watchRunnable.isWatch = true;
			new Thread(watchRunnable,"ResDownWatchManager").start();
		}
	}

	private class TaskRunnable implements Runnable {

		AsyncLoadResTask<OnlyIdent, Cookie, ResouceIdent, Data> task;

		@Override
		public void run() {

		}

	}

	private class WatchRunnable implements Runnable {

		boolean isWatch;
		
		@Override
		public void run() {
			
			// Loops only while taskMap is empty: each pass submits every idle runnable, or sleeps
			// 10 ms if none is idle. On exit it clears isWatch so a later call can start a new
			// watcher.
			while(taskMap.isEmpty()){
				if(taskRunnables.isEmpty()){
					SystemClock.sleep(10);
					continue;
				}
				
				while(!taskRunnables.isEmpty()){
					TaskRunnable task = taskRunnables.remove(0);
					executorService.execute(task);
				}
			}
			
			isWatch = false;
		}

	}

}
