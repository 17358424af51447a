package com.km.forestframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;

import com.km.forestframes.framework.FramesAndCordinateManager;
import com.km.forestframes.textoverimageview.DrawView;
import com.km.forestframes.textoverimageview.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photos in the frame's slot, in both editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoSlotTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[] {EditScreen.class, 0},
				new Object[] {EditLandscapeScreen.class, 1});
	}

	private final Class<? extends Activity> editorClass;
	private final int frameIndex;
	private Activity editor;
	private DrawView view;
	private PointF centre;
	private int buttonColour;

	public PhotoSlotTest(Class<? extends Activity> editorClass, int frameIndex) {
		this.editorClass = editorClass;
		this.frameIndex = frameIndex;
	}

	@Before
	public void openEditor() {
		Editors.installMedia();
		editor = Editors.open(editorClass, frameIndex).get();
		view = Editors.canvas(editor);
		centre = Editors.slotCentre(view, frameIndex);
		// Sampled before any photo is placed, this is the colour of the slot's button at its
		// centre.
		buttonColour = pixel(centre.x, centre.y);
	}

	/**
	 * Renders the whole view each call and truncates the coordinates to whole pixels.
	 */
	private int pixel(float x, float y) {
		return Editors.render(view).getPixel((int) x, (int) y);
	}

	@Test
	public void pickedPhotoShowsThroughTheCutOutAndItsButtonGoes() throws Exception {
		// A tap on the empty slot must start a pick for any image type.
		Editors.tap(view, centre.x, centre.y);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));

		assertEquals(1, view.getImages().size());
		// near rather than equals, as the JPEG's red can come back slightly off.
		assertTrue(Editors.near(Color.RED, pixel(centre.x, centre.y)));
	}

	@Test
	public void photoThatDoesNotDecodeLeavesTheButton() throws Exception {
		File notAPicture = File.createTempFile("broken", ".jpg");
		Files.write(notAPicture.toPath(), "not a picture".getBytes());

		// The file's bytes are not an image, so decoding fails and the editor shows its
		// cannot-load message.
		Editors.pickPhoto(editor, frameIndex, notAPicture);

		assertEquals(editor.getString(R.string.image_cannot_loaded), ShadowToast.getTextOfLatestToast());
		assertEquals(0, view.getImages().size());
		assertEquals(buttonColour, pixel(centre.x, centre.y));
	}

	@Test
	public void pickThatTheMediaStoreCannotFindShowsTheMessage() {
		Editors.tap(view, centre.x, centre.y);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Editors.idle();

		assertEquals(editor.getString(R.string.image_cannot_loaded), ShadowToast.getTextOfLatestToast());
		assertEquals(buttonColour, pixel(centre.x, centre.y));
	}

	@Test
	public void listOfPicturesIsPlacedAndACancelledOneDoesNothing() throws Exception {
		// A cancelled result with request code 0 and no data must leave the editor as it was.
		shadowOf(editor).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		ArrayList<String> list = new ArrayList<>();
		list.add(Editors.jpeg(400, 300, Color.RED).getPath());

		// The result carries a "list" of paths instead of a Uri, and the editor must place the
		// photo and stay open.
		shadowOf(editor).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("list", list));
		Editors.idle();

		assertEquals(1, view.getImages().size());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void dragMovesThePhoto() throws Exception {
		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));
		// The slot radius converted from base-image pixels into view pixels.
		float r = FramesAndCordinateManager.RRX1[frameIndex][2] * view.dest.width()
				/ (float) FramesAndCordinateManager.BASE_IMAGE_SIZE[frameIndex][0];
		// Before the drag, the point 0.9 r left of the centre shows the photo.
		assertTrue(Editors.near(Color.RED, pixel(centre.x - 0.9f * r, centre.y)));

		Editors.drag(view, centre.x, centre.y, centre.x + r, centre.y);

		// The photo's left edge has moved right of that point, which now shows the empty cut-out.
		assertEquals(Color.TRANSPARENT, pixel(centre.x - 0.9f * r, centre.y));
		assertTrue(Editors.near(Color.RED, pixel(centre.x + 0.9f * r, centre.y)));
	}

	@Test
	public void pinchZoomsAndTwistTurnsThePhoto() throws Exception {
		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));
		Image photo = view.getImages().get(0);
		int[] slot = FramesAndCordinateManager.RRX1[frameIndex];
		// The 4:3 photo is fitted into the square slot: half of it is 0.5 by 0.375 of its side.
		float side = 2 * (slot[2] + slot[3]) * view.dest.width()
				/ (float) FramesAndCordinateManager.BASE_IMAGE_SIZE[frameIndex][0];
		float x = centre.x;
		float y = centre.y;
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// 0.8 of the side right of the centre lies beyond the fitted photo's half-width of 0.5.
		assertFalse(photo.contains(x + 0.8f * side, y));

		Editors.touch(view, MotionEvent.ACTION_DOWN, x - 25, y);
		// The fingers go from 50 to 100 apart about the centre, doubling the photo to a half-width
		// of 1.0 and a half-height of 0.75 of the side.
		Editors.touch(view, pointerDown, x - 25, y, x + 25, y);
		Editors.touch(view, MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y);
		Editors.touch(view, pointerUp, x - 50, y, x + 50, y);
		Editors.touch(view, MotionEvent.ACTION_UP, x - 50, y);
		assertTrue(photo.contains(x + 0.8f * side, y));

		// d is 0.88 of the side: inside the doubled photo's half-width of 1.0 but outside its
		// half-height of 0.75.
		float d = 0.44f * 2 * side;
		assertTrue(photo.contains(x + d, y));
		assertFalse(photo.contains(x, y + d));
		Editors.touch(view, MotionEvent.ACTION_DOWN, x - 30, y);
		Editors.touch(view, pointerDown, x - 30, y, x + 30, y);
		// The fingers turn from horizontal to vertical at the same distance, a quarter turn that
		// swaps the photo's extents, so the checks on x + d and y + d flip.
		Editors.touch(view, MotionEvent.ACTION_MOVE, x, y - 30, x, y + 30);
		Editors.touch(view, pointerUp, x, y - 30, x, y + 30);
		Editors.touch(view, MotionEvent.ACTION_UP, x, y - 30);
		assertFalse(photo.contains(x + d, y));
		assertTrue(photo.contains(x, y + d));
	}

	@Test
	public void doubleTapDeleteRemovesThePhotoAndBringsTheButtonBack() throws Exception {
		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));

		Editors.doubleTap(view, centre.x, centre.y);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The double tap must open a choice dialog whose first item deletes the photo.
		assertEquals("Choose your option", shadowOf(dialog).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"Delete", "Cancel"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		assertEquals(0, view.getImages().size());
		assertEquals(buttonColour, pixel(centre.x, centre.y));
	}

	@Test
	public void photoMovedOutOfItsSlotIsDeletedToo() throws Exception {
		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));
		// A quarter of the canvas width moves the photo clear of its slot, so the double tap below
		// is aimed at where it now is.
		float away = view.dest.width() / 4f;
		Editors.drag(view, centre.x, centre.y, centre.x + away, centre.y + away);

		Editors.doubleTap(view, centre.x + away, centre.y + away);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals(0, view.getImages().size());
	}
}
