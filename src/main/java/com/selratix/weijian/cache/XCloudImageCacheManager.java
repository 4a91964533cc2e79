package com.selratix.weijian.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.selratix.weijian.file.FileHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.PriorityExecutor;

public class XCloudImageCacheManager {
    private static final String LTAG = XCloudImageCacheManager.class.getSimpleName();
    private static BitmapGlobalConfig globalConfig;

    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig defaultDisplayConfig;
    private Context mContext;

    private static volatile XCloudImageCacheManager mInstance;
    /**
     * Image URLs are this prefix with the image id appended directly.
     */
    private static final String IMGURL = "https://images.example:8888/user/imgContent?ImgID=";

    private static String getImgUri(String imgId) {
        return IMGURL + imgId;
    }

    /**
     * Double-checked lazy singleton. The context and cache path from the first call are kept for
     * the process.
     */
    public static XCloudImageCacheManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (XCloudImageCacheManager.class) {
                if (mInstance == null) {
                    String diskCachePath = FileHandler.getInstance().getAbsFliePath("/selratix/cache");
                    XCloudImageCacheManager instance = new XCloudImageCacheManager(context, diskCachePath);
                    // The shared global config gets the custom downloader here, so every
                    // BitmapUtils download goes through XCloudDownloader.
                    initCacheManager(context, diskCachePath);
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    private static void initCacheManager(Context context, String diskCachePath) {
        globalConfig = BitmapGlobalConfig.getInstance(context, diskCachePath);
        XCloudDownloader downloader = new XCloudDownloader(context);
        globalConfig.setDownloader(downloader);
    }

    private XCloudImageCacheManager(Context context, String diskCachePath) {
        this.mContext = context;
        this.mBitmapUtils = new BitmapUtils(mContext, diskCachePath);
        defaultDisplayConfig = new BitmapDisplayConfig();
        // By default, bitmaps are decoded to at most 500x500.
        defaultDisplayConfig.setBitmapMaxSize(new BitmapSize(500, 500));
    }

    public <T extends View> void displayImg(T container, String imgId, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(imgId)) {
            // A null uri lets BitmapUtils apply its failure or empty display for a missing id.
            mBitmapUtils.display(container, null, config, callBack);
        } else {
            mBitmapUtils.display(container, getImgUri(imgId), config, callBack);
        }
    }

    public void getBitmapByImgId(String imgId, DrawableCallback callBack, BitmapDisplayConfig displayConfig) {
        if (TextUtils.isEmpty(imgId)) {
            // An empty id still gets a callback, with a null bitmap, so callers are never left
            // waiting.
            callBack.sendCallbackMessage(imgId, null);
            return;
        }
        // Works on a copy so the shared default config is never changed by callers.
        if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }

        PriorityExecutor executor = globalConfig.getBitmapLoadExecutor();
        // If the load executor is busy, the work falls back to the disk-cache executor to avoid
        // queuing behind downloads.
        if (executor.isBusy()) {
            executor = globalConfig.getDiskCacheExecutor();
        }
        executor.execute(new BitmapLoadRunnable(imgId, callBack, displayConfig));
    }

    /**
     * Looks only in the memory cache, then the disk cache, and never downloads. It returns null on
     * a miss.
     */
    public Bitmap syncGetBitmapByImgId(String imgId, BitmapDisplayConfig displayConfig) {
        if (TextUtils.isEmpty(imgId)) {
            return null;
        } else if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }
        Bitmap bitmap = null;
        String uri = getImgUri(imgId);
        bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
        if (null == bitmap) {
            bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, displayConfig);
        }
        return bitmap;
    }

    public void putImage(String imgId, BitmapDisplayConfig displayConfig, byte[] bitmapByte) {
        if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }
        // Stored under the same URI key that the loaders look up, with no expiry.
        globalConfig.getBitmapCache().putBitmap(getImgUri(imgId), displayConfig, bitmapByte, Long.MAX_VALUE);
    }

    private final class BitmapLoadRunnable implements Runnable {
        String imgId, uri;
        DrawableCallback callback;
        BitmapDisplayConfig config;

        public BitmapLoadRunnable(String id, DrawableCallback callback, BitmapDisplayConfig config) {
            this.imgId = id;
            this.callback = callback;
            this.config = config;
            this.uri = getImgUri(id);
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, config);
            if (bitmap != null) {
                callback.sendCallbackMessage(imgId, bitmap);
                return;
            } else {
                bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, config);
                if (bitmap != null) {
                    callback.sendCallbackMessage(imgId, bitmap);
                    return;
                } else {
                    bitmap = globalConfig.getBitmapCache().downloadBitmap(uri, config, null);
                    callback.sendCallbackMessage(imgId, bitmap);
                }
            }
        }
    }
}
