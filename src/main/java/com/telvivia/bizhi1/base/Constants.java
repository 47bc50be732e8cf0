/*
 * Builds folder paths under the external storage root once, when the class loads, with filePath
 * nested inside ROOT_PATH.
 */
package com.telvivia.bizhi1.base;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "zuimeipic/";
    public static final String filePath = ROOT_PATH + "meitu";

}
