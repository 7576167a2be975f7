/*
 * Singleton that requests video ads, tracks when they are ready, and shows them, for both a single
 * default app id and several app ids. loadVideoAd queues an HTTP request with task id 259 and this
 * object as callback. onResult or onError then either stores the parsed AdEntity and reports
 * readiness, or reports failure and bumps the failure counters in AdStateStore. Video ads are
 * cached on a one-thread executor, and old cached files are deleted by age. playVideoAd launches
 * InterstitialAdActivity for video material or InterstitialAd for HTML material, then clears the
 * stored ad so it can't be shown twice. loadState, adEntity, adMap, readyMap and the static
 * videoReady flag are shared between these paths, so init must run before any load or play call.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.prilador.sdk.listener.LpgClickListener;
import com.prilador.sdk.listener.VideoAdStateListener;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as the network task callback and as the interstitial listener, in both the single-app and
 * multi-app forms, so every result routes back through this one instance.
 */
public class VideoAdManager implements InterstitialAdListener, InterstitialAdStateListener, TaskEntity.TaskCallback {
    /**
     * loadState takes only these two values. Load calls set STATE_LOADING before sending, and the
     * result and error paths set it back to STATE_IDLE.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_LOADING = 1;
    /**
     * The one shared instance, created lazily in getInstance.
     */
    private static volatile VideoAdManager instance;

    /**
     * Guards against overlapping requests. loadVideoAd() drops a call made while loading, and
     * loadVideoAd(String) reschedules it.
     */
    protected int loadState = STATE_IDLE;

    private Context context;
    private String slotId = "video";
    VideoAdListener videoAdListener; // 视频广告监听器
    VideoAdStateListener videoAdStateListener; // 多应用视频广告监听器
    private LpgClickListener lpgClickListener;

    /**
     * Drawable resource id. 0 means no top-left logo is sent to the activity.
     */
    private int topLeftLogo = 0;
    private AdStateStore videoCacheStore;// 缓存相关变量存放器
    private String adLogo;
    private int closeTime = -1; // 关闭按钮显示时间
    /**
     * Created once in startSdk with a single thread, so cache downloads run one after another in
     * the order they were submitted.
     */
    private ThreadPoolExecutor executor;

    private VideoAdManager() {
    }

    public void setTopLeftLogo(int topLeftLogo) {
        this.topLeftLogo = topLeftLogo;
    }

    // 设置关闭按钮时间
    public void setCloseTiem(int time) {
        closeTime = time;
    }

    // 设置角标
    public void setAdLogo(String logo) {
        adLogo = logo;
    }

    public VideoAdListener getVideoAdListener() {
        return videoAdListener;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    /**
     * Creates the instance on first use. The method is synchronized and also checks again inside a
     * class lock, so two callers can't create two instances.
     */
    public static synchronized VideoAdManager getInstance() {
        if (null == instance) {
            synchronized (VideoAdManager.class) {
                if (null == instance) {
                    instance = new VideoAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Default app id, stripped of spaces and lowercased by startSdk. The no-argument load request
     * sends it.
     */
    String u_appid;

    /**
     * Ad from the last successful single-app load. playVideoAd() shows it and then clears it to
     * null.
     */
    AdEntity adEntity;

    private Map<String, AdEntity> adMap = new HashMap<String, AdEntity>();//多应用广告存放map

    // 初始化sdk
    public VideoAdManager init(Context context, String u_appid, VideoAdListener videoAdListener) {
        // startSdk must run before the listener is set and before any load, because the load
        // methods read context and the store that startSdk fills in.
        startSdk(context, u_appid);
        setVideoAdListener(videoAdListener);
        // Returns the static instance rather than this. The two are the same object when init was
        // called on getInstance().
        return instance;
    }

    private VideoAdManager startSdk(Context context, String u_appid) {
        this.context = context;
        // A null id throws NullPointerException here. Only the field is normalized; the calls
        // below still get the parameter as it was passed.
        this.u_appid = u_appid.replace(" ", "").toLowerCase();

        Utils.DeleteDownLoadContentFileByTimeInterval(this.context);
        // 初始化sdk
        AdManager.getInstance().initAdManager(this.context, u_appid);
        UniplayAdAPI.getInstance().signIn(this.context, u_appid, slotId);
        if (executor == null) {
            // Created only if missing, so calling init again keeps the same executor and its
            // queued tasks.
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }

        // Store for failure counters, cached-video MD5s and play times, used by onResult and
        // playVideoAd().
        videoCacheStore = AdStateStore.getInstance(context);
        return this;
    }

    // 点击结束页回调
    public VideoAdManager setOnLPGClickListener(LpgClickListener lpgClickListener) {
        this.lpgClickListener = lpgClickListener;
        return this;
    }

    public LpgClickListener getOnVideoLPGListener() {
        return lpgClickListener;
    }

    public void loadVideoAd() {
        // A second call during a load is ignored without any callback. Unlike the per-app
        // overload, it is not retried.
        if(loadState == STATE_LOADING) {
            Log.i(getClass().getName(), "loading video");
            return;
        }

        // Clears readiness up front, so a previously loaded ad can't be played once a new request
        // starts.
        videoReady = false;

        // RuleManage decides whether this slot may send a request now. If it may not, the caller
        // gets NOT_SEND_REQUEST_ONEHOUS_LIMIT and the state stays idle.
        if (!RuleManage.getInstance().isSend(context, slotId)) {
            if (videoAdListener != null) {
                videoAdListener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
            }
            SDKLog.e(getClass().getName(),
                    "----7isSend:"
            );
            return;
        }

        try {
            // Set before the body is built, so the catch below can reset it if building or
            // queueing throws.
            loadState = STATE_LOADING;
            SDKLog.e("mHandler", "请求广告");

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appid", u_appid);
            jsonObject.put("slotid", slotId);

            jsonObject.put("vsdk", 60002);
            jsonObject.put("adt", 3);

            jsonObject.put("adw", 0);
            jsonObject.put("adh", 0);
            jsonObject.put("chn", ConfigureModule.getConfigureData("", "c").toString());
            int screenOrientation = context.getResources().getConfiguration().orientation;
            // Landscape maps to dso 1. Portrait and every other orientation value map to 2.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                jsonObject.put("dso", 1);
            } else {
                jsonObject.put("dso", 2);
            }
            // 放device对象
            jsonObject.put("device", DeviceInfo.device);
            // 放app对象
            jsonObject.put("app", AppInfo.app);

            jsonObject.put("geo", GeoInfo.loc);

            SDKLog.e("Request", jsonObject.toString());
            // Queued at the head of the HTTP queue with task id 259. onResult and onError only act
            // on that id, and AdParser turns the response into the AdEntity they read from
            // outObject.
            HttpUtil.AddTaskToQueueHead("https://v.videoad.example/phone/video.php", new StringEntity(jsonObject.toString(), "utf-8"),
                    259, new AdParser(), this);
            AdManager.trackRequestAd();
        } catch (Exception e) {
            if (videoAdListener != null) {
                videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            // Any failure while building or queueing reports PARAMETER_ERR_LIMIT and frees the
            // loading guard, so a later call can try again.
            loadState = STATE_IDLE;
        }
    }


    // 多应用专用预加载
    public void loadVideoAd(final String u_appid) {

        // While another load is running, the request is retried every 6 seconds through the
        // handler until loadState is idle. No failure callback is sent in the meantime.
        if(loadState == STATE_LOADING) {
            handler.postDelayed(new DelayedLoadTask(this, u_appid), 6000);
            return;
        }

        // This resets the shared single-app flag, not readyMap, so a per-app load also makes a
        // default-app ad look not ready.
        videoReady = false;

        if (!RuleManage.getInstance().isSend(context, slotId)) {
            if (videoAdStateListener != null) {
                videoAdStateListener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), u_appid);
            }
            SDKLog.e(getClass().getName(),
                    "----7isSend:"
            );
            return;
        }

        try {
            loadState = STATE_LOADING;
            SDKLog.e("mHandler", "请求广告");

            JSONObject jsonObject = new JSONObject();

            // The parameter here shadows the field, so the request carries the caller's id exactly
            // as passed, without normalization.
            jsonObject.put("appid", u_appid);
            jsonObject.put("slotid", slotId);

            jsonObject.put("vsdk", 60002);
            jsonObject.put("adt", 3);

            jsonObject.put("adw", 0);
            jsonObject.put("adh", 0);
            jsonObject.put("chn", ConfigureModule.getConfigureData("", "c").toString());
            int screenOrientation = context.getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                jsonObject.put("dso", 1);
            } else {
                jsonObject.put("dso", 2);
            }
            // 放device对象
            jsonObject.put("device", DeviceInfo.device);
            // 放app对象
            jsonObject.put("app", AppInfo.app);

            jsonObject.put("geo", GeoInfo.loc);

            SDKLog.e("Request", jsonObject.toString());
            // This overload also takes the app id. onResult checks TaskEntity.u_appid to tell
            // per-app results, which go to adMap and videoAdStateListener, from default-app
            // results.
            HttpUtil.AddTaskToQueueHead("https://v.videoad.example/phone/video.php", u_appid, new StringEntity(jsonObject.toString(), "utf-8"),
                    259, new AdParser(), this);
            AdManager.trackRequestAd();
        } catch (Exception e) {
            if (videoAdStateListener != null) {
                videoAdStateListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode(), u_appid);
            }
            e.printStackTrace();
            loadState = STATE_IDLE;
        }
    }

    /**
     * Target for the delayed per-app retries posted by loadVideoAd(String).
     */
    Handler handler = new VideoCacheHandler(this);

    // 多应用专用播放视频广告
    public void playVideoAd(String u_appid) {
        try {

            // The empty-id callback fires only when a state listener is set. Without one, a null
            // id still falls to the adMap check below and returns there.
            if ((u_appid == null || TextUtils.isEmpty(u_appid)) && videoAdStateListener != null) {
                videoAdStateListener.onVideoAdFailed("uniplayAppid不能为空!", u_appid);

                return;
            }

            // An id with no stored ad means no load has succeeded for it, or its ad was already
            // shown and removed.
            if (!adMap.containsKey(u_appid)) {
                if (videoAdStateListener != null) {
                    videoAdStateListener.onVideoAdFailed("请先调用loadVideoAd(String u_Appid)方法,再调用此方法.", u_appid);
                }

                SDKLog.e(getClass().getName(),
                        "请先调用loadVideoAd(String u_Appid)方法,再调用此方法.");
                return;
            }

            AdEntity ad = adMap.get(u_appid);

            // A load is still running and this id is not ready yet, so the call returns silently.
            if (loadState == STATE_LOADING && !isVideoReady(u_appid)) {
                return;
            }

            // Video ads enter adMap before they are marked ready, so this branch covers the time
            // between the response and the end of caching.
            if (!isVideoReady(u_appid)) {
                if (videoAdStateListener != null) {
                    videoAdStateListener.onVideoAdFailed("视频缓存中.", u_appid);
                }

                return;
            }

            if (context != null && ad != null) {

                if (!TextUtils.isEmpty(ad.vurl)) {

                    Intent intent = new Intent(context, InterstitialAdActivity.class);
                    intent.putExtra("vhtml", ad.vhtml);
                    intent.putExtra("vurl", ad.vurl);
                    intent.putExtra("lurl", ad.lurl);
                    intent.putExtra("lpg", ad.lpg);
                    intent.putExtra("lpgclose", ad.lpgclose);
                    // Merges the ad's click URLs into the landing-page click list and removes
                    // duplicates through a HashSet. This changes the stored ad and does not keep
                    // the list order; for example [a, b] plus [b, c] becomes three entries in some
                    // order.
                    if ((ad.lpgclick != null) && (ad.click != null)) {
                        ad.lpgclick.addAll(ad.click);
                        SDKLog.e("info", "click去重前长度" + ad.lpgclick.size());
                        ad.lpgclick = new ArrayList<String>(new HashSet<String>(ad.lpgclick));
                        SDKLog.e("info", "click去重后长度" + ad.lpgclick.size());
                    }
                    intent.putExtra("lpgclick", ad.lpgclick);
                    intent.putExtra("vs", ad.vs);
                    intent.putExtra("vc", ad.vc);
                    intent.putExtra("vi", ad.vi);

                    intent.putExtra("keep", ad.keep);
                    intent.putExtra("imp", ad.imp);
                    intent.putExtra("pkg", ad.pkg);
                    intent.putExtra("cname", ad.cname);
                    intent.putExtra("downsucc ", ad.downsucc);
                    intent.putExtra("installsucc", ad.installsucc);
                    intent.putExtra("appactive", ad.appactive);

                    intent.putExtra("md5", ad.md5);
                    intent.putExtra("sin", ad.sin);
                    intent.putExtra("rpt", ad.rpt);

                    intent.putExtra("appname", ad.appname);
                    intent.putExtra("appicon", ad.appicon);
                    intent.putExtra(ParserTags.clktype, ad.clktype);
                    // A null pt throws here. The catch below reports that as PARAMETER_ERR_LIMIT.
                    if (!ad.pt.isEmpty()) {
                        intent.putExtra("pt", ad.pt);
                    }

                    intent.putExtra("lpic", ad.lpic);
                    intent.putExtra("hidelogo", ad.hidelogo);
                    intent.putExtra("istouch", ad.istouch);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Converts the drawable to bitmap bytes so the logo can travel in the intent.
                    if (topLeftLogo != 0) {
                        intent.putExtra("video_topleft_logo", PicUtils.bitmap2Bytes(PicUtils
                                .drawableToBitmap(context.getResources().getDrawable(topLeftLogo))));
                    }

                    intent.putExtra("adLogo", adLogo);
                    intent.putExtra("closeTiem", closeTime);

                    // 是否显示玩一玩
                    intent.putExtra("playgame", ad.isplaygame);

                    intent.putExtra(ParserTags.words, ad.words);

                    intent.putExtra(ParserTags.ad_deeplink, ad.dplink);

                    intent.putExtra(ParserTags.issuona, ad.issuona);
                    intent.putExtra(ParserTags.ismute, ad.ismute);

                    // 是否显示 立即下载 按钮
                    intent.putExtra("isbtn", ad.isbtn);

                    intent.putExtra("btnid", ad.btnid);
                    intent.putExtra("logoid", ad.logoid);
                    intent.putExtra("btnsz", ad.btnsz);

                    intent.putExtra("dtimes", ad.dtimes);
                    intent.putExtra("hidedtip", ad.hidedtip);
                    intent.putExtra("noxy", ad.noxy);

                    intent.putExtra("uniplayappid", u_appid);
                    intent.putExtra(ParserTags.ishn, ad.ishn);

                    // 针对开屏图片模糊相关参数
                    intent.putExtra(ParserTags.isblur, ad.isblur);

                    context.startActivity(intent);

                    // Removed after launch so the same ad can't be shown twice. Showing again
                    // needs a new load.
                    if (adMap.containsKey(u_appid))
                        adMap.remove(u_appid);
                    if (readyMap.containsKey(u_appid))
                        readyMap.remove(u_appid);

                } else {
                    if (!TextUtils.isEmpty(ad.html)) {

                        // A waitsec of 0 is replaced with 15 before the HTML ad is shown.
                        if (ad.waitsec == 0) {
                            ad.waitsec = 15;
                        }

                        // The context must be an Activity. Any other context throws
                        // ClassCastException, which the catch reports as PARAMETER_ERR_LIMIT.
                        InterstitialAd interstitialAd = new InterstitialAd(context, u_appid, this);
                        interstitialAd.showStateAd((Activity) context, ad, u_appid);

                        if (adMap.containsKey(u_appid))
                            adMap.remove(u_appid);
                        if (readyMap.containsKey(u_appid))
                            readyMap.remove(u_appid);

                    } else {
                        if (videoAdStateListener != null) {
                            videoAdStateListener.onVideoAdFailed("暂无相关素材", u_appid);
                        }
                    }
                }
            }

            // Runs on every path that reaches the end, including the no-material case, so the id
            // ends up stored as false rather than absent.
            readyMap.put(u_appid, false);//状态置否

        } catch (Exception e) {
            if (videoAdStateListener != null) {
                videoAdStateListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode(), u_appid);
            }

            readyMap.put(u_appid, false);//状态置否
        }
    }

    /**
     * Per-app readiness, keyed by the raw app id. In this class, onResult sets it to true for HTML
     * ads, and playVideoAd(String) sets it back to false.
     */
    Map<String, Boolean> readyMap = new HashMap<String, Boolean>();

    // 多应用专用
    public boolean isVideoReady(String u_appid) {
        // Returns false for a null id or an id that was never recorded.
        if (u_appid != null) {
            if (readyMap.containsKey(u_appid)) {
                return readyMap.get(u_appid);
            } else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Static, so the single-app readiness is shared across the process. onResult sets it to true
     * for HTML ads, and loads and plays clear it.
     */
    static volatile boolean videoReady = false;

    public boolean isVideoReady() {
        return videoReady;
    }

    public void setCLoseBtnBig() {
        // Writes a static field, so the change reaches every later reader of
        // Constants.CLOSE_BUTTON, not just this manager.
        Constants.CLOSE_BUTTON = 38;
    }

    public void playVideoAd() {
        try {
            // Same guard as the per-app play method. It is silent while a load is running and
            // nothing is ready yet.
            if (loadState == STATE_LOADING && !videoReady) {
                return;
            }

            // Not ready, with no load running, means the last load failed or the ad was already
            // played, so the caller is asked to fetch material again.
            if (!videoReady) {
                if (videoAdListener != null) {
                    videoAdListener.onVideoAdFailed("请重新拉取素材.");
                }

                return;
            }

            if (context != null && adEntity != null) {

                if (!TextUtils.isEmpty(adEntity.vurl)) {

                    Intent intent = new Intent(context, InterstitialAdActivity.class);
                    intent.putExtra("vhtml", adEntity.vhtml);
                    intent.putExtra("vurl", adEntity.vurl);
                    intent.putExtra("lurl", adEntity.lurl);
                    intent.putExtra("lpg", adEntity.lpg);
                    intent.putExtra("lpgclose", adEntity.lpgclose);
                    if ((adEntity.lpgclick != null) && (adEntity.click != null)) {
                        adEntity.lpgclick.addAll(adEntity.click);
                        SDKLog.e("info", "click去重前长度" + adEntity.lpgclick.size());
                        adEntity.lpgclick = new ArrayList<String>(new HashSet<String>(adEntity.lpgclick));
                        SDKLog.e("info", "click去重后长度" + adEntity.lpgclick.size());
                    }
                    intent.putExtra("lpgclick", adEntity.lpgclick);
                    intent.putExtra("vs", adEntity.vs);
                    intent.putExtra("vc", adEntity.vc);
                    intent.putExtra("vi", adEntity.vi);

                    intent.putExtra("keep", adEntity.keep);
                    intent.putExtra("imp", adEntity.imp);
                    intent.putExtra("pkg", adEntity.pkg);
                    intent.putExtra("cname", adEntity.cname);
                    intent.putExtra("downsucc ", adEntity.downsucc);
                    intent.putExtra("installsucc", adEntity.installsucc);
                    intent.putExtra("appactive", adEntity.appactive);

                    intent.putExtra("md5", adEntity.md5);
                    intent.putExtra("sin", adEntity.sin);
                    intent.putExtra("rpt", adEntity.rpt);

                    intent.putExtra("appname", adEntity.appname);
                    intent.putExtra("appicon", adEntity.appicon);
                    intent.putExtra(ParserTags.clktype, adEntity.clktype);
                    if (!adEntity.pt.isEmpty()) {
                        intent.putExtra("pt", adEntity.pt);
                    }

                    intent.putExtra("lpic", adEntity.lpic);
                    intent.putExtra("hidelogo", adEntity.hidelogo);
                    intent.putExtra("istouch", adEntity.istouch);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (topLeftLogo != 0) {
                        intent.putExtra("video_topleft_logo", PicUtils.bitmap2Bytes(PicUtils
                                .drawableToBitmap(context.getResources().getDrawable(topLeftLogo))));
                    }

                    intent.putExtra("adLogo", adLogo);
                    intent.putExtra("closeTiem", closeTime);

                    // 是否显示玩一玩
                    intent.putExtra("playgame", adEntity.isplaygame);

                    intent.putExtra(ParserTags.words, adEntity.words);

                    intent.putExtra(ParserTags.ad_deeplink, adEntity.dplink);

                    intent.putExtra(ParserTags.issuona, adEntity.issuona);
                    intent.putExtra(ParserTags.ismute, adEntity.ismute);

                    // 是否显示 立即下载 按钮
                    intent.putExtra("isbtn", adEntity.isbtn);

                    intent.putExtra("btnid", adEntity.btnid);
                    intent.putExtra("logoid", adEntity.logoid);
                    intent.putExtra("btnsz", adEntity.btnsz);

                    intent.putExtra("dtimes", adEntity.dtimes);
                    intent.putExtra("hidedtip", adEntity.hidedtip);
                    intent.putExtra("noxy", adEntity.noxy);
                    intent.putExtra(ParserTags.ishn, adEntity.ishn);
                    // 针对开屏图片模糊相关参数
                    intent.putExtra(ParserTags.isblur, adEntity.isblur);

                    SDKLog.d(getClass().getName(),
                            "VurlMd5 savePlayVurlTime:" + System.currentTimeMillis()
                    );
                    // Records the play time under the MD5 of the video URL. onResult later reads
                    // it to work out how long ago each cached file was played.
                    videoCacheStore.savePlayVurlTime(MD5.getMD5(adEntity.vurl), System.currentTimeMillis());

                    context.startActivity(intent);

                    // Clearing the ad means a second play call without a new load finds no ad and
                    // sends no failure callback. It then only resets videoReady.
                    adEntity = null;

                } else {
                    if (!TextUtils.isEmpty(adEntity.html)) {

                        // Same default as the per-app path: 0 seconds becomes 15.
                        if (adEntity.waitsec == 0) {
                            adEntity.waitsec = 15;
                        }

                        // The context must be an Activity here too. Otherwise the cast throws and
                        // the catch reports PARAMETER_ERR_LIMIT.
                        InterstitialAd interstitialAd = new InterstitialAd(context, this);
                        interstitialAd.showAd((Activity) context, adEntity);

                        adEntity = null;
                    } else {
                        if (videoAdListener != null) {
                            videoAdListener.onVideoAdFailed("暂无相关素材");
                        }
                    }
                }
            }

            // Readiness is consumed on every path that gets this far, whether or not anything was
            // shown.
            videoReady = false;

        } catch (Exception e) {
            if (videoAdListener != null) {
                videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }

            videoReady = false;
        }
    }

    @Override
    public void onResult(Object result) {
        TaskEntity mTaskEntity = (TaskEntity) result;
        // Only ad requests carry task id 259. Other task ids are ignored completely.
        if (mTaskEntity.taskId == 259) {
            final AdEntity ad = (AdEntity) mTaskEntity.outObject;
            // A res of 0 is a successful response. Any other value falls to the final branch,
            // which reports ad.msg or FOUND_AD_ERR.
            if (ad.res == 0) {
                // 黑白名单是否成功
                if (RuleManage.getInstance().isValid(context, ad.denypkg, ad.havepkg, ad.ruleurl)) {

                    // Default-app results are stored before any material check, so adEntity holds
                    // the ad even if the request later fails for missing material.
                    if (mTaskEntity.u_appid == null || TextUtils.isEmpty(mTaskEntity.u_appid)) {
                        adEntity = ad;
                    }

                    // With no video URL, the ad is either an HTML ad that is ready right away or
                    // has no usable material at all.
                    if (TextUtils.isEmpty(ad.vurl)) {

                        if (!TextUtils.isEmpty(ad.html)) {
                            if (videoCacheStore != null) {
                                // A successful response resets the failure count and timestamp and
                                // saves the ad's noadnum and noadwait values for this slot.
                                videoCacheStore.saveVcont(0);
                                videoCacheStore.saveVtime("");
                                // 重置广告配置
                                videoCacheStore.saveNoadnum(slotId, ad.noadnum);
                                videoCacheStore.saveNoadwait(slotId, ad.noadwait);
                            }

                            // Per-app HTML ads are ready at once: they are stored and marked true
                            // in readyMap with no download step.
                            if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                                adMap.put(mTaskEntity.u_appid, ad);
                                readyMap.put(mTaskEntity.u_appid, true);

                                SDKLog.e(getClass().getName(),
                                        "u_appid" + mTaskEntity.u_appid + " html-adMap:" + adMap.size());
                                if (videoAdStateListener != null) {
                                    videoAdStateListener.onVideoAdReadySuccess(mTaskEntity.u_appid);
                                }
                            } else {
                                // The default-app HTML ad is ready at once, because there is
                                // nothing to download.
                                videoReady = true;
                                if (videoAdListener != null) {
                                    videoAdListener.onVideoAdReady();
                                }
                            }
                        } else {

                            if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                                if (videoAdStateListener != null) {
                                    videoAdStateListener.onVideoAdFailed(ad.msg, mTaskEntity.u_appid);
                                }

                            } else {
                                if (videoAdListener != null) {
                                    videoAdListener.onVideoAdFailed(ad.msg);
                                }

                            }

                            // A failed response adds 1 to the failure count and saves the current
                            // time in yyyy-M-d HH:mm:ss form.
                            if (videoCacheStore != null) {
                                videoCacheStore.saveVcont(videoCacheStore.getVcont() + 1);
                                videoCacheStore.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                            }
                        }

                        // Both HTML outcomes end the load here. The video branch below does not
                        // reset loadState.
                        loadState = STATE_IDLE;

                    } else {
                        // A video response also counts as a success for the failure counters.
                        if (videoCacheStore != null) {
                            videoCacheStore.saveVcont(0);
                            videoCacheStore.saveVtime("");

                            videoCacheStore.saveNoadnum(slotId, ad.noadnum);
                            videoCacheStore.saveNoadwait(slotId, ad.noadwait);
                        }

                        // 如果 appid不为空说明有多应用视频id
                        if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                            // Stored without a readyMap entry, so playVideoAd(String) reports
                            // "caching" for this id until it is marked ready.
                            adMap.put(mTaskEntity.u_appid, ad);

                            SDKLog.e(getClass().getName(),
                                    "u_appid" + mTaskEntity.u_appid + "  vurl-adMap:" + adMap.size());
                        }

                        try {
                            String[] resultArray = videoCacheStore.getVurlMd5Array();
                            SDKLog.e(getClass().getName(),
                                    "VurlMd5 resultArray" + Arrays.toString(resultArray)
                            );

                            // Deletes a cached file when it was last played more than ad.vdeltm
                            // seconds ago. For example, played 7200 s ago with vdeltm 3600 means
                            // the file is deleted.
                            if (resultArray != null)
                                for (String md5 : resultArray) {
                                    long playVurlTime = videoCacheStore.getPlayVurlTime(md5);
                                    long interval_time = (System.currentTimeMillis() - playVurlTime) / 1000;
                                    // A file with no recorded play time gets age 0, so it is kept
                                    // on this pass unless vdeltm is negative.
                                    if (playVurlTime == 0)
                                        interval_time = 0;
                                    SDKLog.d(getClass().getName(),
                                            "VurlMd5 icurrentTimeMillis-play_ime-->" + System.currentTimeMillis()
                                                    + " - " + playVurlTime + "=interval_time:" + interval_time
                                    );
                                    SDKLog.e(getClass().getName(),
                                            "VurlMd5 ad.vdeltm" + ad.vdeltm
                                    );
                                    // The limit comes from the new ad's vdeltm and applies to
                                    // every stored MD5, not just the matching one.
                                    if (interval_time > ad.vdeltm) {
                                        Utils.deleteFile(new File(DownloadService.DL_PATH + md5));
                                    }
                                }

                            // 存放新的vurlMD5值
                            videoCacheStore.saveVurlMd5(MD5.getMD5(ad.vurl));
                        } catch (Throwable e) {
                            // Cleanup errors are caught so the new video is still cached below.
                            e.printStackTrace();
                        }

                        // 缓存视频
                        cacheVideo(ad, mTaskEntity.u_appid);

                        // Counted only for video responses. HTML responses return earlier without
                        // this tracking call.
                        AdManager.trackAdResponse();
                    }

                } else {
                    // The app failed the package rules RuleManage checked. The error goes to
                    // whichever listener matches the request type.
                    if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                        if (videoAdStateListener != null) {
                            videoAdStateListener.onVideoAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode(), mTaskEntity.u_appid);
                        }

                    } else {
                        if (videoAdListener != null) {
                            videoAdListener.onVideoAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                        }

                    }

                    // A rule failure frees the loading guard and counts as a failure, the same way
                    // a bad response does.
                    loadState = STATE_IDLE;

                    if (videoCacheStore != null) {
                        videoCacheStore.saveVcont(videoCacheStore.getVcont() + 1);
                        videoCacheStore.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {

                // The server's own message is preferred. An empty or missing msg falls back to
                // FOUND_AD_ERR.
                if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                    if (videoAdStateListener != null) {
                        if (ad.msg != null && !ad.msg.isEmpty()) {
                            videoAdStateListener.onVideoAdFailed(ad.msg, mTaskEntity.u_appid);
                        } else {
                            videoAdStateListener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode(), mTaskEntity.u_appid);
                        }
                    }

                } else {
                    if (videoAdListener != null) {
                        if (ad.msg != null && !ad.msg.isEmpty()) {
                            videoAdListener.onVideoAdFailed(ad.msg);
                        } else {
                            videoAdListener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                        }
                    }
                }

                loadState = STATE_IDLE;

                if (videoCacheStore != null) {
                    videoCacheStore.saveVcont(videoCacheStore.getVcont() + 1);
                    videoCacheStore.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }

            }
        }
    }

    /**
     * Queues the download on the single-thread executor, passing the app id so the cached ad can
     * be tied to the right app.
     */
    private void cacheVideo(AdEntity ad, String appId) {
        CacheDownloadRunnable cacheDownloadRunnable = new CacheDownloadRunnable(this, ad, appId);
        // Skips only a task equal to one still waiting in the queue. A task already running has
        // left the queue and is not matched.
        if (!executor.getQueue().contains(cacheDownloadRunnable)) {
            executor.execute(cacheDownloadRunnable);
        }
    }

    /**
     * One shared instance, so checkCacheQueue's contains check matches it by identity and never
     * queues it twice.
     */
    private Runnable checkCacheRunnable = new AdDownloadRunnable(this);

    private void checkCacheQueue() {
        if (!executor.getQueue().contains(checkCacheRunnable)) {
            executor.execute(checkCacheRunnable);
        }
    }

    @Override
    public void onError(Object result) {
        // Runs inside a catch for any Throwable, so a missing errorMsg or a cast failure is only
        // printed, and then loadState stays unchanged.
        try {
            TaskEntity mTaskEntity = (TaskEntity) result;
            if (mTaskEntity.taskId == 259) {
                if (!Utils.stringIsEmpty(mTaskEntity.u_appid)) {
                    if (videoAdStateListener != null) {
                        videoAdStateListener.onVideoAdFailed(mTaskEntity.errorMsg.errorMessage, mTaskEntity.u_appid);
                    }

                } else {
                    if (videoAdListener != null) {
                        videoAdListener.onVideoAdFailed(mTaskEntity.errorMsg.errorMessage);
                    }

                }

                // A network error frees the loading guard and adds 1 to the failure count, the
                // same way a rejected response does.
                loadState = STATE_IDLE;

                if (videoCacheStore != null) {
                    videoCacheStore.saveVcont(videoCacheStore.getVcont() + 1);
                    videoCacheStore.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdShow() {

        // The interstitial show event is reported to the video listener as completion.
        videoAdListener.onVideoAdComplete();
    }

    @Override
    public void onInterstitialAdFailed(String error) {

        // Failures from the HTML interstitial go to the single-app listener. This call does not
        // check it for null.
        videoAdListener.onVideoAdFailed(error);
    }

    @Override
    public void onInterstitialAdClick() {
    }

    @Override
    public void onInterstitialAdClose() {

        videoAdListener.onVideoAdClose();
    }

    /**
     * Listener for the per-app ad flow, used by every callback that carries an app id.
     */
    public void setOnVideoAdStateListener(VideoAdStateListener videoAdStateListener) {
        this.videoAdStateListener = videoAdStateListener;
    }

    public VideoAdStateListener getOnVideoAdStateListener() {
        return videoAdStateListener;
    }

    // 多应用监听器
    @Override
    public void onInterstitialAdReady(String u_appid) {
    }

    @Override
    public void onInterstitialAdShow(String u_appid) {

        // In the per-app flow, showing the ad is likewise reported as completion for that app id.
        videoAdStateListener.onVideoAdComplete(u_appid);
    }

    @Override
    public void onInterstitialAdFailed(String error, String u_appid) {

        // InterstitialAdStateListener gives (message, series), the order onVideoAdFailed takes.
        videoAdStateListener.onVideoAdFailed(error, u_appid);
    }

    @Override
    public void onInterstitialAdClick(String u_appid) {
    }

    @Override
    public void onInterstitialAdClose(String u_appid) {

        // Passes the interstitial's close event to the state listener with the app id.
        videoAdStateListener.onVideoAdClose(u_appid);
    }
}
