package com.prilador.sdk;

import java.util.ArrayList;

/** Settings and state the ad views share. */
public class Constants {
    /** The key of the app's ad-network flag in the request's app object. */
    public static final String ISGDT = "isgdt";
    /** The close and sound buttons' size in dp; setCLoseBtnBig makes it 38. */
    public static int CLOSE_BUTTON = 26;
    /** 0 shows video interstitials full screen. */
    public static int video_interstitia_full = 0;
    /** The click trackers last sent when a landing page opened, not to be sent twice. */
    public static ArrayList<String> click_send = new ArrayList<String>();
    /** The impression trackers last sent for the shown ad, not to be sent twice. */
    public static ArrayList<String> imp_send = new ArrayList<String>();
}
