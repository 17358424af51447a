/*
 * Robolectric tests of PreferenceUtil on the test application context: with nothing stored, its
 * getters give fixed defaults, and the font size and face getters turn a stored spinner position
 * into a value.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.km.forestframes.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The kept text and brush settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsComeFromDrawConstantsAndTheFirstPositions() {
		assertEquals("Brightleaf", PreferenceUtil.getName(context));
		assertEquals(Color.WHITE, PreferenceUtil.getFontColor(context));
		assertEquals(10, PreferenceUtil.getBrushSize(context));
		// Font size comes back as a String, so the expected value is "20", not 20.
		assertEquals("20", PreferenceUtil.getFontSize(context));
		assertEquals("fonts/DejaVuSans.ttf", PreferenceUtil.getFontFacePath(context));
	}

	@Test
	public void sizeAndFaceFollowTheirPositions() {
		PreferenceUtil.setFontSizeSpinnerPosition(context, 3);
		PreferenceUtil.setFontFaceSpinnerPosition(context, 2);
		// Only positions are stored; the getters turn size position 3 into "50" and face position
		// 2 into the mono font path.
		assertEquals("50", PreferenceUtil.getFontSize(context));
		assertEquals("fonts/DejaVuSansMono.ttf", PreferenceUtil.getFontFacePath(context));
	}
}
