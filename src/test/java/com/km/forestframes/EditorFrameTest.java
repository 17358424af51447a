/*
 * Checks the frame bitmap held by each editor's canvas: its size equals the frame's base size, and
 * the slot taken from RRX1 is cut out transparent as a circle. The shape panel, hidden at first,
 * rebuilds the frame with a rectangular cut when Rectangle is chosen and with the circle again
 * when Circle is chosen. openEditor reads the slot's centre and radius for the frame index, and
 * every assertion samples the frame bitmap at fractions of that radius around the centre, in
 * base-image coordinates.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.km.forestframes.framework.FramesAndCordinateManager;
import com.km.forestframes.textoverimageview.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame with its shape cut out, and the shape panel, in both editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EditorFrameTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[] {EditScreen.class, 6},
				new Object[] {EditLandscapeScreen.class, 7});
	}

	private final Class<? extends Activity> editorClass;
	private final int frameIndex;
	private Activity editor;
	private DrawView view;
	private int x;
	private int y;
	private int r;

	public EditorFrameTest(Class<? extends Activity> editorClass, int frameIndex) {
		this.editorClass = editorClass;
		this.frameIndex = frameIndex;
	}

	@Before
	public void openEditor() {
		editor = Editors.open(editorClass, frameIndex).get();
		view = Editors.canvas(editor);
		// The row's first three entries are used as the centre x, centre y and radius, in the same
		// coordinates as the frame bitmap's pixels.
		int[] slot = FramesAndCordinateManager.RRX1[frameIndex];
		x = slot[0];
		y = slot[1];
		r = slot[2];
	}

	/**
	 * Finds views under root by content description and clicks the first; with no match, get(0)
	 * throws and the test fails.
	 */
	private void click(View root, String description) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		Editors.idle();
	}

	@Test
	public void frameOpensWithACircleCutAtItsSlot() {
		Bitmap frame = view.getBitmap();
		int[] base = FramesAndCordinateManager.BASE_IMAGE_SIZE[frameIndex];
		assertEquals(base[0], frame.getWidth());
		assertEquals(base[1], frame.getHeight());
		// The centre and a point 0.9 r below it both lie inside the circle, so both are
		// transparent.
		assertEquals(Color.TRANSPARENT, frame.getPixel(x, y));
		assertEquals(Color.TRANSPARENT, frame.getPixel(x, y + r * 9 / 10));
		// Near the corner of the slot's square, outside the circle.
		assertNotEquals(Color.TRANSPARENT, frame.getPixel(x + r * 9 / 10, y - r * 6 / 10));
		// The bottom-right corner pixel must be fully opaque, so the frame outside the slot keeps
		// its alpha.
		assertEquals(255, Color.alpha(frame.getPixel(base[0] - 1, base[1] - 1)));
	}

	@Test
	public void shapePanelRebuildsTheFrameWithTheChosenShape() {
		View panel = editor.findViewById(R.id.layoutShapeselection);
		assertEquals(View.GONE, panel.getVisibility());
		editor.findViewById(R.id.txtView_shapeSelection).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		click(panel, "Rectangle");

		// Choosing a shape hides the panel again.
		assertEquals(View.GONE, panel.getVisibility());
		Bitmap frame = view.getBitmap();
		// The corner point that stayed opaque with the circle must now fall inside the rectangular
		// cut.
		assertEquals(Color.TRANSPARENT, frame.getPixel(x + r * 9 / 10, y - r * 6 / 10));
		// The rectangle is lower than it is wide.
		assertNotEquals(Color.TRANSPARENT, frame.getPixel(x, y - r * 9 / 10));

		editor.findViewById(R.id.txtView_shapeSelection).performClick();
		click(panel, "Rectangle");
		// Choosing the shape already in use must keep the very same Bitmap object, so the frame is
		// not rebuilt.
		assertSame(frame, view.getBitmap());
		click(panel, "Circle");
		// Going back to the circle makes the point 0.9 r above the centre transparent again.
		assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(x, y - r * 9 / 10));
	}
}
