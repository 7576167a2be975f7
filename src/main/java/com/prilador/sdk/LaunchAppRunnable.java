package com.prilador.sdk;

import android.content.Intent;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.SDKLog;

import java.util.ArrayList;

/**
 * Opens an installed app by package name, then reports the open.
 */
class LaunchAppRunnable implements Runnable {

    final DownloadService service;
    final String pkgName;
    final ArrayList records;

    LaunchAppRunnable(DownloadService gdService, String packageName, ArrayList recordList) {
        service = gdService;
        pkgName = packageName;
        records = recordList;
    }

    @Override
    public void run() {
        // getLaunchIntentForPackage returns null for a package that has no launcher entry: then
        // nothing is opened, and the open is still reported.
        Intent intent = service.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            SDKLog.d("start app witch pkg:" + pkgName);
            service.startActivity(intent);
        }
        //打开应用时，上报
        new ReportRule.Builder().arrayList(records)
                .sendTypeId(531)
                .build()
                .sendReportTrack();
    }

}
