/*
 * Registers a ContentProvider under the MediaStore authority and places test pictures on the
 * device for it to serve. install writes JPEGs into the app's external files DCIM directory. query
 * lists that directory afresh at every call, sorted, one row per file, so files added later also
 * appear. insert, delete and update change nothing.
 */
package com.telvivia.bizhi1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test host: the device's picture library (MediaStore), holding a few pictures of its own. */
public class TestMediaStore extends ContentProvider {
    /**
     * Five ARGB fill values, used in turn by picture index.
     */
    private static final int[] COLOURS = {0xffd04a3f, 0xff3f7fd0, 0xff3fa860, 0xffe0b030, 0xff5a5a5a};

    /** Puts that many pictures on the device and serves them as its MediaStore. */
    public static void install(int count) throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Widths grow by 20 per picture (photo0 is 60x80, photo2 100x80), so the pictures
            // differ in size.
            Bitmap bitmap = Bitmap.createBitmap(60 + 20 * i, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i % COLOURS.length]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Columns follow the caller's projection, and selection, args and sort are not used.
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = new File(getContext().getExternalFilesDir(null), "DCIM").listFiles();
        // Sorting by path orders names by their characters, so "photo10" comes before "photo2".
        if (files != null) java.util.Arrays.sort(files);
        for (int i = 0; files != null && i < files.length; i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // The _ID is 100 plus the file's sorted position, DATA is its absolute path, and
                // every other column is "DCIM".
                if (MediaStore.Images.Media._ID.equals(projection[c])) row[c] = 100 + i;
                else if (MediaStore.Images.Media.DATA.equals(projection[c])) row[c] = files[i].getAbsolutePath();
                else row[c] = "DCIM";
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored, so inserts return null and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
