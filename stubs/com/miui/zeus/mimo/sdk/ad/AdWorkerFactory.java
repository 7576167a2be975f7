/*
 * Stand-in for the Mimo ad SDK's worker factory (not the real SDK, an ad service that is not rebuilt).
 * A worker loads only once MimoSdk has started and it has a position id; the ad it loads is a plain
 * view naming the kind and position. The worker calls its listener on the main thread as the SDK
 * would: loaded, present when the ad view reaches a window, a click on the view; a rewarded video
 * plays through at once when shown. A recycled worker calls back no more until it loads again.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public final class AdWorkerFactory {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdWorkerFactory() {
    }

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new AdWorker(context, container, listener, type);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType type) {
        return new RewardVideoAdWorker(positionId);
    }

    /** A load fails until MimoSdk has started, and without a position id; the listener is told why. */
    private static boolean loadFailed(String positionId, MimoAdListener listener) {
        String error = !MimoSdk.isSdkReady() ? "sdk not ready" : TextUtils.isEmpty(positionId) ? "no position id" : null;
        if (error != null) {
            listener.onAdFailed(error);
        }
        return error != null;
    }

    private static final class AdWorker implements IAdWorker {
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType type;
        private View adView;
        private boolean ready;
        private boolean recycled;

        AdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void load(String positionId) {
            load(positionId, false);
        }

        @Override
        public void loadAndShow(String positionId) {
            load(positionId, true);
        }

        private void load(final String positionId, final boolean show) {
            recycled = false;
            MAIN.post(() -> {
                if (recycled || loadFailed(positionId, listener)) {
                    return;
                }
                adView = makeView(positionId);
                ready = true;
                listener.onAdLoaded(1);
                if (show) {
                    show();
                }
            });
        }

        private View makeView(String positionId) {
            TextView view = new TextView(context);
            view.setText(type + " " + positionId);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x1e, 0x4f, 0x9c));
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(v -> listener.onAdClick());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdPresent();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return view;
        }

        @Override
        public void show() {
            if (ready && container != null) {
                ready = false;
                container.addView(adView);
            }
        }

        @Override
        public View updateAdView(View convertView, int index) {
            return adView;
        }

        @Override
        public void recycle() {
            recycled = true;
            ready = false;
            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
    }

    private static final class RewardVideoAdWorker implements IRewardVideoAdWorker {
        private final String positionId;
        private MimoRewardVideoListener listener;
        private boolean ready;
        private boolean recycled;

        RewardVideoAdWorker(String positionId) {
            this.positionId = positionId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void load() {
            recycled = false;
            MAIN.post(() -> {
                if (recycled || loadFailed(positionId, listener)) {
                    return;
                }
                ready = true;
                listener.onAdLoaded(1);
            });
        }

        @Override
        public void show() {
            if (!ready) {
                return;
            }
            ready = false;
            MAIN.post(() -> {
                if (recycled) {
                    return;
                }
                listener.onAdPresent();
                listener.onVideoStart();
                listener.onVideoComplete();
                listener.onAdDismissed();
            });
        }

        @Override
        public void recycle() {
            recycled = true;
            ready = false;
        }
    }
}
