/*
 * Each test runs once per editor class, opening it with the paired frame index before the test so
 * every case starts from a fresh editor. Tests drive the add-text dialog through Robolectric's
 * dialog shadow and judge the result from a rendered bitmap of the canvas. openDialog clicks the
 * add-text control and returns the newest alert dialog, so each reopening yields a new dialog
 * whose fields show what the editor kept. bounds finds where the text landed by collecting the
 * pixels of one exact colour.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.Spinner;

import com.km.forestframes.listener.TextCallbacks;
import com.km.forestframes.textoverimageview.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Adding a text through its dialog, in both editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AddTextTest {

	/**
	 * Each row pairs an editor class with a frame index; the "{0}" pattern names each run after
	 * its class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[] {EditScreen.class, 4}, new Object[] {EditLandscapeScreen.class, 8});
	}

	private final Class<? extends Activity> editorClass;
	private final int frameIndex;
	private Activity editor;
	private DrawView view;

	public AddTextTest(Class<? extends Activity> editorClass, int frameIndex) {
		this.editorClass = editorClass;
		this.frameIndex = frameIndex;
	}

	@Before
	public void openEditor() {
		editor = Editors.open(editorClass, frameIndex).get();
		view = Editors.canvas(editor);
	}

	/**
	 * The dialog is found as the latest alert dialog, so this must be called right after the click
	 * that shows it.
	 */
	private AlertDialog openDialog() {
		editor.findViewById(R.id.tv_addtext).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The bounds of the pixels of the given colour. */
	private static Rect bounds(Bitmap picture, int colour) {
		// The rect starts inverted, with left at the width and right at -1, so matching pixels can
		// pull it outward; if no pixel matches, width and height stay negative and the size checks
		// below fail.
		Rect bounds = new Rect(picture.getWidth(), picture.getHeight(), -1, -1);
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				if (picture.getPixel(x, y) == colour) {
					bounds.union(x, y);
				}
			}
		}
		return bounds;
	}

	@Test
	public void textIsDrawnAtTheCentreInTheChosenColourAndSizeAndTheDialogKeepsThem() {
		AlertDialog dialog = openDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText("Hello");
		((Spinner) dialog.findViewById(R.id.spinner_fontColor)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.spinner_fontFace)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.spinner_fontSize)).setSelection(2);
		// The positive button commits the text; idling the main looper runs any posted work so the
		// canvas holds the text before it is rendered.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Editors.idle();

		// The match is on exact red, so the test relies on position 2 of the colour spinner
		// drawing pure red with no blending at the sampled pixels.
		Rect text = bounds(Editors.render(view), Color.RED);
		// "Hello" in 40 px letters, centred at the middle of the rect beside the canvas centre.
		assertTrue(text.toString(), text.height() > 22 && text.height() < 40);
		assertTrue(text.toString(), text.width() > 60 && text.width() < 140);
		assertTrue(text.toString(), text.contains(view.getWidth() / 2 + 50, view.getHeight() / 2 - 25));

		// A second openDialog must show the text and all three spinner positions chosen before,
		// not fresh defaults.
		dialog = openDialog();
		assertEquals("Hello", ((EditText) dialog.findViewById(R.id.et_text)).getText().toString());
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_fontColor)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_fontFace)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_fontSize)).getSelectedItemPosition());
	}

	@Test
	public void doubleTapDeletesTheText() {
		// The text is added through the editor's TextCallbacks directly, skipping the dialog, and
		// the render must differ from the blank one.
		Bitmap before = Editors.render(view);
		((TextCallbacks) editor).onTextAdded();
		assertFalse(before.sameAs(Editors.render(view)));

		// The tap lands on the same point the first test found inside the text; item 0 of the
		// resulting dialog must remove it, since the render must then equal the one taken before.
		Editors.doubleTap(view, view.getWidth() / 2 + 50, view.getHeight() / 2 - 25);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertTrue(before.sameAs(Editors.render(view)));
	}

	@Test
	public void cancelAddsNoText() {
		Bitmap before = Editors.render(view);
		AlertDialog dialog = openDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText("Hello");
		// The negative button must discard the typed "Hello", leaving the canvas identical to its
		// state before the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Editors.idle();
		assertTrue(before.sameAs(Editors.render(view)));
	}
}
