/*
 * Opens each editor, sets brush size and colour in the draw tool dialog, drags a horizontal stroke
 * and measures its vertical thickness at one column. After the first stroke the test leaves
 * freehand mode and checks that a drag changes no pixel. It then opens a second editor of the same
 * class and checks that the brush size carried over while the colour did not, since the new stroke
 * is measured in white.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.km.forestframes.textoverimageview.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Freehand drawing, in both editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DrawTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[] {EditScreen.class, 0}, new Object[] {EditLandscapeScreen.class, 3});
	}

	private final Class<? extends Activity> editorClass;
	private final int frameIndex;

	public DrawTest(Class<? extends Activity> editorClass, int frameIndex) {
		this.editorClass = editorClass;
		this.frameIndex = frameIndex;
	}

	private Dialog openDrawTool(Activity editor) {
		editor.findViewById(R.id.tv_drawonimage).performClick();
		Editors.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The width of the vertical run of the colour through (x, y). */
	private static int thickness(Bitmap picture, int x, int y, int colour) {
		int top = y;
		int bottom = y;
		while (top > 0 && picture.getPixel(x, top - 1) == colour) {
			top--;
		}
		while (bottom < picture.getHeight() - 1 && picture.getPixel(x, bottom + 1) == colour) {
			bottom++;
		}
		return picture.getPixel(x, y) == colour ? bottom - top + 1 : 0;
	}

	@Test
	public void strokeTakesTheChosenSizeAndColourAndTheSizeIsKept() {
		Activity editor = Editors.open(editorClass, frameIndex).get();
		DrawView view = Editors.canvas(editor);
		Dialog tool = openDrawTool(editor);
		((SeekBar) tool.findViewById(R.id.seekBar_brushSize)).setProgress(20);
		((Spinner) tool.findViewById(R.id.spinner_color)).setSelection(2);
		// Idling lets the seek bar and spinner changes take effect before the dialog is dismissed.
		Editors.idle();
		tool.dismiss();
		int y = view.getHeight() / 2;
		// Column 140, where the thickness is measured, is the midpoint of this 60 to 220 drag,
		// away from both ends of the stroke.
		Editors.drag(view, 60, y, 220, y);

		int width = thickness(Editors.render(view), 140, y, Color.RED);
		// A brush of 20 is allowed two pixels either way for the edges of the stroke.
		assertTrue("width " + width, width >= 18 && width <= 22);

		// Out of freehand mode the finger draws nothing.
		editor.findViewById(R.id.txtView_shapeSelection).performClick();
		Bitmap before = Editors.render(view);
		// This drag runs 60 px below the first stroke so that it cannot touch it.
		Editors.drag(view, 60, y + 60, 220, y + 60);
		assertTrue(before.sameAs(Editors.render(view)));

		Activity next = Editors.open(editorClass, frameIndex).get();
		DrawView nextView = Editors.canvas(next);
		// A fresh editor must open its draw tool with the size set in the previous one.
		assertEquals(20, ((SeekBar) openDrawTool(next).findViewById(R.id.seekBar_brushSize)).getProgress());
		Editors.drag(nextView, 60, y, 220, y);
		width = thickness(Editors.render(nextView), 140, y, Color.WHITE);
		assertTrue("width " + width, width >= 18 && width <= 22);
		// The colour chosen before is not carried over: the same point in the new editor is not
		// red.
		assertFalse(Editors.render(nextView).getPixel(140, y) == Color.RED);
	}
}
