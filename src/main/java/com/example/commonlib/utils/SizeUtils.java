package com.example.commonlib.utils;

/**
 * Converts between dp and pixels at the screen's density, rounded to the nearest pixel.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * ScreenUtils.getScreenDensity() + 0.5f);
    }

    public static int px2dp(float pxValue) {
        return (int) (pxValue / ScreenUtils.getScreenDensity() + 0.5f);
    }
}
