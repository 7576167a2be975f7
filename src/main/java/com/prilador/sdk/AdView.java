/*
 * Shows banner ads in a FrameLayout that wraps a ViewSwitcher sized from the ad size. Attaching to
 * a window starts the refresh timer and calls requestAd. requestAd checks the config switch and
 * the send rule, builds a JSON request and queues it to HttpUtil under task id 259; this view
 * receives the outcome through onResult or onError. A good ad is posted to the handler as message
 * 257, while a failure is counted in AdStateStore and re-arms the timer. Two web views alternate
 * inside the switcher: a finished page triggers showWebView, and the end of the out-animation
 * swaps the active and standby references.
 */
package com.prilador.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.prilador.sdk.animation.SwitchAnimeFactory;
import com.prilador.sdk.animation.SwitchAnimation;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 广告展示容器
 *
 */
public class AdView extends FrameLayout implements TaskEntity.TaskCallback{
    /*
     * 展示的广告大小,默认系统判断
     */
    protected int adSize;

    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; requestAd does nothing but
     * report an error while it is false.
     */
    private volatile boolean attached;
    /**
     * Sent as "slotid" in the request and used as the key for the per-slot no-ad settings saved in
     * onResult.
     */
    private String slotId = "banner";
    private int animeType;
    private int switchAnimeType;
    /**
     * Refresh period in seconds; -1 means stopped, and setRefreshInterval turns 0 into -1.
     */
    int refreshInterval = 0;
    /**
     * Holds the interval in force at the last detach so onAttachedToWindow can restore it; stays
     * -1 until the first detach.
     */
    private int detachedInterval = -1;
    protected AdListener adListener;
    protected Context context;

    private String appId;
    /**
     * Receives message 259, which setRefreshInterval delays by refreshInterval*1000 ms, and
     * message 257, which carries a received AdEntity.
     */
    Handler handler = new AdViewHandler(this);

    protected ViewSwitcher switcher;
    /**
     * activeWebView is the view on screen and standbyWebView takes the next ad; swapWebViews
     * exchanges them once the switch animation has ended.
     */
    protected WZAdWebView activeWebView, standbyWebView;
    AdWebClient webClient;
    String adLogo;

    int closeTime = -1;

    /**
     * Side margin in dp, turned into pixels in onResult and applied to both sides of the switcher.
     */
    private int sideMarginDp;

    /**
     * Stores the failure count (Bcont), the time of the last failure and the per-slot no-ad
     * values.
     */
    private AdStateStore prefs;

    /**
     * appId must not be null, because init calls replace on it.
     */
    public AdView(Context context, int adSize, String appId) {
        super(context);
        this.context = context;
        this.appId = appId;
        this.adSize = adSize;
        this.self = this;
        init(context);
    }

    /**
     * An adSize of -1 makes init fall back to AdSize.getFixAdBanner().
     */
    public AdView(Context context, String appId) {
        super(context);
        this.context = context;
        this.appId = appId;
        this.adSize = -1;
        this.self = this;
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.adSize = -1;
        // Both attributes are read from the app's own resource namespace; a layout without
        // uniplayAppid leaves appId null, so init throws a NullPointerException.
        this.adSize = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/" + context.getPackageName(),
                "adSize", -1);
        this.appId = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/" + context.getPackageName(),
                "uniplayAppid");
        this.self = this;
        init(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public int getAnimeType() {
        return animeType;
    }

    public void setAnimeType(int animeType) {
        this.animeType = animeType;
    }

    /**
     * Set by every constructor before init runs; WebViewCallback calls showWebView through it.
     */
    AdView self;

    private void init(Context context) {

        // read configure module
        try {
            // getConfigureData returns "" when the lookup fails, so the cast throws and
            // refreshInterval stays 0. setRefreshInterval then turns 0 into -1, and
            // onAttachedToWindow sends no request at all.
            refreshInterval = (Integer)ConfigureModule.getConfigureData("banner", "intervaltime");
        }
        catch(Exception ex) {

        }
        prefs = AdStateStore.getInstance(context);
        Utils.DeleteDownLoadContentFileByTimeInterval(context);

        // Cache on
        this.setAnimationCacheEnabled(true);

        // SDK should not start as soon as AdView is inserted into view tree

        attached = false;
        this.setFocusable(true); // allow key event
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        this.setClickable(true);
        this.animeType = 1;
        this.switchAnimeType = 1;

        // Strips every space and lowercases the id, so " AB c" becomes "abc" before it reaches
        // AdManager and signIn.
        this.appId = this.appId.replace(" ", "").toLowerCase();

        AdManager.getInstance().initAdManager(context, this.appId);
        UniplayAdAPI.getInstance().signIn(context, appId, this.slotId);

        //ViewSwitcher
        webClient = new AdWebClient(context);
        webClient.callback = new WebViewCallback();

        // The size must be settled here because the switcher's width and height below come from
        // it.
        if( this.adSize == -1 ){
            this.adSize = AdSize.getFixAdBanner();
        }

        switcher = new ViewSwitcher(context);
        int switcherWidth, switcherHeight;
        switcherWidth = AdSize.getAdWidth(this.adSize);
        switcherHeight = AdSize.getAdHeight(this.adSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(switcherWidth,
                switcherHeight, Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
        switcher.setLayoutParams(params);
        this.addView(switcher);

    }

    public void setCloseTiem(int closeTime){
        this.closeTime = closeTime;
    }

    public void setAdLogo(String logo){
        this.adLogo = logo;
    }

    /**
     * Writes the shared static Constants.CLOSE_BUTTON, so the value 38 applies to every reader of
     * that constant, not just this view.
     */
    public void setCLoseBtnBig() {
		Constants.CLOSE_BUTTON = 38;
	}

    /**
     * Used only in onResult, and only when adSize is -1 and the ad is wider than it is tall.
     */
    public void sideMargin(int dp) {
        this.sideMarginDp = dp;
    }

    protected void requestAd() {
        // Each early exit below reports a reason to the listener, when one is set, instead of
        // sending a request.
        if (attached && this.getVisibility() == View.VISIBLE) {
            try {
                // The config returns a Boolean for adswitch; a failed lookup returns "", so the
                // cast throws and the catch below reports PARAMETER_ERR_LIMIT.
                if(!(Boolean)ConfigureModule.getConfigureData("banner", "adswitch")) {
                    if (adListener != null)
                        adListener.onAdError("AdSwitch Disable");
                    return;
                }
                // RuleManage decides whether another request may be sent; the check is skipped
                // when prefs is null.
                if(prefs != null && !RuleManage.getInstance().isSend(context, "banner")){
                    if(this.adListener != null){
                        adListener.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                    return;
                }
                SDKLog.e("mHandler", "请求广告");
                JSONObject jsonData = new JSONObject();
                // data
                jsonData.put("appid", this.appId);
                jsonData.put("slotid", this.slotId);
                jsonData.put("vsdk", 60002);
                // Sizes 7, 8, 9 and 10 send adt 1; every other size sends 0.
                if (adSize == 8 || adSize == 7 || adSize == 10 || adSize == 9) {
                    jsonData.put("adt", 1);
                } else {
                    jsonData.put("adt", 0);
                }
                jsonData.put("adw", AdSize.getAdWidth(this.adSize));
                jsonData.put("adh", AdSize.getAdHeight(this.adSize));
                jsonData.put("chn", ConfigureModule.getConfigureData("", "c").toString());
                // data.dso
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    jsonData.put("dso", 1);
                } else {
                    jsonData.put("dso", 2);
                }
                // data.device
                jsonData.put("device", DeviceInfo.device);
                // data.app
                jsonData.put("app", AppInfo.app);
                // data.geo
                jsonData.put("geo", GeoInfo.loc);
                SDKLog.e("Request", jsonData.toString());
                // Queued at the head of the HttpUtil queue with task id 259 and an AdParser;
                // onResult and onError only act on that id.
                HttpUtil.AddTaskToQueueHead("https://api.adservice.example/phone/get.php", new StringEntity(jsonData.toString(), "utf-8"),
                        259, new AdParser(), this);
                // The request is counted only after it has been queued without an exception.
                AdManager.trackRequestAd();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (adListener != null)
                    adListener.onAdError(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        } else {
            if (adListener != null)
                adListener.onAdError("This AdView is invisible");
        }
    }


    private void switchAnimation() {
        // If the random type equals the current one, the animations already set on the switcher
        // stay as they are.
        int select = SwitchAnimeFactory.randomAnimeType();
        if (switchAnimeType == select)
            return;
        switchAnimeType = select;
        SwitchAnimation anime = SwitchAnimeFactory.getSwitchAnimation(select);
        this.switcher.setInAnimation(anime.getSwitchInAnime(adSize));
        Animation outAnime = anime.getSwitchOutAnime(adSize);
        // The listener on the out-animation is what triggers swapWebViews, so the outgoing view is
        // only cleared once it has left the screen.
        outAnime.setAnimationListener(new AnimationEndListener());
        this.switcher.setOutAnimation(outAnime);
    }

    private void showWebView() {
        switchAnimation();
        SDKLog.e("doll", "viewSwitcher.getChildCount() " + switcher.getChildCount());
        try {
            // No children means the first ad, so the active view is added. One child means the
            // standby view is added and shown. Two children means the standby view is only brought
            // to the front.
            switch (switcher.getChildCount()) {
                case 0:
                    switcher.addView(activeWebView);
                    break;
                case 1:
                    // Clearing the client of the outgoing view stops its page events from reaching
                    // WebViewCallback again.
                    activeWebView.setWebViewClient(null);
                    switcher.addView(standbyWebView);
                    switcher.setDisplayedChild(switcher.indexOfChild(standbyWebView));
                    break;
                default:
                    activeWebView.setWebViewClient(null);
                    switcher.setDisplayedChild(switcher.indexOfChild(standbyWebView));
                    break;
            }
            AdManager.trackAdShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void swapWebViews() {
        // The standby view, now on screen, becomes the active one, and the old active view is
        // cleared so it can take the next ad.
        if (standbyWebView != null) {
            WZAdWebView temp = activeWebView;
            activeWebView = standbyWebView;
            standbyWebView = temp;
            standbyWebView.clearCache(true);
            standbyWebView.destroyDrawingCache();
            standbyWebView.clearView();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onAttachedToWindow() {
        SDKLog.e("onAttachedToWindow", "onAttachedToWindow " + getVisibility());
        attached = true;
        // After a detach, refreshInterval is -1, so the stored value comes back. For example, 20
        // seconds before the detach gives a 20-second timer again and an immediate request. If the
        // view was never detached, it stays -1 and nothing is sent.
        if(refreshInterval == -1)
            refreshInterval = detachedInterval;
        setRefreshInterval(refreshInterval);
        if(refreshInterval != -1)
            requestAd();
        super.onAttachedToWindow();
    }

    public int getVisibility() {
        return super.getVisibility();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onDetachedFromWindow() {
        SDKLog.e("onDetachedFromWindow", "onDetachedFromWindow" + getVisibility());
        attached = false;
        // The interval is saved before setRefreshInterval(-1) overwrites it; the timer is then
        // cancelled while the view is off-window.
        detachedInterval = refreshInterval;
        setRefreshInterval(-1);
        super.onDetachedFromWindow();
    }

    public void setRefreshInterval(int interval) {
        SDKLog.e("setRefreshInterval",  interval +" setRefreshInterval");
        // 0 and -1 both stop the refresh; any other value, such as 20, schedules message 259 after
        // 20000 ms. Removing pending messages first keeps at most one timer message in the queue.
        if(interval == -1 || interval == 0){
            refreshInterval = -1;
            handler.removeMessages(259);
        }
        else{
            refreshInterval = interval;
            handler.removeMessages(259);
            handler.sendEmptyMessageDelayed(259, refreshInterval*1000);
        }
    }

    @Override
    public void onResult(Object o) {
        TaskEntity te = (TaskEntity) o;
        if (te.taskId == 259) {
            AdEntity dataEntity = (AdEntity) te.outObject;
            // res 0 means an ad was returned; the package rule check must also pass before the ad
            // is used.
            if (dataEntity.res == 0) {
                if(RuleManage.getInstance().isValid(context, dataEntity.denypkg, dataEntity.havepkg, dataEntity.ruleurl)){
                    if(prefs != null){
                        // On success the failure counter and failure time are reset, and the
                        // server's no-ad values are stored for this slot.
                        prefs.saveBcont(0);
                        prefs.saveBtime("");
                        prefs.saveNoadnum(this.slotId, dataEntity.noadnum);
                        prefs.saveNoadwait(this.slotId, dataEntity.noadwait);
                    }
                    try {
                        // Example: adw 640 and adh 100 give a ratio of 6.4. A view 720 px wide
                        // with a 20 px margin leaves 680 px, so h = (int)(680/6.4) = 106 and vW =
                        // (int)(106*6.4) = 678. The layout changes only when sideMarginDp is above
                        // zero.
                        if(this.adSize == -1 && dataEntity.adw > 0 && dataEntity.adh > 0){
                            if(dataEntity.adw > dataEntity.adh){
                                new DecimalFormat("0.00");
                                double c = dataEntity.adw * 1.00D;
                                double w = c / dataEntity.adh;
                                SDKLog.e(this.getClass().getName(), "宽高比:" + w);
                                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.sideMarginDp, context.getResources().getDisplayMetrics());
                                int vW = this.getWidth() - margin*2;
                                SDKLog.e(this.getClass().getName(), "-----宽:" + this.getWidth());
                                int h = (int) ((float) (vW) / w);
                                vW = (int) (h*w);
                                SDKLog.e(this.getClass().getName(), "实际展示的高:" + h +"宽:"+vW);
                                if(this.sideMarginDp > 0){
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vW, h, Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
                                    params.setMargins(margin, 0, margin, 0);
                                    switcher.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    catch (Exception ex){

                    }
                    // The success path does not re-arm the timer here; it hands the entity to the
                    // handler as message 257.
                    handler.sendMessage(AdMessage.obtain(257, dataEntity));
                    AdManager.trackAdReceived();
                }
                else{
                    // When the package rule rejects the ad, it counts as a failure: the listener
                    // is told, the counter and time are updated, and the timer restarts at the
                    // current interval.
                    if(this.adListener != null)
                        adListener.onAdError(ErrorCode.PKG_RULE_LIMIT.getCode());
                    if(prefs != null){
                        prefs.saveBcont(prefs.getBcont() + 1);
                        prefs.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    setRefreshInterval(refreshInterval);
                }
            } else {
                if (adListener != null) {
                    // A non-empty server message is preferred; otherwise the generic FOUND_AD_ERR
                    // code is reported.
                    if(dataEntity.msg != null && !dataEntity.msg.isEmpty()){
                        adListener.onAdError(dataEntity.msg);
                    }
                    else
                        adListener.onAdError(ErrorCode.FOUND_AD_ERR.getCode());
                }
                if(prefs != null){
                    prefs.saveBcont(prefs.getBcont() + 1);
                    prefs.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
                setRefreshInterval(refreshInterval);
            }
        }
    }

    @Override
    public void onError(Object o) {
        try{
            // A network failure for task 259 reports the error message, restarts the timer and
            // counts a failure. Any Throwable along the way is printed, and the remaining steps
            // are skipped.
            TaskEntity te = (TaskEntity)o;
            if(te.taskId == 259){
                if (adListener != null) {
                    adListener.onAdError(te.errorMsg.errorMessage);
                }
                setRefreshInterval(refreshInterval);
                if(prefs != null){
                    prefs.saveBcont(prefs.getBcont() + 1);
                    prefs.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }
        catch(Throwable e){
            e.printStackTrace();
        }
    }

    // Returns true when the view is not fully visible on screen.
    protected boolean isVisibleOnScreen() {
        // The view counts as fully shown only if getGlobalVisibleRect succeeds and the visible
        // rectangle is at least the measured width and height.
        Rect r = new Rect();
        final boolean visible = this.getGlobalVisibleRect(r)
                && ((r.width() >= this.getMeasuredWidth()) && (r.height() >= this
                .getMeasuredHeight()));
        return !visible;
    }

    private class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            swapWebViews();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Installed as webClient.callback in init; it links page events from AdWebClient back to this
     * view.
     */
    private class WebViewCallback implements WebViewListener {

        @Override
        public void onWebViewLoadFinish(WebView webView) {
            self.showWebView();
        }

        @Override
        public void onWebViewClick(WebView webView, boolean flag) {
        }

        @Override
        public void onPageStarted() {
            // Fires for each non-blank page start and sends message 259 at once, the same message
            // the refresh timer uses.
            handler.sendEmptyMessage(259);
        }
    }
}
