/* Stand-in for the analytics client's Actions factory (not the real SDK). */
package com.xiaomi.analytics;

public class Actions {
    public static AdAction newAdAction(String name) {
        return new AdAction(name);
    }
}
