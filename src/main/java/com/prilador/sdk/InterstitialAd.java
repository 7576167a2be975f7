package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * An html interstitial shown in InterstitialAdActivity. A host loads one (slot interst, when the
 * config switches it on), hears onInterstitialAdReady and shows it; showing before any ad was
 * loaded fetches one and pushes it on screen once its page has loaded. The video manager shows an
 * answer that has html and no video through showAd (one app) and showStateAd (several apps).
 */
public class InterstitialAd implements TaskEntity.TaskCallback {
    /** The listener an interstitial's landing page tells when it closes (see AdActivityCloseListener). */
    static InterstitialAdListener defaultListener;

    /**
     * The slot id for the config lookups, the sign-in and the request.
     */
    private static final String SLOT_ID = "interst";
    final Context context;
    final int adSizeType;
    InterstitialAdListener listener;
    InterstitialAdStateListener stateListener;
    WZAdWebView webView;
    /** A drawable shown at the top left of a pushed interstitial, 0 for none. */
    int topLeftLogoRes;
    private String appId;
    /** The loaded ad that showInterstitialAd shows, null before a load and after a show. */
    private AdEntity entity;
    /** Set when showInterstitialAd asked before an ad was loaded: the coming ad is shown at once. */
    private boolean push;

    public InterstitialAd(Activity activity, String appId, InterstitialAdListener listener) {
        this(activity, listener);
        // Spaces are dropped and the id lowercased: "Ab C1" becomes "abc1". A null appId throws
        // here.
        this.appId = appId.replace(" ", "").toLowerCase();
        AdManager.getInstance().initAdManager(activity, this.appId);
        UniplayAdAPI.getInstance().signIn(activity, this.appId, SLOT_ID);
    }

    public InterstitialAd(Context context, InterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
        this.adSizeType = AdSize.getFixInterstitial();
    }

    /**
     * For the video manager's showStateAd. Here listener is left null.
     */
    InterstitialAd(Context context, String appId, InterstitialAdStateListener stateListener) {
        this.context = context;
        this.appId = appId;
        this.stateListener = stateListener;
        this.adSizeType = AdSize.getFixInterstitial();
    }

    /** Asks for an interstitial; onInterstitialAdReady or onInterstitialAdFailed follows. */
    public void loadInterstitialAd() {
        try {
            // A missing or non-Boolean adswitch throws in this cast and reaches the catch as
            // PARAMETER_ERR_LIMIT.
            if (!(Boolean) ConfigureModule.getConfigureData(SLOT_ID, "adswitch")) {
                failed("AdSwitch Disable");
                return;
            }
            JSONObject request = new JSONObject();
            request.put("appid", appId);
            request.put("slotid", SLOT_ID);
            request.put("vsdk", 60002);
            request.put("adt", 2);
            request.put("adw", AdSize.getAdWidth(adSizeType));
            request.put("adh", AdSize.getAdHeight(adSizeType));
            request.put("chn", ConfigureModule.getConfigureData("", "c").toString());
            // dso is 1 for landscape and 2 for any other orientation.
            request.put("dso", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
            request.put("device", DeviceInfo.device);
            request.put("app", AppInfo.app);
            request.put("geo", GeoInfo.loc);
            // Goes ahead of the tasks already queued. onResult or onError of this object gets the
            // answer.
            HttpUtil.AddTaskToQueueHead("https://api.adservice.example/phone/get.php", new StringEntity(request.toString(), "utf-8"),
                    259, new AdParser(), this);
            AdManager.trackRequestAd();
        } catch (Exception e) {
            // Any failure while building the request is reported this way, and push is cleared.
            failed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
        }
    }

    /** Shows the loaded interstitial; with none loaded, loads one and shows it once its page has loaded. */
    public void showInterstitialAd() {
        // With nothing loaded, push makes onResult show the coming ad at once.
        // onInterstitialAdReady is then not called.
        if (entity == null) {
            push = true;
            loadInterstitialAd();
            return;
        }
        InterstitialAdActivity.startActivity(context, new InterstitialLayoutWrapper(this), extras(entity, null));
        // Each loaded ad is shown once. A second show loads a new one.
        entity = null;
        listener.onInterstitialAdShow();
    }

    /** Shows an ad the video manager got (one app); its listener hears show and close. */
    public void showAd(Activity activity, AdEntity ad) {
        load(ad, null);
        InterstitialAdActivity.startActivity(activity, new InterstitialEntityLayoutWrapper(this, ad), extras(ad, null));
        listener.onInterstitialAdShow();
    }

    /** Shows an ad the video manager got for the app appId; its state listener hears show and close with appId. */
    void showStateAd(Activity activity, AdEntity ad, String appId) {
        load(ad, null);
        InterstitialAdActivity.startActivity(activity, new InterstitialContentWrapper(this, ad, appId), extras(ad, appId));
        stateListener.onInterstitialAdShow(appId);
    }

    @Override
    public void onResult(Object result) {
        AdEntity ad = (AdEntity) ((TaskEntity) result).outObject;
        // A nonzero res fails with the server's msg, or FOUND_AD_ERR when msg is empty.
        if (ad.res != 0) {
            failed(Utils.stringIsEmpty(ad.msg) ? ErrorCode.FOUND_AD_ERR.getCode() : ad.msg);
        } else if (!RuleManage.getInstance().isValid(context, ad.denypkg, ad.havepkg, ad.ruleurl)) {
            failed(ErrorCode.PKG_RULE_LIMIT.getCode());
        } else {
            AdManager.trackAdReceived();
            // Only a pushed ad gets the handler that shows it once its page has loaded. Otherwise
            // the page loads in the background until showInterstitialAd.
            load(ad, push ? new InterstitialWebViewHandler(this, context, ad) : null);
            if (push) {
                push = false;
                // Called before the pushed page has finished loading.
                listener.onInterstitialAdShow();
            } else {
                entity = ad;
                listener.onInterstitialAdReady();
            }
        }
    }

    @Override
    public void onError(Object result) {
        failed(((TaskEntity) result).errorMsg.errorMessage);
    }

    /**
     * Clearing push keeps a later successful load from being shown unasked.
     */
    private void failed(String message) {
        push = false;
        listener.onInterstitialAdFailed(message);
    }

    /**
     * Puts the ad's page in a new web view, whose link clicks open the ad's landing target and
     * whose page's clicks reach the listener; onLoaded, when given, hears when the page has loaded.
     */
    private void load(AdEntity ad, WebViewListener onLoaded) {
        // Each call builds a new web view and replaces the previous one.
        AdWebClient client = new AdWebClient(context);
        client.setAdEntity(ad);
        client.callback = onLoaded;
        webView = new WZAdWebView(context);
        webView.setAd(ad);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(client);
        // A state listener, when set, takes the page's clicks instead of listener.
        if (stateListener != null) {
            webView.setInterstitialAdStateListener(appId, stateListener);
        } else {
            webView.setInterstitialAdListener(listener);
        }
        webView.loadDataWithBaseURL("", ad.html, "text/html", "UTF-8", "");
    }

    /** What InterstitialAdActivity reads for an interstitial: the close button's wait and the ad's size. */
    private static Bundle extras(AdEntity ad, String appId) {
        // These keys must match the ones InterstitialAdActivity reads. uniplayappid is present
        // only for showStateAd.
        Bundle extras = new Bundle();
        extras.putInt("waitsec", ad.waitsec);
        extras.putInt("noxy", ad.noxy);
        extras.putInt("adw", ad.adw);
        extras.putInt("adh", ad.adh);
        if (appId != null) {
            extras.putString("uniplayappid", appId);
        }
        return extras;
    }
}
