/*
 * Keeps arbitrary objects in memory under keys so they can pass between components through an
 * Intent that carries only a generated key string. putIntentObject stores the object under a
 * random UUID and puts that key into the intent, and removeIntentObject reads it back and removes
 * it. onCreate must run first because it creates the cache.
 */
package com.quavozo.app.extdata;

import android.content.Intent;
import android.support.v4.util.LruCache;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.UUIDUtil;

public class TmpMemoryData extends ExternalSupportData {

    private LruCache<Object, Object> mTmpMemoryData;

    private static final int MAX_COUNT = Integer.MAX_VALUE;

    @Override
    public void onCreate() {
        // Every entry counts as 1, so the limit is an entry count of Integer.MAX_VALUE.
        mTmpMemoryData = new LruCache<Object, Object>(MAX_COUNT) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return 1;
            }
        };
    }

    public void putIntentObject(Intent intent, String key, Object object) {
        String memoryKey = UUIDUtil.randomUUID();
        putTmpData(memoryKey, object);
        intent.putExtra(key, memoryKey);
    }

    /**
     * Removes while reading, so a second call for the same intent returns null, as does an intent
     * without the extra. T is an unchecked cast, so a wrong type fails where the result is
     * assigned.
     */
    public <T> T removeIntentObject(Intent intent, String key) {
        String memoryKey = intent.getStringExtra(key);
        return memoryKey == null ? null : (T) removeTmpData(memoryKey);
    }

    public <T> T removeTmpData(Object key) {
        return (T) mTmpMemoryData.remove(key);
    }

    public <T> T getTmpData(Object key) {
        return (T) mTmpMemoryData.get(key);
    }

    /**
     * A null value removes the key instead, since LruCache.put rejects null values.
     */
    public void putTmpData(Object key, Object value) {
        if (value != null) {
            mTmpMemoryData.put(key, value);
        } else {
            mTmpMemoryData.remove(key);
        }
    }

    public void printDetail(StringBuilder builder){
        builder.append("临时内存存储区域运行细节 TmpMemoryData--\n");
        builder.append("已缓存数据条数:"+mTmpMemoryData.size()+"\n");
        builder.append("临时内存存储区域运行细节 TmpMemoryData--end\n");
    }

}
