package com.prilador.sdk;

import com.prilador.sdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One ad server answer (AdParser fills it): res 0 with the ad, else msg says why there is none.
 * Tracker lists and pt are empty, never null, when the answer lacks them.
 */
public class AdEntity {
    /** 0 when the answer carries an ad. */
    public int res = -1;
    /**
     * Each public field's name is the JSON key AdParser reads into it, so renaming a field changes
     * the key it reads. A field keeps the initial value shown when its key is missing or null.
     */
    public String msg = "";
    /** Failed requests in a row before the slot waits, and the wait in seconds (RuleManage). */
    public int noadnum;
    public int noadwait;
    /** Comma-separated packages that must not be / must be installed, and the URL reported when they rule the ad out. */
    public String denypkg = "";
    public String havepkg = "";
    public String ruleurl = "";

    /** The ad's kind as requested (adt) and its size in pixels. */
    public int adt;
    public int adw;
    public int adh;
    /**
     * This is the text type, separate from the int adt.
     */
    public String ad_type = "";
    /** The creative: an html page, or for native ads its pictures and texts. */
    public String html = "";
    public String img = "";
    public String img2 = "";
    public String img3 = "";
    public String icon = "";
    public String title = "";
    public String txt = "";
    public String adlogo = "";
    public int waitsec;

    /** Landing page, deep link, and what a click does: act 2 download or page, 3 open or download the app, 4 browser. */
    public String lpg = "";
    public String dplink = "";
    /**
     * When the answer has no act, it stays 0, which is none of the actions listed above.
     */
    public int act;
    /** 1: the landing URL first answers a click id and the real link (see GdtParser). */
    public int clktype;
    public int noxy;
    /** Seconds before the landing page shows its close button. */
    public int st;

    /** The advertised app's download. */
    public String pkg = "";
    public String appname = "";
    public String appicon = "";
    public String md5 = "";
    public String iaction = "";
    public int sin;
    public int rpt;
    public int dtimes;

    /** Rewarded video. */
    public String vurl = "";
    public String vhtml = "";
    public String vmd5 = "";
    public String lurl = "";
    public String lpic = "";
    /**
     * Read with getLong, while the other numbers are read as int.
     */
    public long vdeltm;
    public int keep;
    public int hidelogo;
    public int logoid;
    public int istouch;
    public int isbtn;
    public int btnid;
    public int btnsz;
    public int hidedtip;
    public int issuona;
    public int ismute;
    /**
     * These booleans accept true/false, or a number where only 1 means true.
     */
    public boolean isplaygame;
    public boolean ishn;
    public boolean isblur;
    /** The words that fly over the video, each {"w": text, "c": colour}. */
    public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();

    /** Trackers. */
    public ArrayList<String> imp = new ArrayList<String>();
    /**
     * AdParser replaces a list with a new one rather than adding to it, so a list holds only what
     * the answer sent.
     */
    public ArrayList<String> click = new ArrayList<String>();
    public ArrayList<String> kt = new ArrayList<String>();
    public ArrayList<String> cname = new ArrayList<String>();
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    public ArrayList<String> lpgclick = new ArrayList<String>();
    public ArrayList<String> lpgclose = new ArrayList<String>();
    public ArrayList<String> vs = new ArrayList<String>();
    public ArrayList<String> vi = new ArrayList<String>();
    public ArrayList<String> vc = new ArrayList<String>();
    /** Play-time trackers by the second of play they are sent at. */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
}
