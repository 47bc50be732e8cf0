package com.telvivia.bizhi1.passwordset;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivia.bizhi1.App;

import java.util.List;

/**
 * Keeps the app's lock pattern: the dots drawn, in order, as their indexes 0 to 8 (row by row)
 * in one string. At least MIN_DOTS dots make a pattern.
 */
public class PatternHelper {
    public static final int MIN_DOTS = 4;
    private static final String PREFS = "pattern_lock";
    private static final String KEY = "pattern";

    private final SharedPreferences sp;

    public PatternHelper() {
        sp = App.rootApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored pattern, "" when there is none. */
    public String getFromStorage() {
        return sp.getString(KEY, "");
    }

    public void saveToStorage(String pattern) {
        sp.edit().putString(KEY, pattern).apply();
    }

    public void clearStorage() {
        sp.edit().remove(KEY).apply();
    }

    public static String patternToString(List<Integer> dots) {
        StringBuilder sb = new StringBuilder();
        for (int dot : dots) {
            sb.append(dot);
        }
        return sb.toString();
    }
}
