/*
 * Opens one greenDAO database named wj2_data in a package-specific db folder under the storage
 * directory. A single shared instance hands out its DaoMaster, DaoSession and raw SQLiteDatabase
 * handles. The constructor builds the open helper and opens the database and a session at once
 * only when external storage is mounted with at least 15 MB free; otherwise getDaoSession opens
 * them on its first call. Raw database handles are fetched under the instance's monitor.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.selratix.weijian.common.DatabaseContext;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.dao.DaoMaster;
import com.selratix.weijian.dao.DaoSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;

/**
 * Description : 数据库管理器
 */

public class DaoManager {

    private static DaoManager mInstance;
    private final static String TAG = "DaoManager";
    private static final String LTAG = DaoManager.class.getName();

    private final static String DB_NAME = "wj2_data";

    DaoMaster daoMaster;
    DaoSession daoSession;
    DaoMaster.DevOpenHelper helper;
    /**
     * Once true it stays true, because isWrite returns early and never rechecks storage.
     */
    boolean isWrite = false;        // 可否写数据库

    /**
     * Checks without the lock, then locks and rechecks so only the first thread to enter creates
     * the instance; the first caller's context is used.
     */
    public static final DaoManager getInstance(Context context){
        if (mInstance != null){
            return mInstance;
        }else {
            synchronized (DaoManager.class){
                if (mInstance == null){
                    mInstance = new DaoManager(context);
                }
            }
        }
        return mInstance;
    }

    private DaoManager(Context context){
        LogUtil.d(TAG, "--->  daomanager init");
        // The final null passes no cursor factory to the helper.
        helper = new DaoMaster.DevOpenHelper(
                new DatabaseContext(
                        context.getApplicationContext(),
                        // 自定义数据库存储位置
                        new File(FileHandler.getInstance().getStorageDir(context),
                                "/Android/data/" + context.getPackageName() + "/db").toString()
                ),
                DB_NAME,
                null
        );
        if (isWrite()) {
            daoMaster = new DaoMaster(getWritableDatabase());
            daoSession = daoMaster.newSession(IdentityScopeType.None);
        }
    }

    private long getSDFreeSize(){
        //取得sd卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize;
        //空闲的数据块的数量
        long freeBlocks;
        // The long-returning StatFs methods exist from API 18; older releases use the int
        // versions.
        if (Build.VERSION.SDK_INT >= 18){
            blockSize = sf.getBlockSizeLong();
            //返回 sd卡空闲的数据块的数量
            freeBlocks = sf.getAvailableBlocksLong();
        }else {
            blockSize = sf.getBlockSize();
            //返回 sd卡空闲的数据块的数量
            freeBlocks = sf.getAvailableBlocks();
        }

        //返回sd卡空闲大小
        return (freeBlocks * blockSize) / 1024/ 1024;  //单位MB
    }

    public boolean isWrite(){
        if (isWrite){
            LogUtil.d(LTAG, "write is enable -- return true");
            return true;
        }
        String externalStorageState = Environment.getExternalStorageState();
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)){
            LogUtil.d(LTAG, "externalStorageState is unmounted -- return false");
            isWrite = false;
            return false;
        }else if (getSDFreeSize() < 15) {
            LogUtil.d(LTAG, "sdfreesize less than 15MB -- return false");
            isWrite = false;
            return false;
        }else {
            isWrite = true;
            return true;
        }
    }

    /**
     * 获取 SQLiteDatabase GreenDao操作入口对象
     * @return
     */
    public SQLiteDatabase getReadableDatabase(){
        synchronized (this){                // 同步锁，防止多线程同时调用
            // Uses the same monitor as getWritableDatabase, so helper calls through these two
            // methods never overlap.
            return helper.getReadableDatabase();
        }
    }
    public SQLiteDatabase getWritableDatabase(){
        synchronized (this){
            return helper.getWritableDatabase();
        }
    }

    /**
     * 原始底层方法
     */
    public DaoMaster getDaoMaster(){
        return daoMaster;
    }

    /**
     * DaoMaster与DaoSession的使用
     * EG.daoManager.getDaoSession().getClientBeanDao()...
     * @return
     */
    public DaoSession getDaoSession(){
        // Lazily builds the master and session when the constructor skipped them, without
        // consulting isWrite, so this opens a writable database even if storage was judged
        // unmounted or too full.
        if (daoSession ==  null) {
            if (daoMaster == null) {
                daoMaster = new DaoMaster(getWritableDatabase());      // DaoMaster(db)创建DaoMaster
            }
            // IdentityScopeType.None gives a session without an identity scope, so queries build
            // fresh entity objects instead of reusing cached ones.
            daoSession = daoMaster.newSession(IdentityScopeType.None);    // session:表示操作数据库的会话，
        }
        return daoSession;
    }
}
