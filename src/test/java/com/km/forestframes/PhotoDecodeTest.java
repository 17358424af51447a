/*
 * Checks how a picked photo is decoded. calculateInSampleSize is given options carrying only the
 * photo's width and height, with and without a quarter-turn EXIF orientation. getBitmap must turn
 * a JPEG written 40x20 with a ROTATE_90 tag into a 20x40 bitmap.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.km.forestframes.utils.BitmapUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** How a picked photo is decoded: sampled down and turned upright. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDecodeTest {

	/**
	 * Only outWidth and outHeight are set, as a bounds-only decode would leave them.
	 */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight, int orientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return EditScreen.calculateInSampleSize(options, reqWidth, reqHeight, orientation);
	}

	@Test
	public void sampleSizeKeepsTheSmallerRatioSnappedToAPowerOfTwo() {
		assertEquals(1, sampleSize(800, 600, 1000, 1000, ExifInterface.ORIENTATION_NORMAL));
		// 1000x4000 for 1000x500: the ratios are 1 and 8, the smaller is kept.
		assertEquals(1, sampleSize(1000, 4000, 1000, 500, ExifInterface.ORIENTATION_NORMAL));
		// Turned a quarter, the same photo is compared the other way round: 4 and 2.
		assertEquals(2, sampleSize(1000, 4000, 1000, 500, ExifInterface.ORIENTATION_ROTATE_90));
		assertEquals(2, sampleSize(1000, 4000, 1000, 500, ExifInterface.ORIENTATION_ROTATE_270));
		// 6000 over 1000 is a ratio of 6, snapped down to 4; 20000 over 1000 is 20, snapped to 16.
		assertEquals(4, sampleSize(6000, 6000, 1000, 1000, ExifInterface.ORIENTATION_NORMAL));
		assertEquals(16, sampleSize(20000, 20000, 1000, 1000, ExifInterface.ORIENTATION_NORMAL));
	}

	@Test
	public void photoIsTurnedByItsExifOrientation() throws Exception {
		File file = Editors.jpeg(40, 20, Color.BLUE);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// The orientation tag is written into the file so that getBitmap reads it from the path.
		exif.saveAttributes();

		// The 1000x1000 limit is larger than the photo, so the size only changes by the rotation.
		Bitmap photo = BitmapUtil2.getBitmap(RuntimeEnvironment.getApplication(), file.getPath(), 1000, 1000);

		assertEquals(20, photo.getWidth());
		assertEquals(40, photo.getHeight());
	}
}
