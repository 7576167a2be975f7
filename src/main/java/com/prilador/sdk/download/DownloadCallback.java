package com.prilador.sdk.download;

/** What a download reports, called on the download's worker thread. */
public interface DownloadCallback {
    /** Called at most once per progress interval while the file arrives; totalBytes is -1 when unknown. */
    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    /**
     * Called once, after the whole file has been written, with its saved path.
     */
    void onSuccess(int downloadId, String filePath);

    /** After the last try failed; statusCode is the last HTTP status, 0 when no answer came. */
    void onFailure(int downloadId, int statusCode, String errMsg);
}
