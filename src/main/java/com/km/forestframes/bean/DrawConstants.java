/*
 * Shared drawing defaults and keys: default text, brush size limits, colour, a file path extra key
 * and a file extension.
 */
package com.km.forestframes.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DrawConstants {
	public static final String DEFAULT_DRAW_TEXT = "Brightleaf";
	public static final int DEFAULT_BRUSH_SIZE = 10;
	public static final int MAX_BRUSH_SIZE = 50;
	public static final int DEFAULT_DRAW_COLOR = Color.WHITE;
	public static final String EXTRA_FILE_PATH = "imagefilepath";
	/**
	 * This evaluates to "png", the lowercased name of the PNG compression format.
	 */
	public static final String FILE_EXTENSION = android.graphics.Bitmap.CompressFormat.PNG
			.toString().toLowerCase();

}
