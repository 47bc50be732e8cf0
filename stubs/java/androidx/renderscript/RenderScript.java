// Plain stand-in for androidx.renderscript (not served here): the blur copies its input to its output.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
