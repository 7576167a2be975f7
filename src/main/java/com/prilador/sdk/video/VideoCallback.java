/*
 * Listener contract for video ad events, each receiving the host that raised it. Progress reports
 * give whole seconds played and the duration in seconds.
 */
package com.prilador.sdk.video;

/**
 * Used to be notified on video events.
 *
 */
public interface VideoCallback {
    public void onVideoPlay(VideoAdHost host);
    public void onVideoProgress(VideoAdHost videoAdHost, int secondsPlayed, int videoDuration);
    public void onVideoComplete(VideoAdHost host);
    public void onVideoPause(VideoAdHost host);
    public void onVideoResume(VideoAdHost host);
    public void onVideoError(VideoAdHost host);
    public void onVideoClick(VideoAdHost host );
    public void onVideoVolumeChanged(VideoAdHost host, int volume);
}
