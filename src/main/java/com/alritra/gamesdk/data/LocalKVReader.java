/*
 * Provides one shared, lazily created key/value store that get can point at any file in the SDK
 * database folder. Each file holds one JSON object stored as Base64 text. get switches files and
 * reloads; read, write and clear act in memory; commit rewrites the current file and reloads. get
 * must run before refresh or commit, because storeFile stays null until then.
 */
package com.alritra.gamesdk.data;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.Base64;
import com.alritra.gamesdk.util.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalKVReader implements Reader {
	private JSONObject json = null;
	/**
	 * Created on the first getInstance call. Every caller shares it, along with its current file
	 * and data.
	 */
	private static LocalKVReader reader = null;
	private String rootDir = null;
	private String name = null;
	private File storeFile = null;

	private LocalKVReader() {
        rootDir = SDKWrapper.getInstance().getDBFolderPath(SDKWrapper.getInstance().getContext());
	}

	public static LocalKVReader getInstance() {
		if (reader == null) {
			reader = new LocalKVReader();
		}
		return reader;
	}

	@Override
	public Reader get(String name) {
		this.name = name;
		storeFile = new File(rootDir, this.name);
		// Data held for the previous file is dropped before the new file is read.
		json = null;
		refresh();
		return this;
	}

	@Override
	public void refresh() {

		if (!storeFile.exists()) {
			return;
		}
		if (!storeFile.isFile()) {
			return;
		}
		if (!storeFile.canRead()) {
			return;
		}
		try {
			FileInputStream fis = new FileInputStream(storeFile);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			// Decoding here and encoding in commit both use the platform default charset, so the
			// two sides match.
			byte[] decodedBytes = Base64.decode(new String(bytes));
			String str = new String(decodedBytes);
			json = new JSONObject(str);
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
		// A null, empty or absent key yields null. Otherwise optString returns the value.
		if(json == null || TextUtils.isEmpty(key) || !json.has(key)){
			return null;
		}
		return json.optString(key);
	}

	@Override
	public Reader write(String key, String value) {
		SDKLog.i("write key:["+ key + "]  value:[" + value + "]");
		// Empty keys and values are refused. clear is the way to remove a key.
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			SDKLog.e("write key:["+ key + "] value:["+ value + "] failed");
			return this;
		}
		try {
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
		// Before any get call, storeFile is null and nothing is written.
		if(json != null && storeFile != null){
			String str = json.toString();
			FileOutputStream fp;
			try {
				String encodedStr = Base64.encode(str.getBytes());
				fp = new FileOutputStream(storeFile);
				fp.write(encodedStr.getBytes());
				fp.flush();
				fp.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Re-reads the file just written, so json reflects what is on disk.
		refresh();
	}

	/**
	 * Returns the live object rather than a copy, so edits made through it are saved by the next
	 * commit.
	 */
	public JSONObject getJson() {
		return json;
	}
}
