/*
 * Robolectric tests of TransparentCreatorUtil.getPngWithTransParentShape, which takes a frame
 * drawable, a shape drawable and RRX slots given for a base size, and returns a mutable frame
 * bitmap with each slot transparent, or null when the frame does not decode.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.forestframes.framework.RRX;
import com.km.forestframes.framework.TransparentCreatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Cutting shapes out of a frame. */
@RunWith(RobolectricTestRunner.class)
public class TransparentCreatorUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a slot with centre x, y and radius r in base coordinates.
	 */
	private static RRX slot(int x, int y, int r) {
		RRX rrx = new RRX();
		rrx.setcX(x);
		rrx.setcY(y);
		rrx.setR(r);
		return rrx;
	}

	@Test
	public void everySlotIsCutAtTheFramesScale() {
		// forest0 is 450 px wide; coordinates given for a base of 225 are doubled.
		Bitmap frame = TransparentCreatorUtil.getPngWithTransParentShape(context,
				Arrays.asList(slot(50, 50, 20), slot(150, 300, 30)), R.drawable.forest0,
				R.drawable.circle, 225, 400);

		// So slot (50, 50, 20) becomes centre (100, 100) with radius 40, making y 136 inside and
		// 145 outside; slot (150, 300, 30) becomes (300, 600) with radius 60, so y 655 is inside
		// and 665 outside.
		assertEquals(2f, TransparentCreatorUtil.ratio, 0f);
		assertEquals(true, frame.isMutable());
		assertEquals(Color.TRANSPARENT, frame.getPixel(100, 100));
		assertEquals(Color.TRANSPARENT, frame.getPixel(100, 136));
		assertNotEquals(Color.TRANSPARENT, frame.getPixel(100, 145));
		assertEquals(Color.TRANSPARENT, frame.getPixel(300, 600));
		assertEquals(Color.TRANSPARENT, frame.getPixel(300, 655));
		assertNotEquals(Color.TRANSPARENT, frame.getPixel(300, 665));
	}

	@Test
	public void frameThatDoesNotDecodeGivesNull() {
		// A layout resource is passed as the frame, which cannot decode as a bitmap.
		assertNull(TransparentCreatorUtil.getPngWithTransParentShape(context,
				Collections.singletonList(slot(50, 50, 20)), R.layout.dialog_draw_tool,
				R.drawable.circle, 225, 400));
	}
}
