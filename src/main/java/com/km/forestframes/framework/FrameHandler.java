/*
 * Keeps the list of photo slots in a frame and routes drawing and touches to them. A down event
 * selects the slot whose destination rect contains the touch point. Every later event goes to that
 * slot until the next down, even if the finger leaves the rect. isReadyToSave is true only when
 * each slot has been marked updated, and updateFrames lays out each slot again from the FrameInfo
 * rects by position.
 */
package com.km.forestframes.framework;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class FrameHandler {
	private List<FrameObject> frameObjects;
	private FrameObject frameObjectSelected;

	public FrameHandler() {
		super();
		this.frameObjects = new ArrayList<FrameObject>();
	}

	public List<FrameObject> getFrameObjects() {
		return frameObjects;
	}

	public void setFrameObjects(List<FrameObject> frameObjects) {
		this.frameObjects = frameObjects;
	}

	public FrameObject getFrameObjectSelected() {
		return frameObjectSelected;
	}

	public void setFrameObjectSelected(FrameObject frameObjectSelected) {
		this.frameObjectSelected = frameObjectSelected;
	}

	/**
	 * Returns the first slot in list order whose rect holds the point, or null. Where slots
	 * overlap, the one added earlier wins.
	 */
	public FrameObject getTouchedFrame(MotionEvent event) {
		for (int i = 0; i < frameObjects.size(); i++)
				if (frameObjects.get(i).getRectDest()
						.contains((int) event.getX(), (int) event.getY())) {
					Log.e("touch", "image touched");
					return frameObjects.get(i);
				}
		return null;
	}

	public boolean isReadyToSave() {
		if (frameObjects != null) {
			for (FrameObject frame : frameObjects) {
				if (!frame.isUpdated()) {
					return frame.isUpdated();
				}
			}
		} else {
			return true;
		}
		return true;
	}

	public void addNewFrame(FrameObject frameObject) {
		frameObjects.add(frameObject);
	}

	public void updateFrames(FrameInfo frameInfo, Rect rectFrameBaseManual,
			Rect rectFrameDest) {

		// Slot i takes rect i, in the order the slots were added.
		for (int i = 0; i < frameObjects.size(); i++) {
			// frameInfo needs at least as many rects as there are slots, otherwise get(i) throws
			// IndexOutOfBoundsException.
			frameObjects.get(i).updateFrameObject(frameInfo.getRects().get(i),
					rectFrameBaseManual, rectFrameDest);
		}

	}

	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			frameObjectSelected = getTouchedFrame(event);

		}
		// A down outside every slot clears the selection, so the rest of that gesture is ignored.
		if (frameObjectSelected != null) {
			frameObjectSelected.onTouchEvent(event);
		}

	}

	public void draw(Canvas canvas) {
		for (int i = 0; i < frameObjects.size(); i++)
			frameObjects.get(i).draw(canvas);
	}
}
