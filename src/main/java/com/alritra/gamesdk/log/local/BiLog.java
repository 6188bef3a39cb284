/*
 * Writes each log string in a background task to the current writing file and, through moveLog,
 * turns an oversized file into the next finished one. getPath picks the writing file from the
 * highest-numbered "log.N" in the directory set by init. getPath, log and moveLog all go through
 * getPathLock, so one path string maps to one shared lock. getPath holds its read side only while
 * inspecting the file, while writing and moving hold the write side. init must run before log or
 * moveLog, since both build paths from logDir.
 */
package com.alritra.gamesdk.log.local;

import com.alritra.gamesdk.util.SDKLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Appends log text to numbered files "log.N" in logDir; a file over MAX_LEN is renamed by moveLog
 * to the next "alritra.N". Each path gets its own read/write lock so writes and renames on one file
 * never overlap.
 */
public class BiLog {

    private static final String FINISHED_LOG_PREFIX = "alritra.";
    private static final String WRITING_LOG_PREFIX = "log.";
    private final ConcurrentHashMap<String, ReadWriteLock> locks = new ConcurrentHashMap<>();
    /**
     * 500 × 1024 = 512000 bytes. A file at or over this size is not reused for writing, and
     * moveLog moves only files strictly larger.
     */
    private static final long MAX_LEN = 500 * 1024;
    private File logDir;

    private BiLog() {
    }

    /**
     * The holder class delays creating the single instance until the first get call, and JVM class
     * initialisation makes that creation run once.
     */
    public static BiLog get() {
        return CREATOR.INSTANCE;
    }

    private static final class CREATOR {
        private static final BiLog INSTANCE = new BiLog();
    }

    public void init(String logDir) {
        this.logDir = new File(logDir);
        if (!this.logDir.exists()) {
            if (this.logDir.mkdirs()) {
                SDKLog.i("create sdk log files dir");
            }
        }
    }

    public Observable<String> log(String log) {
        return Observable
                .create(
                        new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                // The path is chosen under that path's read lock, which is
                                // released before the write lock below is taken.
                                String path = getPath();
                                ReadWriteLock pathLock = getPathLock(path);
                                pathLock.writeLock().lock();
                                try {
                                    File file = new File(path);
                                    // Only a missing parent directory is handled here; a missing
                                    // file is created by RandomAccessFile in the next step.
                                    if (!file.exists() || !file.isFile() || !file.canWrite()) {
                                        if (!file.getParentFile().exists()) {
                                            if (!file.getParentFile().mkdirs()) {
                                                subscriber.onError(new RuntimeException("file can not write or create parent dir failed : " + file.getAbsolutePath()));
                                                return;
                                            }
                                        }
                                    }
                                    // "rws" writes content and metadata to storage on every
                                    // update. Seeking to the current length makes each write an
                                    // append, and writeChars emits each char as two big-endian
                                    // bytes.
                                    RandomAccessFile raf = new RandomAccessFile(file, "rws");
                                    raf.seek(raf.length());
                                    raf.writeChars(log);
                                    raf.close();
                                    subscriber.onNext(path);
                                    subscriber.onCompleted();
                                } catch (Exception e) {
                                    // On an IOException the file at path is deleted, so the next
                                    // write to that path starts from an empty file. Other
                                    // exceptions reach the subscriber through onError.
                                    if (e instanceof IOException) {
                                        File file = new File(path);
                                        if (file.isFile() && file.exists() && file.delete()) {
                                            SDKLog.i("IOException ! remove log file at [" + file.getAbsolutePath() + "]");
                                        }
                                    } else {
                                        subscriber.onError(e);
                                    }
                                } finally {
                                    pathLock.writeLock().unlock();
                                }
                            }
                        }
                )
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer(20, new Action0() {
                    @Override
                    public void call() {
                        SDKLog.e("write bi log task overflow. abort! [" + log + "]");
                    }
                });
    }

    /**
     * Renames the file only when it is longer than MAX_LEN. For example, with alritra.1 to
     * alritra.4 present, a 600 KB log.2 becomes alritra.5. The finished name is returned whenever
     * the size test passes, even if renameTo fails; otherwise the original path is returned.
     */
    public String moveLog(String path) {
        ReadWriteLock pathLock = getPathLock(path);
        pathLock.writeLock().lock();
        String resultPath = path;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > MAX_LEN) {
                int finishedMaxNum = getMaxNum(FINISHED_LOG_PREFIX);
                String finishedPath = logDir.getAbsolutePath() + File.separator + FINISHED_LOG_PREFIX + (finishedMaxNum + 1);
                resultPath = finishedPath;
                if (file.renameTo(new File(finishedPath))) {
                    SDKLog.i("move log file [" + path + "] to [" + finishedPath + "] ");
                }
            }
        } catch (Exception e) {
            SDKLog.e(e.getMessage(), e);
        } finally {
            pathLock.writeLock().unlock();
            // The lock entry is dropped after unlocking, so the next getPathLock for this path
            // creates a fresh lock instead of returning the one just released.
            synchronized (locks) {
                locks.remove(path);
            }
        }
        return resultPath;
    }

    private String getPath() {
        int writingMaxNum = getMaxNum(WRITING_LOG_PREFIX);
        String logPath = logDir.getAbsolutePath() + File.separator + WRITING_LOG_PREFIX;
        String path = logPath + writingMaxNum;
        ReadWriteLock pathLock = getPathLock(path);
        pathLock.readLock().lock();
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // An existing file is reused only when it is non-empty and under MAX_LEN; an empty
                // or full file sends the caller to the next number. For example, a 600 KB log.3
                // yields log.4, while an empty directory yields log.0.
                if (file.length() > 0 && file.length() < MAX_LEN) {
                    return path;
                } else {
                    return logPath + (writingMaxNum + 1);
                }
            } else {
                return path;
            }
        } catch (Exception e) {

            SDKLog.e(e.getMessage(), e);
            // If inspecting the file fails, the next number is used.
            return logPath + (writingMaxNum + 1);

        } finally {
            pathLock.readLock().unlock();
        }
    }

    private ReadWriteLock getPathLock(String path) {
        // The fast path reads the concurrent map without locking. The synchronized block
        // re-checks, so two threads cannot install different locks for one path.
        if (locks.containsKey(path)) {
            return locks.get(path);
        }
        synchronized (locks) {
            if (!locks.containsKey(path)) {
                ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
                locks.put(path, lock);
            }
        }
        return locks.get(path);
    }

    /**
     * Returns 0 when the directory is missing or has no match, so numbering starts at 0 (log.0)
     * and at 1 (alritra.1). Any name starting with the prefix must have only digits after its first
     * dot, or parseInt throws.
     */
    private int getMaxNum(String prefix) {
        int maxNum = 0;
        if (logDir == null || logDir.list() == null) {
            return maxNum;
        }
        String[] array = logDir.list();
        for (String str : array) {
            if (str.startsWith(prefix)) {
                // The number is the text after the first dot, e.g. "alritra.12" gives 12.
                int tempNum = Integer.parseInt(str.substring(str.indexOf(".") + 1));
                if (tempNum > maxNum) {
                    maxNum = tempNum;
                }
            }
        }
        return maxNum;
    }

}
