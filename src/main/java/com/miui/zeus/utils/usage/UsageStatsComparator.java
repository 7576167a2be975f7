/*
 * Orders UsageStats newest first by last-used time, returning 0 for equal times.
 */
package com.miui.zeus.utils.usage;

import android.app.usage.UsageStats;

import java.util.Comparator;

final class UsageStatsComparator implements Comparator<UsageStats> {
    UsageStatsComparator() {
    }

    @Override
    public int compare(UsageStats first, UsageStats second) {
        return compareLastUsed(first, second);
    }

    // most recently used first
    public int compareLastUsed(UsageStats first, UsageStats second) {
        // For last-used times 500 and 200 this returns -1, so the first one sorts ahead.
        return first.getLastTimeUsed() > second.getLastTimeUsed() ? -1 : (first.getLastTimeUsed() == second.getLastTimeUsed() ? 0 : 1);
    }
}
