package com.alritra.gamesdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.File;
import java.util.ArrayList;

/**
 * The accounts earlier SDK versions kept, in the table "account" of alritra.db in the SDK's data
 * folder. Read only: LocalDataManager merges them into the Realm store.
 */
public class AlriTraDB {
    private static final AlriTraDB db = new AlriTraDB();

    public static AlriTraDB getDB() {
        return db;
    }

    /**
     * The older accounts, none when there is no readable older store.
     */
    public ArrayList<LocalLoginData> getOldAll() {
        ArrayList<LocalLoginData> list = new ArrayList<>();
        Context context = SDKWrapper.getInstance().getContext();
        File file = new File(SDKWrapper.getInstance().getDBFolderPath(context), "alritra.db");
        if (!file.exists()) {
            return list;
        }
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery("SELECT id, token, pwd, phone FROM account", null)) {
            while (cursor.moveToNext()) {
                LocalLoginData data = new LocalLoginData();
                data.setId(cursor.getString(0));
                data.setToken(cursor.getString(1));
                data.setPwd(cursor.getString(2));
                data.setPhone(cursor.getString(3));
                list.add(data);
            }
        } catch (SQLiteException e) {
            SDKLog.e("older account store unreadable: " + e.getMessage());
        }
        return list;
    }
}
