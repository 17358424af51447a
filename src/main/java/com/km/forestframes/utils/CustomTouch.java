package com.km.forestframes.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Follows the fingers over the canvas: one finger drags the object under it, two fingers zoom and
 * turn it, and a double tap on an object is reported with the point tapped.
 */
public class CustomTouch {

	public interface Listener {
		/** The topmost object under the point, or null. */
		Object getObjectAt(PointInfo point);

		/** Moves the object by (dx, dy), multiplies its scale by scale, turns it by angle degrees. */
		void moveObject(Object object, float dx, float dy, float scale, float angle);

		void onDoubleTap(Object object, PointInfo point);
	}

	public static class PointInfo {
		private final float x;
		private final float y;

		public PointInfo(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	private final Listener listener;
	private final GestureDetector doubleTapDetector;
	private Object selected;
	// Centre, spread and angle of the fingers down at the last event; spread is 0 for one finger.
	private float lastX;
	private float lastY;
	private float lastDistance;
	private float lastAngle;

	public CustomTouch(Context context, Listener listener) {
		this.listener = listener;
		doubleTapDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						PointInfo point = new PointInfo(e.getX(), e.getY());
						Object object = CustomTouch.this.listener.getObjectAt(point);
						if (object != null) {
							CustomTouch.this.listener.onDoubleTap(object, point);
						}
						return true;
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		doubleTapDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selected = listener.getObjectAt(new PointInfo(event.getX(), event.getY()));
			remember(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			remember(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			remember(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null) {
				float x = lastX;
				float y = lastY;
				float distance = lastDistance;
				float angle = lastAngle;
				remember(event, -1);
				listener.moveObject(selected, lastX - x, lastY - y,
						distance > 0 ? lastDistance / distance : 1, lastAngle - angle);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = null;
			break;
		}
		return true;
	}

	/**
	 * Keeps where the first two fingers still down are, leaving out the pointer at skip.
	 */
	private void remember(MotionEvent event, int skip) {
		float[] xs = new float[2];
		float[] ys = new float[2];
		int n = 0;
		for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
			if (i != skip) {
				xs[n] = event.getX(i);
				ys[n] = event.getY(i);
				n++;
			}
		}
		if (n < 2) {
			xs[1] = xs[0];
			ys[1] = ys[0];
		}
		lastX = (xs[0] + xs[1]) / 2;
		lastY = (ys[0] + ys[1]) / 2;
		lastDistance = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		lastAngle = n < 2 ? 0 : (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
	}
}
