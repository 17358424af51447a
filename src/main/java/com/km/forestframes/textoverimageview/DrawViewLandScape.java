package com.km.forestframes.textoverimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.km.forestframes.EditLandscapeScreen;

/**
 * The landscape editor's canvas: the same as DrawView, with its slots read from
 * EditLandscapeScreen.
 */
public class DrawViewLandScape extends DrawView {

	public DrawViewLandScape(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[][] getSlots() {
		return EditLandscapeScreen.frameInfo == null ? new float[0][]
				: EditLandscapeScreen.getArrayForLayout();
	}
}
