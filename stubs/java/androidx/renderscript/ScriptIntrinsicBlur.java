// Plain stand-in for androidx.renderscript (not served here): the blur copies its input to its output.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation in) {
        input = in;
    }

    public void setRadius(float radius) {
    }

    public void forEach(Allocation out) {
        out.bitmap = input.bitmap.copy(input.bitmap.getConfig(), true);
    }
}
