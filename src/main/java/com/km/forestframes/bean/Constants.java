/*
 * Defines the intent extra key that carries the selected frame index to the editor screens.
 */
package com.km.forestframes.bean;

public class Constants {
	
	public static final String EXTRA_FRAME_INDEX = "frameindex";

	
}
