// Plain stand-in for androidx.renderscript (not served here): the blur copies its input to its output.
package androidx.renderscript;

import android.graphics.Bitmap;

/** Holds a copy of a bitmap's pixels. */
public class Allocation {
    Bitmap bitmap;

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation a = new Allocation();
        a.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return a;
    }

    public Element getElement() {
        return new Element();
    }

    public void copyTo(Bitmap out) {
        new android.graphics.Canvas(out).drawBitmap(bitmap, 0, 0, null);
    }
}
