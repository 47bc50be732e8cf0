/*
 * Static helpers for images, fonts and wallpapers. getViewBitmap renders a view to a bitmap, and
 * saveImageToGallery writes a bitmap as a timestamped JPEG under Constants.ROOT_PATH. downPic
 * fetches a URL into the same folder on a background task and hands the path to a
 * DownFinishListener. Both saving paths then broadcast a media-scan intent for the new file.
 * initFonts fills three parallel static lists that the name lookups index into, so it has to run
 * before getTypefaceForfontName.
 */
package com.telvivia.bizhi1.ui.act;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.telvivia.bizhi1.base.Constants;
import com.example.commonlib.utils.ScreenUtils;
import com.example.commonlib.utils.SizeUtils;
import com.example.guard.D;
import com.example.guard.F;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHelper {


    /**
     * Kept parallel with the two name lists: index i in each describes the same font, and after
     * initFonts index 0 is the platform default.
     */
    public static List<Typeface> typefaceList = new ArrayList<>();
    public static List<String> typefaceNameZhList = new ArrayList<>();
    public static List<String> typefaceNameList = new ArrayList<>();

    /**
     * Screen size converted from pixels to dp once, when the class is first loaded.
     */
    public static int screenWidth = SizeUtils.px2dp(ScreenUtils.getScreenWidth());
    public static int screenHeight = SizeUtils.px2dp(ScreenUtils.getScreenHeight());


    /**
     * Focus and pressed state are cleared first so their highlight is left out of the capture.
     * RGB_565 has no alpha, so transparent areas come out opaque. The view must already be laid
     * out, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    /**
     * Returns the result of JPEG compression at quality 100, or false on an IOException. The scan
     * broadcast is sent whenever no exception occurred, even if compress reported false.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Constants.ROOT_PATH);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        boolean isSuccess = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean compress = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            isSuccess = compress;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isSuccess)
            return true;
        return false;
    }


    /**
     * Creates the target folder before the task starts, since the download opens its output file
     * directly inside it.
     */
    public static void downPic(Context context,String bUrl,DownFinishListener listener){
        File appDir = new File(Constants.ROOT_PATH);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        loadPic(context,appDir.getPath(),bUrl,listener);
    }

    public interface DownFinishListener{
        void getDownPath(String path);
    }

    /**
     * doInBackground returns the saved path or null. onPostExecute runs on the main thread and
     * scans and reports only a non-null path, so the listener hears nothing on failure and must be
     * non-null on success.
     */
    private static void loadPic(final Context context, final String filePath, final String url,final DownFinishListener downFinishListener) {
        Log.e("下载图片的url", url);
        new AsyncTask<Void, Void, String>() {
            InputStream is;
            OutputStream out;
            String fileName;

            @Override
            protected String doInBackground(Void... params) {
                String fileName = System.currentTimeMillis() + ".jpg";
                File myCaptureFile = new File(filePath + File.separator + fileName);
                // A file already at this timestamped path is returned as it is, without
                // downloading.
                if (myCaptureFile.exists()){
                    return myCaptureFile.getPath();
                }
                try {
                    is = new URL(url).openStream();
                    if (is == null) return null;

                    out = new FileOutputStream(myCaptureFile);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // a failed download is no picture: the partial file goes
                    myCaptureFile.delete();
                    return null;
                }
                return myCaptureFile.getPath();
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                if (filePath != null) {
                    Uri uri = Uri.fromFile(new File(filePath));
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    downFinishListener.getDownPath(filePath);

                }
            }
        }.execute();
    }


    /**
     * Returns the index of the last entry equal to name, or 0, the default font's slot, when none
     * matches. For example, with DEFAULT, A, B, the name B gives 2 and an unknown name gives 0.
     * name must be non-null.
     */
    public static int getPosForfontName(String name) {
        int pos = 0;
        for (int i = 0; i < typefaceNameList.size(); i++) {
            String strr = typefaceNameList.get(i);
            if (name.equals(strr)) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Depends on the lists being parallel. An unmatched name yields the default typeface, as long
     * as initFonts has run so the list is not empty.
     */
    public static Typeface getTypefaceForfontName(String name) {
        int pos = getPosForfontName(name);
        return typefaceList.get(pos);
    }


    /**
     * Clears all three lists first, so repeated calls do not duplicate entries. Each fontArr entry
     * supplies filePath, fontName and nameZH. A font goes into all three lists together or into
     * none, which keeps the indices aligned.
     */
    public static void initFonts(Context context) {
        typefaceList.clear();
        typefaceNameList.clear();
        typefaceNameZhList.clear();

        typefaceList.add(Typeface.DEFAULT);

        typefaceNameZhList.add("默认");
        typefaceNameList.add("DEFAULT");

        Map mapp = F.toMap(F.read(D.FILE_fontArrDic));
        List list = F.getList(mapp, "fontArr");
        if (mapp != null && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map map = F.getMap(list, i);
                String filePath = F.getStr(map, "filePath");
                String fontName = F.getStr(map, "fontName");
                String nameZh = F.getStr(map, "nameZH");
                try {
                    Typeface tf = Typeface.createFromFile(filePath);
                    if (tf != null) {
                        typefaceList.add(tf);
                        typefaceNameList.add(fontName);
                        typefaceNameZhList.add(nameZh);
                    }
                } catch (Exception e) {
                    // fonts that fail to load are skipped
                }
            }
        }
    }


    /**
     * Tries the flagged setBitmap with FLAG_SYSTEM first. If that throws anything, as on a
     * platform without that overload, it retries with the one-argument setBitmap. Returns true on
     * the first call that does not throw.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean setHomeWallPaper(Bitmap bmp,Context context) {
        WallpaperManager wallManager = WallpaperManager.getInstance(context);
        try {
            wallManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // fall back to the pre-N API
        try {
            wallManager.setBitmap(bmp);
            return true;
        } catch (Throwable t) {

        }
        return false;
    }
    /**
     * Only the FLAG_LOCK call is tried, with no fallback, so any Throwable, including one on
     * platforms older than N, gives false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean setLockWallPaper(Bitmap bmp,Context context) {
        WallpaperManager wallManager = WallpaperManager.getInstance(context);
        try {
            System.out.println("Build.VERSION.SDK_INT");
            System.out.println(android.os.Build.VERSION.SDK_INT);
            wallManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when both calls succeed, 1 when home succeeded but lock failed, and 2 when home
     * failed. In the last case the lock screen is never attempted.
     */
    public static int  setBothWallPaper(Bitmap bmp,Context context) {
        if (MyHelper.setHomeWallPaper(bmp,context)) {
            if (MyHelper.setLockWallPaper(bmp,context)) {
                return 0;
            }else{
                return 1;
            }
        }
        return 2;
    }
}
