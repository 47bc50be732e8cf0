package com.example.commonlib.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system picker for a picture; the result comes back with GET_IMAGE_FROM_PHONE.
 */
public final class RxPhotoTool {
    public static final int GET_IMAGE_FROM_PHONE = 5002;

    private RxPhotoTool() {
    }

    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }
}
