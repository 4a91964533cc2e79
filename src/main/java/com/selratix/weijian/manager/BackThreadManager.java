/*
 * Shares named background HandlerThreads among callers with reference counting, kept in one map
 * inside a lazily created singleton. attach starts the thread for a name on first use and returns
 * its Looper; each later attach only raises the count. detach lowers the count and quits the
 * Looper once it drops below 1, so every attach must be paired with exactly one detach.
 */
package com.selratix.weijian.manager;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.selratix.weijian.common.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BackThreadManager {

    public static final String DEFAULT_NAME_BACKTHREAD = "BackThreadManager";

    private static final String LTAG = BackThreadManager.class.getName();

    private static final int DEFAULT_PRIORITY = Process.THREAD_PRIORITY_BACKGROUND;

    private static BackThreadManager mInstance;

    public static BackThreadManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (BackThreadManager.class) {
            if (mInstance == null) {
                mInstance = new BackThreadManager();
            }
        }
        return mInstance;
    }

    private Map<String, ThreadInfo> mThreadMap;

    private BackThreadManager() {
        mThreadMap = new HashMap<String, ThreadInfo>();
    }

    public synchronized Looper attach(String name) {
        ThreadInfo threadInfo = mThreadMap.get(name);
        // First attach for a name: the count starts at 1 and the thread runs at background
        // priority.
        if (threadInfo == null) {
            threadInfo = new ThreadInfo();
            threadInfo.attachCount = 1;
            threadInfo.thread = new HandlerThread(name, DEFAULT_PRIORITY);
            threadInfo.thread.start();
            mThreadMap.put(name, threadInfo);
        } else {
            threadInfo.attachCount++;
        }
        LogUtil.d(
                LTAG,
                String.format("invoke attach init thread info id:%d priority:%s",
                        threadInfo.thread.getThreadId(), threadInfo.thread.getPriority()));
        // HandlerThread.getLooper blocks until the started thread has created its Looper.
        return threadInfo.thread.getLooper();
    }

    /**
     * Looks up without changing the count; returns null when no attach is active for the name.
     */
    public synchronized Looper get(String name) {
        ThreadInfo threadInfo = mThreadMap.get(name);
        return threadInfo == null ? null : threadInfo.thread.getLooper();
    }

    public synchronized void detach(String name) {
        ThreadInfo threadInfo = mThreadMap.get(name);
        if (threadInfo != null) {
            threadInfo.attachCount--;
            // Example: two attach calls give 2; the first detach leaves 1 and the thread running,
            // and the second reaches 0, quits the Looper and removes the entry, so a later attach
            // starts a fresh thread.
            if (threadInfo.attachCount < 1) {
                threadInfo.thread.getLooper().quit();
                mThreadMap.remove(name);
            }
        }
        LogUtil.d(LTAG, "invoke detach thread info");
    }

    private static class ThreadInfo {
        int attachCount;
        HandlerThread thread;
    }

}
