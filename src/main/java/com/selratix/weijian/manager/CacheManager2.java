/*
 * Keeps byte arrays under string keys in a size-bounded disk cache and a size-bounded in-memory
 * map. There is one instance for image data and one for other data, each with its own directory.
 * Callers store raw bytes or Java-serialized objects, and stores go to disk; lookups check memory
 * first, then disk, before deserializing. Both caches are built in the constructor. If the disk
 * cache cannot open, every disk method logs and returns false, null or nothing instead of
 * throwing.
 */
package com.selratix.weijian.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selratix.weijian.cache.LruDiskCache;
import com.selratix.weijian.cache.LruMemoryCache;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Description : 核心（通用）缓存管理器2
 */

public class CacheManager2 {

    /**
     * Shared instance for the POS type; IMG gets its own field below, so the two never share a
     * directory or memory budget.
     */
    private static CacheManager2 mInstance;
    private static CacheManager2 mImgInstance;

    private LruDiskCache mLruDiskCache;
    private LruMemoryCache<String, byte[]> mLruMemoryCache;
    /**
     * Held by getMemoryCache and getFileCache, so those reads run one at a time per instance; puts
     * and removals do not take it.
     */
    private Object mDiskCacheLock = new Object();          // 线程同步锁

    private Context mContext;
    private CacheType mType;

    public enum CacheType{
        IMG, POS
    }
    private static String TAG = CacheManager2.class.getName();
    private static final String LTAG = CacheManager2.class.getName();
    // 内存缓存,文件缓存
    private static final float DEFAULT_MEMORY_PERCENT_MAX = 0.3f;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of disk space per instance.
     */
    private static final long DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static CacheManager2 getInstance(Context context){
        return getInstance(context, CacheType.POS);
    }

    /**
     * IMG requests lock the class before checking. POS requests check without the lock first and
     * lock only when no instance exists, rechecking inside so only the first thread to enter
     * constructs it. The first caller's context is used and later contexts are ignored.
     */
    public static final CacheManager2 getInstance(Context context, CacheType cacheType){
        if (cacheType == CacheType.IMG){
            synchronized (CacheManager2.class){
                if (mImgInstance == null){
                    mImgInstance = new CacheManager2(context, cacheType);
                }
                return mImgInstance;
            }
        }
        if (mInstance != null){
            return mInstance;
        }else {
            synchronized (CacheManager2.class){
                if (mInstance == null){
                    mInstance = new CacheManager2(context, cacheType);
                }
            }
        }
        return mInstance;
    }

    public CacheManager2(Context context, CacheType cacheType){
        // The application context is kept so the long-lived singleton holds no activity.
        this.mContext = context.getApplicationContext();                    // getApplicationContext -> 程序的整个生命周期
        this.mType = cacheType;
        File dir = FileHandler.getInstance().getStorageDir(context);
        // The path is resolved under dir, giving for example
        // <storage>/Android/data/<package>/cache/img for the IMG type.
        String path = "/Android/data/" + context.getPackageName() + (cacheType == CacheType.IMG ? "/cache/img" : "/cache/pos");
        File file = new File(dir, path);
        // Memory budget in bytes is 30% of the per-app heap class given in MB; a 64 MB class gives
        // 0.3 * 64 * 1048576, about 20,132,659 bytes.
        int percent = Math.round(DEFAULT_MEMORY_PERCENT_MAX * getMemoryClass() * 1024 * 1024);
        init(file, DEFAULT_DISK_CACHE_SIZE, percent);
    }

    /**
     * 初始化缓存
     * @param diskCacheDir 用于指定缓存位置
     * @param diskCacheSize 用于指定文件缓存大小
     * @param percent 用于指定内存缓存大小
     */
    private void init(File diskCacheDir, long diskCacheSize, int percent) {
        try {
            // Every read and write below uses value index 0 of an entry. On IOException the field
            // stays null, which each disk method checks before use.
            mLruDiskCache = LruDiskCache.open(diskCacheDir, 1, 1, diskCacheSize);
        }catch (IOException e){
            Log.e(LTAG, "create disk cache error", e);
            mLruDiskCache = null;
        }

        mLruMemoryCache = new LruMemoryCache<String, byte[]>(percent) {
            @Override
            protected int sizeOf(String key, byte[] value) {        // 此方法已提供
                // Entries are weighed by byte length, so the memory budget counts bytes rather
                // than entries.
                return onSizeOf(key, value);
            }
        };
    }

    public int getMemoryClass(){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    private int onSizeOf(String key, byte[] value) {
        return value.length;
    }

    public boolean contains(String key){
        // Memory is checked first, so disk is queried only on a memory miss.
        if (containsMemoryCache(key) || containsFileCache(key)) {
            return true;
        }
        return false;
    }
    public boolean containsFileCache(String key){
        if (mLruDiskCache == null){
            Log.e(LTAG, "disk cache init error");
        }else {
            LruDiskCache.Snapshot snapshot = null;
            try {
                snapshot = mLruDiskCache.get(key);
                if (snapshot != null && snapshot.getLength(0) != 0){      // 不等于空/不为0字节,才算数，为空代表已被删除
                    return true;
                }
            } catch (IOException e) {
                Log.e(LTAG, "disk cache find error by key", e);
            }finally {
                if (snapshot != null){
                    // Closed in finally so the snapshot is released on every path, including an
                    // IOException from get.
                    snapshot.close();
                }
            }
        }
        return false;
    }


    public boolean containsMemoryCache(String key){
        if (mLruMemoryCache == null){
            Log.e(LTAG, "memory cache init error");
        }else if (mLruMemoryCache.containsKey(key)){
            return true;
        }
        return false;
    }

    /**
     * 删除缓存
     * @param key
     */
    public void delete(String key) {
        deleteMemoryCache(key);
        // Memory is cleared first; the logged result reflects only the disk removal and is false
        // when the key was not on disk.
        boolean deleteCache = deleteFileCache(key);
        LogUtil.d(TAG, "delete file cache " + deleteCache);
    }

    public void deleteMemoryCache(String key){
        if (containsMemoryCache(key)){
            mLruMemoryCache.remove(key);
        }
    }

    public boolean deleteFileCache(String key){
        // containsFileCache returns false when the disk cache is null, so remove is never called
        // on a null cache.
        if (containsFileCache(key)){
            try {
                return mLruDiskCache.remove(key);
            } catch (IOException e) {
                LogUtil.e(LTAG, "disk cache remove error", e);
            }
        }
        return false;
    }

    /**
     * 缓存数据
     * @param data          数据字节
     */
    public void put(String key, byte[] data){
        // Bytes go to disk only; the memory tier is filled only through putMemoryCache.
        putFileCache(key, data);
    }

    /**
     * Serializes the object and stores the bytes on disk; an IOException, such as one for a
     * non-serializable object, leaves nothing stored and is not reported to the caller.
     */
    public void put(String key, Object object){
        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            put(key, baos.toByteArray());
        } catch (IOException e) {

        } finally {
            try { if ( oos != null ) oos.close(); } catch (Exception e) { }
        }
    }

    public void putMemoryCache(String key, byte[] data){
        try {
            if (mLruMemoryCache == null){
                Log.e(LTAG, "memory cache init error");
            }else if (!mLruMemoryCache.containsKey(key)){
                mLruMemoryCache.put(key, data);
            }
        }catch (Exception e){
            Log.e(LTAG, "put data to memory cache error", e);
        }
    }

    public void putFileCache(String key, byte[] data){
        try {
            if (mLruDiskCache == null){
                Log.e(LTAG, "disk cache init error");
            }else {
                LruDiskCache.Editor editor = null;
                try {
                    editor = mLruDiskCache.edit(key);
                    // If edit returned null, this line throws NullPointerException, which the
                    // outer catch logs.
                    OutputStream os = editor.newOutputStream(0);
                    os.write(data);
                    os.flush();
                    os.close();
                    // The stream is closed before commit; the finally block calls
                    // abortUnlessCommitted so an edit that threw before commit is aborted rather
                    // than left open.
                    editor.commit();
                }finally {
                    if (editor != null){
                        editor.abortUnlessCommitted();
                    }
                }
            }
        }catch (Exception e){
            Log.e(LTAG, "put data to disk cache error", e);
        }
    }

    public byte[] getMemoryCache(String key){
        synchronized (mDiskCacheLock){
            byte[] bytes = null;
            if (mLruMemoryCache != null){       // 检查缓存中是否存在
                bytes = mLruMemoryCache.get(key);
            }else {
                LogUtil.e(TAG, "memory cache init error");
            }

            return bytes;
        }
    }

    public byte[] getFileCache(String key){
        synchronized (mDiskCacheLock){
            if (mLruDiskCache != null){
                // 检查缓存文件是否存在
                if (mLruDiskCache.getCacheFile(key, 0) != null) {
                    LruDiskCache.Snapshot snapshot = null;
                    try {
                        snapshot = mLruDiskCache.get(key);
                        if (snapshot != null && snapshot.getLength(0) != 0) {    // 以字节计
                            FileInputStream is = snapshot.getInputStream(0);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Copies in chunks of up to 1024 bytes; a 2500-byte entry might be
                            // read as 1024, 1024 and 452 bytes before read returns -1.
                            byte[] buff = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buff)) != -1) {
                                out.write(buff, 0, len);
                            }
                            return out.toByteArray();
                        }
                        LogUtil.d(LTAG, "disk not cache by key");
                    } catch (IOException e) {
                        LogUtil.e(LTAG, "disk find cache error", e);
                    } finally {
                        if (snapshot != null) {
                            snapshot.close();
                        }
                    }
                }
            }else {
                LogUtil.e(LTAG, "disk cache init error");
            }
            return null;
        }
    }

    public Object getFileObjectCache(String key){
        Object object = null;
        // Disk is read only on a memory miss, and a disk hit is not copied into memory.
        byte[] data = getMemoryCache(key);
        if (data==null){
            data = getFileCache(key);
        }

        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // Any failure here, including an unknown class or corrupt bytes, is printed, and
                // the method returns null just as for a miss.
                object = ois.readObject();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try { if ( ois != null ) ois.close(); } catch (Exception e) { }
                try { bais.close(); } catch (Exception e) { }
            }
        }
        return object;
    }

    public void outPosLog2SD(@Nullable String fileName, @Nullable String key, String msg) {
        try {
            if (mLruDiskCache == null) {
                Log.e(LTAG, "disk cache init error");
            } else {
                File dir = mLruDiskCache.getDirectory();
                // The file is placed in the disk cache directory itself, beside the cache's entry
                // files.
                File file = new File(dir, fileName);
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(file, true));       // true表示在后面继续写
                    // Each call writes one line: formatted current time, then "-->", then the
                    // message.
                    bw.append(TimeUtil.formatTime(System.currentTimeMillis()) + "-->" + msg);
                    bw.newLine();
                }catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (bw!= null) {
                        // close also flushes the buffered text; an IOException from it reaches the
                        // outer catch and is logged.
                        bw.close();
                    }
                }
            }
        }catch (Exception e){
            Log.e(LTAG, "put data to disk cache error", e);
        }
    }

}
