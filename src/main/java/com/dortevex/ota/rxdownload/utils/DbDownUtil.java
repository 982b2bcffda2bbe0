/*
 * Saves and loads DownInfo objects through Storage, keyed by id inside one schema.
 */
package com.dortevex.ota.rxdownload.utils;

import com.dortevex.base.storege.Storage;
import com.dortevex.ota.rxdownload.download.DownInfo;

/**
 * Keeps each DownInfo, by its id, in the base library's Storage, so that a download resumes after
 * a restart.
 */
public class DbDownUtil {

    /**
     * Schema that holds all DownInfo entries apart from other Storage data.
     */
    private static final String SCHEMA = "down_info";
    private static volatile DbDownUtil instance;

    public static DbDownUtil getInstance() {
        if (instance == null) {
            synchronized (DbDownUtil.class) {
                if (instance == null) {
                    instance = new DbDownUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Id 7 is stored under key "7"; saving again overwrites it, and infos whose id was never set
     * share key "0".
     */
    public void save(DownInfo info) {
        Storage.put(SCHEMA, String.valueOf(info.getId()), info);
    }

    /**
     * Same as save, because a put overwrites.
     */
    public void update(DownInfo info) {
        save(info);
    }

    public DownInfo queryDownBy(long id) {
        // Null when nothing is stored under id.
        return Storage.get(SCHEMA, String.valueOf(id), null);
    }
}
