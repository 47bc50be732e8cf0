package com.example.commonlib.utils;

import android.app.Application;

/**
 * Keeps the application for the other helpers of this package; App calls init first thing.
 */
public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) throw new IllegalStateException("Utils.init(Application) has not been called");
        return app;
    }
}
