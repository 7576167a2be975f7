/*
 * Keeps files in one directory under names made by hashing a key, and caps how many files that
 * directory holds. Entries come in through putFile, which moves an existing file, or putBytes,
 * which writes bytes, and get looks them up by returning a path. Every write and every hit sets
 * the file's modification time to now, so lastModified acts as a last-use time. After each write,
 * if the directory holds more files than the cap, the oldest half by that time is deleted. get,
 * putFile and putBytes are synchronized on the instance.
 */
package com.miui.zeus.utils.cache;

import android.text.TextUtils;

import com.miui.zeus.utils.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileCache {
    /**
     * Holds a trailing "/" whenever it is non-null, because buildPath appends the hashed key
     * straight onto it.
     */
    private String cacheDir;
    private int maxFileCount;

    public FileCache(String cacheDir, int maxFiles) {
        this.cacheDir = cacheDir;
        if (this.cacheDir != null && !this.cacheDir.endsWith("/")) {
            this.cacheDir += "/";
        }

        // Clamps the cap to 0..100, so 500 becomes 100 and -3 becomes 0; with a cap of 0, any
        // write that leaves at least one file starts a trim.
        this.maxFileCount = Math.min(100, Math.max(0, maxFiles));
    }

    /**
     * Returns null for a null or empty key or a missing file; a hit counts as a use for eviction.
     */
    public synchronized String get(String key) {
        String path = buildPath(key);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // update timestamp so the file isn't removed right away
                file.setLastModified(System.currentTimeMillis());
                return path;
            }
        }

        return null;
    }

    public synchronized void putFile(String cacheKey, File file) {
        try {
            // A missing source file is ignored, and nothing in the cache changes.
            if (!file.exists()) {
                return;
            }
            ensureDir();

            String path = buildPath(cacheKey);
            if (path != null && path.length() > 0) {
                File cached = new File(path);
                if (cached.exists()) {
                    cached.delete();
                }

                file.renameTo(cached);
                // update timestamp so the file isn't removed right away
                cached.setLastModified(System.currentTimeMillis());
                // Trimming runs only after a successful path build, so the cap is checked once per
                // write.
                trimIfNeeded();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void putBytes(String cacheKey, byte[] bytes){
        try {
            ensureDir();

            String path = buildPath(cacheKey);
            // An empty byte array writes nothing and triggers no trim.
            if (path != null && bytes.length > 0) {
                CacheFile file = new CacheFile(path);
                file.write(bytes);
                new File(path).setLastModified(System.currentTimeMillis());
                trimIfNeeded();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs before every write so the directory exists even if it was removed after construction;
     * any failure is ignored.
     */
    private void ensureDir() {
        try {
            File cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                // create cache dir
                cacheFile.mkdirs();
            } else if (!cacheFile.isDirectory()) {
                // in case a regular file named cacheDir already exists
                cacheFile.delete();

                // create directories
                cacheFile.mkdirs();
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * For example, cacheDir "/c/" with a key hashing to 123 gives "/c/123".
     */
    private String buildPath(String key) {
        if (key != null) {
            String hashedKey = hashKey(key);
            if (!TextUtils.isEmpty(hashedKey)) {
                return cacheDir + hashedKey;
            }
        }

        return null;
    }

    public static String hashKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // unsigned decimal form of the key's hash code
        long mask = 0xFFFFFFFFL;
        // A hashCode of -1 becomes 4294967295, so names never carry a minus sign.
        return "" + (key.hashCode() & mask);
    }

    /**
     * Returns only a file name with no directory part.
     */
    String buildTempName(String key) {
        if (!TextUtils.isEmpty(key)) {
            String hashedKey = hashKey(key);
            if (!TextUtils.isEmpty(hashedKey)) {
                return hashedKey + ".tmp";
            }
        }

        return null;
    }

    /**
     * Copies rather than moves, leaving the source in place, and neither refreshes the timestamp
     * nor trims; the result is false when the key, the file or the copy fails.
     */
    boolean importFile(String key, File file) {
        if (!TextUtils.isEmpty(key) && file != null && !file.isDirectory() && file.exists()) {
            String path = buildPath(key);
            return !TextUtils.isEmpty(path) && FileUtils.copyFile(file, new File(path));

        }

        return false;
    }

    private void trimIfNeeded() {
        File cacheFile = new File(cacheDir);
        // Counts every entry in the directory, including files not written through this class.
        File[] files = cacheFile.listFiles();
        if (files != null && files.length > maxFileCount) {
            evictOldest(files);
        }

    }

    private void evictOldest(File[] fileArray) {
        if (fileArray != null && fileArray.length > 0) {
            // Sorts ascending by last-modified time, so the oldest entries come first.
            Arrays.sort(fileArray, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long lhsModified = lhs.lastModified();
                    long rhsModified = rhs.lastModified();
                    return Long.valueOf(lhsModified).compareTo(rhsModified);
                }
            });

            // Deletes half, rounded down: 101 files with a cap of 100 removes 50, and a single
            // file with a cap of 0 removes none.
            int deleteCount = fileArray.length / 2;

            for(int i = 0; i < deleteCount; ++i) {
                if( fileArray[i] != null && fileArray[i].exists()) {
                    CacheFile cacheFile = new CacheFile(fileArray[i].getAbsolutePath());
                    cacheFile.delete();
                }
            }

        }
    }
}
