/*
 * Totals and empties the same four folders. They are listed once in cacheDirs, so sizing and
 * clearing always cover the same set. Sizes are summed recursively and shown in the largest unit
 * that stays under 1024, while clearing empties each folder but keeps the folder itself.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's caches: the cache folders and the downloaded-picture folder ("image", where
 * MyImageView keeps what it fetched). The app's data files, fonts and chapters are not caches.
 */
public class ClearCacheUtil {

    private static List<File> cacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        // Can be null when external storage is unavailable; sizeOf and deleteContents skip null
        // entries.
        dirs.add(context.getExternalCacheDir());
        dirs.add(context.getExternalFilesDir("image"));
        dirs.add(new File(context.getFilesDir(), "image"));
        return dirs;
    }

    /** Their size, e.g. "0K", "512.0KB" or "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Children are emptied depth first, so each folder is empty before its own delete. The top
        // folder itself is never deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            // A failed delete is ignored, and the next size check counts whatever is left.
            child.delete();
        }
    }

    static String formatSize(long bytes) {
        // 0 gives "0K" and 500 gives "500B". 1536 bytes is 1.5 KB, so "1.5KB". 1572864 bytes is
        // 1.5 MB, so "1.50MB".
        if (bytes < 1024) return bytes == 0 ? "0K" : bytes + "B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
