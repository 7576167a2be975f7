/*
 * Checks that CASE_BY_ORDINAL maps MN2G, MN3G, MN4G, WIFI and NONE to cases 1 to 5 by ordinal, and
 * every other NetworkType constant to 0.
 */
package com.xiaomi.analytics.network.type;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NetworkTypeSwitchMapTest {
    @Test
    public void everyNamedTypeHasItsCase() {
        int[] map = NetworkTypeSwitchMap.CASE_BY_ORDINAL;
        // Sized to every constant, so any constant not named below must map to 0.
        int[] cases = new int[NetworkType.values().length];
        cases[NetworkType.MN2G.ordinal()] = 1;
        cases[NetworkType.MN3G.ordinal()] = 2;
        cases[NetworkType.MN4G.ordinal()] = 3;
        cases[NetworkType.WIFI.ordinal()] = 4;
        cases[NetworkType.NONE.ordinal()] = 5;
        assertArrayEquals(cases, map);
    }
}
