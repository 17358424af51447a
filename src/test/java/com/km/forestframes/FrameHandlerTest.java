/*
 * Drives FrameHandler directly with synthetic events, without an activity. Before each test two
 * 200x200 slots are added side by side, left over x 0 to 200 and right over 200 to 400, with the
 * test class as their click listener recording which slot each callback reported. The first test
 * follows one slot through a tap that asks for a photo, a drag, a pinch, a twist and a double tap,
 * and checks isReadyToSave as slots get photos. Others check that updateFrames scales each slot's
 * rect and that the scale and rotation detectors accumulate over several gestures and ignore a
 * single finger.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.km.forestframes.framework.FrameHandler;
import com.km.forestframes.framework.FrameInfo;
import com.km.forestframes.framework.FrameObject;
import com.km.forestframes.framework.OnFrameClickListener;
import com.km.forestframes.framework.RotationDetector;
import com.km.forestframes.framework.ScaleGestureDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photo slots: touches routed to the slot under the finger, and its gestures. */
@RunWith(RobolectricTestRunner.class)
public class FrameHandlerTest implements OnFrameClickListener {

	/**
	 * The action carries pointer index 1 in its index bits, so it reports the second finger going
	 * down or up.
	 */
	private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private final List<FrameObject> clicked = new ArrayList<>();
	private final List<FrameObject> doubleClicked = new ArrayList<>();
	private FrameHandler handler;
	private FrameObject left;
	private FrameObject right;

	@Override
	public void onFrameClick(FrameObject frameObject) {
		clicked.add(frameObject);
	}

	@Override
	public void onFrameDoubleClick(FrameObject frameObject) {
		doubleClicked.add(frameObject);
	}

	/**
	 * Each slot gets a 10x10 placeholder bitmap and its own 200x200 rect at the given left edge,
	 * with a 400x400 rect for both base arguments.
	 */
	private FrameObject slot(int left) {
		Rect base = new Rect(0, 0, 400, 400);
		return new FrameObject(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 1, 1, 0,
				new Rect(left, 0, left + 200, 200), base, base, this);
	}

	private void touch(int action, float... xy) {
		handler.onTouchEvent(Editors.event(action, xy));
		android.os.SystemClock.sleep(50);
	}

	@Before
	public void twoSlots() {
		handler = new FrameHandler();
		left = slot(0);
		right = slot(200);
		handler.addNewFrame(left);
		handler.addNewFrame(right);
	}

	@Test
	public void tapOnAnEmptySlotAsksForItsPhotoAndGesturesActOnThePhoto() {
		// (300, 100) lies in the right slot, which has no photo yet, so the tap must report a
		// click on it.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_UP, 300, 100);
		assertEquals(1, clicked.size());
		assertSame(right, clicked.get(0));

		right.setBitmapImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), true);
		// Only the right slot has a photo, so saving must not be ready yet.
		assertFalse(handler.isReadyToSave());
		Rect before = new Rect(right.getRectImageDest());
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_MOVE, 320, 90);
		touch(MotionEvent.ACTION_MOVE, 330, 130);
		touch(MotionEvent.ACTION_UP, 330, 130);
		// The drag goes from (300, 100) to (330, 130); only the net displacement of 30 and 30
		// counts, whatever the intermediate move.
		before.offset(30, 30);
		assertEquals(before, right.getRectImageDest());

		touch(MotionEvent.ACTION_DOWN, 250, 100);
		// The fingers start 100 apart and move to 200 apart about the same centre, so the scale
		// becomes 2.
		touch(POINTER_DOWN, 250, 100, 350, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 100, 400, 100);
		assertEquals(2f, right.getScaleImageX(), 0.001f);
		assertEquals(2f, right.getScaleImageY(), 0.001f);
		// Both fingers stay 200 apart but turn from horizontal to vertical, giving a rotation of
		// 90 degrees.
		touch(MotionEvent.ACTION_MOVE, 300, 0, 300, 200);
		assertEquals(90f, right.getRotateImage(), 0.001f);
		touch(POINTER_UP, 300, 0, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 0);

		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_UP, 300, 100);
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		// The second down at the same point comes within the double-tap window, so one double
		// click is reported for the right slot.
		assertEquals(1, doubleClicked.size());
		assertSame(right, doubleClicked.get(0));
		// clicked stays at 1, so taps on the slot after its photo was set did not ask for a photo
		// again.
		assertEquals(1, clicked.size());

		left.setBitmapImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), true);
		// Once both slots hold a photo, saving becomes ready.
		assertTrue(handler.isReadyToSave());
	}

	@Test
	public void updateFramesGivesEachSlotItsOwnRect() {
		FrameInfo info = new FrameInfo();
		info.setRects(Arrays.asList(new Rect(0, 0, 200, 200), new Rect(200, 0, 400, 200)));
		// The info's rects are in a 400x400 base and the destination is 800x800, so each rect
		// doubles: the right one, at 200 to 400, becomes 400 to 800.
		handler.updateFrames(info, new Rect(0, 0, 400, 400), new Rect(0, 0, 800, 800));
		assertEquals(new Rect(0, 0, 400, 400), left.getRectDest());
		assertEquals(new Rect(400, 0, 800, 400), right.getRectDest());
	}

	@Test
	public void detectorsGiveTheTotalOverSeveralGesturesAndIgnoreOneFinger() {
		final int[] calls = new int[2];
		// Each detector's listener counts its calls, so the final checks show how many gestures
		// reached it.
		ScaleGestureDetector scale = new ScaleGestureDetector(d -> calls[0]++);
		RotationDetector rotation = new RotationDetector(d -> calls[1]++);
		// Two pinches, 100 to 200 px apart and 100 to 150: 2 * 1.5.
		scale.onTouchEvent(Editors.event(POINTER_DOWN, 0, 0, 100, 0));
		scale.onTouchEvent(Editors.event(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
		scale.onTouchEvent(Editors.event(POINTER_DOWN, 0, 0, 100, 0));
		scale.onTouchEvent(Editors.event(MotionEvent.ACTION_MOVE, 0, 0, 150, 0));
		assertEquals(3f, scale.getScale(), 0.001f);
		// Two twists, a quarter turn and an eighth.
		rotation.onTouchEvent(Editors.event(POINTER_DOWN, 0, 0, 100, 0));
		rotation.onTouchEvent(Editors.event(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
		rotation.onTouchEvent(Editors.event(POINTER_DOWN, 0, 0, 100, 0));
		rotation.onTouchEvent(Editors.event(MotionEvent.ACTION_MOVE, 0, 0, 100, 100));
		assertEquals(135f, rotation.getAngle(), 0.001f);

		// A move with one pointer is rejected by both detectors and calls neither listener, so the
		// counts stay at 2.
		MotionEvent oneFinger = Editors.event(MotionEvent.ACTION_MOVE, 50, 50);
		assertFalse(scale.onTouchEvent(oneFinger));
		assertFalse(rotation.onTouchEvent(oneFinger));
		assertEquals(2, calls[0]);
		assertEquals(2, calls[1]);
	}
}
