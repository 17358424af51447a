/*
 * Builds FrameSelectionScreen through its full Robolectric lifecycle, idles the main looper,
 * prints the pager's frame count and the text of every shown TextView, and draws the window's root
 * view into target/start.png.
 */
package com.km.forestframes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, prints what the first screen shows and writes a picture of it
 * to target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class).setup().get();
		// Runs work posted to the main looper during setup, so the pager and texts are read after
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		System.out.println("Frames: " + pager.getAdapter().getCount());
		StringBuilder words = new StringBuilder();
		collectWords(root, words);
		System.out.println("On the screen:" + words);

		// The bitmap takes the decor view's laid-out size; a width or height of zero would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/**
	 * Walks the view tree depth first, appending each shown TextView's text in brackets, children
	 * in index order; isShown also leaves out views inside a hidden ancestor.
	 */
	private static void collectWords(View view, StringBuilder words) {
		if (view instanceof TextView && view.isShown()) {
			words.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectWords(((ViewGroup) view).getChildAt(i), words);
			}
		}
	}
}
