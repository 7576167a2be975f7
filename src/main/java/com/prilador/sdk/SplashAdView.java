/*
 * Requests a splash ad, renders its HTML in a WZAdWebView and places that view in the host's
 * container. The constructor calls initialize, which sets up the managers and then calls loadAd;
 * loadAd checks the config switch, a global 6-second throttle and RuleManage before queuing the
 * request under task id 259. onResult checks the response and the package rules, fills the HTML
 * placeholders and loads the page; when loading ends, SplashWebViewListener calls onLoadAdFinish,
 * which swaps the view into the container, animates it and notifies the listener. Response and
 * request failures go to onSplashAdFailed and increment the scont counter in AdStateStore.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.prilador.sdk.animation.SwitchAnimeFactory;
import com.prilador.sdk.animation.SwitchAnimation;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.html.HtmlPlaceholderReplacer;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 开屏广告
 */
public class SplashAdView implements HtmlPlaceholderReplacer, TaskEntity.TaskCallback {
    

    private Context context;
    protected WZAdWebView webView;
    private String appId;
    private String slotId="splash";
    SplashAdListener splashListener;
    private AdEntity adEntity;
    private ViewGroup container;
    private int adSize;//广告尺寸
    /** 是否需要显示倒计时关闭按钮 */
    private int closeTime = -1;
    private String adLogo;

    private SplashAdView self;
    private AdStateStore adStateStore;

    /**
     * The application context is stored first, but initialize overwrites it with the context
     * passed in; setCloseTiem and setAdLogo called after construction apply only if they run
     * before onResult.
     */
    public SplashAdView(Context context, ViewGroup container,String  appId,SplashAdListener listener){
        this.context = context.getApplicationContext();
        this.container=container;
        this.appId = appId;
        this.self = this;
        splashListener =listener;
        adSize=-1;
        initialize(context);


    }
    /**
     * 设置切换关闭为大图标
     */
    public void setCLoseBtnBig(){
        // Writes a global constant, so it affects every close button that reads
        // Constants.CLOSE_BUTTON, not only this view.
        Constants.CLOSE_BUTTON = 38;
    }


    /**
     * 初始化资源
     */
    private void initialize(Context context) {
        this.context = context;
        adStateStore = AdStateStore.getInstance(context);
        Utils.DeleteDownLoadContentFileByTimeInterval(context);//删除下载的包
        
        // AdManager and the API sign-in are set up with this appId and the fixed slot id "splash"
        // before the request is sent.
        AdManager.getInstance().initAdManager(context, appId);
        UniplayAdAPI.getInstance().signIn(context, appId, slotId);
        if(adSize==-1){
        	adSize=AdSize.getFixSplash();
        }
        // webClient must exist before a result arrives, because onResult attaches it to the new
        // web view; its callback is what triggers onLoadAdFinish.
        webClient = new AdWebClient(context);
        webClient.callback = new SplashWebViewListener();
        loadAd();
    }



    /**
     * 请求广告
     */
    public void loadAd() {
        try {
            
            // A missing or non-Boolean "adswitch" value throws, and the catch below reports it as
            // a parameter error.
            boolean adSwitch = ((Boolean)ConfigureModule.getConfigureData("splash", "adswitch")).booleanValue();
            if (!adSwitch) {
                if(splashListener !=null){
                	splashListener.onSplashAdFailed("AdSwitch Disable");
                }
                
                return;
            }
            // AdManager.splashLastUpdate is shared across instances: a request 4 s after the last
            // one fails with APP_FREQUENCY_LIMIT, and abs also rejects a stored timestamp up to 6
            // s in the future.
            if (Math.abs(AdManager.splashLastUpdate - System.currentTimeMillis()) < 6000) {
                if(splashListener !=null){
                	splashListener.onSplashAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
                }
                return;
            }
            
            // The RuleManage send check is skipped when adStateStore is null.
            if(adStateStore != null){
                if(!RuleManage.getInstance().isSend(context, "splash")){
                    if(splashListener !=null){
                    	splashListener.onSplashAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                    return;
                }
            }
            
            // The timestamp is set before sending; the failure paths in onResult reset it to 0 so
            // the next request isn't throttled, while onError leaves it set.
            AdManager.splashLastUpdate = System.currentTimeMillis();
            JSONObject ad = new JSONObject();
            ad.put("appid", this.appId);
            ad.put("slotid", slotId);
            ad.put("vsdk", 60002);
            ad.put("adt", 4);
            ad.put("adw", AdSize.getAdWidth(adSize));
            ad.put("adh", AdSize.getAdHeight(adSize));
            
            ad.put("chn", ConfigureModule.getConfigureData("",  "c").toString());
            // dso is 1 in landscape and 2 for any other orientation.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ad.put("dso", 1);
            }else{
                ad.put("dso", 2);
            }
            ad.put("device", DeviceInfo.device);
            ad.put("app", AppInfo.app);
            ad.put("geo", GeoInfo.loc);
            // The JSON body is sent as a UTF-8 entity at the head of the queue, parsed by AdParser
            // under task id 259.
            StringEntity entity = new StringEntity(ad.toString(), "utf-8");
            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", entity, 259, new AdParser(), this);
            AdManager.trackRequestAd();
        } catch (Exception e) {
            // The stack trace is printed only when a listener is set.
            if(splashListener !=null){
            	splashListener.onSplashAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
                e.printStackTrace();
            }
        }
            
    }

    /**
     * 广告回调处理
     */
    @Override
    public void onResult(Object resultObject) {
        TaskEntity taskEntity = (TaskEntity)resultObject;
        // Only task 259 is handled: a res of 0 with passing package rules clears scont and stime
        // and stores the slot's noadnum and noadwait before rendering.
        if(taskEntity.taskId == 259){
            AdEntity ad = (AdEntity)taskEntity.outObject;//获取广告信息
            if (0 == ad.res) {//如果广告可获得
                boolean isRule = RuleManage.getInstance().isValid(context, ad.denypkg, ad.havepkg, ad.ruleurl);
                if (isRule) {//检查规则
                    if(adStateStore != null){
                        adStateStore.saveScont(0);
                        adStateStore.saveStime("");
                        adStateStore.saveNoadnum(slotId, ad.noadnum);
                        adStateStore.saveNoadwait(slotId, ad.noadwait);
                    }
                    
                    String html = ad.html;
                    // A new web view is built for each result; it is not added to the container
                    // until the page finishes loading.
                    webView = new WZAdWebView(context);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    webView.setAd(ad);                    
                    webView.setSplashListener(splashListener);
                    webView.getSettings().setSupportZoom(false);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(webClient);
                    webClient.setAdEntity(ad);
                    // Placeholders are filled before loading, so later changes to closeTime or
                    // adLogo don't reach this page.
                    html = changeCloseTiem(closeTime, html);
                    html = changeAdLogo(adLogo, html);
                    SDKLog.e("info", this.getClass().getName()+"html:"+html);
                    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    // onLoadAdFinish reads adt from adEntity when the page has loaded.
                    this.adEntity = ad;   
                    
                    AdManager.trackAdLoaded();
                }else{
                    // A failed rule check resets the throttle, reports PKG_RULE_LIMIT, and
                    // increments scont with the current time in stime.
                    AdManager.splashLastUpdate = 0;
                    if(splashListener !=null){
                    	splashListener.onSplashAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    }
                    if(adStateStore != null){
                         adStateStore.saveScont(adStateStore.getScont() + 1);
                         adStateStore.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    
                }
            }else{
            	
                AdManager.splashLastUpdate = 0;
                if(splashListener !=null){
                    // A non-empty msg maps to AD_NOT_FOUND, and a null or empty one to
                    // FOUND_AD_ERR.
                    if(ad.msg != null && !ad.msg.isEmpty()){
                    	splashListener.onSplashAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    }else{
                    	splashListener.onSplashAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    } 
                }
                if(adStateStore != null){
                     adStateStore.saveScont(adStateStore.getScont() + 1);
                     adStateStore.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }

    }

    /**
     * 广告请求失败回调
     */
    @Override
    public void onError(Object taskResult){
        try {
            TaskEntity taskEntity = (TaskEntity)taskResult;
            if(taskEntity.taskId == 259){
                if(splashListener !=null){
                    // errorMsg.errorMessage is passed through as-is; if errorMsg is null the
                    // exception is caught below and the counter update is skipped.
                    splashListener.onSplashAdFailed(taskEntity.errorMsg.errorMessage);
                }
                
                if(adStateStore != null){
                    adStateStore.saveScont(adStateStore.getScont() + 1);
                    adStateStore.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
                
            }     
        }catch (Throwable t) {
             t.printStackTrace();
        }
     
    }
    
    @Override
    public String changeCloseTiem(int closeTime,String html){
        /** 关闭倒计时显示，小于等于的不显示。 */
        if(closeTime != -1){
            if(closeTime > 0){
                if(html.contains("{_CLOSE-TIME_}")){
                    SDKLog.e("info", this.getClass().getName()+"replaceHtmlTimeAndLogo-setCloseTiem:"+closeTime);
                        html = html.replace("{_CLOSE-TIME_}", ""+closeTime);
                                        
                }
            }
        }
        return html;
    }
    
    @Override
    public String changeAdLogo(String adlogo,String html){
        /** 设置广告标识 */
        if(!TextUtils.isEmpty(adlogo)){
            if(html.contains("{_AD-LOGO_}")) {
                SDKLog.e("info", this.getClass().getName()+"replaceHtmlTimeAndLogo-AD_LOGO:"+adlogo);
                     html = html.replace("{_AD-LOGO_}", adlogo);
                } 
        }
        return html;
    }

    
    /**
     * 判断可见区域
     * @return
     */
    public int isVisibility(){
        // Reports GONE until a result has created the web view.
        if(webView!=null){
            return webView.getVisibility();
        }else{
            return View.GONE;
        }
    }
    
    /**
     * 设置可见
     */
    public void setVisible(int visibility){
        // Has no effect before a web view exists.
        if(webView!=null){
            webView.setVisibility(visibility);
        }
    }

    public void setCloseTiem(int closeTime){
        this.closeTime = closeTime;
    }

    public void setAdLogo(String adLogo){
        this.adLogo = adLogo;
    }

    AdWebClient webClient;
    /**
     * Created at construction and holding this view; onLoadAdFinish sends it message 258.
     */
    Handler handler = new SplashHandler(this);
    
    /**
     * 启动广告，设置视图。
     */
    private void onLoadAdFinish(){
        try{     
            // Everything already in the container is removed so the web view becomes its only
            // child.
            container.removeAllViews();
            container.addView(webView);
            playSwitchAnimation();
            container.requestFocus();
            if(splashListener !=null){
                splashListener.onSplashAdShow();
            }
            // For adt 4 the handler receives message 258 after 5000 ms; other ad types ask the
            // page to report impressions by calling its getShowUrl() script.
            if(adEntity.adt == 4){
                handler.sendEmptyMessageDelayed(258, 5000l);
            }else{
                webView.loadUrl("javascript:getShowUrl()");
            }
        }catch (Exception e) {
            e.printStackTrace();
            if(splashListener !=null){
            	 splashListener.onSplashAdFailed("onLoadAdFinish_AdView Error");
            }
           
        }
    }

    /**
     * 开屏view 处理变化
     */
    private class SplashWebViewListener implements WebViewListener{
        @Override
        public void onWebViewLoadFinish(WebView view) {
            // Only load completion matters for the splash; the page-start and click callbacks do
            // nothing.
            self.onLoadAdFinish();
        }

        @Override
        public void onPageStarted() {

        }

        @Override
        public void onWebViewClick(WebView view, boolean closeAd) {

        }

    }

    /**
     * 动画监听，不做处理
     */
    private class EmptyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}
	private  void playSwitchAnimation() {
		// The in-animation for adSize is attached with setAnimation, so it runs when the newly
		// added web view is drawn rather than being started explicitly.
		SwitchAnimation anim = SwitchAnimeFactory.getSwitchAnimation(68);
		anim.getSwitchInAnime(adSize).setAnimationListener(new EmptyAnimationListener());
		webView.setAnimation(anim.getSwitchInAnime(adSize));
	}
	/**
     * 移除广告view
     */
    public void removeSplashAdView(){
        // Does nothing when no web view exists yet, and any exception is ignored.
        try {
            if(container!=null&&webView!=null){
                container.removeView(webView);
            }
        }catch (Exception e){

        }
    }
}
