package com.km.forestframes.framework;

import android.view.MotionEvent;

/**
 * Follows the distance between two fingers. getScale() is the total scale over all pinches, so
 * a new pinch goes on from where the last one ended.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		void OnScale(ScaleGestureDetector detector);
	}

	private final OnScaleGestureListener listener;
	private float scale = 1;
	private float startScale;
	private float startDistance;

	public ScaleGestureDetector(OnScaleGestureListener listener) {
		this.listener = listener;
	}

	public float getScale() {
		return scale;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return false;
		}
		float distance = (float) Math.hypot(event.getX(0) - event.getX(1),
				event.getY(0) - event.getY(1));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance;
			startScale = scale;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDistance > 0 && distance > 0) {
				scale = startScale * distance / startDistance;
				listener.OnScale(this);
			}
			break;
		}
		return true;
	}
}
