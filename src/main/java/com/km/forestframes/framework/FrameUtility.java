/*
 * Computes where a source rectangle lands inside a destination box, then centres it in the box.
 * Depending on the flags, the rectangle is fitted with its aspect ratio kept, stretched to fill
 * the box, or left at its own size.
 */
package com.km.forestframes.framework;

import android.graphics.Rect;

public class FrameUtility {
	public static Rect getScaledRect(Rect rectSource, int dstWidth,
			int dstHeight, boolean scaleUp, boolean fit) {
		Rect dstRect = new Rect();
		if (scaleUp) {
			if (fit) {
				dstRect = calculateDstRect(rectSource.width(),
						rectSource.height(), dstWidth, dstHeight);
			} else {
				dstRect = new Rect(0, 0, dstWidth, dstHeight);
			}
		} else {
			// Without scaleUp, a source smaller than the box in both dimensions keeps its size. A
			// source that matches or exceeds the box in either dimension falls through to fit or
			// fill.
			if (dstWidth > rectSource.width() && dstHeight > rectSource.height()) {
				dstRect.set(rectSource.left, rectSource.top, rectSource.right,
						rectSource.bottom);
			} else {
				if (fit) {
					dstRect = calculateDstRect(rectSource.width(),
							rectSource.height(), dstWidth, dstHeight);
				} else {
					dstRect = new Rect(0, 0, dstWidth, dstHeight);
				}
			}
		}
		// Centres the result. For example, a 200x100 rect in a 300x300 box moves to (50,100).
		dstRect.offsetTo(
				(int) ((dstWidth - dstRect.width()) / 2f),
				 (int) ((dstHeight - dstRect.height()) / 2f));
		return dstRect;
	}

	public static Rect calculateDstRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight) {
		Rect rect = null;
		final float wFactor = (float) srcWidth / srcHeight;
		final float vFactor = (float) dstWidth / dstHeight;
		// When the source is wider in ratio than the box, it takes the full box width and a
		// reduced height. For example, 400x200 into 300x300 gives a factor of 2 and a result of
		// 300x150; otherwise it takes the full height and a reduced width.
		if (wFactor > vFactor) {
			final int heightNow = (int) (dstWidth / wFactor);
			rect = new Rect(0, 0, dstWidth, heightNow);
		} else {
			final int width = (int) (dstHeight * wFactor);
			rect = new Rect(0, 0, width, dstHeight);
		}
		return rect;
	}
}
