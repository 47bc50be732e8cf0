/*
 * Reads width, height and density from the display metrics of the application kept by Utils, so
 * Utils.init must have run first or getApp throws.
 */
package com.example.commonlib.utils;

/**
 * The screen's size in pixels and its density.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return Utils.getApp().getResources().getDisplayMetrics().density;
    }
}
