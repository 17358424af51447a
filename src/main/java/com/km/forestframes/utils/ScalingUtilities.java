package com.km.forestframes.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.km.forestframes.framework.FrameUtility;

/**
 * Scales bitmaps to a destination size.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		/** The whole bitmap fits inside the destination, its aspect ratio kept. */
		FIT
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		Rect dst = FrameUtility.calculateDstRect(unscaledBitmap.getWidth(),
				unscaledBitmap.getHeight(), dstWidth, dstHeight);
		return Bitmap.createScaledBitmap(unscaledBitmap, dst.width(), dst.height(), true);
	}
}
