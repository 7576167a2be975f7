package com.prilador.sdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.prilador.sdk.download.DownloadCallback;
import com.prilador.sdk.download.DownloadManager;
import com.prilador.sdk.download.DownloadRequest;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.NetworkStatus;
import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the ads' APKs. Action "b" with the id of a download record (DatabaseUtils) starts one,
 * unless the device is on mobile data and the user has not agreed yet ("isdown"): then it pauses
 * with a notice and NetworkChangeActivity asks whether to go on. The download reports its
 * progress in a notice, then its downsucc trackers, and posts "downloaded, tap to install". When
 * the package is added the service reports installsucc, posts "installed, tap to open", launches
 * the app and reports appactive. After the system restarts the service, today's unfinished
 * downloads resume. A record that is downloading already is not started again. Everything but
 * the transfer itself runs on the main thread.
 */
public class DownloadService extends Service implements DownloadCallback {
    public static final String DL_PATH = Environment.getExternalStorageDirectory().getPath() + "/uniplay/download/";

    /**
     * One manager is shared by all service instances. It is created on the first start and runs
     * three transfers at once.
     */
    static DownloadManager downloadManager;
    /** Download id to record id, for the downloads running now. */
    static final Map<Integer, Long> downloadIds = new ConcurrentHashMap<Integer, Long>();

    NotificationManager notificationManager;
    NotificationUtils notificationUtils;

    /**
     * Download callbacks post here, so records, notices and the maps below are handled on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Records whose progress notice is hidden ("hidedtip"). */
    private final Set<Long> hiddenTips = new HashSet<Long>();
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For data "package:com.x" this yields "com.x".
            installed(intent.getData().getSchemeSpecificPart());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // This hears every package install while the service lives. Installs with no record are
        // dropped in installed().
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service.
        if (intent == null) {
            handler.post(new UnfinishedDownloadRunnable(this));
        } else if ("b".equals(intent.getStringExtra("action"))) {
            // A missing id becomes -1 and is still looked up.
            long id = intent.getLongExtra("id", -1);
            if (intent.getIntExtra("hidedtip", 0) == 1) {
                hiddenTips.add(id);
            }
            start(id, intent.getIntExtra("dtimes", 0), intent.getBooleanExtra("isdown", false));
        }
        return START_STICKY;
    }

    private void start(long id, int dtimes, boolean agreed) {
        if (downloadIds.containsValue(id)) {
            return; // already downloading
        }
        Record record = DatabaseUtils.getRecordById(this, id);
        if (record == null) {
            SDKLog.e("DownloadService", "no download record " + id);
            return;
        }
        // The pause applies only on mobile data without wifi. With no network at all, the download
        // is queued anyway. A paused record is not queued; NetworkChangeActivity gets its id to
        // start it again.
        if (!agreed && !NetworkStatus.getInstance(this).isWifiConnected()
                && NetworkStatus.getInstance(this).isMobileConnected()) {
            handler.post(new WifiPausedRunnable(this, record.getAppname(), record.getPkgName(), this));
            Intent ask = new Intent(this, NetworkChangeActivity.class);
            ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ask.putExtra("ids", new long[]{id});
            startActivity(ask);
            return;
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder().context(this).threadPoolSize(3).build();
        }
        DownloadRequest request = new DownloadRequest.Builder().url(record.getUrl()).downloadCallback(this)
                .retryTime(dtimes).retryInterval(5, TimeUnit.SECONDS).progressInterval(1, TimeUnit.SECONDS).build();
        // The put happens on the main thread before any posted callback can look it up.
        downloadIds.put(downloadManager.add(request), id);
    }

    @Override
    public void onProgress(final int downloadId, final long bytesWritten, long totalBytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Long id = downloadIds.get(downloadId);
                Record record = id == null || hiddenTips.contains(id) ? null : DatabaseUtils.getRecordById(DownloadService.this, id);
                if (record != null) {
                    String size = Formatter.formatFileSize(DownloadService.this, bytesWritten);
                    new DownloadProgressRunnable(DownloadService.this, record.getAppname(), record.getPkgName(),
                            DownloadService.this, size).run();
                }
            }
        });
    }

    @Override
    public void onSuccess(final int downloadId, final String filePath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the id first means a repeated callback for the same download finds
                // nothing and stops.
                Long id = downloadIds.remove(downloadId);
                Record record = id == null ? null : DatabaseUtils.getRecordById(DownloadService.this, id);
                if (record == null) {
                    return;
                }
                hiddenTips.remove(id);
                // 530 is the send type for download success and 532 for install success.
                report(record.getDownsucc(), 530);
                // pkgName is null if the file is not a readable APK, and it is saved as such.
                String pkgName = getPkgFromApk(filePath, DownloadService.this);
                record.setPkgName(pkgName);
                record.setFilePath(filePath);
                DatabaseUtils.updateRecord(DownloadService.this, record, id);
                String appName = getAppNameFromApk(filePath, DownloadService.this);
                // The APK's own label wins over the name saved in the record.
                submitSuccessTask(DownloadService.this, pkgName, filePath,
                        appName != null ? appName : record.getAppname(), record.getAppicon(), record.getSin());
            }
        });
    }

    @Override
    public void onFailure(final int downloadId, final int statusCode, final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Long id = downloadIds.remove(downloadId);
                if (id != null) {
                    hiddenTips.remove(id);
                }
                // id is null here when the download was not tracked.
                SDKLog.e("DownloadService", "download " + id + " failed: " + statusCode + " " + errMsg);
            }
        });
    }

    /** Posts "downloaded, tap to install" for the APK at filePath. */
    void submitSuccessTask(Context context, String pkgName, String filePath, String appName, String appicon, int sin) {
        handler.post(new DownloadCompleteRunnable(this, context, appName, pkgName, filePath));
    }

    /** The package name of the APK at filePath, null when it is missing or not a whole APK. */
    String getPkgFromApk(String filePath, Context context) {
        PackageInfo info = archiveInfo(filePath, context);
        return info == null ? null : info.packageName;
    }

    /** The app label of the APK at filePath, null when it can't be read. */
    String getAppNameFromApk(String filePath, Context context) {
        PackageInfo info = archiveInfo(filePath, context);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // getApplicationLabel loads the label's resources from these paths, which
        // getPackageArchiveInfo leaves unset.
        info.applicationInfo.sourceDir = filePath;
        info.applicationInfo.publicSourceDir = filePath;
        CharSequence label = context.getPackageManager().getApplicationLabel(info.applicationInfo);
        return label == null ? null : label.toString();
    }

    private static PackageInfo archiveInfo(String filePath, Context context) {
        // A missing path or a directory gives null instead of being parsed.
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(filePath, 0);
    }

    /** A downloaded app was installed: report it, tell the user, open it and report that. */
    private void installed(String pkgName) {
        Record record = DatabaseUtils.getRecordByPkg(this, pkgName);
        if (record == null) {
            return;
        }
        report(record.getInstallsucc(), 532);
        String appName = record.getAppname();
        // If the package is gone again, appName stays empty and the notice is still posted.
        if (TextUtils.isEmpty(appName)) {
            try {
                appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pkgName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                SDKLog.e("DownloadService", "no label for " + pkgName);
            }
        }
        handler.post(new InstallSuccessRunnable(this, this, pkgName, appName));
        // The launch is posted after the install notice, so it runs second.
        handler.post(new AppLaunchRunnable(this, pkgName, trackers(record.getAppactive())));
    }

    private static void report(String joined, int sendTypeId) {
        ArrayList<String> urls = trackers(joined);
        if (!urls.isEmpty()) {
            new ReportRule.Builder().arrayList(urls).sendTypeId(sendTypeId).build().sendReportTrack();
        }
    }

    /** Trackers saved with Utils.list2String. */
    private static ArrayList<String> trackers(String joined) {
        ArrayList<String> list = new ArrayList<String>();
        if (joined != null && joined.length() > 0) {
            // E.g. "u1@@u2" gives [u1, u2]. Null or "" gives an empty list, and report then sends
            // nothing.
            list.addAll(Arrays.asList(joined.split("@@")));
        }
        return list;
    }
}
