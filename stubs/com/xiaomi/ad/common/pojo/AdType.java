/* Stand-in for the Mimo ad SDK's ad kinds (not the real SDK): the kinds the agents ask for. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_INTERSTITIAL, AD_REWARDED_VIDEO, AD_STANDARD_NEWSFEED
}
