package com.prilador.sdk;

/** Names of ad answer fields that are also Intent extras. */
public class ParserTags {
    public static final String ad_type = "ad_type";
    public static final String clktype = "clktype";
    /**
     * The key is "dplink", not the constant's name. Match on the value.
     */
    public static final String ad_deeplink = "dplink";
    public static final String words = "words";
    public static final String ismute = "ismute";
    public static final String issuona = "issuona";
    public static final String ishn = "ishn";
    public static final String isblur = "isblur";
}
