/*
 * Shows interstitial and banner ads through the Mimo SDK and reports each step back on the ADParam
 * and to ADManager.onADTJ. loadIntersitial creates one SDK worker per param id and stores it in
 * mInterstitialAdMap, and openIntersitial later calls load on that worker. The SDK's onAdLoaded
 * callback then puts the ad view and a close button into a FrameLayout and shows it in a shared
 * NativeExpressDialog. Banners need loadBanner first, which attaches a bottom container to the
 * activity; openBanner then fills that container with a fresh worker. loadAdSource initialises the
 * SDK through MiInitUtil, and on success replays the last interstitial request.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.ADAgents.MiView.NativeExpressDialog;
import com.norneVio.BaseADAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

/**
 * Implementing Runnable lets the agent post itself to mHandler as the delayed interstitial retry.
 */
public class MiNativeAgent extends BaseADAgent implements Runnable{


    public final static String AGENTNAME = "MiNative";

    /**
     * Holds the param waiting for a delayed retry; while it is non-null a retry is already queued,
     * so further not-ready calls queue nothing more.
     */
    private ADParam mReloadParam;
    private static final String TAG = "MiNativeAgent";

    private IAdWorker mInterstitialAd;
    IAdWorker mBannerAd;

    FrameLayout mBannerAdContainer = null;
    FrameLayout mInterstitialAdContainer = null;
    /**
     * Maps ADParam id to the interstitial worker made for it; loadIntersitial adds entries and the
     * close paths recycle and remove them.
     */
    HashMap<Integer, IAdWorker> mInterstitialAdMap = new HashMap<>();

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        onInitFinish();
        return true;
    }

    boolean sdkInitPending = true;

    @Override
    public void loadAdSource(final ADSourceParam param) {
        // On success the last param passed to loadIntersitial is loaded again, so a request that
        // arrived before init finished is not lost.
        MiInitUtil.initMiSdk(param, mActivity, new MiInitListener() {
            @Override
            public void initSuccess() {
                sdkInitPending = false;

                Log.d(TAG, "init success");
                if(plaqueParam != null) {
                    loadIntersitial(plaqueParam);
                }else{
                    Log.d(TAG, "plaqueParam=null");
                }
            }

            @Override
            public void initFail(String msg) {
                Log.e(TAG , msg);
                // Only a failure whose message contains "initing" triggers a new init attempt,
                // made at once with the same source param; other failures are only logged.
                if(msg.contains("initing")) {
                    loadAdSource(param);
                }
            }
        });
    }

    @Override
    public void loadSplash(ADParam adParam) {
        Log.d(TAG, "loadSplash adParam.getId:" + adParam.getId());
    }

    @Override
    public void openSplash(ADParam adParam) {
    }

    /**
     * Set at the start of every loadIntersitial call, even when the SDK is not ready, so
     * initSuccess has something to replay.
     */
    ADParam plaqueParam = null;

    /**
     * Posts run() to the looper of the thread that built the agent.
     */
    private Handler mHandler = new Handler();

    @Override
    public void run() {
        loadIntersitial(mReloadParam);
        mReloadParam = null;
    }

    @Override
    public void loadIntersitial(final ADParam adParam) {
        plaqueParam = adParam;
        Log.d(TAG, "loadIntersitial");
        if (!MimoSdk.isSdkReady()) {
            adParam.setStatusLoadFail();
            // retry once after a delay while the SDK is not ready yet
            if (null == mReloadParam) {
                mReloadParam = adParam;
                mHandler.postDelayed(this, 1000);
            }
            return;
        }
        // The dialog is built once and reused for every interstitial; its theme is looked up by
        // resource name in the app's package.
        if (null == nativeExpressDialog) {
            Log.d(TAG, "loadIntersitial2");
            int theme = mActivity.getResources().getIdentifier("Mi_NativeExpressDialog", "style", mActivity.getPackageName());
            nativeExpressDialog = new NativeExpressDialog(mActivity, theme);
            nativeExpressDialog.setCancelable(false);
        }

        try {
            // A fresh container per load; the callbacks read this field, so they always use the
            // container from the most recent load.
            mInterstitialAdContainer = new FrameLayout(mActivity.getApplicationContext());
            // Only creates the worker bound to the container; no ad is requested until
            // openIntersitial calls load.
            mInterstitialAd = AdWorkerFactory.getAdWorker(mActivity, mInterstitialAdContainer, new MimoAdListener() {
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

                // Same cleanup as the close button: the dialog is hidden and this id's worker is
                // recycled and dropped from the map.
                @Override
                public void onAdDismissed() {
                    adParam.setStatusClosed();
                    if (nativeExpressDialog != null) {
                        nativeExpressDialog.dismiss();
                    }
                    IAdWorker adWorker = mInterstitialAdMap.get(adParam.getId());
                    if (null != adWorker) {
                        adWorker.recycle();
                        mInterstitialAdMap.remove(adParam.getId());
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    Log.e(TAG, "loadIntersitial onAdFailed : " + errorMessage);
                    // Marks the load failed even though loadIntersitial had already marked it
                    // successful, so the status reflects the actual fetch.
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }

                @Override
                public void onAdLoaded(int size) {
                    Log.d(TAG, "loadIntersitial onAdLoaded");
                    try {

                        ADManager.getInstance().onADTJ(adParam, 0, 1);
                        // The worker is looked up by the param id at callback time, so this relies
                        // on the put after getAdWorker having happened before the SDK calls back.
                        // A missing entry throws here, the catch below marks the open failed, and
                        // the dialog is not shown.
                        mInterstitialAdContainer.addView(mInterstitialAdMap.get(adParam.getId()).updateAdView(null, 0));

                        nativeExpressDialog.setContentView(mInterstitialAdContainer);
                        ImageView closeView = new ImageView(mActivity.getApplicationContext());
                        closeView.setImageResource(R.drawable.mi_close);

                        // Pins the close button to the bottom-right corner; at density 2.75,
                        // dpToPx(34) gives round(93.5) = 94 px and dpToPx(84) gives 231 px.
                        FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        closeParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        closeParam.bottomMargin = dpToPx(34);
                        closeParam.rightMargin = dpToPx(84);

                        mInterstitialAdContainer.addView(closeView, closeParam);

                        nativeExpressDialog.setContentView(mInterstitialAdContainer);

                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Log.d(TAG, "close is clicked");
                                // A close-button tap recycles the worker and drops it from the
                                // map, so a later openIntersitial for this id finds nothing until
                                // loadIntersitial runs again. onAdDismissed does the same.
                                adParam.setStatusClosed();
                                nativeExpressDialog.dismiss();

                                try {
                                    IAdWorker adWorker = mInterstitialAdMap.get(adParam.getId());
                                    if (null != adWorker) {
                                        adWorker.recycle();
                                        mInterstitialAdMap.remove(adParam.getId());
                                    }
                                } catch (Exception ex) {
                                    Log.d(TAG, "close plaque error=" + ex.getMessage());
                                }

                            }
                        });


                        // The dialog is shown only after the ad view and close button are both in
                        // the container; openSuccess is reported just after show returns.
                        nativeExpressDialog.show();
                        adParam.openSuccess();

                    } catch (Exception ex) {
                        // Any failure while building or showing the view reports openFail instead
                        // of a load failure.
                        ex.printStackTrace();
                        adParam.openFail();
                    }

                }
            }, AdType.AD_STANDARD_NEWSFEED);

            // Stored right after creation so onAdLoaded and openIntersitial can find the worker by
            // id; a put replaces any earlier entry for that id.
            mInterstitialAdMap.put(adParam.getId(), mInterstitialAd);
            // Success here means only that a worker exists, not that an ad was fetched.
            adParam.setStatusLoadSuccess();

        } catch (Exception ex) {
            ex.printStackTrace();
            adParam.setStatusLoadFail();
        }

    }

    NativeExpressDialog nativeExpressDialog;

    @Override
    public void openIntersitial(ADParam adParam) {
        Log.d(TAG, "openIntersitial adParam.getId:"+adParam.getId());
        adParam.getCode();
        try {
            IAdWorker adWorker = mInterstitialAdMap.get(adParam.getId());
            // With no worker for this id, nothing opens and no status is changed on the param.
            if (null == adWorker) {
                Log.d(TAG, "openIntersitial : mInterstitialAd == null");
            } else {
                // Recycling before load clears any earlier state on the worker, so each open
                // fetches a new ad.
                adWorker.recycle();
                adWorker.load(adParam.getCode());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadBanner(ADParam adParam) {
        Log.d(TAG, "loadBanner adParam.getId:" + adParam.getId());

        // The overlay is built once per agent and reused by every banner.
        if (mBannerAdContainer == null) {
            // A full-screen RelativeLayout added over the activity content lets the banner strip
            // sit at the bottom without changing the app's own layout.
            RelativeLayout flLayout = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams flLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            mBannerAdContainer =  new FrameLayout(mActivity);
            // The strip is 80 dp tall, e.g. 240 px at density 3, and is the container every banner
            // worker draws into.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(80));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            flLayout.addView(mBannerAdContainer, lp);

            mActivity.addContentView(flLayout, flLayoutParam);
        }
        // No ad is requested here; the fetch happens in openBanner.
        adParam.setStatusLoadSuccess();


    }

    /**
     * Uses the system display density, not the activity's; at density 3, 50 dp becomes 150 px.
     */
    static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Interstitials are closed only from the dialog's close button or the SDK's onAdDismissed
     * callback.
     */
    @Override
    public void closeIntersitial(ADParam adParam) {
    }


    /**
     * This needs loadBanner to have run first so that mBannerAdContainer is not null. Each call
     * recycles the previous mBannerAd and replaces it with a new worker bound to the same container,
     * and the worker is recycled before it loads.
     */
    @Override
    public void openBanner(final ADParam adParam) {


        Log.d(TAG, "openBanner adParam.getId:" + adParam.getId());
        try {
            if (mBannerAd != null) {
                mBannerAd.recycle();
            }
            mBannerAd = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(),
                    mBannerAdContainer,
                    new MimoAdListener() {
                        @Override
                        public void onStimulateSuccess() {
                        }

                        // Unlike the interstitial, the banner reports openSuccess when the SDK
                        // presents the ad rather than after a show call.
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
                        public void onAdFailed(String s) {
                            Log.e(TAG, "loadBanner onAdFailed : " + s);
                            adParam.setStatusLoadFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            try {
                                Log.d(TAG, "loadBanner onAdLoaded");

                                ADManager.getInstance().onADTJ(adParam, 0, 1);

                                // Reads the field, so the view comes from whichever worker
                                // openBanner created most recently.
                                View showView = mBannerAd.updateAdView(null, 0);

                                if (showView != null)
                                {
                                    // The ad view is sized to 50 dp inside the 80 dp strip, e.g.
                                    // 150 px of 240 px at density 3.
                                    showView.getLayoutParams().height = dpToPx(50);
                                    mBannerAdContainer.addView(showView);
                                    showView.getLayoutParams().height = dpToPx(50);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }, AdType.AD_STANDARD_NEWSFEED);
            // Recycles the new worker before its first load, matching how openIntersitial reuses a
            // worker.
            mBannerAd.recycle();
            mBannerAd.load(adParam.getCode());

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void closeBanner(ADParam adParam) {

        // Both steps are guarded, so calling this before loadBanner or openBanner still marks the
        // param closed.
        if (mBannerAdContainer != null) {
            mBannerAdContainer.removeAllViews();
        }
        if (mBannerAd != null) {
            try {
                // The worker stays referenced after recycling, and the next openBanner recycles it
                // again before replacing it.
                mBannerAd.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        adParam.setStatusClosed();
        Log.i(TAG, "closeBanner -----------");

    }

    /**
     * Video, splash and offer-wall requests are accepted but not served by this agent, and their
     * status is left untouched.
     */
    @Override
    public void loadVideo(ADParam adParam) {
    }

    @Override
    public void openVideo(ADParam adParam) {
    }

    @Override
    public void closeVideo(ADParam adParam) {
    }


    @Override
    public void loadOfferWall(ADParam adParam) {
    }

    @Override
    public void openOfferWall(ADParam adParam) {
    }


    @Override
    public String getAgentName() {
        // The fixed name the framework uses to identify this agent.
        return AGENTNAME;
    }
}
