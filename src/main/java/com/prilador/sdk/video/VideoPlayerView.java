/*
 * Builds the ad video player: a FrameLayout whose TrackingVideoView fills the frame, with a small
 * seconds-left label laid over its bottom-left corner. The view serves the video view in two ways:
 * as VideoAdHost it hands play, stop, pause and callback registration straight to it, and as a
 * VideoCallback registered on it, it rewrites the label on every progress report. It keeps no
 * playback state of its own, only the two child views.
 */
package com.prilador.sdk.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The ad activities' video player: a TrackingVideoView in the middle and, at the bottom left, the
 * seconds left of the video ("countdowntextview", which the notch callbacks move clear of a notch).
 */
public class VideoPlayerView extends FrameLayout implements VideoAdHost, VideoCallback {
    private final TrackingVideoView videoView;
    private final TextView countdownView;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new TrackingVideoView(context, this);
        videoView.setOpenAudioManager();
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countdownView = new TextView(context);
        // The tag is the only handle on the label from outside this class, since the field is
        // private.
        countdownView.setTag("countdowntextview");
        countdownView.setTextColor(Color.WHITE);
        // A translucent black backdrop (alpha 0x79 of 0xFF) keeps the white text readable over any
        // frame.
        countdownView.setBackgroundColor(Color.parseColor("#79000000"));
        // Padding and margins are raw pixels, because setPadding and setMargins take pixels, so
        // they look smaller on denser screens.
        countdownView.setPadding(10, 2, 10, 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(15, 0, 0, 15);
        addView(countdownView, params);
        // Registered last, once countdownView is assigned, because onVideoProgress writes to that
        // field.
        videoView.addCallback(this);
    }

    @Override
    public void playAd(String videoUrl) {
        // Sets the source and starts at once; a new path replaces whatever this view played
        // before.
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }

    @Override
    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public VideoView getVideoView() {
        return videoView;
    }

    @Override
    public void addCallback(VideoCallback callback) {
        // Callbacks go onto the video view's own list, the same list this view itself sits on.
        videoView.addCallback(callback);
    }

    @Override
    public void removeCallback(VideoCallback callback) {
        videoView.removeCallback(callback);
    }

    /** Plays on after a pause, or again after the video ended. */
    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /** Plays on from where pause left it (VideoView.resume would open the video anew). */
    public void resume() {
        videoView.start();
    }

    public void setMute() {
        videoView.setMute();
    }

    public void setSysMute() {
        videoView.setSysMute();
    }

    @Override
    public void onVideoProgress(VideoAdHost host, int secondsPlayed, int videoDuration) {
        // Shows whole seconds remaining followed by the 秒 suffix: with videoDuration 30 and
        // secondsPlayed 12 it reads "18秒".
        countdownView.setText((videoDuration - secondsPlayed) + "秒");
    }

    /**
     * The remaining events need no handling here; the empty bodies only satisfy VideoCallback.
     */
    @Override
    public void onVideoComplete(VideoAdHost host) {
    }

    @Override
    public void onVideoPlay(VideoAdHost host) {
    }

    @Override
    public void onVideoPause(VideoAdHost host) {
    }

    @Override
    public void onVideoResume(VideoAdHost host) {
    }

    @Override
    public void onVideoError(VideoAdHost host) {
    }

    @Override
    public void onVideoClick(VideoAdHost host) {
    }

    @Override
    public void onVideoVolumeChanged(VideoAdHost host, int volume) {
    }
}
