package com.norneVio;

/** The ad network's account for this app, as the host gives it to an agent's loadAdSource. */
public class ADSourceParam {
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
