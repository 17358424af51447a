/*
 * Helpers shared by the editor tests: they start an editor with a frame index, run the main
 * looper, render views to bitmaps and build finger touch events. The touch helpers share downTime,
 * which event sets on each ACTION_DOWN and stamps on every later event, so each gesture must begin
 * with a down. Media stands in for the phone's media store: installMedia registers it under the
 * media-store authority and empties its lists, and pickPhoto adds a file to it and answers the
 * editor's pick request with the Uri of that file's row. Tests that pick photos call installMedia
 * before opening the editor.
 */
package com.km.forestframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.km.forestframes.bean.Constants;
import com.km.forestframes.framework.FramesAndCordinateManager;
import com.km.forestframes.textoverimageview.DrawView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens an editor as FrameSelectionScreen's Done does and acts on its canvas as fingers would.
 * The phone's media store is played by Media: it resolves picked Uris to files and keeps the rows
 * that Save inserts.
 */
final class Editors {

	static ActivityController<? extends Activity> open(Class<? extends Activity> editor, int frameIndex) {
		// The editors' tasks do their background work at once, on this thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
				.putExtra(Constants.EXTRA_FRAME_INDEX, frameIndex);
		// setup takes the activity through create, start, resume and visible; the idle after it
		// runs work those steps posted.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(editor, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DrawView canvas(Activity editor) {
		return editor.findViewById(R.id.drawView);
	}

	/** The centre of the frame's slot in view coordinates. */
	static PointF slotCentre(DrawView view, int frameIndex) {
		int[] slot = FramesAndCordinateManager.RRX1[frameIndex];
		int[] base = FramesAndCordinateManager.BASE_IMAGE_SIZE[frameIndex];
		return new PointF(view.dest.left + slot[0] * view.dest.width() / (float) base[0],
				view.dest.top + slot[1] * view.dest.height() / (float) base[1]);
	}

	/** Whether two colours differ by at most 16 in each channel, as a JPEG's may. */
	static boolean near(int expected, int actual) {
		// All four bytes are compared, alpha included; for example, 0xFFFF0000 against 0xFFF00A05
		// differs by 15, 10 and 5 in red, green and blue, so it counts as near.
		for (int shift = 0; shift < 32; shift += 8) {
			if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 16) {
				return false;
			}
		}
		return true;
	}

	static Bitmap render(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out;
		// createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Holds the time of the latest ACTION_DOWN so all events of one gesture report the same down
	 * time.
	 */
	private static long downTime;

	/** Sends one event; xy holds x and y of each finger down. */
	static void touch(View view, int action, float... xy) {
		MotionEvent event = event(action, xy);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatched, and the 50 ms sleep spaces consecutive events
		// apart in time.
		event.recycle();
		SystemClock.sleep(50);
	}

	static MotionEvent event(int action, float... xy) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// Values are read in pairs, so an odd last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0 to count - 1 in order, so a pointer index set in the action bits
			// refers to the pair at that position in xy.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void doubleTap(View view, float x, float y) {
		tap(view, x, y);
		tap(view, x, y);
		// Idling after the second tap lets any dialog the double tap opened be shown before the
		// caller looks for it.
		idle();
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		// One midpoint move is sent between the ends, so the view sees movement before the finger
		// lifts.
		touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	static File jpeg(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 is lossy, so the colour read back can differ slightly from the
			// one erased in, which is what near allows for.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Taps the slot's button and answers the gallery pick with the file. */
	static void pickPhoto(Activity editor, int frameIndex, File file) {
		Media.files.add(file.getPath());
		DrawView view = canvas(editor);
		PointF centre = slotCentre(view, frameIndex);
		tap(view, centre.x, centre.y);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The last path segment is the index of the file just added, which Media.query resolves
		// back to its path.
		Uri picked = Uri.parse("content://media/external/images/media/" + (Media.files.size() - 1));
		// receiveResult matches the pick intent to its request and delivers the Uri as the result
		// data.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	static void installMedia() {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(info);
		Media.files.clear();
		Media.inserted.clear();
	}

	/** The phone's media store: row i of the images is files[i]; a later row is not found. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the lists persist between tests until installMedia clears them.
		 */
		static final List<String> files = new ArrayList<>();
		static final List<ContentValues> inserted = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// The row number is parsed from the last path segment; a segment that is not a number
			// throws NumberFormatException.
			int row = Integer.parseInt(uri.getLastPathSegment());
			// A row beyond the list gives a cursor with no rows, which is how a picked image that
			// cannot be found is simulated.
			if (row < files.size()) {
				cursor.addRow(new Object[] {files.get(row)});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// The returned Uri ends with the count after the insert, so the first insert gives
			// ".../1".
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
