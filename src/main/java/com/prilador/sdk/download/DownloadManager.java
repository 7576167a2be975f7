/*
 * Each added request becomes a Task with a fresh id and waits in a priority queue until a pool
 * thread takes it. A worker tries the URL up to retryTime + 1 times and streams a 200 answer into
 * the file through save, reporting progress as it goes. It then calls onSuccess, or deletes the
 * file and calls onFailure with the last status and error.
 */
package com.prilador.sdk.download;

import android.content.Context;

import com.prilador.sdk.DownloadService;
import com.prilador.sdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files to DownloadService.DL_PATH, named after their URL's MD5 with ".apk", on a pool
 * of worker threads, and reports each through its request's callback.
 */
public class DownloadManager {
    private final ThreadPoolExecutor executor;
    private final AtomicInteger ids = new AtomicInteger();

    private DownloadManager(Builder builder) {
        // Core and maximum size are equal and the queue is unbounded, so at most threadPoolSize
        // downloads run at once. Queued tasks are ordered by Task.compareTo, which is why Task
        // must be Comparable.
        executor = new ThreadPoolExecutor(builder.threadPoolSize, builder.threadPoolSize, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /** Queues the download and returns its id, which the callback's calls carry. */
    public int add(DownloadRequest request) {
        // Ids start at 1 and grow with each call. They also break priority ties, so downloads of
        // equal priority start in the order they were added.
        int id = ids.incrementAndGet();
        executor.execute(new Task(id, request));
        return id;
    }

    private static void download(int id, DownloadRequest request) {
        // The same URL always maps to the same file name, so two downloads of one URL write the
        // same path.
        File file = new File(DownloadService.DL_PATH, MD5.getMD5(request.url) + ".apk");
        int status = 0;
        String error = "";
        // With retryTime 0 there is one try. With retryTime 2 there are up to three, and
        // retryIntervalMillis is slept before the second and the third.
        for (int attempt = 0; attempt <= request.retryTime; attempt++) {
            HttpURLConnection connection = null;
            try {
                if (attempt > 0) {
                    Thread.sleep(request.retryIntervalMillis);
                }
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Kept across tries, so onFailure gets the last status received. It stays 0 only
                // if no try got an answer.
                status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    error = "HTTP " + status;
                    // A non-200 answer counts as a failed try, and continue still runs the finally
                    // block that disconnects.
                    continue;
                }
                file.getParentFile().mkdirs();
                save(id, request, connection, file);
                request.callback.onSuccess(id, file.getPath());
                return;
            } catch (IOException e) {
                error = String.valueOf(e);
            } catch (InterruptedException e) {
                // An interrupt during the retry sleep ends the retries and falls through to the
                // failure report.
                break;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Removes any partial file a failed save left behind, before failure is reported.
        file.delete();
        request.callback.onFailure(id, status, error);
    }

    private static void save(int id, DownloadRequest request, HttpURLConnection connection, File file) throws IOException {
        // This is -1 when the server sends no length, and it is passed on unchanged as totalBytes.
        long total = connection.getContentLengthLong();
        long written = 0;
        // Starting at 0 makes the first chunk always reported; after that there is at most one
        // report per progressIntervalMillis. The final count is not reported when the last chunk
        // falls inside the interval.
        long reported = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                long now = System.currentTimeMillis();
                if (now - reported >= request.progressIntervalMillis) {
                    reported = now;
                    request.callback.onProgress(id, written, total);
                }
            }
        }
    }

    /** A queued download; HIGH priority first, else in the order added. */
    private static class Task implements Runnable, Comparable<Task> {
        final int id;
        final DownloadRequest request;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public void run() {
            download(id, request);
        }

        @Override
        public int compareTo(Task other) {
            // The arguments are compared in reverse so that HIGH, the later constant, sorts before
            // NORMAL. Among equal priorities the smaller id goes first.
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Integer.compare(id, other.id);
        }
    }

    public static class Builder {
        /**
         * By default there is one worker, so downloads run one at a time.
         */
        private int threadPoolSize = 1;

        /**
         * The context is accepted but not stored.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
