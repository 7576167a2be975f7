/*
 * Lists the reasons no ad arrives, each pairing a numeric code with a short message.
 */
package com.prilador.sdk.api;

/** Why no ad came; getCode() is the text the listeners get. */
public enum ErrorCode {
    PARAMETER_ERR_LIMIT(1001, "bad request parameters"),
    APP_FREQUENCY_LIMIT(1002, "requested again too soon"),
    NOT_SEND_REQUEST_ONEHOUS_LIMIT(1003, "too many failed requests, waiting before the next"),
    PKG_RULE_LIMIT(1004, "the ad's package rule excludes this device"),
    FOUND_AD_ERR(1005, "no ad found"),
    AD_NOT_FOUND(1006, "the ad server has no ad");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Joins code and message with one space. For example, FOUND_AD_ERR gives "1005 no ad found".
     */
    public String getCode() {
        return code + " " + message;
    }
}
