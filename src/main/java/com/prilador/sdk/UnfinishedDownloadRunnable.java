/*
 * Resumes downloads left from earlier sessions, as recorded in the database. It checks each recent
 * record whose package is named and not installed by reading the package name from the record's
 * file. If none can be read, the URL is queued again on the shared DownloadManager, and the new
 * download id is mapped to the record id. Otherwise the file is handed to submitSuccessTask as
 * finished.
 */
package com.prilador.sdk;

import android.text.TextUtils;

import com.prilador.sdk.download.DownloadManager;
import com.prilador.sdk.download.DownloadRequest;
import com.prilador.sdk.download.Priority;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class UnfinishedDownloadRunnable implements Runnable {

    final DownloadService service;

    UnfinishedDownloadRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ArrayList<Record> records = DatabaseUtils.getRecentRecords(service);

        // The manager is static on DownloadService and built lazily with three threads, so later
        // runs reuse the same instance once it is built.
        if (DownloadService.downloadManager == null) {
            DownloadService.downloadManager = new DownloadManager.Builder().context(service)
                    .threadPoolSize(3)
                    .build();
        }

        for (Record r : records) {
            String pkgName = r.getPkgName();
            if (!TextUtils.isEmpty(pkgName) && !AppUtils.isPkgInstalled(service, pkgName)) {
                // The package name is re-read from the stored file, and an empty result is taken
                // to mean the file must be fetched again.
                pkgName = service.getPkgFromApk(r.getFilePath(), service);

                if (TextUtils.isEmpty(pkgName)) {
                    DownloadRequest req = new DownloadRequest.Builder()
                            .url(r.getUrl())
                            .downloadCallback(service)
                            .retryTime(1)
                            .retryInterval(5, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH)
                            .build();

                    int downloadId = DownloadService.downloadManager.add(req);
                    SDKLog.e("mCheckUnfinishedRunnable " + downloadId, r.toString());
                    // Keyed by the manager's new id, so download results can be matched back to
                    // the database record.
                    DownloadService.downloadIds.put(downloadId, r.getId());
                } else {
                    String appName = service.getAppNameFromApk(r.getFilePath(), service);
                    // A name read from the APK takes priority; the record's stored name is used
                    // only when none can be read.
                    if (!TextUtils.isEmpty(appName)) {
                        SDKLog.e("doll", "appName " + appName);
                        service.submitSuccessTask(service, pkgName, r.getFilePath(), appName, r.getAppicon(), r.getSin());
                    } else {
                        SDKLog.e("doll", "appName 123 " + appName);
                        service.submitSuccessTask(service, pkgName, r.getFilePath(), r.getAppname(), r.getAppicon(), r.getSin());
                    }
                }
            }
            // Logged for every record, including those skipped because the package is installed or
            // unnamed.
            SDKLog.e("mCheckUnfinishedRunnable", r.toString());
        }

    }
}
