/*
 * Scans recent download records for packages that are still not installed and either resumes the
 * download or treats it as finished. A record whose APK yields no package name is queued again on
 * the shared static downloadManager, built here with three threads if absent, and its download id
 * is mapped to the record id in downloadIds. A record whose APK parses goes to submitSuccessTask
 * with the app name read from the APK or, if that is empty, the name stored in the record. Records
 * with an empty package name or an installed package are only logged.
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

class UnfinishedDownloadChecker implements Runnable {

    final DownloadService service;

    UnfinishedDownloadChecker(DownloadService adService) {
        service = adService;
    }

    @Override
    public void run() {
        ArrayList<Record> recordList = DatabaseUtils.getRecentRecords(service);
        if (null == DownloadService.downloadManager) {
            DownloadService.downloadManager = new DownloadManager.Builder().context(service).threadPoolSize(3).build();
        }
        for (Record record : recordList) {
            String pkgName = record.getPkgName();
            if (!TextUtils.isEmpty(pkgName) && !AppUtils.isPkgInstalled(service, pkgName)) {//如果记录里的包没安装
                String realPkgName = service.getPkgFromApk(record.getFilePath(), service);
                if (TextUtils.isEmpty(realPkgName)) {//如果解析不出实际包名说明未下载完全，则下载
                    // One retry after 5 seconds, progress every 1 second, HIGH priority; the
                    // service itself receives the download callbacks.
                    DownloadRequest downloadRequest = new DownloadRequest.Builder().url(record.getUrl()).downloadCallback(
                            service).retryTime(1).retryInterval(5L,
                            TimeUnit.SECONDS).progressInterval(1L,
                            TimeUnit.SECONDS).priority(Priority.HIGH).build();
                    int downloadId = DownloadService.downloadManager.add(downloadRequest);
                    SDKLog.e("mCheckUnfinishedRunnable " + downloadId, record.toString());
                    // The map lets the record's database id be looked up from the manager's
                    // download id.
                    DownloadService.downloadIds.put(downloadId, record.getId());
                } else {
                    String appName = service.getAppNameFromApk(record.getFilePath(), service);
                    if (TextUtils.isEmpty(appName)) {
                        SDKLog.e("doll", "appName " + appName);
                        service.submitSuccessTask(service, realPkgName, record.getFilePath(),
                                record.getAppname(), record.getAppicon(), record.getSin());
                    } else {
                        SDKLog.e("doll", "appName 123 " + appName);
                        service.submitSuccessTask(service, realPkgName, record.getFilePath(),
                                appName, record.getAppicon(), record.getSin());
                    }

                }
            }
            SDKLog.e("mCheckUnfinishedRunnable", record.toString());
        }
    }

}
