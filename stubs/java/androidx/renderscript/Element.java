// Plain stand-in for androidx.renderscript (not served here): the blur copies its input to its output.
package androidx.renderscript;

public class Element {
}
