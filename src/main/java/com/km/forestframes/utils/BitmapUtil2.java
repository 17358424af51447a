package com.km.forestframes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.forestframes.EditScreen;

/**
 * Decodes photos from files.
 */
public class BitmapUtil2 {

	/**
	 * The photo at path, decoded no larger than needed for maxWidth x maxHeight and turned by its
	 * EXIF orientation; null when it doesn't decode.
	 */
	public static Bitmap getBitmap(Context context, String path, int maxWidth, int maxHeight) {
		return EditScreen.getBitmapFromPath(context, maxWidth, maxHeight, path);
	}
}
