package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static com.prilador.sdk.SdkTestSupport.onWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInAdServer;
import standin.StandInDownloads;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String PKG = StandInAdServer.ADVERTISED_PKG;
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        DownloadService.downloadIds.clear();
        shadowOf(app).clearStartedServices();
    }

    /** Taps the landing page's link to the advertised app's APK; returns the download the page started. */
    private Intent tapApkLink(String ad) {
        AdActivity page = Robolectric.buildActivity(AdActivity.class,
                AdActivityTest.landing("http://" + StandInAdServer.HOST + "/landing?ad=" + ad, ad)).setup().get();
        WebView web = AdActivityTest.webView(page);
        // Handing the APK url to the page's WebViewClient as a tapped link is what starts the
        // service; Robolectric only records that start and does not run it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StandInDownloads.apkUrl(ad));
        return shadowOf(app).getNextStartedService();
    }

    /** The system's part: runs the service the intent asks for. */
    private static ServiceController<DownloadService> run(Intent intent) {
        // Creates the service and delivers the intent with start id 1; later starts on the same
        // controller pass 2.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private Notification notice() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notice checked in these tests is read from the one id
        // NotificationUtils.NOTIFICATION_ID.
        return shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID);
    }

    private String noticeText() {
        Notification notice = notice();
        // A missing notification reads as empty text, so await can poll before any notice is
        // posted.
        return notice == null ? "" : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadsTheApkReportsItAndOffersTheInstall() throws Exception {
        // Wi-Fi lets the download go ahead without the mobile-data pause.
        onWifi();
        Intent download = tapApkLink("dl-1");
        // the page starts the service a second time while it isn't running yet
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(download.getLongExtra("id", -1), again.getLongExtra("id", 0));
        // Both intents reach one service instance, yet the APK is fetched once, as the hit count
        // below checks.
        run(download).withIntent(again).startCommand(0, 2);
        await(() -> noticeText().equals(StandInDownloads.APP_NAME + "已下载完成,点击请安装!"));
        await(() -> !StandInServer.hits("/track/downsucc?ad=dl-1").isEmpty());
        // Waiting until downloadIds is empty means the download has ended, so the counts after
        // this are final.
        await(() -> DownloadService.downloadIds.isEmpty());
        assertEquals(1, StandInServer.hits("/apk/advertised.apk?ad=dl-1").size());
        assertEquals(1, StandInServer.hits("/track/downsucc?ad=dl-1").size());

        Record record = DatabaseUtils.getRecordById(app, download.getLongExtra("id", -1));
        assertEquals(PKG, record.getPkgName());
        // The file lies under DL_PATH, and getPackageArchiveInfo below shows it is an APK of the
        // advertised package.
        assertTrue(record.getFilePath().startsWith(DownloadService.DL_PATH));
        // Tapping the finished notice opens the package installer on that very file.
        Intent install = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(record.getFilePath()).getName(), install.getData().getLastPathSegment());
        assertEquals(PKG, app.getPackageManager().getPackageArchiveInfo(record.getFilePath(), 0).packageName);
    }

    @Test
    public void anInstalledDownloadIsReportedAnnouncedLaunchedAndReported() throws Exception {
        AdEntity ad = new AdEntity();
        ad.lpg = StandInDownloads.apkUrl("in-1");
        ad.pkg = PKG;
        String track = "http://" + StandInAdServer.HOST + "/track/";
        ad.installsucc.add(track + "installsucc?ad=in-1");
        ad.appactive.add(track + "appactive?ad=in-1");
        Utils.insertDownloadRecord(app, ad);
        // The service is started before the install broadcast is sent.
        run(new Intent(app, DownloadService.class));

        // the system's part: the app is installed, with its label and launcher activity (the record has no name)
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = PKG;
        installed.applicationInfo.nonLocalizedLabel = StandInDownloads.APP_NAME;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The package-added broadcast with a package: uri is the install signal, and idling the
        // main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StandInDownloads.APP_NAME + "已安装成功,点击进入!", noticeText());
        assertEquals(main, shadowOf(notice().contentIntent).getSavedIntent().getComponent());
        // The launcher activity is both the notice's target and opened right away.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        await(() -> !StandInServer.hits("/track/installsucc?ad=in-1").isEmpty());
        await(() -> !StandInServer.hits("/track/appactive?ad=in-1").isEmpty());
    }

    @Test
    public void anInstalledAppWithNoLauncherIsNotOpenedButStillReported() throws Exception {
        AdEntity ad = new AdEntity();
        ad.lpg = StandInDownloads.apkUrl("in-2");
        ad.pkg = PKG;
        ad.appactive.add("http://" + StandInAdServer.HOST + "/track/appactive?ad=in-2");
        Utils.insertDownloadRecord(app, ad);
        // Keeps the service instance, which LaunchAppRunnable below takes as its first argument.
        DownloadService service = run(new Intent(app, DownloadService.class)).get();

        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        // With no application info and no launcher filter, the installed app has nothing to open.
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        // Running LaunchAppRunnable by hand with a second tracker list shows it sends its trackers
        // even when no activity can be opened.
        new LaunchAppRunnable(service, PKG, new ArrayList<>(Collections.singletonList(
                "http://" + StandInAdServer.HOST + "/track/appactive?ad=in-3"))).run();

        assertNull(shadowOf(app).getNextStartedActivity());
        await(() -> !StandInServer.hits("/track/appactive?ad=in-2").isEmpty());
        await(() -> !StandInServer.hits("/track/appactive?ad=in-3").isEmpty());
    }

    @Test
    public void onMobileDataItPausesAndGoesOnWhenTheUserAgrees() throws Exception {
        // Without onWifi the device is on mobile data, so the service pauses and asks the user
        // before downloading.
        Intent download = tapApkLink("mobile-1");
        ServiceController<DownloadService> service = run(download);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您当前在非WIFI网络环境下，已暂停下载", noticeText());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkChangeActivity.class.getName(), ask.getComponent().getClassName());
        // The pause gives a download started by mistake time to reach the server; the check
        // expects no hit for this ad.
        Thread.sleep(200);
        assertTrue(StandInServer.hits("ad=mobile-1").isEmpty());

        // Clearing the list makes the next started service read below the one started by the
        // dialog's agree button.
        shadowOf(app).clearStartedServices();
        NetworkChangeActivity question = Robolectric.buildActivity(NetworkChangeActivity.class, ask).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());
        Intent agreed = shadowOf(app).getNextStartedService();
        assertEquals(download.getLongExtra("id", -1), agreed.getLongExtra("id", 0));
        // The agreed intent goes to the same paused service, which then downloads.
        service.withIntent(agreed).startCommand(0, 2);
        await(() -> noticeText().endsWith("已下载完成,点击请安装!"));
        await(() -> !StandInServer.hits("/track/downsucc?ad=mobile-1").isEmpty());
    }

    @Test
    public void aRestartedServiceResumesTodaysUnfinishedDownloads() throws Exception {
        AdEntity ad = new AdEntity();
        ad.lpg = StandInDownloads.apkUrl("resume-1");
        ad.pkg = PKG;
        long id = Utils.insertDownloadRecord(app, ad);
        Record yesterday = new Record();
        yesterday.setUrl(StandInDownloads.apkUrl("resume-old"));
        yesterday.setPkgName(PKG);
        // Dated the day before, as in the database test, so this record is not one of today's.
        yesterday.setDayofyear(DeviceInfo.getToday() == 1 ? 2 : DeviceInfo.getToday() - 1);
        DatabaseUtils.insertRecord(app, yesterday);

        // the system restarts a sticky service with no intent
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 2);
        await(() -> noticeText().endsWith("已下载完成,点击请安装!"));
        assertEquals(PKG, DatabaseUtils.getRecordById(app, id).getPkgName());
        assertTrue(new File(DatabaseUtils.getRecordById(app, id).getFilePath()).isFile());
        // Yesterday's record is never fetched.
        assertTrue(StandInServer.hits("ad=resume-old").isEmpty());
    }

    @Test
    public void aFailedDownloadReportsNothingAndLeavesNoFile() throws Exception {
        onWifi();
        Record record = new Record();
        record.setUrl("http://files.gone.example/app.apk");
        record.setPkgName(PKG);
        record.setDownsucc("http://" + StandInAdServer.HOST + "/track/downsucc?ad=gone-1");
        long id = DatabaseUtils.insertRecord(app, record);
        // Starts the download of the stored record named by its id.
        run(new Intent(app, DownloadService.class).putExtra("action", "b").putExtra("id", id));
        await(() -> !StandInServer.hits("files.gone.example/app.apk").isEmpty());
        // The request reaching the server and then downloadIds emptying together show the attempt
        // is over.
        await(() -> DownloadService.downloadIds.isEmpty());

        assertEquals("", noticeText());
        assertTrue(StandInServer.hits("downsucc?ad=gone-1").isEmpty());
        assertNull(DatabaseUtils.getRecordById(app, id).getFilePath());
        // No partial file is left under the name the service uses, the MD5 of the url plus .apk.
        assertFalse(new File(DownloadService.DL_PATH, com.prilador.sdk.utils.MD5.getMD5(record.getUrl()) + ".apk").exists());
    }
}
