// Plain stand-in for the photoedit editors (cn.jarlen.photoedit): see EditorStandIn.
package cn.jarlen.photoedit.demo;

public class ImageFilterActivity extends EditorStandIn {
}
