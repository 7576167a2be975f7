/* Stand-in for the analytics client's AdAction (not the real SDK): an Action with monitor urls. */
package com.xiaomi.analytics;

import java.util.List;

public class AdAction extends Action {
    AdAction(String name) {
        super(name);
    }

    public void addAdMonitor(List<String> urls) {
        addParam("monitors", String.valueOf(urls));
    }
}
