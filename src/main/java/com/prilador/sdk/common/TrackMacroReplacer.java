package com.prilador.sdk.common;

/** Fills a tracker URL's macros: play time, click coordinates and time stamps. */
public interface TrackMacroReplacer {
    String replacePlayMsec(String url, String playMsec);

    /**
     * Takes the press and the release points separately, x then y for each.
     */
    String replaceClickXY(String url, float downX, float downY, float upX, float upY);

    String replaceTMS(String url);
}
