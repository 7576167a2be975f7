/*
 * Host contract for video ads: playing by URL, stopping, exposing its VideoView and registering
 * callbacks.
 */
package com.prilador.sdk.video;

import android.widget.VideoView;

/**
 * Describes behavior for an ad host.
 *
 */
public interface VideoAdHost {
    public void playAd(String videoUrl);
    public void stopAd();
    public VideoView getVideoView();
    public void addCallback(VideoCallback callback);
    public void removeCallback(VideoCallback callback);
}
