/*
 * Keeps a key/value store as one JSON object in a single file under the SDK database folder. The
 * file name goes through FileEncryptor, and the contents go through AlriTraUtil.desEncodeString
 * and desDecodeString. The constructor fixes the file and loads it. read, write and clear act only
 * on the in-memory JSONObject; only commit rewrites the whole file and then reloads it.
 */
package com.alritra.gamesdk.data;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.FileEncryptor;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class IsolationLocalKVReader implements Reader{

    /**
     * Stays null until a readable file decodes or the first write happens. While it is null, read
     * returns null and commit writes nothing.
     */
    private JSONObject json = null;
    private String name;
    private final File storeFile;
    private final String rootDir;

    public IsolationLocalKVReader(String name) {
        // The folder is resolved once here, so the file location is fixed for the life of the
        // instance.
        rootDir = SDKWrapper.getInstance().getDBFolderPath(SDKWrapper.getInstance().getContext());
        try {
            this.name = FileEncryptor.encryptFileName(name);
        } catch (Exception e) {
            e.printStackTrace();
            // If name encryption throws, the raw name becomes the file name.
            this.name = name;
        }
        storeFile = new File(rootDir, this.name);
        // When no readable file exists yet, json stays null.
        refresh();
    }

    /**
     * Delegates to the migration helper, passing the legacy reader, isolation and loginId through
     * unchanged.
     */
    public static IsolationLocalKVReader fromLocalKVReader(LocalKVReader localKVReader, String isolation, String loginId) {
        MigrateLocalKVReaderToIsolationLocalKVReader migrate = new MigrateLocalKVReaderToIsolationLocalKVReader();
        return migrate.doUpdate(localKVReader, isolation, loginId);
    }

    @Override
    public Reader get(String name) {
        // Each instance is bound to the file chosen in its constructor, so switching files is
        // rejected.
        throw new UnsupportedOperationException("dont support get method");
    }

    @Override
    public void refresh() {
        // On a missing or unreadable file, this returns without resetting json. Any data already
        // in memory is kept.
        if(!storeFile.exists() || !storeFile.isFile() || !storeFile.canRead()){
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(storeFile);
            // Sizes the buffer from available() and reads once.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            String str = new String(bytes, StandardCharsets.UTF_8);
            // A decode or parse failure lands in the generic catch below, and json keeps its
            // previous value.
            String decryptStr = AlriTraUtil.desDecodeString(str);
            json = new JSONObject(decryptStr);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String read(String key) {
        SDKLog.i("read key:[" + key + "]");
        if(json != null && !TextUtils.isEmpty(key) && json.has(key)){
            return json.optString(key);
        }
        return null;
    }

    @Override
    public Reader write(String key, String value) {
        SDKLog.i("write key:["+ key + "]  value:[" + value + "]");
        // An empty value is refused, so a key cannot be blanked by writing "". Use clear to remove
        // it.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
            SDKLog.e("write key:["+ key + "] value:["+ value + "] failed");
            return this;
        }
        try {
            // The object is created lazily, so the first write to a new file works.
            if(json == null){
                json = new JSONObject();
            }
            json.put(key, value);
        } catch (JSONException e) {
            SDKLog.e(e.getMessage(), e);
        }
        return this;
    }

    @Override
    public Reader clear(String key) {
        if (json != null) {
            json.remove(key);
        }
        return this;
    }

    @Override
    public void commit() {
        if(json != null && storeFile != null){
            String str = json.toString();
            FileOutputStream fp;
            try {
                String encryptStr = AlriTraUtil.desEncodeString(str);
                // FileOutputStream truncates the file, so the entire JSON object is rewritten each
                // time.
                fp = new FileOutputStream(storeFile);
                fp.write(encryptStr.getBytes(StandardCharsets.UTF_8));
                fp.flush();
                fp.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reloads from disk. If the write threw, in-memory changes are replaced by the file's
        // earlier contents, when a file exists.
        refresh();
    }

    /**
     * Reports only that the file exists, not that it can be read or decoded.
     */
    public boolean isExit() {
        return storeFile.exists();
    }
}
