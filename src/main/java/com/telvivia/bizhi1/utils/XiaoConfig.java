/*
 * Singleton store for reading settings (background, font color, spacing, font, size, night mode,
 * simplified flag) kept in the private "xiaoConfig" preferences. createConfig must run before
 * getInstance, which otherwise returns null. Several getters load a value once into a field and
 * reuse it, treating a sentinel (-1 for bgType, 0 for the numbers, null for typeface) as not yet
 * loaded. Their setters update that field and write back with apply, which is asynchronous.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.telvivia.bizhi1.R;

public class XiaoConfig {
    /**
     * Background choices are color resource ids, so the stored bgType is an id, not an index.
     */
    public static final int BGTYPE_1 = R.color.read_bg_1;
    public static final int BGTYPE_2 = R.color.read_bg_2;
    public static final int BGTYPE_3 = R.color.read_bg_3;
    public static final int BGTYPE_4 = R.color.read_bg_4;
    public static final int BGTYPE_NIGHT = R.color.read_bg_night;
    public static final int BGTYPE_DEFAULT = 0;

    public static final String FONTTYPE_BYSONG = "font/Songti.ttf";
    public static final String FONTTYPE_DEFAULT = "";

    private static final String SP_NAME = "xiaoConfig";
    private static final String BG_TYPE_KEY = "bgType";
    private static final String FONT_COLOR_KEY = "fontColor";
    private static final String LINE_SPACE_KEY = "lineSpace";
    private static final String CHAR_SPACE_KEY = "charSpace";
    private static final String FONT_TYPE_KEY = "typeface";
    private static final String FONT_SIZE_KEY = "fontSize";
    private static final String SIMPLIFIED_FLAG = "isSimplified";
    private static XiaoConfig xiaoConfig;
    private Context mContext;

    private int bgType = -1;
    private int fontColor;
    private float lineSpace;
    private float charSpace;
    private float fontSize;
    private boolean isSimplified;
    private Typeface typeface;
    private SharedPreferences sp;

    private XiaoConfig(Context context) {
        // Only the application context is kept, because the static instance outlives any Activity
        // passed in.
        mContext = context.getApplicationContext();
        sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized XiaoConfig getInstance() {
        return xiaoConfig;
    }

    public static synchronized XiaoConfig createConfig(Context context) {
        // The first context wins; later calls return the existing instance and ignore their
        // argument.
        if (xiaoConfig == null) {
            xiaoConfig = new XiaoConfig(context);
        }
        return xiaoConfig;
    }

    public int getBgType() {
        if (bgType == -1) {
            // Defaults to BGTYPE_1's resource id when nothing is stored.
            bgType = sp.getInt(BG_TYPE_KEY, BGTYPE_1);
        }

        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
        sp.edit().putInt(BG_TYPE_KEY, bgType).apply();
    }

    public int getFontColor() {
        if (fontColor == 0) {
            // The default is the resolved font_color_black color. A stored color equal to 0 would
            // be re-read on every call.
            fontColor = sp.getInt(FONT_COLOR_KEY, mContext.getResources().getColor(R.color.font_color_black));
        }
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        sp.edit().putInt(FONT_COLOR_KEY, fontColor).apply();
    }

    public void setCharSpace(float charSpace) {
        this.charSpace = charSpace;
        sp.edit().putFloat(CHAR_SPACE_KEY, charSpace).apply();
    }

    public float getCharSpace() {
        if (charSpace == 0) {
            // The default 0 equals the sentinel, so until a nonzero spacing is set, the preference
            // is read on each call.
            charSpace = sp.getFloat(CHAR_SPACE_KEY, 0);
        }
        return charSpace;
    }

    public float getLineSpace() {
        if (lineSpace == 0) {
            lineSpace = sp.getFloat(LINE_SPACE_KEY, mContext.getResources().getDimension(R.dimen.reading_line_spacing));
        }
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        sp.edit().putFloat(LINE_SPACE_KEY, lineSpace).apply();
    }

    public void setTypeface(String typefacePath) {
        this.typeface = getTypeface(typefacePath);
        sp.edit().putString(FONT_TYPE_KEY, typefacePath).apply();
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            // With no stored path, the Songti asset font is used.
            typeface = getTypeface(sp.getString(FONT_TYPE_KEY, FONTTYPE_BYSONG));
        }
        return typeface;
    }

    public Typeface getTypeface(String typefacePath) {
        Typeface mTypeface = null;
        // The FONTTYPE_DEFAULT path gives Typeface.DEFAULT, the Songti path loads from assets, and
        // anything else is read as a file path. A failed or null load falls back to
        // Typeface.DEFAULT.
        if (typefacePath.equals(FONTTYPE_DEFAULT)) {
            mTypeface = Typeface.DEFAULT;
        } else if (typefacePath.equals(FONTTYPE_BYSONG)) {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(),
                    typefacePath);
        } else {
            try {
                mTypeface = Typeface.createFromFile(typefacePath);
            } catch (Exception e) {
                mTypeface = null;
            }
        }
        if (mTypeface == null) {
            mTypeface = Typeface.DEFAULT;
        }
        return mTypeface;

    }

    public String getTypefacePath() {
        // Reads the preference directly, so it reflects setTypeface even though getTypeface caches
        // the face.
        return sp.getString(FONT_TYPE_KEY, FONTTYPE_BYSONG);
    }

    public float getFontSize() {
        if (fontSize == 0) {
            fontSize = sp.getFloat(FONT_SIZE_KEY, mContext.getResources().getDimension(R.dimen.reading_default_text_size));
        }
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        sp.edit().putFloat(FONT_SIZE_KEY, fontSize).apply();
    }

    public void setDayOrNight(boolean isNight) {
        // Night mode uses a literal "night" key and is never cached; isNight defaults to false.
        sp.edit().putBoolean( "night" ,isNight  ).apply();
    }

    public boolean isNight() {
        return sp.getBoolean("night", false);
    }

    public boolean isSimplified() {
        // Always re-read from preferences, defaulting to true, so the field only mirrors the last
        // value read or set.
        isSimplified = sp.getBoolean(SIMPLIFIED_FLAG, true);
        return isSimplified;
    }

    public void setSimplified(boolean isSimplified) {
        this.isSimplified = isSimplified;
        sp.edit().putBoolean(SIMPLIFIED_FLAG, isSimplified).apply();
    }
}
