package com.alritra.gamesdk.data;

import android.content.Context;

import io.realm.Realm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the account store (Realm) for the life of the SDK and runs write transactions that must
 * not wait on the calling thread, one after another on a thread of their own.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Realm realm;

    public static DataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
    }

    /**
     * Runs the transaction later on the writer thread, with a Realm instance of that thread.
     */
    public void execute(final Realm.Transaction transaction) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Realm threadRealm = Realm.getDefaultInstance();
                try {
                    threadRealm.executeTransaction(transaction);
                } finally {
                    threadRealm.close();
                }
            }
        });
    }

    public void release() {
        if (realm != null) {
            realm.close();
        }
    }
}
