/*
 * Wraps MediaStore's insertImage so that a gallery refusal, which insertImage reports as null,
 * becomes an IOException the caller has to handle.
 */
package com.dl.kid.frames.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.IOException;

public class CommonUtils {
	/**
	 * Saves the bitmap as a JPEG to the gallery under the given title and returns the saved
	 * image's content URI as a string; throws when the gallery refused it.
	 */
	public static String saveToGallery(Bitmap bitmap, String filename, ContentResolver contentResolver)
			throws IOException {
		// The filename becomes the image title, and the description is left null.
		String url = MediaStore.Images.Media.insertImage(contentResolver, bitmap, filename, null);
		if (url == null) {
			throw new IOException("The gallery refused " + filename);
		}
		return url;
	}
}
