/*
 * Stores and reads strings in a disk LRU cache with one value per key and a 10 MB limit. getIns
 * opens the cache once into a static DiskLruCache, keyed to the app version code so that a new
 * version starts with an empty cache, and uses the app cache path when no disk cache directory is
 * returned. The instance methods share that static cache, lowercase every key, and do nothing when
 * the cache failed to open or the key is empty.
 */
package com.elrovo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * 本地数据缓存类
 *
 */
public class LocalDataCacheUtil {

    public final static String TAG = "LocalDataCacheUtil";

    private static final boolean isShowLog = false;

    private static DiskLruCache mDiskLruCache;

    private static LocalDataCacheUtil instance;

    /**
     * 初始化本地缓存
     */
    public static synchronized LocalDataCacheUtil getIns(Context context) {
        try {
            if (instance == null) {
                final String uniqueName = "DataCache";
                final int appVersion = YKApplication.getInstance().VERSION_CODE;
                final long cacheDiskSize = 10 * 1024 * 1024; // 10M

                File cacheDir = CommonUtils.FileUtil.getDiskCacheDir(context, uniqueName);

                if (cacheDir != null && !cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                //如果不读取SD卡使用应用缓存文件夹
                if (cacheDir == null) {
                    cacheDir = new File(YKConstance.APP_CACHE_PATH);
                }

                // A value count of 1 means each entry holds one string, at index 0.
                mDiskLruCache = DiskLruCache.open(cacheDir, appVersion, 1,
                        cacheDiskSize);
            }
        } catch (IOException e_) {
            e_.printStackTrace();
        } finally {
            instance = new LocalDataCacheUtil();
        }

        return instance;
    }

    /**
     * 缓存数据
     *
     * @param content 数据  String
     */
    public void cacheStringLocalData(String key, String content) {

        if (null != mDiskLruCache) {
            if (TextUtils.isEmpty(key)) {
                LogUtil.e(TAG, "key==null");
            } else {
                DiskLruCache.Editor edit = null;
                try {
                    // Keys are lowercased, so "User" and "user" share one entry. edit returns null
                    // while another edit of the same key is open, and then the write is dropped.
                    edit = mDiskLruCache.edit(key.toLowerCase());
                    if (edit != null) {
                        //写入缓存
                        edit.set(0, content);
                        edit.commit();
                        // Cleared after commit so that, if flush throws, the catch block does not
                        // abort an edit that is already committed.
                        edit = null;
                        mDiskLruCache.flush();
                    }
                } catch (IOException e_) {
                    e_.printStackTrace();
                    if (edit != null) {
                        try {
                            edit.abort();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

    }

    /**
     * 读取缓存数据
     */
    public String loadStringLocalData(String key) {
        String data = null;
        if (null != mDiskLruCache) {
            if (TextUtils.isEmpty(key)) {
                LogUtil.e(TAG, "key==null");
            } else {
                DiskLruCache.Snapshot snap = null;

                try {
                    // Returns null for an empty key, a missing entry, a cache that never opened,
                    // or a read error.
                    snap = mDiskLruCache.get(key.toLowerCase());
                    if (snap != null) {
                        data = snap.getString(0);
                    }
                } catch (IOException e_) {
                    e_.printStackTrace();
                }
            }

        }

        return data;
    }

    /**
     * 删除对应key的记录
     */
    public void removeLocalCache(String key) {
        if (null != mDiskLruCache) {
            if (TextUtils.isEmpty(key)) {
                LogUtil.e(TAG, "key==null");
            } else {
                try {
                    // Removing a key that is not present is not an error; the result is ignored.
                    mDiskLruCache.remove(key.toLowerCase());
                } catch (IOException e_) {
                    e_.printStackTrace();
                }
            }
        }
    }


}
