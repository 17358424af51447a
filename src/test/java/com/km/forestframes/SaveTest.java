/*
 * Runs every save-and-leave test twice, once for EditScreen on frame 0 and once for
 * EditLandscapeScreen on frame 9, each row also giving the name the editor writes back on leaving.
 * Before each test the Editors helper opens the editor on the row's frame and finds its DrawView.
 * The tests click save or back, idle, then check the toast, the files under DCIM or Pictures, the
 * rows Editors.Media records, and pixels of the saved or rendered picture.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.dexati.adclient.AdMobManager;
import com.km.forestframes.listener.TextCallbacks;
import com.km.forestframes.textoverimageview.DrawView;
import com.km.forestframes.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Saving to the gallery and leaving, in both editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SaveTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[] {EditScreen.class, 0, "Your Text"},
				new Object[] {EditLandscapeScreen.class, 9, "Maplestone"});
	}

	private final Class<? extends Activity> editorClass;
	private final int frameIndex;
	private final String resetName;
	private ActivityController<? extends Activity> controller;
	private Activity editor;
	private DrawView view;
	private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

	public SaveTest(Class<? extends Activity> editorClass, int frameIndex, String resetName) {
		this.editorClass = editorClass;
		this.frameIndex = frameIndex;
		this.resetName = resetName;
	}

	@Before
	public void openEditor() {
		Editors.installMedia();
		controller = Editors.open(editorClass, frameIndex);
		editor = controller.get();
		view = Editors.canvas(editor);
	}

	/**
	 * Looked up by reflection because editorClass is only known as an Activity subclass, so each
	 * editor must have a public getCameraDirectory.
	 */
	private File cameraDirectory() throws Exception {
		return (File) editorClass.getMethod("getCameraDirectory").invoke(editor);
	}

	@Test
	public void savedPictureIsTheCroppedFrameWithThePhotoInTheGallery() throws Exception {
		// Camera must exist before saving so the file lands there and not in Pictures, as the
		// folder test below shows.
		File camera = new File(dcim, "Camera");
		camera.mkdirs();
		Editors.pickPhoto(editor, frameIndex, Editors.jpeg(400, 300, Color.RED));
		// Slot centre in view coordinates; the saved picture covers only the dest area, so the
		// same point there is the centre minus dest's top-left corner.
		PointF centre = Editors.slotCentre(view, frameIndex);

		editor.findViewById(R.id.tv_save).performClick();
		Editors.idle();

		assertEquals("Forest Frame saved successfully to Gallery.", ShadowToast.getTextOfLatestToast());
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().toLowerCase().endsWith(".jpg"));
		assertEquals(saved[0].getPath(), Editors.Media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// Width and height may differ from dest by up to 2 px.
		assertEquals(view.dest.width(), picture.getWidth(), 2);
		assertEquals(view.dest.height(), picture.getHeight(), 2);
		assertTrue(Editors.near(Color.RED,
				picture.getPixel((int) centre.x - view.dest.left, (int) centre.y - view.dest.top)));
	}

	/**
	 * With text added but no photo, saving only shows the prompt toast: nothing is inserted into
	 * MediaStore and nothing is written under Pictures.
	 */
	@Test
	public void saveWithTextButNoPhotoOnlyAsksForOne() throws Exception {
		((TextCallbacks) editor).onTextAdded();
		editor.findViewById(R.id.tv_save).performClick();
		Editors.idle();

		assertEquals(editor.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Editors.Media.inserted.size());
		String[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
		// File.list gives null when the Pictures folder was never made, so both null and empty
		// count as nothing saved.
		assertTrue(pictures == null || pictures.length == 0);

		// The picture drawn for saving leaves the add-photo button out.
		PointF centre = Editors.slotCentre(view, frameIndex);
		int button = Editors.render(view).getPixel((int) centre.x, (int) centre.y);
		// Setting the view's public flag directly gives the save rendering without clicking save.
		view.isSaveClicked = true;
		assertNotEquals(button, Editors.render(view).getPixel((int) centre.x, (int) centre.y));
	}

	/**
	 * Back with AdMobManager initialized for this application finishes the editor and shows an ad,
	 * seen through the "ad shown" line that AdMobManager.show logs.
	 */
	@Test
	public void backWithAnAdReadyShowsItAndLeavingResetsTheText() {
		PreferenceUtil.setName(editor, "Hello");
		PreferenceUtil.setFontSizeSpinnerPosition(editor, 2);
		AdMobManager.initialize(editor.getApplication());

		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(editor.isFinishing());
		assertEquals("ad shown", ShadowLog.getLogsForTag("AdMobManager").get(0).msg);
		// The name and font size position are read back only after pause, stop and destroy; the
		// test expects them reset to the row's name and position 0 by then.
		controller.pause().stop().destroy();
		assertEquals(resetName, PreferenceUtil.getName(editor));
		assertEquals(0, PreferenceUtil.getFontSizeSpinnerPosition(editor));
	}

	/**
	 * With no DCIM subfolders the choice is Pictures; then B with 2 files wins over A with 1,
	 * while .thumbnails and Facebook, holding 5 each, are passed over; once Camera exists it wins
	 * although it is empty.
	 */
	@Test
	public void folderIsTheCameraElseTheFullestOtherElsePictures() throws Exception {
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				cameraDirectory());
		String[][] folders = {{"A", "1"}, {"B", "2"}, {".thumbnails", "5"}, {"Facebook", "5"}};
		for (String[] folder : folders) {
			File dir = new File(dcim, folder[0]);
			dir.mkdirs();
			for (int i = 0; i < Integer.parseInt(folder[1]); i++) {
				new File(dir, i + ".jpg").createNewFile();
			}
		}
		assertEquals(new File(dcim, "B"), cameraDirectory());
		new File(dcim, "Camera").mkdirs();
		assertEquals(new File(dcim, "Camera"), cameraDirectory());
	}
}
