/*
 * Adapts the MimoSdk ad SDK to the BaseADAgent interface for banner, interstitial and
 * rewarded-video slots. loadAdSource starts SDK init through MiInitUtil. Before init succeeds,
 * load calls record their ADParam in bannerParam, videoParam or plaqueParam, and the success
 * callback replays them. Interstitial and video workers are kept in maps keyed by ADParam id, so
 * an open call finds only what a load with the same id stored. SDK listener callbacks are turned
 * into ADParam status changes and ADManager.onADTJ reports.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

/**
 * Implements Runnable so mHandler can post the agent itself as the delayed interstitial retry that
 * run performs.
 */
public class MiAgent extends BaseADAgent implements Runnable
{
    public static final String AGENTNAME = "MiAd";
    private static final String TAG = "MiAgent";

    /**
     * Current banner worker, created by openBanner and set back to null by closeBanner; the banner
     * onAdLoaded callback checks it before reporting success.
     */
    IAdWorker mBannerAd;
    /**
     * Bottom banner host, built once by loadBanner; openBanner hands it to the SDK, so until
     * loadBanner has run it is still null.
     */
    private FrameLayout mBannerAdContainer = null;
    /**
     * Interstitial workers by ADParam id; each loadIntersitial replaces the entry for its id, and
     * openIntersitial reads it.
     */
    private HashMap<Integer, IAdWorker> mInterstitialAdMap = new HashMap<>();

    /**
     * Most recently created video worker; openVideo and closeVideo look workers up in videoMap
     * instead.
     */
    private IRewardVideoAdWorker mPortraitVideoAdWorker;
    /**
     * Param waiting for the 1s interstitial retry; while it is non-null, further not-ready loads
     * do not post another retry.
     */
    private ADParam mReloadParam;

    IAdWorker mInterstitialAd;

    /**
     * Stays true until the init success callback clears it; loadVideo returns early while it is
     * true.
     */
    boolean sdkInitPending=true;
    private String appId="";
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * agent.
     */
    private Handler mHandler = new Handler();
    /**
     * Last interstitial param requested, replayed by the init success callback.
     */
    ADParam plaqueParam = null;
    private HashMap<Integer, IRewardVideoAdWorker> videoMap = new HashMap<>();

    /**
     * First param passed to openBanner, replayed by the init success callback.
     */
    ADParam bannerParam;
    /**
     * Last video param requested, replayed by the init success callback.
     */
    ADParam videoParam = null;
    @Override
    public boolean init(Activity activity)
    {
        super.init(activity);
        // Init is reported finished at once; SDK setup happens later, in loadAdSource.
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(final ADSourceParam param) {
        Log.d(TAG,"loadAdSource");
        MiInitUtil.initMiSdk(param, mActivity, new MiInitListener() {
            @Override
            public void initSuccess() {
                // Cleared before the replays below so the loadVideo call does not take its early
                // return.
                sdkInitPending=false;
                Log.d(TAG,"init success");

                //banner
                if (bannerParam != null) {
                    openBanner(bannerParam);
                }
                //video
                if (videoParam != null) {
                    loadVideo(videoParam);
                } else {
                    Log.d(TAG, "videoParam=null");
                }
                //plaque
                if (plaqueParam != null) {
                    loadIntersitial(plaqueParam);
                } else {
                    Log.d(TAG, "plaqueParam=null");
                }

            }

            @Override
            public void initFail(String error) {
                Log.e(TAG, error);
                // MiInitUtil sends a message containing "initing" about one second after a call
                // made while another init is still pending, so this call repeats roughly every
                // second until init succeeds or fails. Its real failure message, "mimo init fail",
                // does not match and ends the loop.
                if (error.contains("initing")) {
                    loadAdSource(param);
                }
            }
        });

    }
    @Override
    public void loadSplash(ADParam param) {
        Log.d(TAG, "loadSplash adParam.getId:" + param.getId());
    }

    @Override
    public void run()
    {
        // Clearing the param after the attempt lets a later not-ready load schedule a new retry.
        loadIntersitial(mReloadParam);
        mReloadParam = null;
    }

    @Override
    public void loadIntersitial(final ADParam adParam) {
        // Recorded before the readiness check so an init success that arrives later can replay it.
        plaqueParam = adParam;
        Log.d(TAG, "loadIntersitial adParam.getId:" + adParam.getId());
        // When the SDK is not ready, the param is marked failed and one retry is posted 1000 ms
        // later. For example, if two loads arrive within that second, only the first param is
        // retried.
        if (!MimoSdk.isSdkReady()) {
            adParam.setStatusLoadFail();
            //延时1s重试
            if (mReloadParam == null) {
                mReloadParam = adParam;
                mHandler.postDelayed(this, 1000);
            }
            return;
        }
        try {
            // The worker is attached to the window's decor view; its callbacks set the ADParam
            // status and send the matching onADTJ report.
            mInterstitialAd = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(), (ViewGroup) mActivity.getWindow().getDecorView(), new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdPresent() {
                    adParam.setStatusOpened();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }

                @Override
                public void onAdClick() {
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }

                @Override
                public void onAdDismissed() {
                    adParam.setStatusClosed();
                }

                @Override
                public void onAdFailed(String error) {
                    Log.e(TAG, "loadIntersitial onAdFailed : " + error);
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }

                @Override
                public void onAdLoaded(int i) {
                    try {
                        Log.d(TAG, "loadIntersitial onAdLoaded: ad is ready : " + mInterstitialAd.isReady());
                        adParam.setStatusLoadSuccess();

                        ADManager.getInstance().onADTJ(adParam, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AdType.AD_INTERSTITIAL);
            // A worker that already reports ready is marked loaded without sending another
            // request.
            if (!mInterstitialAd.isReady()) {
                mInterstitialAd.load(adParam.getCode());
            } else {
                adParam.setStatusLoadSuccess();
            }

            // Stored under the param id, replacing any earlier worker there, so openIntersitial
            // shows the latest one.
            mInterstitialAdMap.put(adParam.getId(), mInterstitialAd);

        } catch (Exception error) {
            error.printStackTrace();
            // Any exception while creating or loading the worker ends as a load failure on the
            // param.
            adParam.setStatusLoadFail();
        }
    }

    @Override
    public void openIntersitial(ADParam adParam) {
        Log.d(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        adParam.getCode();
        try {
            // A missing or not-ready worker is only logged; no open failure is reported to the
            // param in either case.
            IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId());
            if (interstitialAd == null) {
                Log.d(TAG, "openIntersitial : mInterstitialAd == null");
            } else {
                if (!interstitialAd.isReady()) {
                    Log.d(TAG, "openIntersitial : ad is not ready!");
                } else {
                    interstitialAd.show();
                    Log.d(TAG, "openIntersitial : interstitialAd.show");
                    adParam.openSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next interstitial for this param is loaded at once.
        loadIntersitial(adParam);
    }

    @Override
    public void closeIntersitial(ADParam adParam) {

    }

    @Override
    public void loadBanner(final ADParam adParam) {
        Log.d(TAG, "loadBanner adParam.getId:" + adParam.getId());
        // Built on the first call only: a full-screen RelativeLayout overlay holding a full-width
        // FrameLayout, 50dp high, at the bottom. No ad is requested here; the param is marked
        // loaded at once, and openBanner does the real load.
        if (mBannerAdContainer == null) {
            RelativeLayout rl = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mBannerAdContainer = new FrameLayout(mActivity);
            // The height comes from dpToPx; at density 3.0, 50dp is 150 px.
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(mBannerAdContainer, p2);
            mActivity.addContentView(rl, p1);
        }
        adParam.setStatusLoadSuccess();
    }

    private static int dpToPx(float dp) {
        // Uses the system display density and rounds. At density 2.75, 50dp gives 137.5, which
        // rounds to 138 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void openBanner(final ADParam adParam) {
        // Only the first param is kept, so that one is replayed after init.
        if (bannerParam == null) {
            bannerParam = adParam;
        }
        Log.d(TAG, "openBanner adParam.getId:" + adParam.getId());
        try {
            // Every call creates a fresh worker in the shared container, and loadAndShow both
            // fetches the ad and displays it.
            mBannerAd = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(), mBannerAdContainer, new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "loadBanner: showed!");
                    adParam.openSuccess();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "loadBanner: clicked!");
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }

                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "loadBanner: onAdDismissed!");
                    adParam.setStatusClosed();
                }

                @Override
                public void onAdFailed(String error) {
                    Log.e(TAG, "loadBanner onAdFailed ");
                    if (error != null) {
                        Log.e(TAG, "loadBanner onAdFailed " + error);
                    }
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d(TAG, "loadBanner onAdLoaded size = " + i);
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                    // If closeBanner has already cleared mBannerAd when the load returns, the
                    // param is marked failed instead of loaded.
                    if (mBannerAd != null) {
                        adParam.setStatusLoadSuccess();
                    } else {
                        adParam.setStatusLoadFail();
                    }
                }
            }, AdType.AD_BANNER);

            mBannerAd.loadAndShow(adParam.getCode());
        } catch (Exception error) {
            error.printStackTrace();
            adParam.setStatusLoadFail();
        }
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Views are removed, the worker is recycled and its reference cleared, so the next
        // openBanner builds a new worker. A recycle exception is swallowed so the param is still
        // marked closed.
        if (mBannerAdContainer != null) {
            mBannerAdContainer.removeAllViews();
        }
        if (mBannerAd != null) {
            try {
                mBannerAd.recycle();
            } catch (Exception error) {
                error.printStackTrace();
            }
            mBannerAd = null;
        }
        adParam.setStatusClosed();
        Log.i(TAG, "closeBanner -----------");
    }

    @Override
    public void loadVideo(final ADParam adParam) {
        // Recorded before the init check so the init success callback can replay it.
        videoParam = adParam;
        Log.d(TAG, "videoId=" + adParam.getId());
        // Before init succeeds, the request is only recorded.
        if (sdkInitPending) {
            return;
        }
        try {

            // A new worker is created on every call. The previous one under the same id is
            // replaced in videoMap and recycled.
            mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(mActivity, adParam.getCode(), AdType.AD_REWARDED_VIDEO);
            mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    Log.e(TAG, "video onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e(TAG, "video click,id=" + adParam.getId());
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 0, 2);
                }

                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "video close,id=" + adParam.getId());
                    // Dismissal marks both an open success and a close; onVideoComplete reports
                    // nothing.
                    adParam.openSuccess();
                    adParam.setStatusClosed();
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "video fail:" + s);
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.e(TAG, "video load success,id=" + adParam.getId());
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                }

               @Override
                public void onVideoStart() {
                    Log.e(TAG, "video start");
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoPause() {

                }
            });
            mPortraitVideoAdWorker.load();
            IRewardVideoAdWorker replaced = videoMap.put(adParam.getId(), mPortraitVideoAdWorker);
            if (replaced != null) {
                replaced.recycle();
            }
        } catch (Exception e) {
            // An exception is only logged; the param status is left as it was.
            Log.e(TAG, "load video error=" + e.getMessage());
        }
    }

    @Override
    public void openVideo(ADParam adParam) {
        Log.d(TAG, "open video");
        try {
            // The video is shown only if a worker for this id exists and reports ready; otherwise
            // the param gets openFail and an onADTJ report.
            IRewardVideoAdWorker rv = videoMap.get(adParam.getId());
            if (rv != null && rv.isReady()) {
                rv.show();
            } else {
                adParam.openFail();
                ADManager.getInstance().onADTJ(adParam, 1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeVideo(ADParam adParam) {
        try {
            // The worker is recycled but stays in videoMap until loadVideo replaces it under the
            // same id.
            IRewardVideoAdWorker rv = videoMap.get(adParam.getId());
            if (rv != null) {
                rv.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAgentName() {
        // Constant name by which this agent identifies itself.
        return AGENTNAME;
    }

    @Override
    public void loadOfferWall(ADParam adParam) {
    }

    @Override
    public void openOfferWall(ADParam adParam) {
    }

    @Override
    public void openSplash(ADParam adParam ) {
    }

}
