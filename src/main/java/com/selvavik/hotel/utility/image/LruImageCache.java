/*
 * Caches byte arrays by string key in one shared instance with a byte budget. Each put adds the
 * array's length to a running total. When the new array would push that total past the limit,
 * entries are dropped in the map's iteration order, oldest first, until a sizeable share of the
 * budget is free. All reads and writes are synchronized on the instance.
 */
package com.selvavik.hotel.utility.image;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruImageCache {

    /**
     * One mebibyte (1048576 bytes) is the default budget for the total of all stored array
     * lengths.
     */
    private static final int DEFAULT_MAX_SIZE = 1024*1024;
    private long maxSize = DEFAULT_MAX_SIZE;
    /**
     * Running sum of the lengths of the stored arrays, kept in step by put and clear.
     */
    private long size;
    private static LruImageCache mLruImageCache;
    private LinkedHashMap<String, byte[]> datas;

    public static LruImageCache getInstance(){
        if (mLruImageCache==null){
            mLruImageCache = new LruImageCache();
        }
        return mLruImageCache;
    }


    public synchronized byte[] get(String key){
        if (datas != null)
            return datas.get(key);
        return null;
    }

    public synchronized void put(String key, byte[] bytes) {
        if (bytes == null) {
            return;
        }

        if (datas == null) {
            datas = new LinkedHashMap<String, byte[]>(10);
        }

        // Example: size 900000, a 300000-byte array, max 1048576. Delta is 151424 and target is
        // 524288, so entries are removed until more than 524288 bytes are freed.
        if (size + bytes.length > maxSize) {
            long delta = size + bytes.length - maxSize;

            long target = maxSize / 2;

            // At least half the budget is freed, so a few small puts don't each trigger a new
            // scan.
            delta = Math.max(target, delta);

            long temp = 0;

            Iterator<Map.Entry<String, byte[]>> its = datas.entrySet().iterator();
            while (its.hasNext()) {
                Map.Entry<String, byte[]> entry = its.next();
                if (entry == null) {
                    continue;
                }
                if (entry.getValue() != null) {
                    temp += entry.getValue().length;
                } else {
                    continue;
                }
                // The entry that crosses the delta is removed too, so slightly more than delta may
                // be freed.
                its.remove();
                if (temp > delta) {
                    break;
                }

            }
            size -= temp;
        }

        // Replacing a key subtracts the old array's length so size counts each key once.
        byte[] old = datas.put(key, bytes);
        if (old != null) {
            size -= old.length;
        }
        size += bytes.length;
    }

    public synchronized void clear(){
        size = 0;
        if (datas!=null){
            datas.clear();
        }
    }
}
