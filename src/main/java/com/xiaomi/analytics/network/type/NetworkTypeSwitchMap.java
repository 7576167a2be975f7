/*
 * Fills a table once, at class initialization, that turns each NetworkType ordinal into a case
 * number from 1 to 5 for switch statements.
 */
package com.xiaomi.analytics.network.type;

class NetworkTypeSwitchMap {

    // Maps NetworkType ordinals to the case indexes used by switch statements
    static final int[] CASE_BY_ORDINAL = new int[NetworkType.values().length];

    static {
        // If a constant is missing at run time, its NoSuchFieldError is swallowed and its slot
        // stays 0, which matches no case.
        try {
            CASE_BY_ORDINAL[NetworkType.MN2G.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[NetworkType.MN3G.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[NetworkType.MN4G.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[NetworkType.WIFI.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_ORDINAL[NetworkType.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }

}
