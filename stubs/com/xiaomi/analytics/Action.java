/* Stand-in for the analytics client's Action (not the real SDK): a name and its params. */
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    Action(String name) {
        this.name = name;
    }

    public Action addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Action addParam(String key, int value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + params;
    }
}
