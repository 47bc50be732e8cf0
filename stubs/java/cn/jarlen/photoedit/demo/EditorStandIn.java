// Plain stand-in for the photoedit editors (cn.jarlen.photoedit), which no registry serves: not
// rebuilt; each editor gives back the picture it was given.
package cn.jarlen.photoedit.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Returns RESULT_OK with the "camera_path" it was started with, the picture left as it is. */
public class EditorStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("camera_path");
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("camera_path", path));
        }
        finish();
    }
}
