// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.utils;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.newtonker.jigsawdemo.model.Photo;
import com.newtonker.jigsawdemo.model.PhotoDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the device's pictures from MediaStore, grouped by folder. */
public class MediaStoreHelper {
    public static final String ALL_PHOTOS = "所有图片";

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }

    /** Queries on a worker thread; the folders, "all pictures" first, come back on the main thread. */
    public static void getPhotoDirs(final FragmentActivity activity, final PhotosResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> dirs = query(activity);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResultCallback(dirs);
                    }
                });
            }
        }).start();
    }

    static List<PhotoDirectory> query(FragmentActivity activity) {
        PhotoDirectory all = new PhotoDirectory(ALL_PHOTOS);
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getInt(0), cursor.getString(1));
                String bucket = cursor.getString(2);
                if (bucket == null) bucket = "";
                PhotoDirectory dir = buckets.get(bucket);
                if (dir == null) {
                    dir = new PhotoDirectory(bucket);
                    buckets.put(bucket, dir);
                }
                dir.getPhotos().add(photo);
                all.getPhotos().add(photo);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        List<PhotoDirectory> dirs = new ArrayList<>();
        dirs.add(all);
        dirs.addAll(buckets.values());
        return dirs;
    }
}
