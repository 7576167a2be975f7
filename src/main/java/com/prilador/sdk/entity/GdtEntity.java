package com.prilador.sdk.entity;

import com.prilador.sdk.utils.Utils;

/**
 * The answer of a clktype 1 ad's landing URL (see GdtParser): ret "0" when the click resolved,
 * with the click id for the trackers' __CLICK_ID__ and the real destination.
 */
public class GdtEntity {
    /**
     * ret is the raw text of the answer's ret; an absent ret arrives as "" through GdtParser.
     */
    private String ret;
    private String clickid;
    private String dstlink;

    public GdtEntity(String ret, String clickid, String dstlink) {
        this.ret = ret;
        this.clickid = clickid;
        this.dstlink = dstlink;
    }

    public String getRet() {
        return ret;
    }

    public String getClickid() {
        return clickid;
    }

    /** The destination; for an ad with noxy 1 its click-coordinate macros say "no touch" (-999). */
    public String getDstlink(int noxy) {
        // Any noxy other than 1 returns the destination as received.
        return noxy == 1 ? Utils.replaceXY(dstlink, -999, -999, -999, -999, getClass().getName()) : dstlink;
    }
}
