/*
 * Holds one tracking report and sends it: a single URL or a list of URLs, plus a send type,
 * playback position, click coordinates and an optional listener. sendReportTrack calls sendTrack
 * once for each URL. sendTrack fills the playback, click and time macros, then hands the result to
 * HttpUtil.AddTaskToQueueHead with a ReportCallback that carries the unreplaced URL. The Builder
 * collects the values, and build() runs the constructor, which normalises them.
 */
package com.prilador.sdk.report;

import com.joomob.listener.RequestListener;
import com.prilador.sdk.ClickParser;
import com.prilador.sdk.common.TrackMacroReplacer;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p/>
 * 上报的数据配置项
 */
public class ReportRule implements TrackMacroReplacer {


    /**
     * Passed to HttpUtil as the task id and compared in ReportCallback against the returned
     * taskId; -1 means the Builder never set it.
     */
    final int sendTypeId;

    private final int position;
    private final float downX;
    private final float downY;
    private final float upX;
    private final float upY;
    private final String url;


    private final ArrayList<String> urlList;
    private boolean useUrlList;

    // 上报成功回调
    RequestListener listener;

    private ReportRule(Builder builder) {
        // A coordinate of exactly 0.0f, including one never set on the Builder, is stored as -999,
        // so ClickXY(0, 0, 0, 0) fills the macros with -999.0 rather than 0.0.
        if (builder.downX == 0.0f) {
            downX = -999;
        } else {
            downX = builder.downX;
        }
        if (builder.downY == 0.0f) {
            downY = -999;
        } else {
            downY = builder.downY;
        }
        if (builder.upX == 0.0f) {
            upX = -999;
        } else {
            upX = builder.upX;
        }
        if (builder.upY == 0.0f) {
            upY = -999;
        } else {
            upY = builder.upY;
        }

        if (null != builder.listener) {
            this.listener = builder.listener;
        }

        // An unset type is only logged; the object is still built with -1.
        if (builder.sendTypeId == -1) {
            SDKLog.d(getClass().getName() + "sendTypeId is err, value " + -1 + " ");
        }
        this.sendTypeId = builder.sendTypeId;
        // A non-empty list takes precedence: useUrlList turns on and the single url is not used at
        // send time. A null or empty list leaves an empty list and the url path.
        if (null != builder.urlList && !builder.urlList.isEmpty()) {
            this.useUrlList = true;
            this.urlList = builder.urlList;
        } else {
            this.urlList = new ArrayList<>();
        }


        // The url becomes "" only when no list is used and the builder's url is empty; in every
        // other case the builder's value is kept as is, even null.
        if (!useUrlList && Utils.stringIsEmpty(builder.url)) {
            SDKLog.d(getClass().getName() + "url == null");
            url = "";
        } else {
            url = builder.url;

        }

        this.position = builder.position;
    }


    /**
     * 播放进度替换
     */
    @Override
    public String replacePlayMsec(String url, String playMsec) {
        try {
            // The macro is left alone when the value is empty or the URL lacks {_PLAYMSEC_};
            // sendTrack passes the position as text, for example 0 becomes "0", so the value is
            // never empty there.
            if (Utils.stringIsEmpty(playMsec) || !url.contains("{_PLAYMSEC_}")) {
                SDKLog.i("no {_PLAYMSEC_}");
            } else {
                url = url.replace("{_PLAYMSEC_}", "" + playMsec);
                SDKLog.d("replace {_PLAYMSEC_} success  -->url:" + url);
            }
        } catch (Throwable e) {
            SDKLog.e("replacePlayMsec err");
        }
        return url;
    }

    /**
     * 点击区域的系列：IT_CLK
     */
    @Override
    public String replaceClickXY(String url, float dwx, float dwy, float upx, float upy) {
        try {
            // Both tokens must be present. For example, down (10, 20) and up (12, 22) turn
            // __DWXY__ into 10.0x20.0 and __UPXY__ into 12.0x22.0, because floats concatenate with
            // at least one decimal.
            if (url.contains("__DWXY__") && url.contains("__UPXY__")) {
                url = url.replaceAll("__DWXY__", dwx + "x" + dwy)
                        .replaceAll("__UPXY__", upx + "x" + upy);
                SDKLog.d("replace __DWXY__ success  -->url:" + url);
            } else {
                // DWXY和UPXY要成对出现才有效，分开没用
                SDKLog.i("no __DWXY__ ");
            }
        } catch (Throwable e) {
            SDKLog.d("replace __DWXY__ err");
        }
        try {
            // This second set is replaced only when all four tokens appear, each with the bare
            // float text. It runs on the output of the first block, so a URL may carry both
            // styles.
            if (url.contains("IT_CLK_PNT_DOWN_X") && url.contains("IT_CLK_PNT_DOWN_Y")
                    && url.contains("IT_CLK_PNT_UP_X") && url.contains("IT_CLK_PNT_UP_Y")) {
                url = url
                        .replaceAll("IT_CLK_PNT_DOWN_X", dwx + "")
                        .replaceAll("IT_CLK_PNT_DOWN_Y", dwy + "")
                        .replaceAll("IT_CLK_PNT_UP_X", upx + "")
                        .replaceAll("IT_CLK_PNT_UP_Y", upy + "");
                SDKLog.d("replace IT_CLK_PNT_*** success  -->url:" + url);
            } else {
                // IT_CLK_PNT_DOWN_X,IT_CLK_PNT_DOWN_Y,IT_CLK_PNT_UP_X,IT_CLK_PNT_UP_Y要成对出现才有效，分开没用
                SDKLog.i("no IT_CLK_PNT_***:");
            }
        } catch (Throwable e) {
            SDKLog.e("replace IT_CLK_PNT_*** err");
        }
        return url;
    }

    /**
     * 时间宏的替换__TMS__、__TMMS__
     */
    @Override
    public String replaceTMS(String url) {
        try {
            // One clock reading feeds both macros so they agree: __TMS__ gets milliseconds and
            // __TMMS__ whole seconds. For example, 12345 ms gives 12345 and 12.
            long currentTimeMillis = System.currentTimeMillis();
            if (url.contains("__TMS__")) {
                url = url.replace("__TMS__", "" + currentTimeMillis);
            } else {
                SDKLog.i("no __TMS__" + "  -->url:" + url);
            }
            if (url.contains("__TMMS__")) {
                url = url.replace("__TMMS__", "" + currentTimeMillis / 1000);
            } else {
                SDKLog.i("no __TMMS__");
            }
        } catch (Throwable e) {
            SDKLog.e("replace __TMS__ err" + "  -->url:" + url);
        }
        return url;
    }

    /**
     * 发送上报数据
     */
    public void sendReportTrack() {
        // Each URL in the list is sent as a separate task sharing this rule, its send type and
        // listener, so the listener can fire once per URL.
        if (useUrlList) {
            Iterator<String> iterator = urlList.iterator();
            while (iterator.hasNext()) {
                String tempUrl = iterator.next();
                sendTrack(tempUrl);
            }
        } else {
            sendTrack(url);
        }
    }

    private void sendTrack(String url) {
        try {
            SDKLog.d("sendType:" + getSendTyepString(sendTypeId) + "  url:" + url);
            // 顺序：播放进度、点击坐标、时间宏；回调拿到的是替换前的url
            String trackUrl = replacePlayMsec(url, "" + position);
            trackUrl = replaceClickXY(trackUrl, downX, downY, upX, upY);
            trackUrl = replaceTMS(trackUrl);

            // The ReportCallback gets the URL before replacement, so listener.onSuccess reports
            // the configured URL, not the one sent. Any exception up to here is logged and the
            // task is not queued.
            HttpUtil.AddTaskToQueueHead(trackUrl, sendTypeId, new ClickParser(), new ReportCallback(this, url));
        } catch (Throwable e) {
            SDKLog.d("Send Track Err :" + e.getMessage());
        }
    }

    /**
     * Maps a send type to a label used in log lines; any value outside the listed ones, including
     * -1, yields "send type err".
     */
    public String getSendTyepString(int sendType) {
        if (sendType == 523) {
            return "SEND_TYPE_IMP";
        } else if (sendType == 524) {
            return "SEND_TYPE_CLICK";
        } else if (sendType == 525) {
            return "SEND_TYPE_VS";
        } else if (sendType == 526) {
            return "SEND_TYPE_VI";
        } else if (sendType == 527) {
            return "SEND_TYPE_VC";
        } else if (sendType == 528) {
            return "SEND_TYPE_ENDCARD_VC";
        } else if (sendType == 530) {
            return "SEND_TYPE_DF";
        } else if (sendType == 531) {
            return "SEND_TYPE_DA";
        } else if (sendType == 532) {
            return "SEND_TYPE_DI";
        } else if (sendType == 533) {
            return "SEND_TYPE_UNKNOWN";
        } else {
            return "send type err";
        }
    }

    /**
     * Builder
     */
    public static final class Builder {
        private int position;
        private float downX;
        private float downY;
        private float upX;
        private float upY;

        private ArrayList<String> urlList;
        private int sendTypeId = -1;
        private RequestListener listener;

        private String url;


        public Builder() {
        }

        /**
         * 发送类型
         */
        public Builder sendTypeId(int sendTypeId) {
            this.sendTypeId = sendTypeId;
            return this;
        }

        /**
         * urlList,一起发，比如监控地址就是多个放在这里，与url二选一
         */
        public Builder arrayList(ArrayList<String> urlList) {
            // The list is kept by reference, not copied, so later changes to it alter what
            // sendReportTrack iterates.
            this.urlList = urlList;
            return this;
        }

        /**
         * 当前的播放进度
         */
        public Builder currentPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * 点击坐标
         */
        public Builder ClickXY(float downX, float downY, float upX,
                               float upY) {
            this.downX = downX;
            this.downY = downY;
            this.upX = upX;
            this.upY = upY;
            return this;
        }

        /**
         * url 与urlList 二选一
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }


        public ReportRule build() {
            return new ReportRule(this);
        }


        /**
         * 上报完成回调
         */
        public Builder setRequestListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

    }

}
