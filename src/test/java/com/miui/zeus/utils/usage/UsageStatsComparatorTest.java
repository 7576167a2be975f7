/*
 * Checks that UsageStatsComparator orders UsageStats by last time used, newest first, and treats
 * equal times as equal whatever the package.
 */
package com.miui.zeus.utils.usage;

import static org.junit.Assert.assertEquals;

import android.app.usage.UsageStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsComparatorTest {
    @Test
    public void ordersNewestFirst() {
        UsageStats old = stats("old", 100);
        UsageStats newest = stats("newest", 300);
        UsageStats middle = stats("middle", 200);
        List<UsageStats> list = new ArrayList<>(Arrays.asList(old, newest, middle));
        Collections.sort(list, new UsageStatsComparator());
        // Times 100, 300 and 200 sort to 300, 200, 100.
        assertEquals(Arrays.asList(newest, middle, old), list);
        // Different packages with the same time 100 compare as 0.
        assertEquals(0, new UsageStatsComparator().compare(old, stats("same", 100)));
    }

    private static UsageStats stats(String pkg, long lastUsed) {
        // Robolectric's builder gives a UsageStats with just a package and a last-used time.
        return UsageStatsBuilder.newBuilder().setPackageName(pkg).setLastTimeUsed(lastUsed).build();
    }
}
