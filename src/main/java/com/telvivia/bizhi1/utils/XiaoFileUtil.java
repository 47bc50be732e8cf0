/*
 * File helpers: make a directory, choose a working directory on external storage, copy an asset to
 * a file once, and test whether a path exists. createTmpDir tries the external storage root first
 * and falls back to the app's own external files directory.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XiaoFileUtil {
	/**
	 * 检测文件路径，如果不存在则创建
	 * 
	 * @param dirPath
	 *            文件路径
	 */
	public static boolean makeDir(String dirPath) {

		boolean ret = false;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// 如果不存在则直接创建 mkdirs()创建多级目录，mkdir创建一级目录
			ret = dir.mkdirs();
		} else {
			// An existing path counts as success even if it is a file, not a directory.
			ret = true;
		}
		return ret;
	}

	public static String createTmpDir(Context context, String primaryDir) {
		String model_path=Environment.getExternalStorageDirectory().toString()+"/"+primaryDir;
		boolean makeDir = makeDir(model_path);
		if (!makeDir) {
			model_path = context.getExternalFilesDir(primaryDir).getAbsolutePath();
			makeDir = makeDir(model_path);
			if (!makeDir) {
				// Both locations failed, so callers get an unchecked exception rather than a path.
				throw new RuntimeException("create model resources dir failed :"
						+ model_path);
			}
		}
		return model_path;

	}

	public static void copyFromAssets(AssetManager assetManager,
			String srcPath, String destPath) throws IOException {
		// An existing destination is left untouched, so a changed asset is not recopied.
		if (!new File(destPath).exists()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = assetManager.open(srcPath);
				os = new FileOutputStream(destPath);
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = is.read(buffer, 0, 1024)) >= 0) {
					os.write(buffer, 0, read);
				}
			} finally {
				// The nested finally closes the input even if closing the output throws.
				try {
					if (os != null) {
						os.close();
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
		}
	}

	public static boolean isFileExist(String filePath) {
		if (new File(filePath).exists()) {
			return true; // 文件存才返回true
		}
		return false; // 文件不存在返回false

	}

}
