/*
 * Reads and writes the add-text and brush settings in one private SharedPreferences file. Each
 * getter falls back to a DrawConstants default, or to position 0 for the spinners, when nothing is
 * stored. Setters use apply(), so the new value can be read at once while the disk write finishes
 * in the background. Font size and face are kept as spinner positions and turned into values
 * through resource arrays.
 */
package com.km.forestframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.forestframes.R;
import com.km.forestframes.bean.DrawConstants;

/**
 * The text and brush settings, kept across screens in SharedPreferences.
 */
public class PreferenceUtil {
	/**
	 * Renaming this file or any key below makes previously stored settings read as their defaults.
	 */
	private static final String PREFS = "forestframes";
	private static final String NAME = "name";
	private static final String FONT_COLOR = "fontColor";
	private static final String FONT_FACE_POSITION = "fontFacePosition";
	private static final String FONT_SIZE_POSITION = "fontSizePosition";
	private static final String BRUSH_SIZE = "brushSize";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getName(Context context) {
		return prefs(context).getString(NAME, DrawConstants.DEFAULT_DRAW_TEXT);
	}

	public static void setName(Context context, String name) {
		prefs(context).edit().putString(NAME, name).apply();
	}

	public static int getFontColor(Context context) {
		return prefs(context).getInt(FONT_COLOR, DrawConstants.DEFAULT_DRAW_COLOR);
	}

	public static void setFontColor(Context context, int color) {
		prefs(context).edit().putInt(FONT_COLOR, color).apply();
	}

	public static int getFontFaceSpinnerPosition(Context context) {
		return prefs(context).getInt(FONT_FACE_POSITION, 0);
	}

	public static void setFontFaceSpinnerPosition(Context context, int position) {
		prefs(context).edit().putInt(FONT_FACE_POSITION, position).apply();
	}

	public static int getFontSizeSpinnerPosition(Context context) {
		return prefs(context).getInt(FONT_SIZE_POSITION, 0);
	}

	public static void setFontSizeSpinnerPosition(Context context, int position) {
		prefs(context).edit().putInt(FONT_SIZE_POSITION, position).apply();
	}

	/**
	 * The font size at the stored size position, as text.
	 */
	public static String getFontSize(Context context) {
		// The stored position indexes font_sizes directly and must stay within that array; e.g.
		// position 2 returns its third entry, and an out-of-range position throws
		// ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(R.array.font_sizes)[getFontSizeSpinnerPosition(context)];
	}

	/**
	 * The asset path of the font file at the stored face position.
	 */
	public static String getFontFacePath(Context context) {
		// The same index rule holds here, against font_face_paths.
		return context.getResources().getStringArray(R.array.font_face_paths)[getFontFaceSpinnerPosition(context)];
	}

	public static int getBrushSize(Context context) {
		return prefs(context).getInt(BRUSH_SIZE, DrawConstants.DEFAULT_BRUSH_SIZE);
	}

	public static void setBrushSize(Context context, int brushSize) {
		prefs(context).edit().putInt(BRUSH_SIZE, brushSize).apply();
	}
}
