package com.alritra.gamesdk.data;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Moves the entries of the shared LocalKVReader file into a store of their own for one user.
 */
public class MigrateLocalKVReaderToIsolationLocalKVReader {

    /**
     * The isolated store is named by isolation and loginId; entries it already has are kept.
     */
    public IsolationLocalKVReader doUpdate(LocalKVReader localKVReader, String isolation, String loginId) {
        IsolationLocalKVReader target = new IsolationLocalKVReader(isolation + "_" + loginId);
        JSONObject old = localKVReader.getJson();
        if (old == null) {
            return target;
        }
        Iterator<String> keys = old.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (target.read(key) == null) {
                target.write(key, old.optString(key));
            }
        }
        target.commit();
        return target;
    }
}
