package com.selratix.weijian.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers image results on the Looper chosen at construction, so onCallback runs on that thread
 * rather than the loader's.
 */
public abstract class DrawableCallback {
    Handler mHandler;

    /**
     * Creates a new callback handler associated with the {@link Looper} of the
     * current thread.
     */
    public DrawableCallback() {
        // Looper.myLooper() is null on a thread without a Looper, and the Handler constructor then
        // fails.
        mHandler = new Handler(Looper.myLooper());
    }

    /**
     * Creates a new callback handler associated with the specified {@link Looper}.
     *
     * @param looper The {@link android.os.Looper} to associate with
     *               this handler.
     */
    public DrawableCallback(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * Posts rather than calls directly, so this is safe to use from worker threads.
     */
    public final void sendCallbackMessage(String imgId, Bitmap bitmap) {
        mHandler.post(new CallbakRunnable(imgId, bitmap));
    }

    private final class CallbakRunnable implements Runnable {
        String imgId;
        Bitmap bitmap;

        public CallbakRunnable(String id, Bitmap bitmap) {
            imgId = id;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            onCallback(imgId, bitmap);
        }
    }

    public abstract void onCallback(String imgId, Bitmap bitmap);

}
