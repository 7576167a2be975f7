/*
 * The Builder fixes one download's settings at build time. DownloadManager then reads the
 * package-private fields directly.
 */
package com.prilador.sdk.download;

import java.util.concurrent.TimeUnit;

/** One file to download (see DownloadManager): its URL, who hears of it, and how often it is tried. */
public class DownloadRequest {
    final String url;
    final DownloadCallback callback;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final Priority priority;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        callback = builder.callback;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
    }

    public static class Builder {
        private String url;
        private DownloadCallback callback;
        /**
         * The default of 0 gives a single try with no retries.
         */
        private int retryTime;
        /**
         * The default of 0 means a retry starts straight after the failed try.
         */
        private long retryIntervalMillis;
        /**
         * The default of 0 makes every chunk read trigger onProgress.
         */
        private long progressIntervalMillis;
        private Priority priority = Priority.NORMAL;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /** How many times a failed download is tried again. */
        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            // Stored in milliseconds, so 2 SECONDS becomes 2000.
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * No field is checked here, so a missing url or callback only shows up once the download
         * runs.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
