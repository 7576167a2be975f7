/* Stand-in for the analytics client's LogEvent (not the real SDK): the id types only. */
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_DEFAULT, TYPE_GUID
    }
}
