/*
 * Shows a full-screen ad in one of two modes, chosen in onCreate by whether the launching intent
 * carries a "vurl" extra. In video mode a video plays over a hidden WebView holding an HTML page,
 * a landing URL or a landing image, and that content is revealed when the video completes.
 * Otherwise a WebView supplied by an AdActivityContentWrapper, passed in as a Sharable parcel, is
 * centered over a dim backdrop with a close button and an optional countdown. Touches, page
 * JavaScript and WebView navigation all lead into the landing-page click path; when clickType is 1
 * that path first queues task 263, and onResult/onError resume it using the pendingAction and
 * pendingUrl fields. Tracking URL lists read from intent extras are sent through ReportRule at
 * video start, progress, completion, click and close, while finishAd and onDestroy both release
 * the player and notify the VideoAdManager listeners.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

/**
 * The activity is its own touch listener, WebView download listener, HTML placeholder replacer,
 * task callback and video callback, so all of these events read and write the same fields declared
 * below.
 */
public class InterstitialAdActivity extends Activity implements View.OnTouchListener, DownloadListener,
		HtmlPlaceholderReplacer, TaskEntity.TaskCallback, VideoCallback {
	/**
	 * Extra key for the Sharable wrapping the content; the non-video branch of onCreate reads it
	 * back with getParcelable, and startActivity/startPushActivity store it.
	 */
	public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";

	private static final int ACTION_CLICK = 1;
	/**
	 * pendingAction value that makes onResult/onError call handleDownloadUrl with pendingUrl once
	 * task 263 returns.
	 */
	private static final int ACTION_DOWNLOAD = 2;
	/**
	 * pendingAction value that makes onResult/onError call handleLpgClick; pendingAction starts at
	 * -1, so a task result that arrives before any click or download resumes nothing.
	 */
	private final int ACTION_LPG_CLICK = 0;

	WebView webView;

	/**
	 * Coordinates of the last touch down and touch up seen by onTouch, in view pixels. They are
	 * substituted into lpgUrl by Utils.replaceXY and attached to every ReportRule; they stay 0
	 * when this activity is not the touch listener.
	 */
	float touchDownX, touchDownY, touchUpX, touchUpY;
	private String htmlContent;
	Context context;
	public int sin;
	public int rpt;
	public String appname;
	public String appicon;
	public String md5;
	public String pkg;
	/**
	 * Holds ACTION_LPG_CLICK or ACTION_DOWNLOAD while task 263 runs, so its callbacks know which
	 * action to resume; pendingUrl holds the download URL for the second case.
	 */
	private int pendingAction = -1;
	private String pendingUrl;
	/**
	 * Landing-page click trackers, sent with type 524. onResult may replace this list with a copy
	 * whose click-ID placeholders are filled in.
	 */
	public ArrayList<String> lpgclick = new ArrayList<String>();
	public HashMap<String, Boolean> isSendLpgClick = new HashMap<String, Boolean>();
	public ArrayList<String> lpgclose = new ArrayList<String>();
	/**
	 * Trackers filled from extras of the same names: vs is sent on first play (525), vc on
	 * completion (527), vi on close before completion (526), and imp after completion (523).
	 */
	public ArrayList<String> vs = new ArrayList<String>();
	public ArrayList<String> vc = new ArrayList<String>();
	public ArrayList<String> vi = new ArrayList<String>();
	public ArrayList<String> imp = new ArrayList<String>();
	public ArrayList<String> cname = new ArrayList<String>();
	public ArrayList<String> downsucc = new ArrayList<String>();
	public ArrayList<String> installsucc = new ArrayList<String>();
	public ArrayList<String> appactive = new ArrayList<String>();
	/**
	 * Maps a playback position to tracker URLs; onVideoProgress sends a list with type 529 when
	 * the reported position equals a key exactly.
	 */
	public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Message 1 is sent one second after the countdown starts in wrapper mode, and message 0 is
	 * sent at the end of onVideoComplete.
	 */
	Handler handler = new CountdownHandler(this);
	AdActivityContentWrapper contentWrapper = null;
	FrameLayout rootLayout;
	FrameLayout contentContainer;

	View closeButton;
	/**
	 * Close-button size handed to Utils.getBtnsz together with a density-scaled base size; the
	 * "btnsz" extra overrides the default of 26.
	 */
	int closeButtonSize = 26;
	/**
	 * Seconds before the wrapper-mode close button appears; 0 or less adds the button at once.
	 */
	int waitSeconds;
	TextView waitText;
	VideoPlayerView videoPlayer;
	String lpgUrl;

	private NewsFlyView flyView;
	private String landingUrl;
	private String adLogoUrl;
	private long lastDelayMs;
	private String videoUrl;

	boolean ready = true;
	private String deeplink;
	/**
	 * Last playback position reported by onVideoProgress; every report built here carries it.
	 */
	private int position = 0;
	private int isBtn = 0;

	private int hideDownloadTip = 0;
	private boolean enabled = true;
	private boolean videoCompleted = false;
	boolean videoPlayStarted = false;
	/**
	 * -1 means no close time was supplied; changeCloseTiem substitutes only values above 0.
	 */
	private int closeTime = -1;
	/**
	 * Lets AdWebViewClient.openUrl send the click report for the first ordinary http(s) navigation
	 * and skip it for later ones.
	 */
	private boolean firstClick = true;
	private boolean playGame = false;
	/**
	 * Set by handleLpgClick; once it is true, openUrl returns true at once, so later WebView
	 * navigations are swallowed.
	 */
	private boolean lpgClicked = false;

	public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
	private int keep;
	private CloseReceiver closeReceiver;
	int closeButtonId = 0;

	/**
	 * Static, so the value is shared by every instance. Zero means no download has been started:
	 * the click and download paths start a download only while it is 0 and then store the new
	 * record id here. Video-mode onCreate resets it to 0.
	 */
	public static long databaseId;
	/**
	 * Forwarded as the "dtimes" extra to AdActivity and DownloadService.
	 */
	private int downloadTimes;

	private String lpicUrl;

	/**
	 * When 1, clicks and downloads first queue task 263 on lpgUrl with a GdtParser, and the action
	 * resumes in onResult or onError.
	 */
	private int clickType;
	private FrameLayout webContainer;

	private String uniPlayAppId;
	/**
	 * Passed to GdtEntity.getDstlink when choosing the destination link returned by task 263.
	 */
	private int noXY = 0;

	private ImageView lpicView;

	/**
	 * Delegates to the three-argument overload with no extra bundle.
	 */
	public static void startActivity(Context ctx, AdActivityContentWrapper content) {
		startActivity(ctx, content, null);
	}

	/**
	 * Builds the same intent as the three-argument startActivity. The optional bundle is copied
	 * first, so the wrapper put afterwards wins over any bundle entry with the same key.
	 */
	public static void startPushActivity(Context ctx,
			AdActivityContentWrapper content, Bundle publicBundle) {
		Intent i = new Intent(ctx, InterstitialAdActivity.class);
		if (publicBundle != null) {
			i.putExtras(publicBundle);
		}
		i.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(content,
				CONTENT_WRAPPER_EXTRA));
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
		// start this activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	public static void startActivity(Context ctx,
			AdActivityContentWrapper content, Bundle publicBundle) {
		Intent i = new Intent(ctx, InterstitialAdActivity.class);
		if (publicBundle != null) {
			i.putExtras(publicBundle);
		}
		i.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(content,
				CONTENT_WRAPPER_EXTRA));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	/**
	 * Video mode is used when the intent has "vurl", and wrapper mode otherwise. Any Throwable
	 * during either branch ends the ad through finishAd. After both branches the mute button is
	 * set up and CloseReceiver is registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (getIntent().hasExtra("vurl")) {

			try {
				// Window flags and requestFeature are applied before setContentView, because
				// Android rejects requestFeature once content has been added.
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				if (getIntent().hasExtra("vurl")) {
					videoUrl = getIntent().getStringExtra("vurl");
				}

				// An empty video URL ends the ad through finishAd, but the rest of this setup
				// still runs in the same call.
				if (TextUtils.isEmpty(videoUrl)) {
					finishAd();
				}
				// Resetting the static id lets this video ad start a download even if an earlier
				// instance left a record id behind.
				databaseId = 0;
				if (getIntent().hasExtra("vhtml")) {
					htmlContent = getIntent().getStringExtra("vhtml");
				}
				if (getIntent().hasExtra("lpg")) {
					lpgUrl = getIntent().getStringExtra("lpg");
				}

				// If getStringArrayListExtra returns null, addAll throws and the outer catch
				// finishes the ad; the same holds for each list extra read below.
				if (getIntent().hasExtra("lpgclick")) {
					lpgclick.addAll(getIntent().getStringArrayListExtra(
							"lpgclick"));

				}

				if (getIntent().hasExtra("lpgclose")) {
					lpgclose.addAll(getIntent().getStringArrayListExtra(
							"lpgclose"));

				}

				if (getIntent().hasExtra("vs")) {
					vs.addAll(getIntent().getStringArrayListExtra(
							"vs"));

				}

				if (getIntent().hasExtra("vc")) {
					vc.addAll(getIntent().getStringArrayListExtra(
							"vc"));

				}
				if (getIntent().hasExtra("vi")) {
					vi.addAll(getIntent().getStringArrayListExtra(
							"vi"));

				}

				if (getIntent().hasExtra("imp")) {
					imp.addAll(getIntent().getStringArrayListExtra(
							"imp"));

				}

				if (getIntent().hasExtra("keep")) {
					keep = getIntent().getIntExtra("keep", 0);

				}

				if (getIntent().hasExtra("lurl")) {
					landingUrl = getIntent().getStringExtra("lurl");
				}

				if (getIntent().hasExtra("adLogo")) {
					adLogoUrl = getIntent().getStringExtra("adLogo");

				}
				// The key is read exactly as spelled, so senders must use the same spelling.
				if (getIntent().hasExtra("closeTiem")) {

					closeTime = getIntent().getIntExtra("closeTiem", -1);
				}
				if (getIntent().hasExtra(ParserTags.clktype)) {

					clickType = getIntent().getIntExtra(ParserTags.clktype, 0);
				}
				if (getIntent().hasExtra("playgame")) {
					playGame = getIntent().getBooleanExtra("playgame", false);
				}
				if (getIntent().hasExtra(ParserTags.ad_deeplink)) {
					deeplink = getIntent().getStringExtra(ParserTags.ad_deeplink);
				}
				// Each WordsEntity becomes one TextSprite in the fly view built in the non-game
				// layout.
				if (getIntent().hasExtra(ParserTags.words)) {
					words = (ArrayList<WordsEntity>) getIntent()
							.getSerializableExtra(ParserTags.words);
				}
				if (getIntent().hasExtra("btnid")) {
					closeButtonId = getIntent().getIntExtra("btnid", 0);
				}
				if (getIntent().hasExtra("btnsz")) {
					// With this extra present, a missing int inside it yields 0 rather than the
					// field default of 26.
					closeButtonSize = getIntent().getIntExtra("btnsz", 0);
				}

				if (getIntent().hasExtra("isbtn")) {
					isBtn = getIntent().getIntExtra("isbtn", 0);
				}
				if (getIntent().hasExtra("dtimes")) {
					downloadTimes = getIntent().getIntExtra("dtimes", 0);
				}

				if (getIntent().hasExtra("noxy")) {
					noXY = getIntent().getIntExtra("noxy", 0);
				}


				if (getIntent().hasExtra("uniplayappid")) {
					uniPlayAppId = getIntent().getStringExtra("uniplayappid");
				}

				if (getIntent().hasExtra("lpic")) {
					lpicUrl = getIntent().getStringExtra("lpic");
				}

				if (getIntent().hasExtra("hidedtip")) {
					hideDownloadTip = getIntent().getIntExtra("hidedtip", 0);
				}
				// 创建视频播放的容器
				rootLayout = new FrameLayout(this);
				rootLayout.setBackgroundColor(Color.BLACK);
				videoCompleted = false;
				webContainer = new FrameLayout(this);
				webView = new WebView(this);
				webView.setAnimationCacheEnabled(true);
				webView.setDrawingCacheEnabled(true);
				webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(true);
				webView.setVerticalScrollbarOverlay(true);
				CookieManager.getInstance().setAcceptCookie(true);
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setDefaultTextEncodingName("utf-8");
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setGeolocationEnabled(true);
				// The ad page cannot read local files through file URLs.
				settings.setAllowFileAccess(false);
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setSaveFormData(true);
				// 设置缓存模式
				settings.setAppCacheEnabled(true);// 开启缓存功能
				// LOAD_NO_CACHE makes each load go to the network even though the app cache is
				// enabled above.
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setLightTouchEnabled(true);
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
				settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				settings.setDomStorageEnabled(true);
				settings.setDatabaseEnabled(true);
				// Before KitKat the WebView database path has to be set explicitly; it is built
				// from the app's package name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String dir = "/data/data/" + getPackageName() + "/databases/";
					settings.setDatabasePath(dir);
				}
				// From Lollipop on, mixed-content compatibility mode lets an https page load some
				// http resources.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
				settings.setAppCacheMaxSize(80 * 1024 * 1024);
				File cacheDir = this.getCacheDir();
				if (cacheDir != null) {
					settings.setAppCachePath(cacheDir.getAbsolutePath());
				}
				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// On Jelly Bean and later the web view uses a 2-pixel scrollbar and software
				// rendering.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					webView.setScrollBarSize(2);
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				// The check runs on the raw HTML before changeYes rewrites the placeholder, so it
				// must keep this order. When it matches, page script can call wzad.downloadlpg(),
				// and neither AdWebViewClient nor AdChromeClient is installed, so navigation is
				// not routed through openUrl.
				if (isBtn == 1 && htmlContent != null && !htmlContent.isEmpty()
						&& htmlContent.contains("isbtn = \"_ISBTN_\"")) {
					webView.addJavascriptInterface(this, "wzad");
				} else {
					webView.setWebViewClient(new AdWebViewClient());
					webView.setWebChromeClient(new AdChromeClient());
				}
				webView.setDownloadListener(this);
				// Content priority is inline HTML first, then the landing URL, then a landing-page
				// image paired with lpgUrl.
				if (!Utils.stringIsEmpty(htmlContent)) {
					// Placeholders are filled in order: close time, ad logo, then the nsdk/isbtn
					// flags.
					htmlContent = changeCloseTiem(closeTime, htmlContent);
					htmlContent = changeAdLogo(adLogoUrl, htmlContent);
					htmlContent = changeYes(htmlContent);

					SDKLog.e("info",getClass().getName()+ "html:" + htmlContent);
					// An empty base URL and history URL are used, so the page has no real origin
					// of its own.
					webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
				} else if (!Utils.stringIsEmpty(landingUrl)) {
					// Removing the WebViewClient leaves link handling to the WebView's default
					// behaviour instead of openUrl.
					webView.setWebViewClient(null);
					webView.loadUrl(landingUrl);
				} else if (!Utils.stringIsEmpty(lpgUrl) && !Utils.stringIsEmpty(lpicUrl)) {
					SDKLog.e("info",getClass().getName()+"  缓存lpic-:"+lpicUrl);
					try {
						// The image loader caches to the download directory and pre-fetches the
						// landing image. lpicView is added to webContainer hidden, and
						// onVideoComplete shows it only if the bitmap is then found in memory.
						ImageLoader.getInstance().init(context).setCache2File(true).setCachedDir(DownloadService.DL_PATH);
						ImageLoader.getInstance().preLoadNextImage(lpicUrl);
						lpicView = new ImageView(context);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						lp.gravity = Gravity.CENTER;
					} catch (Throwable e) {
						e.printStackTrace();
						SDKLog.e("info","lpic-err:"+e.getMessage());
					}
				}

				videoPlayer = new VideoPlayerView(this);

				videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				// Game layout: the orientation is forced to portrait unless landscape was
				// requested, and the player is stacked above the web view in a vertical
				// LinearLayout. webContainer is not used here, so onVideoComplete restarts the
				// video instead of revealing a page.
				if (playGame) {
					int screenOrientation = getRequestedOrientation();
					if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					ll.addView(videoPlayer, new LinearLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
					ll.addView(webView, new LinearLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					rootLayout.addView(ll,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
				} else {
					// Standard layout: the web content waits invisible under a full-size player,
					// with the scrolling word view drawn on top; onVideoComplete makes the
					// container visible.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					webContainer.addView(webView, lp);
					if(lpicView!=null){
						webContainer.addView(lpicView, lp);
						lpicView.setVisibility(View.GONE);
					}

					webContainer.setVisibility(View.INVISIBLE);
					rootLayout.addView(webContainer,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));

					flyView = new NewsFlyView(context);
					flyView.setDrawingCacheEnabled(false);
					ArrayList<TextSprite> textSpriteList = new ArrayList<TextSprite>();
					// An entry whose colour string Color.parseColor rejects with
					// IllegalArgumentException is drawn in opaque white instead.
					for (int i = 0; i < words.size(); i++){
						int color;
						try{
							color = Color.parseColor(words.get(i).getC());
						}catch (IllegalArgumentException e)  {
							color = Color.parseColor("#ffffffff");
						}
						textSpriteList.add(new TextSprite("", words.get(i).getW(), color));
					}
					flyView.init(context, textSpriteList, 60, 4);
					flyView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
					rootLayout.addView(videoPlayer,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
					rootLayout.addView(flyView, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
				}
				// A pre-downloaded copy is looked up in the download directory under the MD5 of
				// the URL; if it exists it is played from disk, otherwise the URL is streamed.
				File videoFile = new File(DownloadService.DL_PATH + MD5.getMD5(videoUrl));
				if (videoFile.exists()) {
					videoPlayer.playAd(videoFile.getPath());
				} else {
					videoPlayer.playAd(videoUrl);
				}
				videoPlayer.addCallback(this);


				try{

					// An asset image chosen by closeButtonId is preferred, with a drawn close view
					// as fallback. Exceptions are ignored, so the video still plays without this
					// button.
					closeButton = new ImageButton(this);
					if(PicUtils.loadImageFromAsserts(context, closeButtonId) != null){
						closeButton.setBackground(PicUtils.loadImageFromAsserts(context, closeButtonId));
					}else {
						closeButton = Utils.getDrawCloseView(this, this.closeButtonSize);
					}

					closeButton.setOnClickListener(new InterstitialCloseClickListener(this));

				}catch (Exception e){
					// 无视异常
				}

				setContentView(rootLayout);
				// The key carries a trailing space, and handleLpgClick writes the same spelling
				// when forwarding to AdActivity, so the two stay in step.
				if (getIntent().hasExtra("downsucc ")) {
					downsucc.addAll(getIntent().getStringArrayListExtra("downsucc "));
				}

				if (getIntent().hasExtra("installsucc")) {
					installsucc.addAll(getIntent().getStringArrayListExtra("installsucc"));
				}

				if (getIntent().hasExtra("appactive")) {
					appactive.addAll(getIntent().getStringArrayListExtra("appactive"));
				}

				if (getIntent().hasExtra("cname")) {
					cname.addAll(getIntent().getStringArrayListExtra("cname"));
				}

				if (getIntent().hasExtra("sin")) {
					sin = getIntent().getIntExtra("sin", 0);
				}

				if (getIntent().hasExtra("md5")) {
					md5 = getIntent().getStringExtra("md5");
				}

				if (getIntent().hasExtra("pkg")) {
					pkg = getIntent().getStringExtra("pkg");
				}

				if (getIntent().hasExtra("rpt")) {
					rpt = getIntent().getIntExtra("rpt",0);
				}

				if (getIntent().hasExtra("appname")) {
					appname = getIntent().getStringExtra("appname");
				}

				if (getIntent().hasExtra("appicon")) {
					appicon = getIntent().getStringExtra("appicon");
				}

				// The serialized map replaces the empty default, and onVideoProgress looks
				// positions up in it.
				if (getIntent().hasExtra("pt")) {
					pt = (HashMap<Integer, ArrayList<String>>) getIntent()
							.getSerializableExtra("pt");
				}

				// When istouch is 1 and the page is not in JS-button mode, this activity's onTouch
				// records coordinates and fires the landing click on touch release; in every other
				// case ActivityTouchListener is attached.
				if (getIntent().hasExtra("istouch")) {
					int touch = getIntent().getIntExtra("istouch", 0);
					if(touch ==1&&isBtn !=1){
						webView.setOnTouchListener(this);
					}else{
						webView.setOnTouchListener(new ActivityTouchListener(this));
					}
				}else{
					webView.setOnTouchListener(new ActivityTouchListener(this));
				}

				// The logo is added only when "hidelogo" is present and equals 0; without the
				// extra no logo is shown.
				if (getIntent().hasExtra("hidelogo") && getIntent().getIntExtra("hidelogo", 0) == 0) {
					//加载标记图片
					try {
						DisplayMetrics dm = getResources().getDisplayMetrics();
						final float mDensity = dm.density;
						final ImageView logoImage = new ImageView(context);

						// Priority: raw image bytes from the intent, then an asset picked by
						// logoid (0, 1, 2, with any other value falling back to the same asset as
						// 1), then that default asset when logoid is absent.
						if (getIntent().hasExtra("video_topleft_logo")) {
							byte[] data = getIntent().getByteArrayExtra("video_topleft_logo");
							logoImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
						}else{
							Intent theIntent = getIntent();
							if (theIntent.hasExtra("logoid")){
								int logoid = theIntent.getIntExtra("logoid",1);
								try {
									logoImage.setBackgroundColor(Color.parseColor("#79000000"));
									logoImage.setPadding(10,2,10,2);
								} catch (Exception e) {
								}
								if(logoid ==0){
									logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png"));
								}else if(logoid ==1){
									logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_jl.png"));
								}else if(logoid ==2){
									logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_ejl.png"));
								}else{
									logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_jl.png"));
								}
							}else {
								try {
									logoImage.setBackgroundColor(Color.parseColor("#79000000"));
									logoImage.setPadding(10,2,10,2);
								} catch (Exception e) {
								}

								logoImage.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_jl.png"));
							}
						}
						// Both offsets are 0 times density, so only the 15-pixel left and top
						// margins place the 200 by 80 pixel logo.
						final int startX = (int) (0 * mDensity);
						final int startY = (int) (0 * mDensity);
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								200,
								80,
								Gravity.LEFT | Gravity.TOP);
						flp.setMargins(15, 15, startX, startY);
						logoImage.setTag("logoImage");
						// The tag lets onVideoComplete find and remove the logo.
						rootLayout.addView(logoImage, flp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Throwable e) {
				finishAd();
			}
		} else {

			// Wrapper mode: the wrapper's content view is centered in contentContainer over a
			// translucent black backdrop.
			try {
				Bundle extras = this.getIntent().getExtras();
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);

				FrameLayout rootLayout = new FrameLayout(this);
				// An alpha of 120 out of 255 dims whatever lies behind the activity to roughly
				// half.
				rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
				contentContainer = new FrameLayout(this);
				FrameLayout.LayoutParams contentContainerLP = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				contentContainer.setLayoutParams(contentContainerLP);
				Sharable shared = extras
						.getParcelable(CONTENT_WRAPPER_EXTRA);

				if (getIntent().hasExtra("waitsec")) {
					waitSeconds = getIntent().getIntExtra("waitsec", 0);
				}

				if (getIntent().hasExtra("noxy")) {
					noXY = getIntent().getIntExtra("noxy", 0);
				}

				if (getIntent().hasExtra("uniplayappid")) {
					uniPlayAppId = getIntent().getStringExtra("uniplayappid");
				}

				// The wrapper comes back from the Sharable through obj(); a missing extra makes
				// this throw, and the outer catch finishes the ad.
				contentWrapper = (AdActivityContentWrapper) shared
						.obj();
				View contentView = contentWrapper
						.getContentView(this);
				ViewGroup.LayoutParams contentLP = contentWrapper
						.getContentLayoutParams();
				contentContainer.addView(contentView, contentLP);
				// The content view must be a WebView; any other type throws ClassCastException and
				// the ad is finished.
				WebView wv = (WebView) contentView;
				wv.setWebChromeClient(new InterstitialProgressWebChromeClient(
						this, wv));
				DisplayMetrics dm = getResources().getDisplayMetrics();
				try{

					closeButton = new ImageButton(this);
					if(PicUtils.loadImageFromAsserts(context, closeButtonId) != null){
						closeButton.setBackground(PicUtils.loadImageFromAsserts(context, closeButtonId));
					}else {
						closeButton = Utils.getDrawCloseView(this, this.closeButtonSize);
					}
				}catch (Throwable e){
					Log.d(this.getClass().getName(), "Create closebutton err:"+e.getMessage());
				}
				final float mDensity = dm.density;

				final int startX = (int) (0 * mDensity);
				// A 23dp base size is handed to Utils.getBtnsz with closeButtonSize; at density
				// 2.0 the base is 46 pixels.
				final int size = (int) (23.0 * mDensity);
				int btnsztemp = Utils.getBtnsz(size, this.closeButtonSize, mDensity);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						btnsztemp,
						btnsztemp,
						Gravity.TOP | Gravity.RIGHT);
				flp.setMargins(startX, startX, startX, startX);
				// With a countdown, e.g. waitsec 5, the text reads "5秒", handler message 1 fires
				// after 1000 ms, and CloseButtonUpdater runs after 5000 ms with the prepared
				// layout params; the button is not added here.
				if(waitSeconds>0){
					try{
						waitText = new TextView(context);
						waitText.setText("" + waitSeconds + "秒");
						waitText.setTextColor(Color.WHITE);
						waitText.setTag("tv_waitsec");
						waitText.setPadding(0, 0, 5, 5);
						FrameLayout.LayoutParams twtv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.TOP | Gravity.RIGHT);
						contentContainer.addView(waitText, twtv);
						handler.sendEmptyMessageDelayed(1, 1000);
						handler.postDelayed(
								new CloseButtonUpdater(
										this, flp),
								waitSeconds * 1000);
					}catch (Exception e){
						//ignore
					}
				}else{

					// Without a countdown, the drawn close view replaces the ImageButton when no
					// asset exists for closeButtonId, and the button is added at once.
					try{
						if(PicUtils.loadImageFromAsserts(this, closeButtonId) == null) {
							rootLayout.removeView(closeButton);
							closeButton = Utils.getDrawCloseView(this, this.closeButtonSize);
						}
					}catch (Throwable e){
						// ignore
					}
					contentContainer.addView(
							closeButton, flp);
				}
				closeButton
						.setOnClickListener(new AdCloseClickListener(
								this));

				rootLayout.addView(contentContainer);
				setContentView(rootLayout);

			}catch (Throwable e) {
				finishAd();
			}
		}
		try{
			// In wrapper mode videoPlayer is null, so setupMuteButton adds nothing.
			setupMuteButton();

			// Any broadcast with the action below finishes this ad, and onDestroy unregisters the
			// receiver.
			if (closeReceiver == null) {
				closeReceiver = new CloseReceiver();
			}
			final IntentFilter closefilter = new IntentFilter();
			closefilter
					.addAction("com.prilador.sdk.clocseInterstitialAdActivity");
			registerReceiver(closeReceiver, closefilter);
		}catch (Throwable e){
			// ignore
		}
	}

	/**
	 * Exposed to page script as wzad.downloadlpg() in JS-button mode. It takes the same path as a
	 * touch release in onTouch but records no coordinates.
	 */
	@JavascriptInterface
	public void downloadlpg() {
		SDKLog.e("info",getClass().getName()+ "downloadlpg");
		pendingAction = ACTION_LPG_CLICK;
		if (clickType == 1) {
			HttpUtil.AddTaskToQueueHead(lpgUrl, 263, new GdtParser(), this);

		} else {
			handleLpgClick();
		}

	}

	/**
	 * Finishes the ad when the close action registered in onCreate is broadcast; errors are only
	 * printed.
	 */
	class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				finishAd();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Resizing happens only when Constants.video_interstitia_full is 0 and the activity is in
	 * wrapper mode. Portrait applies the "adw" by "adh" pixel size when both are positive, and
	 * landscape applies full screen size when "video_interstitia_full" is true. In both cases the
	 * countdown text is moved to the top-left. A Throwable returns early and skips the delayed
	 * blur below.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (Constants.video_interstitia_full == 0 && contentWrapper != null && contentContainer != null) {
				Intent intent = this.getIntent();
				if (intent != null) {
					final int adWidth = intent.getIntExtra("adw", -1);
					final int adHeight =  intent.getIntExtra("adh", -1);
					if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {//竖屏
						if (adWidth > 0 && adHeight > 0) {
							View contentView = contentWrapper.getContentView(this);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.CENTER);
							float density = getResources().getDisplayMetrics().density;//转为像素px
							final int size = (int) (23.0 * density);
							try {
								int btnsize = Utils.getBtnsz(size, this.closeButtonSize, density);
								TextView tvTimeContainer = (TextView) contentContainer.findViewWithTag("tv_waitsec");
								if (tvTimeContainer != null) {
									contentContainer.removeView(tvTimeContainer);
									FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT,
											FrameLayout.LayoutParams.WRAP_CONTENT,
											Gravity.TOP | Gravity.LEFT);
									tvTimeContainer.setLayoutParams(flp);
									contentContainer.addView(tvTimeContainer, flp);
								}
								contentContainer.setLayoutParams(lp);
								contentView.setLayoutParams(lp);
							} catch (Throwable t) {
								return;
							}
						}
					} else if (intent.getBooleanExtra("video_interstitia_full", false)) {//横屏
						View contentView = contentWrapper.getContentView(this);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(this.context), ScreenUtils.getScreenHeight(this.context), Gravity.CENTER);
						float density = getResources().getDisplayMetrics().density;//转为像素px
						final int size = (int) (23.0 * density);
						try {
							int btnsize = Utils.getBtnsz(size, this.closeButtonSize, density);

							TextView tvTimeContainer = (TextView) contentContainer.findViewWithTag("tv_waitsec");
							if (tvTimeContainer != null) {
								contentContainer.removeView(tvTimeContainer);
								FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Gravity.TOP | Gravity.LEFT);
								tvTimeContainer.setLayoutParams(flp);
								contentContainer.addView(tvTimeContainer, flp);
							}
							contentView.setLayoutParams(lp);
							contentContainer.setLayoutParams(lp);
						} catch (Throwable t) {
							return;
						}
					}
				}
			}
		} catch(  Throwable t) {
			return;
		}
		try {
			// The blur is posted 500 ms later on the main looper, after the new layout has had
			// time to settle.
			new Handler(Looper.getMainLooper()).postDelayed(new BlurBackgroundRunnable(this), 500);
		} catch (Throwable t) {
		}
	}


	// 静音按钮
	CheckBox muteCheckBox;
	/**
	 * The box is added only in video mode. With the speaker flag it becomes a toggle
	 * (MuteCheckedListener) that starts muted when ismute is 1 and otherwise calls setSysMute.
	 * Without the speaker flag it is shown only when ismute is 1, as a click target. Without
	 * either flag nothing is added. Its size comes from Constants.CLOSE_BUTTON times density,
	 * passed through getBtnsz, at the top-right corner.
	 */
	private void setupMuteButton() {
		boolean ismute = false;
		if (getIntent().hasExtra(ParserTags.ismute) && getIntent().getIntExtra(ParserTags.ismute, 0) == 1) {
			// 代表需要默认静音
			ismute = true;
		}
		boolean isspeaker = false;
		if (getIntent().hasExtra(ParserTags.issuona) && getIntent().getIntExtra(ParserTags.issuona, 0) == 1) {
			// 代表是否有高低音
			isspeaker = true;
		}
		muteCheckBox = new CheckBox(this);
		muteCheckBox.setTag("sound_mute");
		muteCheckBox.setBottom(0);
		muteCheckBox.setButtonDrawable(0);
		muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(this.context, "uniplayad_sound.png"));
		muteCheckBox.setChecked(false);
		if (videoPlayer != null) {
			if (isspeaker) {
				// 有声音
				if (ismute) {
					videoPlayer.setMute();
					muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(this.context, "uniplayad_mute.png"));
					muteCheckBox.setChecked(true);
				}else{
					videoPlayer.setSysMute();
					muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(this.context, "uniplayad_sound.png"));
					muteCheckBox.setChecked(false);
				}

				muteCheckBox.setOnCheckedChangeListener(new MuteCheckedListener(this));
				DisplayMetrics dm = getResources().getDisplayMetrics();
				final float density = dm.density;
				float bitmapSize = Constants.CLOSE_BUTTON;
				final int margin = (int) (0 * density);
				final int size = (int) (bitmapSize * density);
				int btnszTemp = Utils.getBtnsz(size, this.closeButtonSize, density);
				FrameLayout.LayoutParams muteImageViewLp = new FrameLayout.LayoutParams(btnszTemp,
						btnszTemp, Gravity.TOP | Gravity.RIGHT);
				muteImageViewLp.setMargins(0, margin, margin, 0);
				rootLayout.addView(muteCheckBox, muteImageViewLp);
			}else {
				// 代表静音 无声音
				if (ismute) {
					videoPlayer.setMute();
					muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(this.context, "uniplayad_mute.png"));
					muteCheckBox.setOnClickListener(new MuteButtonClickListener(this));
					DisplayMetrics dm = getResources().getDisplayMetrics();
					final float density = dm.density;
					float bitmapSize = Constants.CLOSE_BUTTON;
					final int margin = (int) (0 * density);
					final int size = (int) (bitmapSize * density);
					int btnszTemp = Utils.getBtnsz(size, this.closeButtonSize, density);
					FrameLayout.LayoutParams muteImageViewLp = new FrameLayout.LayoutParams(btnszTemp,
							btnszTemp, Gravity.TOP | Gravity.RIGHT);
					muteImageViewLp.setMargins(0, margin, margin, 0);
					rootLayout.addView(muteCheckBox, muteImageViewLp);
				}
			}
		}
	}

	/**
	 * String.replace swaps every literal occurrence without regex, so the braces need no escaping;
	 * a time of 5 turns each {_CLOSE-TIME_} into 5.
	 */
	@Override
	public String changeCloseTiem(int time, String html) {
		//注意：这个变采用的方式是replace,而不是replaceAll的方式
		if (time != -1 && time > 0 && html.contains("{_CLOSE-TIME_}")) {
			SDKLog.e("info",getClass().getName()+ "replaceHtmlTimeAndLogo-setCloseTiem:" + time);
			html = html.replace("{_CLOSE-TIME_}", "" + time);
		}
		return html;

	}

	/**
	 * Each {_AD-LOGO_} is replaced with the logo URL; an empty URL leaves the HTML unchanged.
	 */
	@Override
	public String changeAdLogo(String url, String html) {
		if (!TextUtils.isEmpty(url) && html.contains("{_AD-LOGO_}")) {
			SDKLog.e("info",getClass().getName()+ "replaceHtmlTimeAndLogo-AD_LOGO:" + url);
			html = html.replace("{_AD-LOGO_}", url);
		}
		return html;
	}

	/**
	 * Turns the nsdk placeholder into "yes" and the isbtn placeholder into the current isBtn
	 * value; with isBtn 1 the page sees isbtn = "1".
	 */
	public String changeYes(String html) {
		if(html.contains("nsdk = \"_NEWSDK_\"")){
			html=html.replace("nsdk = \"_NEWSDK_\"","nsdk = \"yes\"");
		}
		if(html.contains("isbtn = \"_ISBTN_\"")){
			html=html.replace("isbtn = \"_ISBTN_\"","isbtn = \""+isBtn+"\"");
		}

		SDKLog.e("info",getClass().getName()+ "changeYeshtml:"+ html);
		return html;
	}

	/**
	 * The jitter is 0..999 reduced modulo 810, giving 0..809. With rate 2 and jitter 100 the delay
	 * is 3100 ms. When a previous value exists and it minus the new one is under 300, 300 is added
	 * without updating lastDelayMs: after 3100, a new 3200 gives a difference of -100 and returns
	 * 3500.
	 */
	private long computeDelayMs(int rate) {
		Random rad = new Random();
		int jitter = Math.abs(rad.nextInt(1000));
		jitter = jitter % (900 - 90);
		long ms = 1000 + 1000 * rate + jitter;
		if (lastDelayMs != 0) {
			long diff = lastDelayMs - ms;
			if (diff < 300) {
				// 仅允许向后推，不允许提前
				ms = ms + 300;
			} else {
				// 记录最大值
				lastDelayMs = ms;
			}
		} else {
			lastDelayMs = ms;
		}
		return ms;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back first walks the web view's history; when there is none, false is returned instead of
	 * passing the key to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This only acts on the activity's own web view when lpgUrl is set. A touch release records
	 * the coordinates and starts the landing click, either directly or after task 263. Returning
	 * false lets the WebView still receive every touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			if (view != webView) {
				return false;
			}

			if (webView != null) {
				if (!TextUtils.isEmpty(lpgUrl)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						touchDownY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// 获取触摸抬起的坐标
						touchUpX = event.getX();
						touchUpY = event.getY();
						pendingAction = ACTION_LPG_CLICK;
						if (clickType == 1) {
							HttpUtil.AddTaskToQueueHead(lpgUrl, 263, new GdtParser(), this);

						} else {
							handleLpgClick();

						}
						break;

					default:
						break;
					}
				}
			}
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * The order matters: lpgClicked is set first, then the coordinates are put into lpgUrl and the
	 * scheme is read before the 524 click report. A URL with no scheme makes getScheme null, so
	 * the catch is reached before any report is sent.
	 */
	private void handleLpgClick() {
		try {
			lpgClicked = true;
			final String mActivityName = this.getClass().getName();
			SDKLog.e(mActivityName, "替换lpg-前"+lpgUrl);
			lpgUrl = Utils.replaceXY(lpgUrl, touchDownX, touchDownY,
					touchUpX, touchUpY, mActivityName);


			SDKLog.e(mActivityName, mActivityName + "--替换lpg-后--:" + lpgUrl);
			Uri lpguri = Uri.parse(lpgUrl);
			String scheme = lpguri.getScheme().toLowerCase();
			new ReportRule.Builder().arrayList(lpgclick).ClickXY(touchDownX, touchDownY,
					touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

			// Constants.click_send is given the same list object that was just reported.
			Constants.click_send = lpgclick;

			Intent intent = null;
			if (!TextUtils.isEmpty(deeplink)){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
			}

			// A deeplink that some app can handle wins: it is opened in a new task and the ad
			// finishes.
			if (intent != null && Utils.deviceCanHandleIntent(this.context, intent)) {
				intent.setAction("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
				finishAd();
			}
			else if (scheme.equals("http") || scheme.equals("https")) {
				// Ordinary http(s) pages open in AdActivity together with the download and install
				// trackers, and this ad finishes.
				if (!lpguri.getPath().toLowerCase().endsWith(".apk") && !Utils.isAPK(lpgUrl)) {
					Intent i = new Intent(this.context,	AdActivity.class);
					i.putExtra("url", lpgUrl);
					if (!TextUtils.isEmpty(deeplink)){
						i.putExtra("dplink", deeplink);
					}


					if (!downsucc.isEmpty()) {
						i.putExtra("downsucc ", downsucc);
					}

					if (!installsucc.isEmpty()) {
						i.putExtra("installsucc", installsucc);
					}

					if (!appactive.isEmpty()) {
						i.putExtra("appactive", appactive);
					}

					if (!Utils.stringIsEmpty(appname)) {
						i.putExtra("appname", appname);
					}

					if (!Utils.stringIsEmpty(pkg)) {
						i.putExtra("pkg", pkg);
					}
					i.putExtra("btnsz", closeButtonSize);
					i.putExtra("btnid", closeButtonId);
					i.putExtra("dtimes", downloadTimes);
					this.context.startActivity(i);
					this.finishAd();
				} else {
					// APK links get a database record first; a download starts only while the
					// static databaseId is 0, so a second APK click in the same run inserts a row
					// but starts nothing.
					long oid = insertDownloadRecord(this.context,lpgUrl);

					if(databaseId ==0){
						databaseId = oid;
						SDKLog.e("info", mActivityName + "--上报onTouch lpgclick--");
						if (VideoAdManager.getInstance().getOnVideoLPGListener() != null) {
							VideoAdManager.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
						}
						startDownload(oid);
					}

				}
			} else {
				// For other schemes a URL is extracted through Utils.getUrlFromDeepLink and opened
				// only when some app can handle it; otherwise the ad stays open.
				lpgUrl = Utils.getUrlFromDeepLink(lpgUrl);
				Intent in = new Intent();
				in.setAction(Intent.ACTION_VIEW);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setData(Uri.parse(lpgUrl));
				if (Utils.deviceCanHandleIntent(this.context, in)) {
					this.context.startActivity(in);
					this.finishAd();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result of task 263. When ret is "0" and a click ID is present, that ID is placed into the
	 * click, download, install and active tracker lists. A non-empty destination link then
	 * replaces lpgUrl or pendingUrl before the pending action resumes.
	 */
	@Override
	public void onResult(Object result) {
		if (263 == ((TaskEntity) result).taskId) {
			GdtEntity report = (GdtEntity) ((TaskEntity) result).outObject;
			SDKLog.e("clktype", "替换前 ----:"+lpgclick.toString());
			if (!TextUtils.isEmpty(report.getRet())&&report.getRet().equals("0")&&!TextUtils.isEmpty(report.getClickid())){
				SDKLog.e("clktype", "-----  替换 ----:");
				lpgclick = Utils.replaceClickId(lpgclick,report.getClickid());
				downsucc = Utils.replaceClickId(downsucc,report.getClickid());
				installsucc = Utils.replaceClickId(installsucc,report.getClickid());
				appactive = Utils.replaceClickId(appactive,report.getClickid());
			}
			SDKLog.e("clktype", "替换后 ----:"+lpgclick.toString());
			if (pendingAction == ACTION_LPG_CLICK) {
				if (!TextUtils.isEmpty(report.getDstlink(noXY))){
					lpgUrl = report.getDstlink(noXY);
				}
				handleLpgClick();
			}
			if (pendingAction == ACTION_DOWNLOAD) {
				if (!TextUtils.isEmpty(report.getDstlink(noXY))){
					pendingUrl = report.getDstlink(noXY);
				}
				handleDownloadUrl(pendingUrl);
			}
		}
	}

	/**
	 * When the task fails, the pending action resumes with the URLs and trackers unchanged.
	 */
	@Override
	public void onError(Object error) {
		if (263 == ((TaskEntity) error).taskId) {
			if (pendingAction == ACTION_LPG_CLICK) {
				handleLpgClick();
			}
			if (pendingAction == ACTION_DOWNLOAD) {
				handleDownloadUrl(pendingUrl);
			}
		}
	}

	/**
	 * Runs only when the "isblur" extra is true and the video-mode containers exist. The current
	 * web container is drawn to a bitmap, blurred and set as the root background; it is called
	 * from onPageFinished and after configuration changes.
	 */
	final void blurBackground() {
		try {
			if (this
					.getIntent()
					.hasExtra( ParserTags.isblur)
					&& this.getIntent()
							.getBooleanExtra( ParserTags.isblur, false)) {
				if (this.rootLayout != null
						&& this.webContainer != null) {
					this.rootLayout.setBackground(null);
					this.rootLayout.setBackground(new BitmapDrawable(
							Utils.blur(
									this.context,
									Utils.view2Bitmap(this.webContainer))));
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * The DownloadService is started with action "b" and the record id. If Utils.isServiceExisted
	 * then reports it not running, the same intent is sent once more. The ad finishes in either
	 * case.
	 */
	private void startDownload(long lid) {
		Utils.showToast(this.context, "正在下载中...请稍候!");
		Intent serviceIntent = new Intent(this.context.getApplicationContext(),DownloadService.class);
		serviceIntent.putExtra("action", "b");
		serviceIntent.putExtra("id", lid);
		serviceIntent.putExtra("isdown", true);
		serviceIntent.putExtra("dtimes", downloadTimes);
		serviceIntent.putExtra("hidedtip", hideDownloadTip);
		serviceIntent.putExtra("pkg", pkg);
		this.context.getApplicationContext().startService(serviceIntent);
		try {
			boolean ist = Utils.isServiceExisted(this.context,DownloadService.class.getName());
			// 下载服务未运行时改用备用服务
			if (!ist) {
				Intent svr = new Intent(this.context.getApplicationContext(),DownloadService.class);
				svr.putExtra("action", "b");
				svr.putExtra("id", lid);
				svr.putExtra("isdown", true);
				svr.putExtra("dtimes", downloadTimes);
				svr.putExtra("hidedtip", hideDownloadTip);
				svr.putExtra("pkg", pkg);
				this.context.getApplicationContext().startService(svr);
			}
		} catch (Throwable t) {
			Log.d(this.getClass().getName(), "start download err.", t);
		}

		finishAd();
	}

	/**
	 * The row captures everything DownloadService needs later: URL, package, trackers, MD5, sin,
	 * rpt, name and icon. Install and activation trackers are also saved in AdStateStore keyed by
	 * URL when non-empty. The return value is the id from DatabaseUtils.insertRecord.
	 */
	public long insertDownloadRecord(Context context, String url) {
		Record r = new Record();
		r.setUrl(url);
		if(!TextUtils.isEmpty(pkg)){
			r.setPkgName(pkg);
		}
		String name = Utils.list2String(cname);
		r.setCname(name);

		String downsuc = Utils.list2String(downsucc);
		r.setDownsucc(downsuc);

		try{
			String installsucctemp = Utils.list2String(installsucc);
			if(!Utils.stringIsEmpty(installsucctemp)){
				AdStateStore.getInstance(context).saveInstallsucc(r.getUrl(), Utils.list2String(installsucc));
				r.setInstallsucc(Utils.list2String(installsucc));
			}

			String appactivestemp = Utils.list2String(appactive);
			if(!Utils.stringIsEmpty(appactivestemp)){
				AdStateStore.getInstance(context).saveAppactive(r.getUrl(), Utils.list2String(appactive));
				r.setAppactive(Utils.list2String(appactive));
			}
		}catch (Throwable t){
			// ignore
		}
		//md5保存
		r.setApkmd5(md5);
		//sin保存
		r.setSin(sin);
		// 素材类型
		r.setRpt(rpt);
		r.setAppname(appname);
		r.setAppicon(appicon);
		r.setReportTasksFlag(0);

		// reportTasksFlag is set to 0 just above, before the insert.
		long id = DatabaseUtils.insertRecord(context, r);

		SDKLog.e("------------------------", id+" iddd ");

		return id;
	}

	/**
	 * Called by the WebView for downloads. With clickType 1 the task is queued on lpgUrl, not on
	 * the download URL, and a destination link from the result replaces pendingUrl.
	 */
	@Override
	public void onDownloadStart(final String url,
			final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		SDKLog.e("onDownloadStart", url);
		pendingAction = ACTION_DOWNLOAD;
		pendingUrl = url;
		if (clickType == 1) {
			HttpUtil.AddTaskToQueueHead(lpgUrl, 263, new GdtParser(), this);
		} else {
			handleDownloadUrl(url);
		}

	}

	/**
	 * Only http(s) URLs whose path ends in .apk, or that Utils.isAPK accepts, are handled;
	 * anything else is ignored. The click report and download happen only while databaseId is 0.
	 */
	private void handleDownloadUrl(final String url) {
		try {
			Uri lpguri = Uri.parse(url);
			String scheme = lpguri.getScheme().toLowerCase();
			if (scheme.equals("http") || scheme.equals("https")) {
				final String lowerCasePath = lpguri.getPath().toLowerCase();
				if (lowerCasePath.endsWith(".apk") || Utils.isAPK(url)) {
					long oid = insertDownloadRecord(this.context, url);
					if(databaseId ==0){
						databaseId = oid;
						final String mActivityName = this.getClass().getName();
						SDKLog.e("info", mActivityName
								+ "--onDownloadStart lpgclick--");
						new ReportRule.Builder().arrayList(lpgclick).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

						Constants.click_send = lpgclick;

						startDownload(oid);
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
	 * Completion sends vc (527), then in the standard layout hides the player and word view and
	 * reveals the web container, either with the landing image or after loading lpgUrl. The game
	 * layout restarts the video instead. After that, imp (523) is sent, the logo is removed, and
	 * the ad finishes when no landing content remains. The handler always receives message 0
	 * through finally.
	 */
	@Override
	public void onVideoComplete(VideoAdHost videoView) {
		try {
			if(muteCheckBox!=null){
				muteCheckBox.setVisibility(View.GONE);
			}

			final String mActivityName = this.getClass().getName();
			videoCompleted = true;
			SDKLog.e("info", mActivityName
					+ "--sendTrack vc上报--");

			new ReportRule.Builder().arrayList(vc).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(527).build().sendReportTrack();

			if (!playGame) {
				flyView.stop();
				flyView.setVisibility(View.GONE);
				videoPlayer.setVisibility(View.GONE);
				this.webView.requestFocus();
				this.webView.requestLayout();
				// The image branch needs a bitmap already in memory. Otherwise lpgUrl is loaded
				// into the web view instead, and clicking the image runs
				// InterstitialReloadClickListener.
				if (!Utils.stringIsEmpty(lpicUrl)
						&& Utils
						.stringIsEmpty(landingUrl)
						&& Utils
						.stringIsEmpty(htmlContent)
						&& !Utils
						.stringIsEmpty(lpgUrl)) {
					if(lpicView!=null && ImageLoader.getInstance().getBitmapFromMemory(lpicUrl)!=null){
						lpicView.setBackgroundColor(Color.parseColor("#ffffff"));
						lpicView.setImageBitmap(ImageLoader.getInstance().getBitmapFromMemory(lpicUrl));
						lpicView.setVisibility(View.VISIBLE);
						lpicView.setOnClickListener(new InterstitialReloadClickListener(this));
						webView.setVisibility(View.INVISIBLE);
						SDKLog.e("info","lpic 图片或者控件不为空:"+lpicUrl);
					}else{
						SDKLog.e("info","lpic 图片或者控件为空:"+lpicUrl);
						webView.loadUrl(lpgUrl);
					}
				}
				// This condition needs lpicUrl empty, so it never overlaps the image branch above.
				if (Utils.stringIsEmpty(landingUrl)
						&& Utils
						.stringIsEmpty(htmlContent)
						&& Utils
						.stringIsEmpty(lpicUrl)&&!Utils
						.stringIsEmpty(lpgUrl)) {

						webView.loadUrl(lpgUrl);
				}
				SDKLog.e("info","onVideoComplete:"+webView.getUrl()+"---cangoback:"+webView.canGoBack());
				// Any page already loaded, other than about:blank, is reloaded as the video ends.
				if(!Utils.stringIsEmpty(webView.getUrl())){
					if(!webView.getUrl().endsWith("about:blank")){
						// 可以刷新当前广告页
						webView.reload();
					}
				}
				webContainer.setVisibility(View.VISIBLE);
			} else {
				videoPlayer.start();
			}

			SDKLog.e("info", mActivityName
					+ "--sendTrack imp上报--");
			new ReportRule.Builder().arrayList(imp).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(523).build().sendReportTrack();
			ImageView logoImage = (ImageView) rootLayout.findViewWithTag("logoImage");
			if (logoImage != null){
				rootLayout.removeView(logoImage);
			}

			// html、图片控件以及已加载的落地页不为空的时候不关闭
			if (Utils
					.stringIsEmpty(landingUrl)
					&& Utils
					.stringIsEmpty(htmlContent)
					&& Utils
					.stringIsEmpty(lpicUrl)
					&& (playGame || Utils
					.stringIsEmpty(lpgUrl))) {
				finishAd();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			handler.sendEmptyMessageDelayed(0, 0);
		}
	}


	/**
	 * The failure goes to the plain video listener when uniPlayAppId is empty, and otherwise to
	 * the state listener keyed by that id. The download directory is then cleared through
	 * Utils.deleteDirWithFile and the ad finishes.
	 */
	@Override
	public void onVideoError(VideoAdHost videoView) {

		if(Utils.stringIsEmpty(uniPlayAppId)){
			if (VideoAdManager.getInstance().getVideoAdListener() != null) {
				VideoAdManager.getInstance().getVideoAdListener().onVideoAdFailed("播放失败");
			}
		}else{
			if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
				VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdFailed("播放失败", uniPlayAppId);
			}
		}

		try {
			Utils.deleteDirWithFile(new File(DownloadService.DL_PATH), false);
		} catch (Throwable t) {
			SDKLog.d("on video erro,delete video cache erro.");
		}
		finishAd();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The notch adjustment runs before super, and errors thrown by super are swallowed.
		applyNotchLayout(hasFocus);
		try {
			super.onWindowFocusChanged(hasFocus);
		} catch (Throwable t) {
		}
	}

	// 刘海屏适配，并刷新窗口布局
	void applyNotchLayout(boolean hasFocus) {
		// The notch helper is applied only in video mode with focus, and only when "ishn" is
		// present and false. The decor view layout is refreshed in every case.
		try {
			if (hasFocus && getIntent().hasExtra("vurl") && getIntent().hasExtra(ParserTags.ishn)
					&& !getIntent().getBooleanExtra(ParserTags.ishn, false)) {
				NotchTools.getFullScreenTools().notch(this, new NotchLayoutAdjuster(this), rootLayout);
			}
			getWindowManager().updateViewLayout(getWindow().getDecorView(), getWindow().getDecorView().getLayoutParams());
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onResume() {
		// The player is resumed only while the video is still playing, and the word animation's
		// pause flag follows the activity's lifecycle.
		try{
			if (videoPlayer != null) {
				if (!videoCompleted) {
					videoPlayer.resume();
				}
			}

			if(flyView != null) {
				flyView.setPause(false);
			}
		}catch (Throwable t){
			//ignore
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		try{
			if (videoPlayer != null) {
				if (!videoCompleted) {
					videoPlayer.pause();
				}
			}

			if(flyView != null) {
				flyView.setPause(true);
			}
		}catch (Throwable t){
			//ignore
		}

		super.onPause();
	}

	/**
	 * The player is stopped and cleared first, which makes onDestroy skip its own reporting. Then
	 * lpgclose (528) plus the completion callback is sent if the video finished, or vi (526)
	 * otherwise. The close callback fires only in video mode. The isFinishing check stops finish()
	 * from running twice.
	 */
	final void finishAd() {
		try {
			// 结束时总是释放播放器，onDestroy 不再重复上报关闭
			if (videoPlayer != null) {
				videoPlayer.stopAd();
				videoPlayer = null;
			}
		} catch (Throwable t) {
		}

		try{
			if (videoCompleted) {
				new ReportRule.Builder().arrayList(lpgclose).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(528).build().sendReportTrack();
				if(Utils.stringIsEmpty(uniPlayAppId)){
					if (VideoAdManager.getInstance().getVideoAdListener() != null) {
						VideoAdManager.getInstance().getVideoAdListener().onVideoAdComplete();
					}
				}else{
					if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
						VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdComplete(uniPlayAppId);
					}
				}
			}else{
				new ReportRule.Builder().arrayList(vi).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(526).build().sendReportTrack();
			}
			if (Utils.stringIsEmpty(videoUrl)) {
				// an html interstitial: its content wrapper tells its listener (as VideoAdActivity.closeAd leaves it)
			} else if(Utils.stringIsEmpty(uniPlayAppId)){
				if (VideoAdManager.getInstance().getVideoAdListener() != null) {
					VideoAdManager.getInstance().getVideoAdListener().onVideoAdClose();
				}
			}else{
				if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
					VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdClose(uniPlayAppId);
				}
			}
			if (flyView != null) {
				flyView.stop();
			}

			System.gc();
			if(isFinishing()){
				return;
			}
			finish();
		}catch (Throwable t){
		}
	}

	/**
	 * The report block runs only when the player is still set, i.e. the activity is destroyed
	 * without going through finishAd, for example via the back key; it sends the same reports and
	 * callbacks as finishAd. The receiver is unregistered outside the main try so a failure above
	 * does not leave it registered.
	 */
	@Override
	protected void onDestroy() {

		try {
			if(videoPlayer!=null){

				if (videoCompleted) {
					new ReportRule.Builder().arrayList(lpgclose).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(528).build().sendReportTrack();

					if(Utils.stringIsEmpty(uniPlayAppId)){
						if (VideoAdManager.getInstance().getVideoAdListener() != null) {
							VideoAdManager.getInstance().getVideoAdListener().onVideoAdComplete();
						}
					}else{
						if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
							VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdComplete(uniPlayAppId);
						}
					}

				}else{
					new ReportRule.Builder().arrayList(vi).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(526).build().sendReportTrack();
				}
				videoPlayer.stopAd();
				videoPlayer = null;

				if(Utils.stringIsEmpty(uniPlayAppId)){
					if (VideoAdManager.getInstance().getVideoAdListener() != null) {
						VideoAdManager.getInstance().getVideoAdListener().onVideoAdClose();
					}
				}else{
					if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
						VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdClose(uniPlayAppId);
					}
				}

			}

			if (flyView != null) {
				flyView.stop();
			}

			System.gc();
		} catch (Throwable t) {
		}

		if (closeReceiver != null) {
			try {
				unregisterReceiver(closeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	/**
	 * The videoPlayStarted flag limits the start callback and the vs report (525) to the first
	 * play, so a replay such as the game layout's restart does not send them again.
	 */
	@Override
	public void onVideoPlay(VideoAdHost videoView) {
		// 只允许开始执行一次
		if (!this.videoPlayStarted) {
			if(Utils.stringIsEmpty(uniPlayAppId)){
				if (VideoAdManager.getInstance().getVideoAdListener() != null) {
					VideoAdManager.getInstance().getVideoAdListener().onVideoAdStart();
				}
			}else{
				if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
					VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdStart(uniPlayAppId);
				}
			}
			final String mActivityName = this.getClass().getName();
			SDKLog.e("info", mActivityName
					+ "--开始播放上报 vs--");
			new ReportRule.Builder().arrayList(vs).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(525).build().sendReportTrack();

			videoPlayStarted = true;
		}
	}

	@Override
	public void onVideoClick(VideoAdHost videoView) {
	}

	@Override
	public void onVideoPause(VideoAdHost videoView) {
	}

	@Override
	public void onVideoResume(VideoAdHost videoView) {
	}

	/**
	 * Progress is forwarded to whichever listener matches uniPlayAppId. The tracker lookup needs
	 * an exact key match in the player's position units: position 15 sends only if pt has key 15.
	 */
	@Override
	public void onVideoProgress(VideoAdHost videoAdHost, int currentPosition, int videoDuration) {
		position = currentPosition;
		if(Utils.stringIsEmpty(uniPlayAppId)){
			if (VideoAdManager.getInstance().getVideoAdListener() != null) {
				VideoAdManager.getInstance().getVideoAdListener().onVideoAdProgress(currentPosition, videoDuration);
			}
		}else{
			if (VideoAdManager.getInstance().getOnVideoAdStateListener() != null) {
				VideoAdManager.getInstance().getOnVideoAdStateListener().onVideoAdProgress(currentPosition, videoDuration, uniPlayAppId);
			}
		}
		try {

			// 进度上报，当tracker上包含该进度
			if (pt.containsKey(currentPosition)) {
				ArrayList<String> list = pt.get(currentPosition);
				SDKLog.e("info", this.getClass().getName()+"--进度上报--");
				new ReportRule.Builder().arrayList(list).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(529).build().sendReportTrack();
			}


			if(keep==0){
				int oneThird = videoDuration / 3;
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onVideoVolumeChanged(VideoAdHost videoView, int volume) {

	}

	/**
	 * Installed only when the JS-button mode is off. Alerts become dark dialogs while the activity
	 * is alive, confirms and prompts are accepted without asking, and geolocation is refused.
	 */
	class AdChromeClient extends WebChromeClient {

		private AdChromeClient() {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (!isDestroyed()&& !isFinishing()) {
				new AlertDialog.Builder(InterstitialAdActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(message)
						.setPositiveButton("确定", new EmptyDialogClickListener(this))
						.create().show();
				// The result is confirmed right after show(), so page script does not wait for the
				// dialog to be dismissed.
				result.confirm();
				return true;
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			// The confirm is accepted before super runs, so the page's confirm() reports
			// acceptance without user input.
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			InterstitialAdActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The page's title and load progress are passed on to the activity window.
			InterstitialAdActivity.this.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// invoke with allow and retain both false denies location to this origin and does not
			// remember the decision.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// 广告页不获取位置
			callback.invoke(origin, false, false);
		}

	}

	/**
	 * Keeps the last view and URL seen by shouldOverrideUrlLoading so that the asynchronous task
	 * 263 callbacks can finish handling that same navigation.
	 */
	private class AdWebViewClient extends WebViewClient implements TaskEntity.TaskCallback {
		private WebView webView;
		private String url;

		/**
		 * With clickType 1 the task is queued and the WebView's default handling is returned at
		 * once; openUrl runs later from onResult or onError. Otherwise openUrl decides right away,
		 * reporting lpgclick.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDKLog.e("clktype", "ad.clktype ----:"+clickType);
			webView = view;
			this.url = url;
			if (clickType == 1) {
				HttpUtil.AddTaskToQueueHead(lpgUrl, 263, new GdtParser(), this);

				return super.shouldOverrideUrlLoading(view, url);
			} else {
				return openUrl(lpgclick);
			}

		}

		/**
		 * Handles the stored URL in order: a resolvable deeplink, an http(s) APK, an ordinary
		 * http(s) page, tel and sms links, then any other scheme. Each branch reports the given
		 * list with type 524; ordinary pages report only on the first click. A true return means
		 * the WebView must not load the URL itself.
		 */
		private boolean openUrl(ArrayList<String> arrayList) {
			try {
				SDKLog.e("shouldOverrideUrlLoading", url);
				SDKLog.e("info", getClass().getName()
						+ "--上报openMethod lpgclick--");
				if (lpgClicked) {
					return true;
				}

				if (!Utils.stringIsEmpty(deeplink)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
					if (Utils.deviceCanHandleIntent(context,intent)) {
						intent.setAction("android.intent.action.VIEW");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(intent);
						new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

						finishAd();
						return true;
					}
				}

				Uri lpguri = Uri.parse(this.url);
				String scheme = lpguri.getScheme().toLowerCase();
				if (scheme.equals("http") || scheme.equals("https")) {
					String lowerCaseUrl = lpguri.getPath().toLowerCase();
					// An APK path returns false, so the WebView also handles the URL itself; the
					// record, click report and download happen only while databaseId is 0.
					if (lowerCaseUrl.endsWith(".apk") || lowerCaseUrl.contains(".apk") || Utils.isAPK(this.url)) {
						long oid = InterstitialAdActivity.this.insertDownloadRecord(context,this.url);
						if(InterstitialAdActivity.databaseId ==0){
							InterstitialAdActivity.databaseId = oid;
							if (VideoAdManager.getInstance().getOnVideoLPGListener() != null) {
								VideoAdManager.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
							}
							new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

							Constants.click_send = arrayList;
							InterstitialAdActivity.this.startDownload(oid);
						}
						return false;
					} else {
						if(firstClick){
							firstClick = false;
							Constants.click_send = arrayList;
							new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

						}

						// 图片宽度自适应
						webView.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");

						webView.loadUrl(this.url);
						return true;
					}
				} else if (scheme.equals("tel")) {
					Constants.click_send = arrayList;

					new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(this.url));
					context.startActivity(intent);
					return true;
				} else if (scheme.equals("sms")) {
					Constants.click_send = arrayList;
					new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(this.url));
					context.startActivity(intent);

					return true;
				} else {
					Constants.click_send = arrayList;
					new ReportRule.Builder().arrayList(arrayList).ClickXY(touchDownX, touchDownY,touchUpX, touchUpY).currentPosition(position).sendTypeId(524).build().sendReportTrack();

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));

					if (Utils.deviceCanHandleIntent(context, i)) {
						context.startActivity(i);
						finishAd();
						return true;
					} else {
						this.url = Utils.getUrlFromDeepLink(this.url);
						Intent in = new Intent();
						in.setAction(Intent.ACTION_VIEW);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.setData(Uri.parse(this.url));
						if (Utils.deviceCanHandleIntent(context, in)) {
							context.startActivity(in);
							finishAd();
						}


						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return super.shouldOverrideUrlLoading(webView, this.url);
			}
		}

		/**
		 * Each finished page load may refresh the blurred background.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			SDKLog.e(getClass().getName()+ "onPageFinished", url);
			blurBackground();
		}

		// 页面开始加载时
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			SDKLog.e("onPageStarted", url);
		}

		/**
		 * On success, the click ID replaces __CLICK_ID__ in a fresh copy of lpgclick that is used
		 * for this report. The four activity lists are also rewritten, and a non-empty destination
		 * link replaces the stored URL. On failure, the unchanged lpgclick is reported.
		 */
		@Override
		public void onResult(Object result) {
			if (263 == ((TaskEntity) result).taskId) {
				GdtEntity report = (GdtEntity) ((TaskEntity) result).outObject;
				SDKLog.e("clktype", "替换前 ----:"+lpgclick.toString());
				ArrayList<String> strings = new ArrayList<String>();
				if (!TextUtils.isEmpty(report.getRet())&&report.getRet().equals("0")&&!TextUtils.isEmpty(report.getClickid())){
					SDKLog.e("clktype", "-----  替换 ----:");
					for (String click:lpgclick) {
						strings.add(click.replaceAll("__CLICK_ID__",report.getClickid()));
					}
					lpgclick = Utils.replaceClickId(lpgclick,report.getClickid());
					downsucc = Utils.replaceClickId(downsucc,report.getClickid());
					installsucc = Utils.replaceClickId(installsucc,report.getClickid());
					appactive = Utils.replaceClickId(appactive,report.getClickid());
					if (!TextUtils.isEmpty(report.getDstlink(noXY))){
						this.url = report.getDstlink(noXY);
					}
				}else{
					strings = lpgclick;
				}

				SDKLog.e("clktype", "替换后 ----:"+strings.toString());
				openUrl(strings);
			}
		}

		/**
		 * A failed task still opens the stored URL, reporting the unchanged click list.
		 */
		@Override
		public void onError(Object error) {
			if (263 == ((TaskEntity) error).taskId) {
				openUrl(lpgclick);
			}
		}

	}

}
