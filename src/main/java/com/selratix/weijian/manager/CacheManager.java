/*
 * Caches byte arrays by String key at two levels: an in-memory LRU bounded by total byte length,
 * and an LRU disk cache under the app's cache/img directory. put writes to disk and then to
 * memory, while get tries memory first and falls back to disk without copying a disk hit into
 * memory. If the disk cache cannot be opened it stays null, and every disk operation only logs,
 * leaving the memory level to work alone. getMemoryCache and getFileCache hold mDiskCacheLock
 * during their reads; the other methods take no lock of their own.
 */
package com.selratix.weijian.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.selratix.weijian.cache.LruDiskCache;
import com.selratix.weijian.cache.LruMemoryCache;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存管理 
 *
 */
public class CacheManager {

	private static final String TAG = "CacheManager";
	// 默认磁盘缓存(50MB)
    private static final long DEFAULT_IMAGE_DISK_CACHE_SIZE = 50 * 1024 * 1024; 
    private static final float DEFAULT_MEMORY_PERCENT_MAX = 0.3f;
    
    private static CacheManager mInstance = null;
    /**
     * Guards both read paths, getMemoryCache and getFileCache.
     */
    private Object mDiskCacheLock = new Object();
    private LruDiskCache mLruDiskCache;
    private LruMemoryCache<String, byte[]> mLruMemoryCache;
    private Context mContext;
    
    
    /**
	 * 获取单例对象
	 * @return
	 */
    public final static CacheManager getInstance(Context context) {  
    	if (mInstance != null) {
    		return mInstance;
    	}
    	synchronized (CacheManager.class) {
			if (mInstance == null) {
	    		mInstance = new CacheManager(context);
			}
		}
        return mInstance;
	}
    
    /**
     * The singleton keeps only the application context. Example for the memory limit: a memory
     * class of 64 gives 0.3 × 64 × 1024 × 1024, about 20.1 million bytes.
     */
    private CacheManager(Context context) {
		mContext = context.getApplicationContext();
		String packegeName = context.getPackageName();
		// Resolves to the storage directory plus /Android/data/<package name>/cache/img.
		File cacheDir = new File(FileHandler.getInstance().getStorageDir(context), String.format("/Android/data/%s/cache/img", packegeName));
		//内存缓存上限为应用可用内存的30%
		init(cacheDir, DEFAULT_IMAGE_DISK_CACHE_SIZE, Math.round(DEFAULT_MEMORY_PERCENT_MAX * getMemoryClass() * 1024 * 1024));
	}
    
    /**
     * 内存等级 
     * @return
     */
	public int getMemoryClass() {
        // The memory class is the per-app heap limit in megabytes reported by ActivityManager.
        return ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
	
    private void init(File diskCacheDir, long diskCacheSize, int memMaxSize) {
    	//磁盘缓存
		try {
			mLruDiskCache = LruDiskCache.open(diskCacheDir, 1, 1, diskCacheSize);
		} catch (IOException e) {
			// A failed open is logged and leaves the disk level disabled rather than failing
			// construction.
			Log.e(TAG, "create disk cache error", e);
			mLruDiskCache = null;
		}
    	//内存缓存
    	mLruMemoryCache = new LruMemoryCache<String, byte[]>(memMaxSize) {
            @Override
            protected int sizeOf(String key, byte[] val) {
            	// Entries are weighed by byte length, so memMaxSize is a byte budget: a 300 KB
            	// array uses 300 KB of it.
            	return onSizeOf(key, val);
            }
    	};
	}
    
    private int onSizeOf(String key, byte[] val) {
    	return val.length;
    }
    
    /**
	 * 缓存中是否存在该数据
	 * @param key 阻塞
	 * @return
	 */
	public boolean contains(String key) {
		// The disk is checked only on a memory miss.
		return containsMemoryCache(key) || containsFileCache(key);
	}
	
	/**
	 * 磁盘缓存中是否存在该数据
	 */
	public boolean containsFileCache(String key) {
		boolean have = false;
		if (mLruDiskCache != null) { 
	        LruDiskCache.Snapshot snapshot = null;  
	        try {  
	            snapshot = mLruDiskCache.get(key);  
	            if (snapshot != null) {
	            	// An entry whose first value has length 0 counts as absent.
	            	have = snapshot.getLength(0) != 0;
	            }  
	        } catch (IOException e) {  
	        	LogUtil.e(TAG, "disk cache find error by key", e);
	        } finally { 
	            if (snapshot != null) {  		
	                // The snapshot is closed on every path, including after an IOException.
	                snapshot.close();
	            }  
	        }
		} else {
			LogUtil.e(TAG, "disk cache init error");
		}
		return have;
	}
	
	/**
	 * 内存缓存中是否存在该数据
	 */
	public boolean containsMemoryCache(String key) {
		if (mLruMemoryCache != null) { 
			return mLruMemoryCache.containsKey(key);
		} else {
			LogUtil.e(TAG, "memory cache init error");
		}
		return false;
	}
	
	/**
	 * 删除数据（磁盘+内存）
	 * @param key 阻塞
	 */
	public void delete(String key) {
		deleteMemoryCache(key);
		deleteFileCache(key);
	}
	
	/**
	 * 内存缓存中删除该数据
	 */
	public void deleteMemoryCache(String key) {
		// The containment check also avoids touching a null memory cache.
		if (containsMemoryCache(key)) {
			mLruMemoryCache.remove(key);
		}
	}

	/**
	 * 磁盘缓存中删除该数据
	 */
	public void deleteFileCache(String key) {
		if (containsFileCache(key)) {
			try {
				mLruDiskCache.remove(key);
			} catch (IOException e) {
				LogUtil.e(TAG, "disk cache remove error", e);
			}
		}
	}
	
	/**
	 * 插入数据（磁盘+内存） 
	 * @param key
	 * @param data
	 */
	public void put(String key, byte[] data) {
		putFileCache(key, data);
		putMemoryCache(key, data);
	}
	
	/**
	 * 存入内存缓存
	 * @param key
	 * @param data
	 */
	public void putMemoryCache(String key, byte[] data){
		try {
			if (mLruMemoryCache != null) {
				// An existing memory entry is kept, so putting a key again rewrites the disk copy
				// but leaves the older bytes in memory.
				if (containsMemoryCache(key)) {
					return;
				}
				mLruMemoryCache.put(key, data);
			} else {
				Log.e(TAG, "memory cache init error");
			}
		} catch (Exception e) {
			Log.e(TAG, "put data to memory cache error", e);
		}
	}
	/**
	 * 存入文件缓存
	 * @param key
	 * @param data
	 */
	public void putFileCache(String key, byte[] data) {
		try {
			if (mLruDiskCache != null) {
				LruDiskCache.Editor editor = null;  
		        try {  
		        	editor = mLruDiskCache.edit(key);
		            OutputStream os = editor.newOutputStream(0);  
		            os.write(data);  
		            os.flush();
		            os.close();
		            editor.commit();  
		        } finally {  
		        	if (editor != null) {
		        		editor.abortUnlessCommitted();  
		        	}
		        }  
			} else {
				Log.e(TAG, "disk cache init error");
			}
		} catch (Exception e) {
			Log.e(TAG, "put data to disk cache error", e);
		}
	}

	/**
	 * 查询数据（磁盘+内存）
	 * 先去内存缓存中取，如果没有再去磁盘缓存中取，如果还没有则返回null. 
	 * @param key 阻塞
	 * @return
	 */
	public byte[] get(String key) {
		byte[] resultData = null;
		resultData = getMemoryCache(key);
		// A disk hit is returned without being added to memory, so the next get for this key reads
		// the disk again.
		if (resultData == null) {
			resultData = getFileCache(key);
		}
		return resultData;
	}
	
	/**
	 * 查询数据（内存cache）
	 * @param key 阻塞
	 * @return
	 */
	public byte[] getMemoryCache(String key) {
		synchronized (mDiskCacheLock) {
			byte[] resultData = null;
	    	if (mLruMemoryCache != null) { 
		    	resultData = mLruMemoryCache.get(key);
	    	} else {
				LogUtil.e(TAG, "memory cache init error");
			}
	    	return resultData;
		}
	}
	
	/**
	 * 查询数据（文件cache） 
	 * @param key 阻塞
	 * @return
	 */
	public byte[] getFileCache(String key) {
		byte[] resultData = null;
		synchronized (mDiskCacheLock) {
			if (mLruDiskCache != null) {
				if (mLruDiskCache.getCacheFile(key, 0) != null) { 
			        LruDiskCache.Snapshot snapshot = null;  
			        try {  
			            snapshot = mLruDiskCache.get(key);  
			            // A zero-length entry is treated as a miss and leaves the result null.
			            if (snapshot != null && snapshot.getLength(0) != 0) {
			            	FileInputStream in = snapshot.getInputStream(0);
			            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			            	// Copies in 1024-byte chunks: a 2500-byte entry takes reads of 1024,
			            	// 1024 and 452 bytes, then -1 ends the loop.
			            	byte[] buff = new byte[1024]; 
			            	int len;
			            	while ((len = in.read(buff)) != -1) {
			            		bos.write(buff, 0, len);
			            	}
			            	resultData = bos.toByteArray();
			            } else {
			            	LogUtil.d(TAG, "disk not cache by key");
			            }
			        } catch (IOException e) {
			        	LogUtil.e(TAG, "disk find cache error", e);
			        } finally { 
			            if (snapshot != null) {  		
			                snapshot.close();
			            }  
			        }
				}
			} else {
				LogUtil.e(TAG, "disk cache init error");
			}
		}
		return resultData;
	}
}
