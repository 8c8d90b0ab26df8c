package com.calrezo.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving of the pictures the app prepares for upload.
 */
public class FileUtils {
	// ReleaseQuestionActivity builds photo paths in it, then uploads Bimp.drr instead; nothing is saved here
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/**
	 * Saves the bitmap as JPEG (quality 90) at fullPath, creating its directory.
	 */
	public static void saveBitmap(Bitmap bm, String fullPath) {
		File file = new File(fullPath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
