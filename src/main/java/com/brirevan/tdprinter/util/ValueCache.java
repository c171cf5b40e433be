/*
 * Keeps a process-wide string map behind a singleton created on first use. Every access locks the
 * one instance, and entries are never evicted.
 */
package com.brirevan.tdprinter.util;

import java.util.HashMap;
import java.util.Map;

public class ValueCache {

    private ValueCache() {
    }

    private static ValueCache instance;

    public static synchronized ValueCache getInstance() {
        if (instance == null) {
            instance = new ValueCache();
        }
        return instance;
    }

    private Map<String , String> cache = new HashMap<String, String>();

    /**
     * A missing key and a key stored with a null value both return null.
     */
    public synchronized String get(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    public synchronized void put(String key, String value) {
        cache.put(key, value);
    }
}
