package com.alritra.gamesdk.data;

/**
 * A small key-value store kept in one file: get binds it to a file, write and clear change it in
 * memory and commit saves it.
 */
public interface Reader {
    Reader get(String name);

    void refresh();

    String read(String key);

    Reader write(String key, String value);

    Reader clear(String key);

    void commit();
}
