package com.prilador.sdk.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * ImageLoader's work: images in the shared memory cache, and with cache2File on disk in the cached
 * dir named after their URL's MD5, decoded no larger than needed for the given size.
 */
class LoaderImpl {
    private final Map<String, SoftReference<Bitmap>> memoryCache;
    private final Map<String, Long> lastModified;
    /**
     * Off by default: without setCache2File(true) images are neither read from nor written to
     * disk.
     */
    private boolean cache2File;
    private String cachedDir;

    LoaderImpl(Map<String, SoftReference<Bitmap>> memoryCache, Map<String, Long> lastModified) {
        this.memoryCache = memoryCache;
        this.lastModified = lastModified;
    }

    void setCache2File(boolean flag) {
        cache2File = flag;
    }

    void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    /** The image from memory, else from disk (then kept in memory); null when neither has it. */
    Bitmap getBitmapFromMemory(String url, int width, int height) {
        // Same monitor as keep(), since ImageLoader shares this map.
        synchronized (memoryCache) {
            SoftReference<Bitmap> ref = memoryCache.get(url);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        // Named by the URL's MD5, the same name getBitmapFromUrl writes to.
        File file = new File(cachedDir, MD5.getMD5(url));
        if (cache2File && file.isFile()) {
            Bitmap bitmap = decode(null, file.getPath(), width, height);
            // A file that fails to decode gives null, which keep() ignores.
            keep(url, bitmap);
            return bitmap;
        }
        return null;
    }

    /** Fetches the image, saves it to disk with cache2File and keeps it in memory when asked; null on failure. */
    Bitmap getBitmapFromUrl(String url, boolean cache2Memory, int width, int height) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The whole body is buffered so the same bytes can be both decoded and written to
            // disk.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = decode(data, null, width, height);
            // Only bytes that decode are written, so undecodable answers are not cached on disk.
            if (bitmap != null && cache2File) {
                new File(cachedDir).mkdirs();
                try (OutputStream out = new FileOutputStream(new File(cachedDir, MD5.getMD5(url)))) {
                    out.write(data);
                }
            }
            // keep() skips a null bitmap.
            if (cache2Memory) {
                keep(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            SDKLog.e("LoaderImpl", "image failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes the bytes, or else the file, halving its size while it stays at least width x height. */
    private static Bitmap decode(byte[] data, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        read(data, path, options);
        int sample = 1;
        // E.g. 1000x800 for 200x200: 500x400 and 250x200 still fit, 125x100 does not, so sample 4
        // gives 250x200. A width or height of 0 or less keeps 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // sample stays a power of two, the steps BitmapFactory subsamples in.
        options.inSampleSize = sample;
        return read(data, path, options);
    }

    private static Bitmap read(byte[] data, String path, BitmapFactory.Options options) {
        // The bytes win when both bytes and a path are given.
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeFile(path, options);
    }

    private void keep(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                // lastModified records when each URL entered memory, under the same lock as the
                // map.
                lastModified.put(url, System.currentTimeMillis());
            }
        }
    }
}
