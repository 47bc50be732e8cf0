/*
 * Holds values in static fields, so one part of the app can set data and another read it. They
 * last as long as the process and are null until set. The two book lists exclude each other:
 * setting one clears the other, so the non-null one shows which form was supplied last.
 */
package com.telvivia.bizhi1.base;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.telvivia.bizhi1.model.bean.Category;

import java.util.List;
import java.util.Map;

public class StaticData {

    private static List<Category.BookArrBean> bookArr;
    private static List<Map> bookMapArr;

    public static List<Category.BookArrBean> getBookArr() {
        return bookArr;
    }

    public static void setBookArr(List<Category.BookArrBean> bookArr) {
        StaticData.bookArr = bookArr;
        StaticData.bookMapArr = null;
    }

    public static List<Map> getBookMapArr() {
        return bookMapArr;
    }

    public static void setBookMapArr(List<Map> bookMapArr) {
        StaticData.bookArr = null;
        StaticData.bookMapArr = bookMapArr;
    }


    private static Typeface typefaceForfontName;

    public static Typeface getTypefaceForfontName() {
        return typefaceForfontName;
    }

    public static void setTypefaceForfontName(Typeface typeface) {
        typefaceForfontName = typeface;
    }


    /**
     * Only one Bitmap is kept, and each set replaces the reference.
     */
    private static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }


    public static void setBitmap(Bitmap bitmap) {
        StaticData.bitmap = bitmap;
    }


    private static Map xiaoBookDic;

    public static Map getXiaoBookDic() {
        return xiaoBookDic;
    }

    public static void setXiaoBookDic(Map map) {
        xiaoBookDic = map;
    }


    private static Map xiaoBookDetailDic;

    /**
     * Reads the same field that setXiaoBookDetailDic writes, despite the different name.
     */
    public static Map getXiaoDetailBookDic() {
        return xiaoBookDetailDic;
    }

    public static void setXiaoBookDetailDic(Map map) {
        xiaoBookDetailDic = map;
    }

}
