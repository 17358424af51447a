package com.km.forestframes.framework;

import android.view.MotionEvent;

/**
 * Follows the turn of the line between two fingers. getAngle() is the total angle in degrees over
 * all twists, so a new twist goes on from where the last one ended.
 */
public class RotationDetector {

	public interface OnRotationGestureListener {
		void OnRotation(RotationDetector detector);
	}

	private final OnRotationGestureListener listener;
	private float angle;
	private float startAngle;
	private float startLineAngle;

	public RotationDetector(OnRotationGestureListener listener) {
		this.listener = listener;
	}

	public float getAngle() {
		return angle;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return false;
		}
		float lineAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startLineAngle = lineAngle;
			startAngle = angle;
			break;
		case MotionEvent.ACTION_MOVE:
			angle = startAngle + lineAngle - startLineAngle;
			listener.OnRotation(this);
			break;
		}
		return true;
	}
}
