/*
 * WebView for ad content that turns on JavaScript, storage and cookies, exposes a
 * JavaScriptInterface as "wzad" and records touch positions. On each touch release it rewrites the
 * ad's lpg URL with the down and up coordinates, hands them to the interface and tells the
 * WebViewListener whether the gesture was a click. The interface calls back onWebViewClick with
 * click-report URLs, which are filtered and sent with the same coordinates. The listener and ad
 * setters forward to the interface created in the constructor.
 */
package com.prilador.sdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 展示广告内容的WebView
 */
public class WZAdWebView extends AdWebView implements DownloadListener,WebViewClickCallback {

    /**
     * Created in the constructor and reachable from page scripts only on API 17 and above; every
     * listener and ad setter forwards to it.
     */
    JavaScriptInterface jsInterface;

    /**
     * Its lpg URL is rewritten on each touch release, so it must be set through setAd before the
     * first ACTION_UP reaches onTouchEvent.
     */
    public AdEntity ad;

    /**
     * Receives the click verdict from replaceClickXY; may be null.
     */
    private WebViewListener webClickListener;

    public WZAdWebView(Context context) {
        super(context);
        /**
         * 初始化WebView
         */
        this.setAnimationCacheEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(true);
        this.setVerticalScrollbarOverlay(true);
        // Set on the process-wide CookieManager, so it applies to every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings settings = getSettings();
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        // 不显示缩放工具
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLightTouchEnabled(true);
        // 以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        // 自适应屏幕
        settings.setUseWideViewPort(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Before KitKat the database path has to be set for setDatabaseEnabled to take effect; it
        // points at the app's own databases directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }
        // 80 * 1024 * 1024 = 83,886,080 bytes, that is 80 MB of app cache.
        settings.setAppCacheMaxSize(80 * 1024 * 1024);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setScrollBarSize(2);
        }
        // 使用软件渲染
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // This later call replaces the HIGH render priority set above.
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        SDKLog.e(this.getClass().getName(), "xxxxx-初始化JavaScriptInterface");
        jsInterface = new JavaScriptInterface(context);
        // 4.2 以下页面可经反射调用注入对象的任意方法，只在 4.2 及以上（仅 @JavascriptInterface 方法可调）注入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(jsInterface, "wzad");
        }
        // The interface reports page clicks back through this view's onWebViewClick.
        jsInterface.setWebViewOnClickCallBack(this);
        // Downloads started by pages reach onDownloadStart, which only logs them.
        this.setDownloadListener(this);
    }



    /**
     * Positions in view pixels of the last ACTION_DOWN and ACTION_UP; they persist between
     * gestures and are reused by onWebViewClick reports.
     */
    float downX,downY,upX,upY;

    /**
     * 在down时记录下手指位置坐标；
     * 在up时记录下手指位置坐标，替换落地页中的点击坐标，并传给jsInterface
     *
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // replaceClickXY also notifies webClickListener, so the click verdict goes out
                // before the coordinates reach the interface.
                ad.lpg = replaceClickXY(ad.lpg);
                jsInterface.setTouchCoordinate(downX, downY,upX, upY);
                SDKLog.e("WZAdWebView:","replace-lpg坐标替换:"+ad.lpg);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // Handing the event to super keeps normal scrolling and link handling; recording never
        // consumes it.
        return super.onTouchEvent(event);
    }

    /**
     * Example: down (10,20) and up (150,30) give disX 140, so click is false; up (60,90) gives 50
     * and 70, so click is true, and a distance of exactly 100 still counts as a click.
     */
    String replaceClickXY(String url){
        boolean click;
        float disX = Math.abs(downX - upX);
        float disY = Math.abs(downY - upY);
        // 移动距离超过100时不算作点击
        if ( disX > 100 ||  disY > 100) {
            click = false;
        } else {
            click = true;
        }
        if(webClickListener != null){
            webClickListener.onWebViewClick(this,click);
        }
        SDKLog.e(this.getClass().getName(),"replace-坐标"+downX+":"+downY+":"+upX+";"+upY);
        // Returns the URL with the four coordinates substituted by Utils.replaceXY.
        return Utils.replaceXY(url,downX,downY,upX,upY,this.getClass().getName());
    }

    /**
     * 设置横幅广告监听器
     *
     */
    public void setBannerListener(AdListener listener) {
        if (jsInterface != null) {
            jsInterface.setBannerListener(listener);
        }
    }


    public void setInterstitialAdListener(InterstitialAdListener listener) {
        if (jsInterface != null) {
            jsInterface.setInterstitialAdListener(listener);
        }
    }

    public void setSplashListener(SplashAdListener listener) {
        if (jsInterface != null) {
            jsInterface.setSplashAdListener(listener);
        }
    }

    /**
     * Forwards the listener together with its pid; like the other setters it does nothing if the
     * interface is absent.
     */
    public void setInterstitialAdStateListener(String pid,InterstitialAdStateListener listener) {
        if (jsInterface != null) {
            jsInterface.setInterstitialAdStateListener(pid,listener);
        }
    }

    /**
     * The ad is stored only when the interface exists, keeping this view and the interface on the
     * same ad.
     */
    public void setAd(AdEntity ad) {
        if (jsInterface != null) {
            this.ad = ad;
            jsInterface.setAd(ad);
        }
    }

    @Override
    public void onWebViewClick(ArrayList<String> urls) {
        urls = Utils.filterClickData(urls,Constants.click_send);
        new ReportRule.Builder()
                .arrayList(urls)
                .sendTypeId(524)
                .ClickXY(downX,downY,upX,upY)
                .build()
                .sendReportTrack();
    }


    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        SDKLog.e("onDownloadStart", url+" "+userAgent +" "+contentDisposition + " "+mimetype+" "+contentLength);
    }

    /**
     * Replaces any earlier listener; passing null stops click verdicts.
     */
    public void setWebClick(WebViewListener webClickListener) {
        this.webClickListener = webClickListener;
    }
}
