// Plain stand-in for the photoedit editors (cn.jarlen.photoedit): see demo/EditorStandIn.
package cn.jarlen.photoedit.operate;

import android.app.Activity;

public class OperateUtils {
    public OperateUtils(Activity activity) {
    }
}
