/*
 * Shows a full-screen video ad or, in a second mode, a wrapped interstitial web view, and handles
 * everything after playback. onCreate picks the mode by whether the launch intent carries "vurl".
 * Video mode copies tracker lists and options out of intent extras and builds a WebView for the
 * end page, a VideoPlayerView and a scrolling word overlay. The other mode unwraps an
 * AdActivityContentWrapper from a Sharable extra and adds a close button, delayed if a wait is
 * set. Player callbacks send tracking reports and listener events, and on completion the web
 * content replaces the player. Clicks from touches, the JavaScript bridge, page navigation or
 * WebView downloads end in openLandingPage, handleDownloadUrl or the WebViewClient's
 * handleWebClick, optionally after an HttpUtil task with id 0x107 that rewrites click ids and the
 * destination first.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joomob.notchtools.NotchTools;
import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.entity.WordsEntity;
import com.prilador.sdk.html.HtmlPlaceholderReplacer;
import com.prilador.sdk.imagecache.ImageLoader;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.ScreenUtils;
import com.prilador.sdk.utils.Sharable;
import com.prilador.sdk.utils.Utils;
import com.prilador.sdk.video.VideoAdHost;
import com.prilador.sdk.video.VideoCallback;
import com.prilador.sdk.video.VideoPlayerView;
import com.prilador.sdk.video.flyview.NewsFlyView;
import com.prilador.sdk.video.flyview.TextSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The implemented interfaces let this activity serve as the WebView's touch and download listener,
 * the source of HTML placeholder substitution, the callback for the activity-level HttpUtil click
 * task, and the receiver of VideoPlayerView playback events.
 */
public class VideoAdActivity extends Activity
        implements View.OnTouchListener, DownloadListener, HtmlPlaceholderReplacer, TaskEntity.TaskCallback, VideoCallback {
    /**
     * Intent extra key for the wrapped interstitial content. The static start methods write the
     * literal "AdActivityContentWrapper", which has the same value, so both must change together.
     */
    public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";

    private static final int ACTION_CLICK = 1;
    private static final int ACTION_DOWNLOAD = 2;

    /**
     * Static, so it is shared by every instance in the process. Video mode resets it to 0 in
     * onCreate. The first APK click after that stores its new record id here and starts the
     * download. Later APK clicks still insert a record through insertDownloadRecord but skip
     * startDownload while this is non-zero.
     */
    public static long databaseId;

    WebView webView;

    VideoPlayerView videoPlayerView;

    /**
     * Holds webView and, when an lpic image is configured, lpicView on top of it. Outside game
     * mode it stays GONE during playback and onVideoComplete makes it visible.
     */
    private FrameLayout webContainer;

    /**
     * Required in video mode: if it is empty after reading the "vurl" extra, onCreate calls
     * closeAd.
     */
    private String videoUrl;

    /**
     * HTML end page with placeholders. When present it takes precedence over landingUrl and lpgUrl
     * as the WebView content.
     */
    private String videoHtml;

    /**
     * Click destination. openLandingPage rewrites it with touch coordinates through
     * Utils.replaceXY, and the 0x107 task result can replace it with the returned destination
     * link.
     */
    String lpgUrl;

    /**
     * Loaded directly with no WebViewClient when there is no HTML, so links inside it navigate
     * without the click handling in AdWebViewClient.
     */
    private String landingUrl;

    /**
     * Image shown after completion instead of loading lpgUrl. It is used only when there is no
     * HTML and no landing URL, and lpgUrl is also set.
     */
    private String lpicUrl;

    private int keepTime;

    FrameLayout rootLayout;

    FrameLayout contentLayer;

    /**
     * Click type from the intent. A value of 1 makes every click path first queue the 0x107
     * HttpUtil task and act only in its onResult or onError callback. Any other value acts at
     * once.
     */
    private int clkType;

    private String adLogo;

    View closeButton;

    private long lastAdTime;

    /**
     * Word overlay drawn over the player. It is created only outside game mode, so it stays null
     * when playGame is true.
     */
    private NewsFlyView newsFlyView;

    private CloseReceiver closeReceiver;

    /**
     * Deep link tried before lpgUrl. It is used only when some installed activity can handle it,
     * as checked by Utils.deviceCanHandleIntent.
     */
    private String deepLink;

    /**
     * 是否播放完成
     */
    private boolean videoCompleted = false;

    /**
     * Seconds before the interstitial close button appears. When it is 0 or absent, the button is
     * added at once.
     */
    int waitSeconds;

    /**
     * Countdown label tagged "tv_waitsec", so onConfigurationChanged can find it and move it.
     */
    TextView waitTipView;

    /**
     * Records which action an asynchronous 0x107 task must resume. It is -1 before any click, 0 to
     * open the landing page (set by onTouch and downloadlpg), and ACTION_DOWNLOAD for a WebView
     * download.
     */
    private int pendingAction = -1;

    private final int startIndex = 0;

    /**
     * Stays null in video mode. onConfigurationChanged uses this to act only for the interstitial
     * layout.
     */
    AdActivityContentWrapper adContent = null;

    /**
     * Read from the "closeTiem" extra. The -1 default means no value, and only a positive value is
     * substituted into the HTML.
     */
    private int closeDelay = -1;

    /**
     * Click trackers. They are reported with send type 524 on a click and rewritten in place with
     * the click id returned by the 0x107 task.
     */
    public ArrayList<String> lpgclick = new ArrayList<>();

    public HashMap<String, Boolean> isSendLpgClick = new HashMap<>();

    /**
     * Close and sound button size passed to Utils.getBtnsz. The default of 26 applies only when
     * the "btnsz" extra is absent.
     */
    int buttonSize = 26;

    /**
     * Asset id for the close button image. If PicUtils returns no image for it, a drawn close view
     * from Utils.getDrawCloseView is used instead.
     */
    int buttonId = 0;

    /**
     * Read from "isbtn". When it is 1 and the HTML still contains the isbtn placeholder, the page
     * gets the "wzad" JavaScript bridge instead of the web clients. The value is also substituted
     * into the HTML, and it disables the tap-to-click listener.
     */
    private int buttonMode = 0;

    /**
     * Passed to GdtEntity.getDstlink to pick the destination link returned by the 0x107 task.
     */
    private int noXy = 0;

    /**
     * Forwarded unchanged to DownloadService with each download request.
     */
    private int hideDownloadTip = 0;

    private ImageView lpicView;

    /**
     * Forwarded to DownloadService and to AdActivity.
     */
    private int downloadTimes;

    /**
     * Makes handleWebClick report the click trackers on the first ordinary http(s) navigation
     * only, and not on every redirect after it.
     */
    private boolean firstRedirect = true;

    boolean allowLoad = true;

    /**
     * Download URL kept across the asynchronous 0x107 task, so onResult or onError can still pass
     * it to handleDownloadUrl.
     */
    private String clickedUrl;

    /**
     * Makes onVideoPlay fire the start listener and the vs report once, even if playback resumes
     * or restarts.
     */
    boolean videoStarted = false;

    /**
     * Trackers reported with send type 528 when the activity closes after the video has completed.
     */
    public ArrayList<String> lpgclose = new ArrayList<>();

    /**
     * Playback start trackers, sent once with type 525.
     */
    public ArrayList<String> vs = new ArrayList<>();

    /**
     * Completion trackers, sent with type 527 from onVideoComplete.
     */
    public ArrayList<String> vc = new ArrayList<>();

    /**
     * Trackers sent with type 526 when the activity closes before the video completes.
     */
    public ArrayList<String> vi = new ArrayList<>();

    /**
     * Impression trackers, sent with type 523 after each completion.
     */
    public ArrayList<String> imp = new ArrayList<>();

    /**
     * Joined into a string and stored in the download Record, together with downsucc, installsucc
     * and appactive.
     */
    public ArrayList<String> cname = new ArrayList<>();

    /**
     * Download success trackers. They are also rewritten with the click id and forwarded to
     * AdActivity.
     */
    public ArrayList<String> downsucc = new ArrayList<>();

    public ArrayList<String> installsucc = new ArrayList<>();

    public ArrayList<String> appactive = new ArrayList<>();

    /**
     * Progress trackers keyed by a progress value. onVideoProgress reports a list only when the
     * reported progress equals its key exactly.
     */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<>();

    /**
     * Overlay texts and colours. Each entry becomes one TextSprite in newsFlyView.
     */
    public ArrayList<WordsEntity> words = new ArrayList<>();

    /**
     * Last progress value from onVideoProgress. It is attached to every report as the current
     * position.
     */
    private int playProgress = 0;

    /**
     * This field and the five after it are copied from the intent into each download Record.
     */
    public String md5;

    public String pkg;

    public int sin;

    public int rpt;

    public String appname;

    public String appicon;

    /**
     * Game layout: the player sits above a WebView that stays visible, and completion restarts
     * playback instead of revealing the end page.
     */
    private boolean playGame = false;

    /**
     * Set when openLandingPage runs. From then on handleWebClick returns true at once, so the
     * WebView loads nothing further.
     */
    private boolean lpgOpened = false;

    /**
     * Chooses the listener for every event. When it is empty, the plain video ad listener is used;
     * otherwise the state listener is used with this id.
     */
    private String uniplayAppId;

    /**
     * Holds the activity itself, not the application context.
     */
    Context appContext;

    /**
     * Touch coordinates. Only onTouch sets these four; they stay 0 otherwise and are passed to
     * every report and to Utils.replaceXY.
     */
    float downX;

    float downY;

    float upX;

    float upY;

    CheckBox soundCheckBox;

    /**
     * Receives message 1 one second after the interstitial countdown starts and message 0 when
     * playback completes. Its handling is in ActivityMessageHandler.
     */
    Handler handler = new ActivityMessageHandler(this);

    /**
     * Starts the activity with no extra bundle.
     */
    public static void startActivity(Context context, AdActivityContentWrapper wrapper) {
        startActivity(context, wrapper, null);
    }

    /**
     * Builds the same intent as the three-argument startActivity. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context launch it.
     */
    public static void startPushActivity(Context context, AdActivityContentWrapper wrapper, Bundle extras) {
        Intent intent = new Intent(context, VideoAdActivity.class);
        if (null != extras) {
            intent.putExtras(extras);
        }
        // The wrapper travels inside a Sharable parcelable. The interstitial branch of onCreate
        // reads it back with getParcelable and obj().
        intent.putExtra("AdActivityContentWrapper", new Sharable(wrapper, "AdActivityContentWrapper"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void startActivity(Context context, AdActivityContentWrapper wrapper, Bundle extras) {
        Intent intent = new Intent(context, VideoAdActivity.class);
        if (null != extras) {
            intent.putExtras(extras);
        }
        intent.putExtra("AdActivityContentWrapper", new Sharable(wrapper, "AdActivityContentWrapper"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Builds one of two layouts, then in both cases sets up the sound button and registers the
     * close receiver. Failures in either layout branch are caught as Throwable and close the ad,
     * so a malformed extra ends the activity instead of crashing it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        // The "vurl" extra selects video mode; without it the intent must carry the wrapped
        // interstitial content.
        if (this.getIntent().hasExtra("vurl")) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // requestFeature must run before any content is set, so it comes before
                // setContentView below.
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                if (this.getIntent().hasExtra("vurl")) {
                    this.videoUrl = this.getIntent().getStringExtra("vurl");
                }
                // closeAd only finishes here, because videoPlayerView is still null, so no close
                // reports are sent. The rest of onCreate still runs on the finishing activity.
                if (TextUtils.isEmpty(this.videoUrl)) {
                    closeAd();
                }
                // Each new video session clears the shared download gate, so the first APK click
                // in it can start a download.
                databaseId = 0L;
                if (getIntent().hasExtra("vhtml")) {
                    this.videoHtml = getIntent().getStringExtra("vhtml");
                }
                if (getIntent().hasExtra("lpg")) {
                    this.lpgUrl = getIntent().getStringExtra("lpg");
                }
                if (getIntent().hasExtra("lpgclick")) {
                    // addAll throws if the extra holds something other than a string list. The
                    // outer catch then closes the ad.
                    this.lpgclick.addAll(this.getIntent().getStringArrayListExtra("lpgclick"));
                }
                if (getIntent().hasExtra("lpgclose")) {
                    this.lpgclose.addAll(this.getIntent().getStringArrayListExtra("lpgclose"));
                }
                if (getIntent().hasExtra("vs")) {
                    this.vs.addAll(this.getIntent().getStringArrayListExtra("vs"));
                }
                if (getIntent().hasExtra("vc")) {
                    this.vc.addAll(this.getIntent().getStringArrayListExtra("vc"));
                }
                if (getIntent().hasExtra("vi")) {
                    this.vi.addAll(getIntent().getStringArrayListExtra("vi"));
                }
                if (getIntent().hasExtra("imp")) {
                    this.imp.addAll(getIntent().getStringArrayListExtra("imp"));
                }
                if (getIntent().hasExtra("keep")) {
                    this.keepTime = getIntent().getIntExtra("keep", 0);
                }
                if (getIntent().hasExtra("lurl")) {
                    this.landingUrl = getIntent().getStringExtra("lurl");
                }
                if (getIntent().hasExtra("adLogo")) {
                    this.adLogo = getIntent().getStringExtra("adLogo");
                }
                // The extra key is spelled "closeTiem", matching the key written by the launching
                // code.
                if (getIntent().hasExtra("closeTiem")) {
                    this.closeDelay = getIntent().getIntExtra("closeTiem", -1);
                }
                if (this.getIntent().hasExtra(ParserTags.clktype)) {
                    this.clkType = this.getIntent().getIntExtra(ParserTags.clktype, 0);
                }
                if (this.getIntent().hasExtra("playgame")) {
                    this.playGame = this.getIntent().getBooleanExtra("playgame", false);
                }
                if (this.getIntent().hasExtra(ParserTags.ad_deeplink)) {
                    this.deepLink = getIntent().getStringExtra(ParserTags.ad_deeplink);
                }
                if (this.getIntent().hasExtra(ParserTags.words)) {
                    // Replaces the default empty list outright with the deserialized list.
                    this.words = (ArrayList<WordsEntity>) this.getIntent().getSerializableExtra(ParserTags.words);
                }
                if (this.getIntent().hasExtra("btnid")) {
                    this.buttonId = this.getIntent().getIntExtra("btnid", 0);
                }
                if (this.getIntent().hasExtra("btnsz")) {
                    this.buttonSize = this.getIntent().getIntExtra("btnsz", 0);
                }
                if (this.getIntent().hasExtra("isbtn")) {
                    this.buttonMode = this.getIntent().getIntExtra("isbtn", 0);
                }
                if (this.getIntent().hasExtra("dtimes")) {
                    this.downloadTimes = this.getIntent().getIntExtra("dtimes", 0);
                }
                if (this.getIntent().hasExtra("noxy")) {
                    this.noXy = this.getIntent().getIntExtra("noxy", 0);
                }
                if (getIntent().hasExtra("uniplayappid")) {
                    this.uniplayAppId = getIntent().getStringExtra("uniplayappid");
                }
                if (getIntent().hasExtra("lpic")) {
                    this.lpicUrl = getIntent().getStringExtra("lpic");
                }
                if (getIntent().hasExtra("hidedtip")) {
                    this.hideDownloadTip = getIntent().getIntExtra("hidedtip", 0);
                }
                this.rootLayout = new FrameLayout(this);
                this.rootLayout.setBackgroundColor(Color.BLACK);
                videoCompleted = false;
                this.webContainer = new FrameLayout(this);
                this.webView = new WebView(this);
                this.webView.setAnimationCacheEnabled(true);
                this.webView.setDrawingCacheEnabled(true);
                this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                this.webView.setHorizontalScrollBarEnabled(false);
                this.webView.setVerticalScrollBarEnabled(true);
                this.webView.setVerticalScrollbarOverlay(true);
                CookieManager.getInstance().setAcceptCookie(true);
                // JavaScript, DOM storage, databases, zoom and wide viewport are all enabled.
                // LOAD_NO_CACHE makes each page load come from the network even though an app
                // cache path and size are set.
                WebSettings webSettings = this.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLightTouchEnabled(true);

                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);

                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // Before KitKat the WebView database path is set explicitly under the app's data
                // directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String packageName = this.getPackageName();
                    final String databasePath = "/data/data/" + packageName + "/databases/";
                    webSettings.setDatabasePath(databasePath);
                }
                // The app cache is limited to 80 * 1024 * 1024 = 83,886,080 bytes and stored in
                // the activity cache directory when one exists.
                webSettings.setAppCacheMaxSize(80 * 1024 * 1024);// 80mb
                final File cacheDirFile = getCacheDir();
                if (cacheDirFile != null) {
                    webSettings.setAppCachePath(cacheDirFile.getAbsolutePath());
                }
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // From API 16 on, the scroll bar is thinned and the WebView is rendered with a
                // software layer.
                if (Build.VERSION.SDK_INT >= 16) {
                    this.webView.setScrollBarSize(2);
                    this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // The placeholder check runs on the raw HTML, before changeYes below replaces it.
                // In bridge mode no WebViewClient or WebChromeClient is set, so link clicks are
                // not intercepted and the page must call wzad.downloadlpg() itself.
                if (buttonMode == 1 && !(videoHtml == null || videoHtml.isEmpty() || !videoHtml.contains("isbtn = \"_ISBTN_\""))) {
                    this.webView.addJavascriptInterface(this, "wzad");
                } else {
                    this.webView.setWebViewClient(new AdWebViewClient());
                    this.webView.setWebChromeClient(new AdChromeClient());
                }

                // Every WebView download goes to onDownloadStart, in every mode.
                this.webView.setDownloadListener(this);

                // Content precedence: templated HTML first, then the landing URL, then the lpg and
                // lpic pair. The three substitutions run before loading, and the HTML is loaded
                // with an empty base URL.
                if (!Utils.stringIsEmpty(videoHtml)) {
                    videoHtml = changeCloseTiem(closeDelay, videoHtml);
                    videoHtml = changeAdLogo(adLogo, videoHtml);
                    videoHtml = changeYes(videoHtml);
                    SDKLog.e("info", this.getClass().getName() + "html:" + videoHtml);
                    this.webView.loadDataWithBaseURL("", videoHtml, "text/html", "UTF-8", "");
                } else if (!Utils.stringIsEmpty(landingUrl)) {
                    // Removes any AdWebViewClient just set, so the landing page handles its own
                    // navigation.
                    this.webView.setWebViewClient(null);
                    this.webView.loadUrl(landingUrl);
                } else if (!Utils.stringIsEmpty(lpgUrl) && !Utils.stringIsEmpty(lpicUrl)) {
                    SDKLog.e("info", this.getClass().getName() + "  缓存lpic-:" + lpicUrl);
                    try {
                        // Preloads the image into the loader, caching to DownloadService.DL_PATH,
                        // so onVideoComplete can fetch it from memory. lpicView is created only
                        // when this succeeds.
                        ImageLoader.getInstance().init(appContext).setCache2File(true).setCachedDir(DownloadService.DL_PATH);
                        ImageLoader.getInstance().preLoadNextImage(lpicUrl);
                        lpicView = new ImageView(appContext);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                MATCH_PARENT, MATCH_PARENT);
                        params.gravity = Gravity.CENTER;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        SDKLog.e("info", "lpic-err:" + t.getMessage());
                    }
                }

                this.videoPlayerView = new VideoPlayerView(this);
                this.videoPlayerView.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                // Keeps landscape if it was already requested; otherwise forces portrait. The
                // player sits on top and the WebView fills the rest.
                if (this.playGame) {
                    if (getRequestedOrientation() != SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                    }
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                    linearLayout.addView(this.videoPlayerView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    linearLayout.addView(this.webView, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                    this.rootLayout.addView(linearLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                } else {
                    // Outside game mode the web content is hidden beneath the player and the word
                    // overlay until onVideoComplete reveals it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

                    webContainer.addView(this.webView, params);
                    if (lpicView != null) {
                        webContainer.addView(lpicView, params);
                        lpicView.setVisibility(View.GONE);
                    }
                    webContainer.setVisibility(View.GONE);

                    this.rootLayout.addView(webContainer, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

                    newsFlyView = new NewsFlyView(appContext);
                    newsFlyView.setDrawingCacheEnabled(false);

                    ArrayList<TextSprite> sprites = new ArrayList<>();
                    TextSprite textSprite;
                    // A colour that Color.parseColor rejects, such as "abc" with no leading # and
                    // no known name, falls back to opaque white.
                    for (int i = 0; i < words.size(); i++) {
                        int color;
                        try {
                            color = Color.parseColor(words.get(i).getC());
                        } catch (IllegalArgumentException e) {
                            color = Color.parseColor("#ffffffff");
                        }
                        textSprite = new TextSprite("", words.get(i).getW(), color);
                        sprites.add(textSprite);
                    }

                    newsFlyView.init(appContext, sprites, 60, 4);
                    newsFlyView.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                    this.rootLayout.addView(this.videoPlayerView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                    this.rootLayout.addView(newsFlyView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                }

                // Play the cached copy when it has already been downloaded
                File file = new File(DownloadService.DL_PATH + MD5.getMD5(videoUrl));
                if (file.exists()) {
                    this.videoPlayerView.playAd(file.getPath());
                } else {
                    this.videoPlayerView.playAd(videoUrl);
                }
                // Registers this activity for play, progress, completion and error events from the
                // player.
                this.videoPlayerView.addCallback(this);
                try {
                    // Uses the asset image for buttonId when PicUtils finds one. Otherwise the
                    // ImageButton is replaced by a drawn close view of buttonSize.
                    this.closeButton = new ImageButton(this);
                    if (PicUtils.loadImageFromAsserts(appContext, buttonId) != null) {
                        this.closeButton.setBackground(PicUtils.loadImageFromAsserts(appContext, buttonId));
                    } else {
                        this.closeButton = Utils.getDrawCloseView(this, buttonSize);
                    }
                    this.closeButton.setOnClickListener(new VideoAdCloseClickListener(this));

                } catch (Exception e) {

                }
                setContentView(rootLayout);

                // The key is "downsucc " with a trailing space, the same spelling openLandingPage
                // writes for AdActivity, so both must change together.
                if (getIntent().hasExtra("downsucc ")) {
                    downsucc.addAll(this.getIntent().getStringArrayListExtra("downsucc "));
                }

                if (getIntent().hasExtra("installsucc")) {
                    installsucc.addAll(this.getIntent().getStringArrayListExtra("installsucc"));
                }
                if (getIntent().hasExtra("appactive")) {
                    appactive.addAll(this.getIntent().getStringArrayListExtra("appactive"));
                }

                if (getIntent().hasExtra("cname")) {
                    cname.addAll(this.getIntent().getStringArrayListExtra("cname"));
                }
                if (getIntent().hasExtra("sin")) {
                    sin = this.getIntent().getIntExtra("sin", 0);
                }
                if (getIntent().hasExtra("md5")) {
                    md5 = this.getIntent().getStringExtra("md5");
                }
                if (getIntent().hasExtra("pkg")) {
                    pkg = this.getIntent().getStringExtra("pkg");
                }
                if (getIntent().hasExtra("rpt")) {
                    rpt = this.getIntent().getIntExtra("rpt", 0);
                }
                if (getIntent().hasExtra("appname")) {
                    appname = this.getIntent().getStringExtra("appname");
                }
                if (getIntent().hasExtra("appicon")) {
                    appicon = this.getIntent().getStringExtra("appicon");
                }
                // Replaces the default empty map outright with the deserialized map.
                if (getIntent().hasExtra("pt")) {
                    pt = (HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra("pt");
                }

                // With "istouch" equal to 1 and no button mode, every tap-up on the WebView
                // becomes a click through onTouch. Otherwise TouchPositionListener receives the
                // touches.
                if (getIntent().hasExtra("istouch") && getIntent().getIntExtra("istouch", 0) == 1 && buttonMode != 1) {
                    webView.setOnTouchListener(this);
                } else {
                    webView.setOnTouchListener(new TouchPositionListener(this));
                }

                // The logo is added only when "hidelogo" is present and equals 0. Raw image bytes
                // take precedence over a logoid asset; logoid 0, 1 and 2 select assets, and any
                // other value or a missing logoid uses the same asset as 1.
                if (getIntent().hasExtra("hidelogo") && getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        ImageView imageView = new ImageView(appContext);
                        if (this.getIntent().hasExtra("video_topleft_logo")) {
                            byte[] bytes = getIntent().getByteArrayExtra("video_topleft_logo");
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            Intent intent = getIntent();
                            if (intent.hasExtra("logoid")) {
                                int logoId = intent.getIntExtra("logoid", 1);
                                try {
                                    imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                    imageView.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                if (logoId == 0) {
                                    imageView.setImageDrawable(PicUtils.loadImageFromAsserts(appContext, "uniplayad_logo.png"));
                                } else if (logoId == 1) {
                                    imageView.setImageDrawable(PicUtils.loadImageFromAsserts(appContext, "uniplayad_logo_jl.png"));
                                } else if (logoId == 2) {
                                    imageView.setImageDrawable(PicUtils.loadImageFromAsserts(appContext, "uniplayad_logo_ejl.png"));
                                } else {
                                    imageView.setImageDrawable(PicUtils.loadImageFromAsserts(appContext, "uniplayad_logo_jl.png"));
                                }
                            } else {
                                try {
                                    imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                    imageView.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                imageView.setImageDrawable(PicUtils.loadImageFromAsserts(appContext, "uniplayad_logo_jl.png"));
                            }
                        }
                        double x0 = 0 * dm.density;
                        int margin = (int) x0;
                        // The logo is 200 by 80 pixels at the top-left with 15-pixel top and left
                        // margins. The other margins come to 0, since 0 times any density is 0.
                        // Its tag lets onVideoComplete remove it.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(200, 80, Gravity.TOP | Gravity.LEFT);
                        layoutParams.setMargins(15, 15, margin, margin);
                        imageView.setTag("logoImage");
                        rootLayout.addView(imageView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                closeAd();
            }
        } else {
            // Interstitial mode: the wrapped content is centred on a translucent black background,
            // with alpha 0x78 (120 of 255).
            try {
                Bundle extras = this.getIntent().getExtras();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                FrameLayout backgroundLayout = new FrameLayout(this);
                backgroundLayout.setBackgroundColor(Color.argb(0x78, 0, 0, 0));
                this.contentLayer = new FrameLayout(this);
                this.contentLayer.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));

                // If the intent has no extras or no wrapper, the null dereference below is caught
                // and the ad closes.
                Sharable parcelable = extras.getParcelable(CONTENT_WRAPPER_EXTRA);

                if (getIntent().hasExtra("waitsec")) {
                    this.waitSeconds = getIntent().getIntExtra("waitsec", 0);
                }
                if (getIntent().hasExtra("noxy")) {
                    this.noXy = getIntent().getIntExtra("noxy", 0);
                }
                if (getIntent().hasExtra("uniplayappid")) {
                    this.uniplayAppId = getIntent().getStringExtra("uniplayappid");
                }

                this.adContent = (AdActivityContentWrapper) parcelable.obj();
                View contentView = this.adContent.getContentView(this);
                ViewGroup.LayoutParams layoutParams = this.adContent.getContentLayoutParams();
                this.contentLayer.addView(contentView, layoutParams);
                // The wrapper's content view must be a WebView; any other type fails the cast and
                // closes the ad.
                WebView contentWebView = (WebView) contentView;
                contentWebView.setWebChromeClient(new VideoAdProgressWebChromeClient(this, contentWebView));

                DisplayMetrics dm = getResources().getDisplayMetrics();

                FrameLayout.LayoutParams layoutParams1;
                try {
                    this.closeButton = new ImageButton(this);

                    if (PicUtils.loadImageFromAsserts(appContext, buttonId) != null) {
                        this.closeButton.setBackground(PicUtils.loadImageFromAsserts(appContext, buttonId));
                    } else {
                        this.closeButton = Utils.getDrawCloseView(this, buttonSize);
                    }
                } catch (Throwable t) {
                    Log.d(this.getClass().getName(), "Create closebutton err:" + t.getMessage());
                }
                int margin = (int) (0 * dm.density);
                // The base close button size is 23 dp in pixels, for example 46 at density 2.
                // Utils.getBtnsz combines it with buttonSize.
                double closeSize = dm.density * 23.0;
                int closeButtonSize = Utils.getBtnsz((int) closeSize, buttonSize, dm.density);
                layoutParams1 = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.TOP | Gravity.RIGHT);
                layoutParams1.setMargins(margin, margin, margin, margin);

                // With a wait, only the label "N秒" is shown at first. Message 1 goes to the
                // handler after one second, and after waitSeconds * 1000 ms (5000 for a 5-second
                // wait) CloseButtonRefreshRunnable receives the prepared layout params.
                if (this.waitSeconds > 0) {
                    try {
                        this.waitTipView = new TextView(appContext);
                        this.waitTipView.setText(this.waitSeconds + "秒");
                        this.waitTipView.setTextColor(Color.WHITE);
                        this.waitTipView.setTag("tv_waitsec");
                        this.waitTipView.setPadding(0, 0, 5, 5);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                        this.contentLayer.addView(this.waitTipView, params);
                        this.handler.sendEmptyMessageDelayed(1, 1000L);
                        this.handler.postDelayed(new CloseButtonRefreshRunnable(this, layoutParams1), this.waitSeconds * 1000);
                    } catch (Exception e) {

                    }
                } else {
                    // Without a wait, the button is swapped for a drawn close view when no asset
                    // exists for buttonId, then added at once to the top-right of the content.
                    try {
                        if (PicUtils.loadImageFromAsserts(this, buttonId) == null) {
                            backgroundLayout.removeView(this.closeButton);
                            this.closeButton = Utils.getDrawCloseView(this, buttonSize);
                        }
                    } catch (Throwable e) {
                    }
                    this.contentLayer.addView(this.closeButton, layoutParams1);
                }
                // The listener goes on whichever close view is current, including one the delayed
                // runnable adds later.
                this.closeButton.setOnClickListener(new CloseAndStopClickListener(this));


                backgroundLayout.addView(this.contentLayer);
                this.setContentView(backgroundLayout);
            } catch (Throwable t) {
                closeAd();
            }
        }
        // Runs for both modes, outside the mode branches. The broadcast action registered here
        // lets other code close this activity, and onDestroy unregisters the receiver.
        try {
            setupSoundButton();
            if (this.closeReceiver == null) {
                this.closeReceiver = new CloseReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prilador.sdk.clocseInterstitialAdActivity");
            this.registerReceiver(closeReceiver, filter);
        } catch (Throwable e) {
        }
    }

    /**
     * Called from page JavaScript through the "wzad" bridge, on a WebView background thread rather
     * than the main thread. Like a tap, it marks the pending action as opening the landing page,
     * and for click type 1 it waits for the 0x107 task.
     */
    @JavascriptInterface
    public void downloadlpg() {
        SDKLog.e("info", getClass().getName() + "downloadlpg");
        pendingAction = 0;
        if (this.clkType == 1) {
            HttpUtil.AddTaskToQueueHead(lpgUrl, 0x107, new GdtParser(), this);
        } else {
            this.openLandingPage();
        }
    }

    /**
     * Only the interstitial layout is resized, and only while Constants.video_interstitia_full is
     * 0. A non-landscape orientation uses the "adw" by "adh" size when both are positive.
     * Landscape uses the full screen size, but only when the "video_interstitia_full" extra is
     * true. In both cases the countdown label moves to the top-left. Errors are swallowed before
     * super is called.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            if (Constants.video_interstitia_full == 0 && adContent != null && contentLayer != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    final int w = intent.getIntExtra("adw", -1);
                    final int h = intent.getIntExtra("adh", -1);

                    if (newConfig.orientation !=
                            Configuration.ORIENTATION_LANDSCAPE) {
                        if (w > 0 && h > 0) {
                            View contentView = adContent.getContentView(this);
                            FrameLayout.LayoutParams layoutParams = new
                                    FrameLayout.LayoutParams(
                                    w,
                                    h,
                                    Gravity.CENTER);
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            double buttonSize = dm.density * 23.0;

                            Utils.getBtnsz((int) buttonSize, this.buttonSize, dm.density);

                            TextView tvWaitTime = (TextView) contentLayer.findViewWithTag("tv_waitsec");
                            if (tvWaitTime != null) {
                                contentLayer.removeView(tvWaitTime);
                                FrameLayout.LayoutParams layoutParams2 = new
                                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                tvWaitTime.setLayoutParams(layoutParams2);
                                contentLayer.addView(tvWaitTime, layoutParams2);
                            }
                            contentLayer.setLayoutParams(layoutParams);
                            contentView.setLayoutParams(layoutParams);

                        }

                    } else {
                        if (intent.getBooleanExtra("video_interstitia_full", false)) {
                            View contentView = adContent.getContentView(this);
                            FrameLayout.LayoutParams layoutParams = new
                                    FrameLayout.LayoutParams(
                                    ScreenUtils.getScreenWidth(appContext),
                                    ScreenUtils.getScreenHeight(appContext),
                                    Gravity.CENTER);

                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            double buttonSize = dm.density * 23.0;

                            Utils.getBtnsz((int) buttonSize, this.buttonSize, dm.density);

                            TextView tvWaitTime = (TextView) contentLayer.findViewWithTag("tv_waitsec");
                            if (tvWaitTime != null) {
                                contentLayer.removeView(tvWaitTime);
                                FrameLayout.LayoutParams layoutParams2 = new
                                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                tvWaitTime.setLayoutParams(layoutParams2);
                                contentLayer.addView(tvWaitTime, layoutParams2);
                            }
                            contentView.setLayoutParams(layoutParams);
                            contentLayer.setLayoutParams(layoutParams);

                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Muting follows two intent flags. With issuona set, a checkable toggle is added that starts
     * muted when ismute is set. Without it, a non-toggle button appears only when ismute is set.
     * setSysMute runs whenever a player exists. The interstitial layout gets no button because
     * videoPlayerView is null there.
     */
    private void setupSoundButton() {
        boolean ismute = (getIntent().hasExtra(ParserTags.ismute) && getIntent().getIntExtra(ParserTags.ismute, 0) == 1);

        boolean issuona = (getIntent().hasExtra(ParserTags.issuona) && getIntent().getIntExtra(ParserTags.issuona, 0) == 1);
        soundCheckBox = new CheckBox(this);

        soundCheckBox.setBottom(0);
        soundCheckBox.setButtonDrawable(0);
        soundCheckBox.setBackground(PicUtils.loadImageFromAsserts(appContext, "uniplayad_sound.png"));
        //默认有声音
        soundCheckBox.setChecked(false);
        if (videoPlayerView != null) {
            videoPlayerView.setSysMute();
            if (issuona) {
                if (ismute) {
                    videoPlayerView.setMute();
                    soundCheckBox.setBackground(PicUtils.loadImageFromAsserts(appContext, "uniplayad_mute.png"));
                    //默认无声音
                    soundCheckBox.setChecked(true);
                }
                soundCheckBox.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int margin = (int) (0 * dm.density);
                // The size is Constants.CLOSE_BUTTON dp in pixels, adjusted by Utils.getBtnsz with
                // buttonSize. It is placed top-right with zero margins.
                int soundButtonSize = Utils.getBtnsz((int) (Constants.CLOSE_BUTTON * dm.density), this.buttonSize, dm.density);
                FrameLayout.LayoutParams layoutParamsmodule = new
                        FrameLayout.LayoutParams(soundButtonSize, soundButtonSize, Gravity.TOP | Gravity.RIGHT);
                layoutParamsmodule.setMargins(0, margin, margin, 0);
                rootLayout.addView(soundCheckBox, layoutParamsmodule);
            } else {
                if (ismute) {
                    videoPlayerView.setMute();
                    soundCheckBox.setBackground(PicUtils.loadImageFromAsserts(appContext, "uniplayad_mute.png"));
                    soundCheckBox.setOnClickListener(new SoundOffClickListener(this));
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int margin = (int) (0 * dm.density);
                    int soundButtonSize = Utils.getBtnsz((int) (Constants.CLOSE_BUTTON * dm.density), this.buttonSize, dm.density);
                    FrameLayout.LayoutParams layoutParamsmodule = new
                            FrameLayout.LayoutParams(soundButtonSize, soundButtonSize, Gravity.TOP | Gravity.RIGHT);
                    layoutParamsmodule.setMargins(0, margin, margin, 0);
                    rootLayout.addView(soundCheckBox, layoutParamsmodule);
                }


            }
        }
    }

    /**
     * Replaces every "{_CLOSE-TIME_}" with the number only for a positive value. For example 5
     * becomes "5"; 0 or -1 leaves the placeholder in place.
     */
    @Override
    public String changeCloseTiem(int closeTiem, String ad_html) {
        if (closeTiem != -1 && closeTiem > 0 && ad_html.contains("{_CLOSE-TIME_}")) {
            SDKLog.e("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
            ad_html = ad_html.replace("{_CLOSE-TIME_}", "" + closeTiem);
        }
        return ad_html;
    }

    @Override
    public String changeAdLogo(String adLogo, String ad_html) {
        if (!TextUtils.isEmpty(adLogo) && ad_html.contains("{_AD-LOGO_}")) {
            SDKLog.e("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
            ad_html = ad_html.replace("{_AD-LOGO_}", adLogo);
        }
        return ad_html;
    }

    /**
     * Sets the nsdk marker to "yes" and writes buttonMode into the isbtn marker. For example, with
     * buttonMode 1 the text isbtn = "_ISBTN_" becomes isbtn = "1".
     */
    public String changeYes(String ad_html) {
        if (ad_html.contains("nsdk = \"_NEWSDK_\"")) {
            ad_html = ad_html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }
        if (ad_html.contains("isbtn = \"_ISBTN_\"")) {
            ad_html = ad_html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + this.buttonMode + "\"");
        }
        SDKLog.e("info", this.getClass().getName() + "changeYeshtml:" + ad_html);
        return ad_html;
    }

    private long computeDelay(int keepSeconds) {
        long delay = keepSeconds * 1000 + new Random().nextInt(1000) % 810 + 1000;

        if (lastAdTime != 0 && lastAdTime - delay < 300) {
            delay += 300;
        } else {
            lastAdTime = delay;
        }

        return delay;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back first steps through the WebView's history. With no history it returns false without
     * passing the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Acts only for the WebView and only when lpgUrl is set. The down point and up point are
     * stored, and each tap-up starts the click path. It returns false so the WebView still
     * receives the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v == webView && !TextUtils.isEmpty(lpgUrl)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        pendingAction = 0;
                        if (this.clkType == 1) {
                            HttpUtil.AddTaskToQueueHead(lpgUrl, 0x107, new GdtParser(), this);
                        } else {
                            openLandingPage();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends the click report before choosing a target, so the trackers fire even when nothing can
     * open. Order: a resolvable deep link, then an http(s) APK download gated by databaseId, then
     * any other http(s) page shown in AdActivity, then any other scheme converted by
     * Utils.getUrlFromDeepLink. A URL with no scheme throws, and the exception is only logged.
     */
    private void openLandingPage() {
        try {
            lpgOpened = true;
            SDKLog.e(this.getClass().getName(), "替换lpg-前" + lpgUrl);
            lpgUrl = Utils.replaceXY(lpgUrl, downX, downY, upX, upY, this.getClass().getName());
            SDKLog.e(this.getClass().getName(), this.getClass().getName() + "--替换lpg-后--:" + lpgUrl);
            Uri uri = Uri.parse(lpgUrl);
            String scheme = uri.getScheme().toLowerCase();
            new ReportRule.Builder().arrayList(lpgclick).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
            // Constants.click_send is shared static state and is overwritten on each click.
            Constants.click_send = lpgclick;
            Intent deepLinkIntent = null;
            if (!TextUtils.isEmpty(deepLink)) {
                deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            }
            if (deepLinkIntent != null && Utils.deviceCanHandleIntent(appContext, deepLinkIntent)) {
                deepLinkIntent.setAction(Intent.ACTION_VIEW);
                deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.startActivity(deepLinkIntent);
                this.closeAd();
            } else if (scheme.equals("http") || scheme.equals("https")) {
                String path = uri.getPath().toLowerCase();
                // The path is lowercased first, so for example "/dl/App.APK" counts as an APK.
                // Utils.isAPK catches URLs whose path does not show the extension.
                if (path.endsWith(".apk") || Utils.isAPK(lpgUrl)) {
                    long id = insertDownloadRecord(appContext, lpgUrl);
                    if (databaseId == 0) {
                        databaseId = id;
                        SDKLog.e("info", this.getClass().getName() + "--上报onTouch lpgclick--");
                        if (VideoAdManager.getInstance().getOnVideoLPGListener() != null) {
                            VideoAdManager.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                        }
                        startDownload(id);
                    }
                } else {
                    // Every ordinary web destination opens in AdActivity with the conversion
                    // trackers and button options, and this activity closes.
                    Intent intent = new Intent(appContext, AdActivity.class);
                    intent.putExtra("url", lpgUrl);
                    if (!TextUtils.isEmpty(deepLink)) {
                        intent.putExtra("dplink", deepLink);
                    }
                    if (!downsucc.isEmpty()) {
                        intent.putExtra("downsucc ", downsucc);
                    }
                    if (!installsucc.isEmpty()) {
                        intent.putExtra("installsucc", installsucc);
                    }
                    if (!appactive.isEmpty()) {
                        intent.putExtra("appactive", appactive);
                    }
                    if (!Utils.stringIsEmpty(appname)) {
                        intent.putExtra("appname", appname);
                    }
                    if (!Utils.stringIsEmpty(pkg)) {
                        intent.putExtra("pkg", pkg);
                    }
                    intent.putExtra("btnsz", buttonSize);
                    intent.putExtra("btnid", buttonId);
                    intent.putExtra("dtimes", downloadTimes);
                    appContext.startActivity(intent);
                    this.closeAd();
                }
            } else {
                lpgUrl = Utils.getUrlFromDeepLink(lpgUrl);
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri content_url = Uri.parse(lpgUrl);
                intent2.setData(content_url);
                // When no activity can handle the converted link, nothing opens and this activity
                // stays open.
                if (Utils.deviceCanHandleIntent(appContext, intent2)) {
                    appContext.startActivity(intent2);
                    this.closeAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a 0x107 result with ret "0" and a click id, the four tracker lists are rewritten. The
     * returned destination link, when non-empty, then replaces lpgUrl or clickedUrl depending on
     * pendingAction. The replacement happens whether or not ret was "0".
     */
    @Override
    public void onResult(Object result) {
        TaskEntity info = (TaskEntity) result;
        if (info.taskId == 0x107) {
            GdtEntity gdtEntity = (GdtEntity) info.outObject;
            SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
            if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0")) {
                if (!TextUtils.isEmpty(gdtEntity.getClickid())) {
                    SDKLog.e("clktype", "-----  替换 ----:");
                    lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                    downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                    installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                    appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());
                }
            }
            SDKLog.e("clktype", "替换后 ----:" + lpgclick.toString());
            if (pendingAction == 0) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(noXy))) {
                    lpgUrl = gdtEntity.getDstlink(noXy);
                }
                this.openLandingPage();
            }
            if (pendingAction == ACTION_DOWNLOAD) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(noXy))) {
                    clickedUrl = gdtEntity.getDstlink(noXy);
                }
                handleDownloadUrl(clickedUrl);
            }
        }
    }

    /**
     * On a failed task, the pending action goes ahead with the unchanged URLs and trackers.
     */
    @Override
    public void onError(Object error) {
        TaskEntity taskEntity = (TaskEntity) error;
        if (taskEntity.taskId == 0x107) {
            if (pendingAction == 0) {
                openLandingPage();
            }
            if (pendingAction == ACTION_DOWNLOAD) {
                handleDownloadUrl(clickedUrl);
            }
        }
    }

    /**
     * Hands the stored record id and options to DownloadService through the application context,
     * so the request outlives this activity, then closes the ad. Every successful APK click
     * therefore ends the activity.
     */
    private void startDownload(long id) {
        Utils.showToast(appContext, "正在下载中...请稍候!");
        Intent intent = new Intent(appContext.getApplicationContext(),
                DownloadService.class);
        intent.putExtra("action", "b");
        intent.putExtra("id", id);
        intent.putExtra("isdown", true);
        intent.putExtra("dtimes", downloadTimes);
        intent.putExtra("hidedtip", hideDownloadTip);
        intent.putExtra("pkg", pkg);
        appContext.getApplicationContext().startService(intent);
        try {
            // Fall back to the second service when the download service is not running
            if (!com.prilador.sdk.utils.Utils.isServiceExisted(appContext, DownloadService.class.getName())) {
                Intent intent2 = new Intent(appContext.getApplicationContext(),
                        DownloadService.class);
                intent2.putExtra("action", "b");
                intent2.putExtra("id", id);
                intent2.putExtra("isdown", true);
                intent2.putExtra("dtimes", downloadTimes);
                intent2.putExtra("hidedtip", hideDownloadTip);
                intent2.putExtra("pkg", pkg);
                appContext.getApplicationContext().startService(intent2);
            }
        } catch (Throwable t) {
            Log.d(this.getClass().getName(), "start download err.", t);
        }
        this.closeAd();
    }

    /**
     * Builds a download Record from the APK URL and the tracker and app fields, and returns the id
     * from DatabaseUtils.insertRecord. Non-empty installsucc and appactive strings are also saved
     * in AdStateStore under the URL; failures there are ignored and the record is still inserted.
     */
    public long insertDownloadRecord(Context context, String url) {
        Record dl_record = new Record();
        dl_record.setUrl(url);
        if (!TextUtils.isEmpty(pkg)) {
            dl_record.setPkgName(pkg);
        }
        dl_record.setCname(Utils.list2String(cname));
        dl_record.setDownsucc(Utils.list2String(downsucc));
        try {
            if (!com.prilador.sdk.utils.Utils.stringIsEmpty(Utils.list2String(installsucc))) {
                AdStateStore.getInstance(context).saveInstallsucc(dl_record.getUrl(), Utils.list2String(installsucc));
                dl_record.setInstallsucc(Utils.list2String(installsucc));
            }
            if (!com.prilador.sdk.utils.Utils.stringIsEmpty(Utils.list2String(appactive))) {
                AdStateStore.getInstance(context).saveAppactive(dl_record.getUrl(), Utils.list2String(appactive));
                dl_record.setAppactive(Utils.list2String(appactive));
            }
        } catch (Throwable e) {
        }
        dl_record.setApkmd5(md5);
        dl_record.setSin(sin);
        dl_record.setRpt(rpt);
        dl_record.setAppname(appname);
        dl_record.setAppicon(appicon);
        dl_record.setReportTasksFlag(0);
        long id = DatabaseUtils.insertRecord(context, dl_record);
        SDKLog.e("------------------------", "" + id + " iddd ");
        return id;
    }

    /**
     * Called for any download the WebView starts. The URL is kept in clickedUrl so an asynchronous
     * 0x107 task can use it. Note that the task itself is queued with lpgUrl, not the download
     * URL.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        SDKLog.e("onDownloadStart", url);
        pendingAction = ACTION_DOWNLOAD;
        clickedUrl = url;
        if (this.clkType == 1) {
            // gdt api
            HttpUtil.AddTaskToQueueHead(lpgUrl, 0x107, new GdtParser(), this);
        } else {
            handleDownloadUrl(url);
        }
    }

    /**
     * Only http(s) URLs that look like APKs are acted on; anything else is ignored. Unlike
     * openLandingPage, the click report is sent here, and only when the shared databaseId gate
     * lets the download start.
     */
    private void handleDownloadUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || Utils.isAPK(url)) {
                    long id = insertDownloadRecord(appContext, url);
                    if (databaseId == 0) {
                        databaseId = id;
                        SDKLog.e("info", this.getClass().getName() + "--onDownloadStart lpgclick--");
                        new ReportRule.Builder().arrayList(lpgclick).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                        Constants.click_send = lpgclick;
                        startDownload(id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Reports completion, then reveals the end content outside game mode or restarts playback in
     * game mode. It then sends the impression report and removes the logo. It closes when there is
     * nothing to show. Message 0 goes to the handler in the finally block even if a step throws.
     */
    @Override
    public void onVideoComplete(VideoAdHost videoAdHost) {
        try {
            if (soundCheckBox != null) {
                soundCheckBox.setVisibility(View.GONE);
            }
            videoCompleted = true;
            SDKLog.e("info", this.getClass().getName() + "--sendTrack vc上报--");
            new ReportRule.Builder().arrayList(vc).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(527).build().sendReportTrack();
            if (!playGame) {
                newsFlyView.stop();
                newsFlyView.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);
                webView.requestFocus();
                webView.requestLayout();

                // Shows the cached lpic image when it is still in memory; a tap on it goes to
                // VideoAdReloadClickListener. If the image or its view is missing, lpgUrl is
                // loaded instead.
                if (!Utils.stringIsEmpty(lpicUrl) && Utils.stringIsEmpty(landingUrl) && Utils.stringIsEmpty(videoHtml) && !Utils.stringIsEmpty(lpgUrl)) {
                    if (lpicView == null || ImageLoader.getInstance().getBitmapFromMemory(lpicUrl) == null) {
                        SDKLog.e("info", "lpic 图片或者控件为空:" + lpicUrl);
                        webView.loadUrl(lpgUrl);
                    } else {
                        lpicView.setBackgroundColor(Color.parseColor("#ffffff"));
                        lpicView.setImageBitmap(ImageLoader.getInstance().getBitmapFromMemory(lpicUrl));
                        lpicView.setVisibility(View.VISIBLE);
                        lpicView.setOnClickListener(new VideoAdReloadClickListener(this));
                        webView.setVisibility(View.INVISIBLE);
                        SDKLog.e("info", "lpic 图片或者控件不为空:" + lpicUrl);
                    }
                }
                // With only lpgUrl configured, the click target itself becomes the end page.
                if (Utils.stringIsEmpty(landingUrl) && Utils.stringIsEmpty(videoHtml) && Utils.stringIsEmpty(lpicUrl) && !Utils.stringIsEmpty(lpgUrl)) {
                    webView.loadUrl(lpgUrl);
                }
                SDKLog.e("info", "onVideoComplete:" + webView.getUrl() + "---cangoback:" + webView.canGoBack());
                // Reloads whatever page is already loaded, unless the URL is empty or ends with
                // about:blank.
                if (!Utils.stringIsEmpty(webView.getUrl()) && !webView.getUrl().endsWith("about:blank")) {
                    webView.reload();
                }
                webContainer.setVisibility(View.VISIBLE);
            } else {
                // Game mode replays the video instead of showing end content.
                videoPlayerView.start();
            }

            SDKLog.e("info", this.getClass().getName() + "--sendTrack imp上报--");
            new ReportRule.Builder().arrayList(imp).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(523).build().sendReportTrack();
            ImageView imageView = (ImageView) rootLayout.findViewWithTag("logoImage");
            if (imageView != null)
                rootLayout.removeView(imageView);

            // Closes when there is no landing URL, HTML or image, and either game mode is on or
            // lpgUrl is empty. For example, in game mode with only lpgUrl set, the activity closes
            // right after the replay starts.
            if (Utils.stringIsEmpty(landingUrl) && Utils.stringIsEmpty(videoHtml) && Utils.stringIsEmpty(lpicUrl) && (playGame || Utils.stringIsEmpty(lpgUrl))) {
                closeAd();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.handler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Reports failure to whichever listener matches uniplayAppId and deletes cached files under
     * DownloadService.DL_PATH. It then closes; because videoCompleted is false, closeAd sends the
     * vi report.
     */
    @Override
    public void onVideoError(VideoAdHost videoAdHost) {
        if (Utils.stringIsEmpty(uniplayAppId)) {
            if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                VideoAdManager.getInstance().getVideoAdListener().onVideoAdFailed("播放失败");
            }
        } else {
            if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdFailed("播放失败", uniplayAppId);
            }
        }

        try {
            Utils.deleteDirWithFile(new File(DownloadService.DL_PATH), false);
        } catch (Throwable t) {
            SDKLog.d("on video erro,delete video cache erro.");
        }
        this.closeAd();
    }

    /**
     * Only the first play event notifies the start listener and sends the vs report. Later resumes
     * or game-mode restarts send nothing.
     */
    @Override
    public void onVideoPlay(VideoAdHost videoAdHost) {
        if (!videoStarted) {
            if (Utils.stringIsEmpty(uniplayAppId)) {
                if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                    VideoAdManager.getInstance().getVideoAdListener().onVideoAdStart();
                }
            } else {
                if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                    VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdStart(uniplayAppId);
                }
            }
            SDKLog.e("info", this.getClass().getName() + "--开始播放上报 vs--");
            new ReportRule.Builder().arrayList(vs).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(525).build().sendReportTrack();
            videoStarted = true;
        }
    }

    /**
     * Keeps playProgress current for every report and forwards progress and duration to the
     * listener. A pt entry is reported only when the progress equals its key exactly, so a value
     * the player skips over is never reported.
     */
    @Override
    public void onVideoProgress(VideoAdHost videoAdHost, int progress, int duration) {
        playProgress = progress;
        if (Utils.stringIsEmpty(uniplayAppId)) {
            if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                VideoAdManager.getInstance().getVideoAdListener().onVideoAdProgress(progress, duration);
            }
        } else {
            if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdProgress(progress, duration, uniplayAppId);
            }
        }
        try {
            if (pt.containsKey(progress)) {
                ArrayList<String> trackers = pt.get(progress);
                SDKLog.e("info", this.getClass().getName() + "--进度上报--");
                new ReportRule.Builder().arrayList(trackers).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(529).build().sendReportTrack();
            }
            if (this.keepTime == 0) {
                int third = duration / 3;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoVolumeChanged(VideoAdHost videoAdHost, int lastVolume) {

    }

    @Override
    public void onVideoClick(VideoAdHost videoAdHost) {

    }

    @Override
    public void onVideoPause(VideoAdHost videoAdHost) {

    }

    @Override
    public void onVideoResume(VideoAdHost videoAdHost) {

    }

    /**
     * Applies the notch layout before super, and swallows any error from super.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        applyNotchLayout(hasFocus);
        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (Throwable t) {
        }
    }

    /**
     * Adjusts for a display notch only in video mode while focused, and only when the "ishn" extra
     * is present and false. The decor view layout update runs on every call in both modes.
     */
    void applyNotchLayout(boolean hasFocus) {
        try {
            if (hasFocus && this.getIntent().hasExtra("vurl")) {
                if (this.getIntent().hasExtra(ParserTags.ishn) && !this.getIntent().getBooleanExtra(ParserTags.ishn, false)) {
                    NotchTools.getFullScreenTools().notch(this, new NotchAdjustCallback(this), this.rootLayout);
                }
            }
            getWindowManager().updateViewLayout(getWindow().getDecorView(), getWindow().getDecorView().getLayoutParams());
        } catch (Throwable throwable) {
        }
    }


    /**
     * A completed video is not resumed; the word overlay resumes whenever it exists.
     */
    @Override
    protected void onResume() {
        try {
            if (this.videoPlayerView != null) {
                if (!videoCompleted) {
                    this.videoPlayerView.resume();
                }
            }

            if (this.newsFlyView != null) {
                this.newsFlyView.setPause(false);
            }
        } catch (Throwable t) {

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (this.videoPlayerView != null) {
                if (!videoCompleted) {
                    this.videoPlayerView.pause();
                }

            }

            if (this.newsFlyView != null) {
                this.newsFlyView.setPause(true);
            }
        } catch (Throwable t) {

        }
        super.onPause();
    }

    /**
     * Sends either the lpgclose completion report or the vi early-close report, notifies
     * completion and close, and stops the player. Setting videoPlayerView to null makes a second
     * call, or the later onDestroy, skip this block, so each report goes out once. It finishes
     * only if the activity is not already finishing.
     */
    final void closeAd() {
        try {
            if (videoPlayerView != null) {
                if (videoCompleted) {
                    new ReportRule.Builder().arrayList(lpgclose).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(528).build().sendReportTrack();
                    if (Utils.stringIsEmpty(uniplayAppId)) {
                        if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                            VideoAdManager.getInstance().getVideoAdListener().onVideoAdComplete();
                        }
                    } else {
                        if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                            VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdComplete(uniplayAppId);
                        }
                    }
                } else {
                    new ReportRule.Builder().arrayList(vi).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(526).build().sendReportTrack();
                }
                videoPlayerView.stopAd();
                videoPlayerView = null;
                if (Utils.stringIsEmpty(uniplayAppId)) {
                    if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                        VideoAdManager.getInstance().getVideoAdListener().onVideoAdClose();
                    }
                } else {
                    if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                        VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdClose(uniplayAppId);
                    }
                }
            }

            if (this.newsFlyView != null) {
                this.newsFlyView.stop();
            }
            System.gc();

            if (!this.isFinishing()) {
                finish();
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Repeats closeAd's reporting only when the player is still set, as when the activity ends
     * without closeAd. It then unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        try {
            if (videoPlayerView != null) {
                if (videoCompleted) {
                    new ReportRule.Builder().arrayList(lpgclose).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(528).build().sendReportTrack();
                    if (Utils.stringIsEmpty(uniplayAppId)) {
                        if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                            VideoAdManager.getInstance().getVideoAdListener().onVideoAdComplete();
                        }
                    } else {
                        if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                            VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdComplete(uniplayAppId);
                        }
                    }
                } else {
                    new ReportRule.Builder().arrayList(vi).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(526).build().sendReportTrack();
                }
                videoPlayerView.stopAd();
                videoPlayerView = null;
                if (Utils.stringIsEmpty(uniplayAppId)) {
                    if (VideoAdManager.getInstance().getVideoAdListener() != null) {
                        VideoAdManager.getInstance().getVideoAdListener().onVideoAdClose();
                    }
                } else {
                    if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
                        VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdClose(uniplayAppId);
                    }
                }
            }

            if (this.newsFlyView != null) {
                this.newsFlyView.stop();
            }
            System.gc();
        } catch (Throwable throwable) {

        }
        if (closeReceiver != null) {
            try {
                this.unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Intercepts navigation inside the ad page. The clicked URL and WebView are kept in fields, so
     * its own 0x107 task callback can finish the click later.
     */
    private class AdWebViewClient extends WebViewClient implements TaskEntity.TaskCallback {
        private String currentUrl;

        private WebView webView;

        /**
         * With click type 1, the task is queued and the base class result is returned, which by
         * default is false, so the WebView loads the URL meanwhile. The task callback then runs
         * handleWebClick.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SDKLog.e("clktype", "ad.clktype ----:" + clkType);
            this.webView = view;
            currentUrl = url;
            if (clkType == 1) {
                // gdt api
                HttpUtil.AddTaskToQueueHead(lpgUrl, 0x107, new GdtParser(), this);
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return handleWebClick(lpgclick);
            }
        }

        /**
         * Returning true stops the WebView loading the URL, and false lets it load. After a
         * landing page has opened, everything is blocked. A resolvable deep link wins, then
         * http(s) APKs start a gated download and return false. Other http(s) pages are loaded
         * here, reporting only on the first one. tel and sms open externally. Any other scheme is
         * tried as an intent, then through Utils.getUrlFromDeepLink.
         */
        private boolean handleWebClick(final ArrayList<String> clicks) {
            try {
                SDKLog.e("shouldOverrideUrlLoading", this.currentUrl);
                SDKLog.e("info", getClass().getName() + "--上报openMethod lpgclick--");
                if (lpgOpened) {
                    return true;
                }

                if (!TextUtils.isEmpty(deepLink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    if (Utils.deviceCanHandleIntent(appContext, intent)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        appContext.startActivity(intent);
                        new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                        closeAd();
                        return true;
                    }
                }

                Uri uri = Uri.parse(currentUrl);
                String scheme = uri.getScheme().toLowerCase();

                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    // Broader than openLandingPage's check: ".apk" anywhere in the path counts,
                    // for example "/files/app.apk/get".
                    if (path.endsWith(".apk") || path.contains(".apk") || Utils.isAPK(currentUrl)) {
                        long id = insertDownloadRecord(appContext, currentUrl);
                        if (databaseId == 0) {
                            databaseId = id;
                            if (VideoAdManager.getInstance().getOnVideoLPGListener() != null) {
                                VideoAdManager.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                            }
                            new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                            Constants.click_send = clicks;
                            startDownload(id);
                        }
                        return false;
                    } else {
                        if (firstRedirect) {
                            firstRedirect = false;
                            Constants.click_send = clicks;
                            new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                        }
                        // Injects script that sets every img element to 100% width and automatic
                        // height, then loads the URL in this same WebView.
                        webView.loadUrl("javascript:var img" + "s = document" + ".getElementsByTagName('i"
                                + "mg')" + ";for(var i = 0; i<imgs.length; i++)" + "{imgs[i].styl"
                                + "e.width = " + "'100%';" + "imgs[i].style." + "height = 'auto"
                                + "';}");
                        webView.loadUrl(currentUrl);
                    }
                } else if (scheme.equals("tel")) {
                    Constants.click_send = clicks;
                    new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(currentUrl);
                    intent2.setData(content_url);
                    appContext.startActivity(intent2);
                    return true;
                } else if (scheme.equals("sms")) {
                    Constants.click_send = clicks;
                    new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(currentUrl);
                    intent2.setData(content_url);
                    appContext.startActivity(intent2);
                    return true;
                } else {
                    Constants.click_send = clicks;
                    new ReportRule.Builder().arrayList(clicks).ClickXY(downX, downY, upX, upY).currentPosition(playProgress).sendTypeId(524).build().sendReportTrack();
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                    if (Utils.deviceCanHandleIntent(appContext, intent2)) {
                        appContext.startActivity(intent2);
                        closeAd();
                        return true;
                    } else {
                        currentUrl = Utils.getUrlFromDeepLink(currentUrl);
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_VIEW);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.setData(Uri.parse(currentUrl));
                        if (Utils.deviceCanHandleIntent(appContext, intent3)) {
                            appContext.startActivity(intent3);
                            closeAd();

                        }
                    }
                    // Returns true even when no handler was found, so the WebView never tries to
                    // load an unknown scheme itself.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldOverrideUrlLoading(webView, currentUrl);
            }
            // 普通链接已自行加载
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SDKLog.e("onPageStarted", url);
        }

        /**
         * On ret "0" with a click id, each "__CLICK_ID__" in the click trackers is replaced, for
         * example "...&id=__CLICK_ID__" with id "abc" becomes "...&id=abc". The returned link,
         * when non-empty, replaces currentUrl. Otherwise the original trackers and URL are used.
         */
        @Override
        public void onResult(Object result) {
            TaskEntity info = (TaskEntity) result;
            if (info.taskId == 0x107) {
                GdtEntity gdtEntity = (GdtEntity) info.outObject;
                SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
                ArrayList<String> tmpList = new ArrayList<>();
                if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0")
                        && !TextUtils.isEmpty(gdtEntity.getClickid())) {
                    SDKLog.e("clktype", "-----  替换 ----:");
                    for (String src : lpgclick) {
                        tmpList.add(src.replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                    }
                    lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                    downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                    installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                    appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());
                    if (!TextUtils.isEmpty(gdtEntity.getDstlink(noXy))) {
                        currentUrl = gdtEntity.getDstlink(noXy);
                    }
                } else {
                    tmpList = lpgclick;
                }
                SDKLog.e("clktype", "替换后 ----:" + tmpList.toString());
                handleWebClick(tmpList);
            }
        }

        /**
         * On failure, the click goes ahead with the unchanged trackers and URL.
         */
        @Override
        public void onError(Object error) {
            TaskEntity info = (TaskEntity) error;
            if (info.taskId == 0x107) {
                handleWebClick(lpgclick);
            }
        }
    }

    class AdChromeClient extends WebChromeClient {
        private AdChromeClient() {
        }

        /**
         * Shows the message in a dialog only while the activity is alive, but confirms the alert
         * at once without waiting for the dialog. It returns true in both cases, so the WebView
         * shows no dialog of its own.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!VideoAdActivity.this.isDestroyed() && !VideoAdActivity.this.isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(VideoAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(message).setPositiveButton("确定", new VideoAdDialogClickListener(this)).create();
                alertDialog.show();
                result.confirm();
                return true;
            } else {
                return true;
            }
        }

        /**
         * Confirms immediately, so the page's confirm() call gets true without asking the user.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        /**
         * Title and load progress are forwarded to the activity's own title and progress.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            VideoAdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VideoAdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        /**
         * Denies location at once if the activity is going away. Otherwise a dialog asks; allow
         * grants and deny or cancel refuse. The last callback argument is false, so no choice is
         * retained.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (VideoAdActivity.this.isDestroyed() || VideoAdActivity.this.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            new AlertDialog.Builder(VideoAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .create()
                    .show();

        }
    }

    /**
     * Closes the ad when the broadcast registered in onCreate arrives, logging any failure.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                VideoAdActivity.this.closeAd();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
