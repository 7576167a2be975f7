/*
 * Shows an ad landing page in a full-screen WebView, sends tracking reports, and passes APK
 * downloads to DownloadService. onCreate copies the intent extras into fields, reports the page
 * visit, builds the WebView with a close button on top, and arms a timeout message. If the intent
 * carries "action", onCreate first starts a download for an existing record and calls finish().
 * Link clicks are routed by AdWebViewClient to a deep link, an APK download, the dialer or SMS
 * app, or another app. WebView file downloads arrive in onDownloadStart. Both download paths store
 * a record through insertDownloadRecord and use the static databaseId so only the first download
 * per page starts the service.
 */
package com.prilador.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements DownloadListener so the WebView hands file downloads to onDownloadStart instead of
 * fetching them itself.
 */
public class AdActivity extends Activity implements DownloadListener {
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept as a field so the inner client classes and the download code can start activities
        // and services from it.
        activity = AdActivity.this;
        try {
            // "dtimes" defaults to 0 when absent and is forwarded unchanged with every
            // DownloadService start in this class.
            if (getIntent().hasExtra("dtimes")) {
                downloadTimes = getIntent().getIntExtra("dtimes", 0);
            }
            // "action" means the caller already holds a record id ("id" extra). The "track" list
            // is reported with type 533 and the service is started for that id without showing the
            // page.
            if (getIntent().hasExtra("action")) {
                ArrayList<String> records = getIntent().getStringArrayListExtra("track");
                new ReportRule.Builder().arrayList(records).sendTypeId(533).build().sendReportTrack();
                // Started once through the application and again through getApplicationContext
                // when Utils.isServiceExisted says no such service is running. Both intents carry
                // the same "b" action, id and dtimes.
                Intent intent = new Intent(activity.getApplication(), DownloadService.class);
                intent.putExtra("action", "b");
                intent.putExtra("id", getIntent().getLongExtra("id", 0));
                intent.putExtra("dtimes", downloadTimes);
                activity.getApplication().startService(intent);
                try {
                    if (!Utils.isServiceExisted(activity, DownloadService.class.getName())) {
                        Intent bintent = new Intent(activity.getApplicationContext(), DownloadService.class);
                        bintent.putExtra("action", "b");
                        bintent.putExtra("id", getIntent().getLongExtra("id", 0));
                        bintent.putExtra("dtimes", downloadTimes);
                        activity.getApplicationContext().startService(bintent);
                    }
                } catch (Throwable e) {
                    Log.d(getClass().getName(), "start download err.", e);
                }
                Utils.showToast(activity, "正在下载中...请稍候!");
                // finish() only schedules the close and does not return. Execution continues into
                // the rest of onCreate, which resets the static state and still builds the page.
                if (!isFinishing()) {
                    AdActivity.this.finish();
                }
            }
            // Both fields are static and outlive earlier instances. Resetting them lets each new
            // landing page start exactly one new download and begin with back navigation off.
            downloadStarted = false;
            databaseId = 0;
            // Window features must be requested before setContentView below.
            // AdChromeClient.onProgressChanged feeds this progress bar through setProgress.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            setProgressBarIndeterminateVisibility(true);
            setProgressBarVisibility(true);

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = getIntent().getStringExtra("url");
            SDKLog.e("AdActivity:", "replace-lpg:" + url);
            // "st" is the timeout in seconds, used below. For example, st=5 gives a 5000 ms delay,
            // and a missing extra gives 0, so the message is sent at once.
            int duration = getIntent().getIntExtra("st", 0);
            // The track list is kept in trackUrls and reported with type 524 each time the
            // activity is created.
            if (getIntent().hasExtra("track")) {
                trackUrls.addAll(getIntent().getStringArrayListExtra("track"));
                new ReportRule.Builder().arrayList(trackUrls).sendTypeId(524).build().sendReportTrack();
            }
            if (getIntent().hasExtra("kt")) {
                ktUrls.addAll(getIntent().getStringArrayListExtra("kt"));
            }


            // The optional extras below stay null or 0 when absent. insertDownloadRecord checks
            // each of them before use, and btnsz and btnid size and choose the close button.
            if (getIntent().hasExtra("dplink")) {
                deepLink = getIntent().getStringExtra("dplink");
            }
            // The key is read exactly as written here, including its trailing space, so the sender
            // must use the same key for the list to arrive.
            if (getIntent().hasExtra("downsucc ")) {
                downsuccTrack = getIntent().getStringArrayListExtra("downsucc ");
            }
            if (getIntent().hasExtra("installsucc")) {
                installsuccTrack = getIntent().getStringArrayListExtra("installsucc");
            }
            if (getIntent().hasExtra("appactive")) {
                appactiveTrack = getIntent().getStringArrayListExtra("appactive");
            }
            if (getIntent().hasExtra("appname")) {
                appName = getIntent().getStringExtra("appname");
            }
            if (getIntent().hasExtra("pkg")) {
                pkgName = getIntent().getStringExtra("pkg");
            }
            if (getIntent().hasExtra("btnsz")) {
                btnSize = getIntent().getIntExtra("btnsz", 0);
            }
            if (getIntent().hasExtra("btnid")) {
                btnId = getIntent().getIntExtra("btnid", 0);
            }

            startTime = System.currentTimeMillis();
            // mmLayout is the content view and holds rootLayout, where the WebView is added first
            // and the close button on top of it.
            FrameLayout mmLayout = new FrameLayout(this);
            rootLayout = new FrameLayout(this);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView = new WebView(this);
            webView.setAnimationCacheEnabled(true);
            webView.setDrawingCacheEnabled(true);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(true);

            webView.setVerticalScrollbarOverlay(true);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSaveFormData(true);
            webSettings.setAppCacheEnabled(true);
            // With LOAD_NO_CACHE the page is always fetched from the network, even though the app
            // cache and its path are configured below.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLightTouchEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Below KitKat the WebView database path is set by hand to the app's own databases
            // directory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webSettings.setDatabasePath("/data/data/" + AdActivity.this.getPackageName() + "/databases/");
            }
            // 80 MB, that is 80 × 1,048,576 = 83,886,080 bytes.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
            File dir = getCacheDir();
            if (dir != null) {
                webSettings.setAppCachePath(dir.getAbsolutePath());
            }
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            // On Jelly Bean and later the WebView is drawn in a software layer with a 2-pixel
            // scroll bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.setScrollBarSize(2);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // The clients and the download listener are attached before loadUrl so the first
            // navigation already goes through them.
            webView.setWebViewClient(new AdWebViewClient());
            webView.setWebChromeClient(new AdChromeClient());
            webView.setDownloadListener(AdActivity.this);
            webView.loadUrl(url);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(webView, layoutParams);

                // Any exception while building the button is swallowed, so the page is still
                // shown, only without a close button.
                try {
                    View ib = new ImageButton(this);

                    DisplayMetrics dm = getResources().getDisplayMetrics();

                    // An asset image chosen by btnId is used as the background when PicUtils finds
                    // one. Otherwise the button is replaced by Utils.getDrawCloseView, sized by
                    // btnSize.
                    if (PicUtils.loadImageFromAsserts(this, btnId) != null) {
                        ib.setBackground(PicUtils.loadImageFromAsserts(this, btnId));
                    } else {
                        ib = Utils.getDrawCloseView(this, btnSize);
                    }
                    // The base width is 26 dp converted to pixels, for example 26 × 3.0 density =
                    // 78 px. Utils.getBtnsz then combines it with btnSize and the density to get
                    // the square size.
                    int closeWidth = (int) (26 * dm.density);
                    int left = (int) (0 * dm.density);
                    int bottom = (int) (0 * dm.density);
                    int closeSize = Utils.getBtnsz(closeWidth, btnSize, dm.density);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.TOP);
                    // The top and right margins are a fixed 12 raw pixels, not scaled by density.
                    // The left and bottom margins come out as 0.
                    params.setMargins(left, 12, 12, bottom);
                    rootLayout.addView(ib, params);
                    ib.setOnClickListener(new AdActivityCloseListener(this));
                } catch (Exception e) {

                }

            mmLayout.addView(rootLayout);
            setContentView(mmLayout);


            // AdLayoutHandler receives an empty message with what = 0 after "st" seconds.
            timeoutHandler.sendEmptyMessageDelayed(0, duration * 1000L);

            //状态栏按钮变暗

            enableSystemUIAutoDimming();

        } catch (Throwable e) {
            // Any failure in setup is only printed, so the activity may stay open with a partly
            // built screen.
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until downloadStarted is true, the back key returns false without calling super, so the
        // Activity's default back handling is not started. After that, back walks the WebView
        // history first and then falls to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (downloadStarted) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {

                    return super.onKeyDown(keyCode, event);
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A record is inserted on every call, but the service is started only while databaseId is
        // still 0. The activity finishes in either case.
        long id = insertDownloadRecord(activity, url);
        if (databaseId == 0) {
            databaseId = id;
            Intent intent = new Intent(activity.getApplication(), DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("dtimes", downloadTimes);
            activity.getApplication().startService(intent);
            try {
                if (!Utils.isServiceExisted(activity, DownloadService.class.getName())) {
                    Intent bintent = new Intent(activity.getApplicationContext(), DownloadService.class);
                    bintent.putExtra("action", "b");
                    bintent.putExtra("id", id);
                    bintent.putExtra("dtimes", downloadTimes);
                    activity.getApplicationContext().startService(bintent);
                }
            } catch (Throwable e) {
                Log.d(getClass().getName(), "start download err.", e);
            }
            Utils.showToast(activity, "正在下载中...请稍候!");
        }
        if (!isFinishing()) {
            AdActivity.this.finish();
        }
    }

    /**
     * Decides per clicked URL whether the WebView loads it or the app hands it elsewhere. true
     * means the WebView does not load it.
     */
    private class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String murl) {

            try {
                SDKLog.e("AdActivity shouldOverrideUrlLoading -------------------", murl + " ");
                // The video landing-page listener, if one is registered, is told about every
                // navigation before any routing.
                if (VideoAdManager.getInstance().getOnVideoLPGListener() != null) {
                    VideoAdManager.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                }




                // A configured deep link takes priority over whatever URL was clicked. If an
                // installed app can handle it, that app opens and the page closes; otherwise
                // routing continues with the clicked URL.
                if (!TextUtils.isEmpty(deepLink)) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    if (Utils.deviceCanHandleIntent(activity, intent2)) {
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        activity.startActivity(intent2);
                        if (!isFinishing()) AdActivity.this.finish();
                        return true;
                    }

                }


                Uri uri = Uri.parse(murl);
                // A URL without a scheme makes getScheme return null. The resulting exception is
                // caught below and the URL goes to super.
                String curscheme = uri.getScheme().toLowerCase();

                if (curscheme.equals("http") || curscheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    SDKLog.e("AdActivity shouldOverrideUrlLoading", uri.getScheme() + " -->path:" + path + "-->isapk:" + path.endsWith(".apk"));
                    // Any path containing ".apk", or a URL that Utils.isAPK accepts, counts as a
                    // download. For example, /files/app.apk?x=1 has the path /files/app.apk and
                    // matches.
                    if (path.endsWith(".apk") || path.contains(".apk") || Utils.isAPK(murl)) {
                        long id = insertDownloadRecord(activity, murl);
                        // Same once-per-page guard as in onDownloadStart: later APK clicks still
                        // insert records but start no service.
                        if (databaseId == 0) {
                            Utils.showToast(activity, "正在下载中...请稍候!");
                            databaseId = id;
                            Intent intent = new Intent(activity.getApplication(), DownloadService.class);
                            intent.putExtra("action", "b");
                            intent.putExtra("id", id);
                            intent.putExtra("dtimes", downloadTimes);
                            activity.getApplication().startService(intent);
                            try {
                                if (!Utils.isServiceExisted(activity, DownloadService.class.getName())) {
                                    Intent bintent = new Intent(activity.getApplicationContext(), DownloadService.class);
                                    bintent.putExtra("action", "b");
                                    bintent.putExtra("id", id);
                                    bintent.putExtra("dtimes", downloadTimes);
                                    activity.getApplicationContext().startService(bintent);
                                }
                            } catch (Throwable e) {
                                Log.d(getClass().getName(), "start download err.", e);
                            }
                        }
                        // Set even when the guard skipped the start. It is static, so it stays
                        // true until the next onCreate.
                        downloadStarted = true;
                        if (!isFinishing()) AdActivity.this.finish();
                        return false;
                    } else {
                        // For other web pages, a script stretching every img to full width is run
                        // in the current page, then the URL is loaded directly.
                        view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
                        view.loadUrl(murl);
                        return false;
                    }
                } else if (curscheme.equals("tel")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(murl));
                    activity.startActivity(intent);
                    return true;
                } else if (curscheme.equals("sms")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(murl));
                    activity.startActivity(intent);
                    return true;
                }
                else {
                    // Other schemes open in an app that can handle them, and the page closes.
                    // Otherwise the URL from Utils.getUrlFromDeepLink is tried, and true is
                    // returned even if nothing could handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
                    if (Utils.deviceCanHandleIntent(activity, intent)) {
                        activity.startActivity(intent);
                        if (!isFinishing()) AdActivity.this.finish();
                        return true;
                    }
                    String replaceDeeplink = Utils.getUrlFromDeepLink(murl);
                    try {
                        Intent dpintent = new Intent();
                        dpintent.setAction(Intent.ACTION_VIEW);
                        dpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dpintent.setData(Uri.parse(replaceDeeplink));
                        if (Utils.deviceCanHandleIntent(activity, dpintent)) {
                            activity.startActivity(dpintent);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, replaceDeeplink);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            // Reached only after an exception in the branches above.
            return super.shouldOverrideUrlLoading(view, murl);
        }


        @Override
        public void onPageFinished(WebView view, String urlstr) {
            super.onPageFinished(view, urlstr);


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            SDKLog.e("onPageStarted", url);

        }


    }

    /**
     * Builds a Record from the URL, the tracking lists joined by Utils.list2String, and the app
     * name and package. It inserts the record with DatabaseUtils and returns its row id, which the
     * callers send to DownloadService as "id".
     */
    public long insertDownloadRecord(Context context, String urlString) {
        Record record = new Record();
        record.setUrl(urlString);
        if (downsuccTrack != null) {
            record.setDownsucc(Utils.list2String(downsuccTrack));
        }
        try {
            // The appactive and installsucc lists are also saved in AdStateStore, keyed by the
            // download URL. A failure there is ignored and the database insert still runs, but
            // fields not yet set stay empty.
            if (appactiveTrack != null) {
                record.setAppactive(Utils.list2String(appactiveTrack));
                AdStateStore.getInstance(context).saveAppactive(record.getUrl(), Utils.list2String(appactiveTrack));
            }
            if (installsuccTrack != null) {
                record.setInstallsucc(Utils.list2String(installsuccTrack));
                AdStateStore.getInstance(context).saveInstallsucc(record.getUrl(), Utils.list2String(installsuccTrack));
            }
        } catch (Throwable e) {
        }

        if (!Utils.stringIsEmpty(appName)) {
            record.setAppname(appName);
        }
        if (!Utils.stringIsEmpty(pkgName)) {
            record.setPkgName(pkgName);
        }

        return DatabaseUtils.insertRecord(context, record);
    }

    class AdChromeClient extends WebChromeClient {
        private AdChromeClient() {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // isDestroyed exists only from API 17, so older devices check only isFinishing. A
            // closing activity gets no dialog and true is returned.
            boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AdActivity.this.isDestroyed();
            Log.e("onJsAlert " + AdActivity.this.isFinishing(), destroyed + " onJsAlert:" + message);
            if (destroyed || AdActivity.this.isFinishing()) {
                return true;
            }

            // The dialog is only shown: result.confirm() runs right away, so the page's script
            // continues without waiting for the user's tap.
            new AlertDialog.Builder(AdActivity.this).setMessage(message).setPositiveButton("确定", new AdActivityDialogClickListener(this)).create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            // Confirm and prompt dialogs are logged and left to WebChromeClient's default
            // handling.
            Log.e("onJsConfirm", "onJsConfirm:" + message);

            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            Log.e("onJsPrompt", "onJsPrompt:" + message);

            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The page title becomes the activity title, and the load progress (0 to 100) drives
            // the window progress bar requested in onCreate.
            setTitle(title);
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(WebView webView, int x) {
            setProgress(x);
            super.onProgressChanged(webView, x);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every geolocation request is denied, and the denial is not remembered (retain =
            // false), so each request is denied afresh.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }


    /**
     * 系统UI自动暗化
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableSystemUIAutoDimming() {
        // From Honeycomb on, LowProfileRunnable is posted on the main looper. The decor view's
        // visibility listener is given the same handler and runnable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final LowProfileRunnable r = new LowProfileRunnable(this);
            handler.post(r);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, handler, r));
        }
    }


    /**
     * Created when the instance is built. onCreate sends its delayed timeout message.
     */
    Handler timeoutHandler = new AdLayoutHandler(this);

    private WebView webView;
    /**
     * Static, so it is shared by every instance. 0 means no download has been started for the
     * current page; otherwise it holds the first record id. onCreate resets it to 0.
     */
    public static long databaseId;
    private ArrayList<String> ktUrls = new ArrayList<String>();
    private ArrayList<String> trackUrls = new ArrayList<String>();//落地页访问量追踪;
    private int downloadTimes;
    private Activity activity;
    private long startTime;
    private String url;//点击跳转lpg地址
    ImageButton closeButton;
    private String deepLink;
    private ArrayList<String> downsuccTrack;
    private ArrayList<String> installsuccTrack;
    private ArrayList<String> appactiveTrack;
    private String appName;
    private String pkgName;
    /**
     * Both are 0 when the "btnsz" or "btnid" extra is missing.
     */
    private int btnSize, btnId;




    FrameLayout rootLayout;
    /**
     * Volatile static flag. The APK branch sets it, onKeyDown reads it to allow back navigation,
     * and onCreate clears it.
     */
    static volatile boolean downloadStarted = false;

}
