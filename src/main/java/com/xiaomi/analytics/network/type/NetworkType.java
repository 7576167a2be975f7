/*
 * Enumerates the network kinds NONE, MN2G, MN3G, MN4G and WIFI, carrying no data.
 */
package com.xiaomi.analytics.network.type;

public enum NetworkType {
    NONE, MN2G, MN3G, MN4G, WIFI
}
