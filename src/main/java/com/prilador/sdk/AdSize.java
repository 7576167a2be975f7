package com.prilador.sdk;

/**
 * Ad size types and their width and height in dp: 0-2 html banners, 3-4 interstitial rectangles,
 * 5-6 full screen portrait and landscape, 7-10 image banners (requested as kind 1).
 */
public class AdSize {
    private static final int[][] SIZES = {
            {320, 50}, {468, 60}, {728, 90},
            {300, 250}, {600, 500},
            {320, 480}, {480, 320},
            {640, 100}, {936, 120}, {1456, 180}, {600, 300}};

    public static int getAdWidth(int adSize) {
        return SIZES[valid(adSize)][0];
    }

    public static int getAdHeight(int adSize) {
        return SIZES[valid(adSize)][1];
    }

    private static int valid(int adSize) {
        // Sizes outside 0-10 fall back to 0, the 320x50 banner.
        return adSize >= 0 && adSize < SIZES.length ? adSize : 0;
    }

    /** The widest html banner that fits the screen. */
    public static int getFixAdBanner() {
        // If neither 468 nor 728 fits, 0 is returned without checking it. E.g. 1080 px at density
        // 2 is 540 dp: 468 fits and 728 does not, so the result is 1.
        int fit = 0;
        for (int size = 1; size <= 2; size++) {
            if (getAdWidth(size) <= dp(DeviceInfo.screenWidth)) {
                fit = size;
            }
        }
        return fit;
    }

    public static int getFixInterstitial() {
        // E.g. 1080x1920 at density 3 gives 360 dp, below 600, so the result is 3. With density 0
        // the result is always 3.
        return dp(Math.min(DeviceInfo.screenWidth, DeviceInfo.screenHeight)) >= getAdWidth(4) ? 4 : 3;
    }

    public static int getFixSplash() {
        // A square screen gets the portrait size.
        return DeviceInfo.screenWidth > DeviceInfo.screenHeight ? 6 : 5;
    }

    private static float dp(int px) {
        // Density is 0 before initDeviceInfo, so every width counts as 0 dp.
        return DeviceInfo.density > 0 ? px / DeviceInfo.density : 0;
    }
}
