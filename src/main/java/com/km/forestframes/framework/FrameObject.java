/*
 * Holds one photo slot: a user image clipped into a rectangle placed on the frame, plus the touch
 * handling that pans, scales and rotates that image. The slot rect is scaled from the frame's base
 * coordinates to the frame's on-screen rect. An offscreen bitmap of the slot's size is cleared and
 * redrawn on each draw, with the image transformed about its centre, and this clips the image to
 * the slot. Until setBitmapImage is called with true, a touch down only reports a click to the
 * listener; after that, drag, pinch, rotate and double tap act on the image.
 */
package com.km.forestframes.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FrameObject implements RotationDetector.OnRotationGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private ScaleGestureDetector scaleGestureDetector;
	private RotationDetector rotationDetector;
	private GestureDetector doubleTapDetector;

	private int lastX;
	private int lastY;
	private long timeTap;
	private long timeDoubleTapInterval = 500;// milliseconds
	private int tapCount = 0;
	/**
	 * Cleared by a scale or rotation gesture so that a pinch does not also pan the image. It is
	 * set again on the next single-finger down.
	 */
	private boolean isDragging = false;
	

	/**
	 * rectImageDest, declared below, places this image inside the slot bitmap, so it is in
	 * slot-bitmap coordinates, not screen coordinates.
	 */
	private Bitmap bitmapImage;
	private Rect rectImageSource;
	private Rect rectImageDest;
	private float scaleImageX;
	private float scaleImageY;
	private float rotateImage;

	/**
	 * Offscreen slot bitmap that the image is drawn into. Its size equals rectDest, so any part of
	 * the image outside it is cut off.
	 */
	private Bitmap bitmap;
	private Canvas canvasDrawer;
	/**
	 * Slot position on screen, derived from the frame rects. FrameHandler also uses it as the hit
	 * area.
	 */
	private Rect rectDest;
	private Rect rectSource;

	private float rotateShape;
	private OnFrameClickListener frameClickListener;
	/**
	 * Becomes true once a real picture has been set. It gates the gestures and stops touch downs
	 * from reporting clicks.
	 */
	private boolean isUpdated=false;

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public FrameObject(Bitmap bitmapImage, float scaleImageX,
			float scaleImageY, float rotateImage, Rect rectShapeManual,
			Rect rectFrameBaseManual, Rect rectFrameDest,
			OnFrameClickListener frameClickListener) {
		super();
		this.frameClickListener = frameClickListener;
		this.bitmapImage = bitmapImage;
		this.scaleImageX = scaleImageX;
		this.scaleImageY = scaleImageY;
		this.rotateImage = rotateImage;
		rectImageSource = new Rect(0, 0, this.bitmapImage.getWidth(),
				this.bitmapImage.getHeight());

		// finding dims of frame for Frame base dims
		float factorWidth = (float) rectFrameDest.width()
				/ rectFrameBaseManual.width();
		// Example: a base frame of 800x450 drawn into a 400x225 rect gives both factors 0.5. A
		// shape rect of (0,0,240,240) then becomes (0,0,120,120) and is shifted by the frame
		// rect's top-left corner.
		float factorHeight = (float) rectFrameDest.height()
				/ rectFrameBaseManual.height();

		// Calculating new destination rect
		rectDest = new Rect((int) (rectShapeManual.left * factorWidth),
				(int) (rectShapeManual.top * factorHeight),
				(int) (rectShapeManual.right * factorWidth),
				(int) (rectShapeManual.bottom * factorHeight));

		// resetting position of rect as per frame
		rectDest.offset(rectFrameDest.left, rectFrameDest.top);

		// A rectDest that scales to zero width or height makes createBitmap throw, so slot rects
		// must come out at least one pixel in each direction.
		bitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(),
				Bitmap.Config.ARGB_8888);

		canvasDrawer = new Canvas(bitmap);

		rectSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Fits the image inside the slot with its aspect ratio kept, and centres it. Because
		// scaleUp is false, an image smaller than the slot in both dimensions keeps its own size.
		rectImageDest = FrameUtility.getScaledRect(rectImageSource,
				rectDest.width(), rectDest.height(), false, true);

		// The two detectors call back OnScale and OnRotation below.
		scaleGestureDetector = new ScaleGestureDetector(this);
		rotationDetector = new RotationDetector(this);
		doubleTapDetector = new GestureDetector(gestureListener);

	}

	/**
	 * Repeats the constructor's layout for a new frame rect but keeps the image and its current
	 * scale and rotation. Any pan is lost, because rectImageDest is recomputed from scratch.
	 */
	public void updateFrameObject(Rect rectShapeManual,
			Rect rectFrameBaseManual, Rect rectFrameDest) {
		// finding dims of frame for Frame base dims
		float factorWidth = (float) rectFrameDest.width()
				/ rectFrameBaseManual.width();
		float factorHeight = (float) rectFrameDest.height()
				/ rectFrameBaseManual.height();

		// Calculating new destination rect
		rectDest = new Rect((int) (rectShapeManual.left * factorWidth),
				(int) (rectShapeManual.top * factorHeight),
				(int) (rectShapeManual.right * factorWidth),
				(int) (rectShapeManual.bottom * factorHeight));

		// resetting position of rect as per frame
		rectDest.offset(rectFrameDest.left, rectFrameDest.top);

		// The old slot bitmap is recycled before the new one is made. A caller still holding it
		// from getBitmapShape must not draw it afterwards.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}

		bitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(),
				Bitmap.Config.ARGB_8888);

		canvasDrawer = new Canvas(bitmap);

		rectSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		rectImageDest = FrameUtility.getScaledRect(rectImageSource,
				rectDest.width(), rectDest.height(), false, true);

	}

	public Bitmap getBitmapImage() {
		return bitmapImage;
	}

	/**
	 * isPic sets isUpdated, so passing false keeps the slot in click-to-pick mode. The image is
	 * refitted to the slot, and its scale and rotation are reset to identity.
	 */
	public void setBitmapImage(Bitmap bitmapImage, boolean isPic) {
		isUpdated = isPic;
		this.bitmapImage = bitmapImage;
		rectImageSource = new Rect(0, 0, this.bitmapImage.getWidth(),
				this.bitmapImage.getHeight());
		rectImageDest = FrameUtility.getScaledRect(rectImageSource,
				rectDest.width(), rectDest.height(), false, true);
		setRotateImage(0);
		setScaleImageX(1);
		setScaleImageY(1);
	}

	public Bitmap getBitmapShape() {
		return bitmap;
	}

	public void setBitmapShape(Bitmap bitmapShape) {
		this.bitmap = bitmapShape;
	}

	public Rect getRectImageSource() {
		return rectImageSource;
	}

	public void setRectImageSource(Rect rectImageSource) {
		this.rectImageSource = rectImageSource;
	}

	public Rect getRectImageDest() {
		return rectImageDest;
	}

	public void setRectImageDest(Rect rectImageDest) {
		this.rectImageDest = rectImageDest;
	}

	public float getScaleImageX() {
		return scaleImageX;
	}

	public void setScaleImageX(float scaleImageX) {
		this.scaleImageX = scaleImageX;
	}

	public float getScaleImageY() {
		return scaleImageY;
	}

	public void setScaleImageY(float scaleImageY) {
		this.scaleImageY = scaleImageY;
	}

	public float getRotateImage() {
		return rotateImage;
	}

	public void setRotateImage(float rotateImage) {
		this.rotateImage = rotateImage;
	}

	public float getRotateShape() {
		return rotateShape;
	}

	public void setRotateShape(float rotateShape) {
		this.rotateShape = rotateShape;
	}

	/**
	 * Pans the image in slot-bitmap pixels, the same offset that handleDrag applies on a move.
	 */
	public void dragImage(int dx, int dy) {
		rectImageDest.offset(dx, dy);
	}

	public void scaleImage(float sx, float sy) {
		this.scaleImageX = sx;
		this.scaleImageY = sy;
	}

	public void rotateImage(float rotate) {
		this.rotateImage = rotate;
	}

	public void rotateShape(float rotate) {
		this.rotateShape = rotate;
	}

	public void draw(Canvas canvas) {
		// CLEAR mode empties the slot bitmap to transparent on every draw, so earlier transforms
		// leave no trace.
		canvasDrawer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvasDrawer.save();

		// Both transforms are about the image centre. The save/restore pair around them keeps the
		// transforms from piling up across draws.
		canvasDrawer.scale(scaleImageX, scaleImageY, rectImageDest.centerX(),
				rectImageDest.centerY());
		canvasDrawer.rotate(rotateImage, rectImageDest.centerX(),
				rectImageDest.centerY());
		canvasDrawer.drawBitmap(bitmapImage, rectImageSource, rectImageDest,
				null);
		canvasDrawer.restore();
		// Copies the whole slot bitmap into rectDest on the target canvas. The sizes match, so no
		// scaling happens.
		canvas.drawBitmap(bitmap, rectSource, rectDest, null);
	}

	/**
	 * Gestures run only after a picture is set, but handleDrag always runs so that a down can
	 * still report a click.
	 */
	public void onTouchEvent(MotionEvent event) {
		if(isUpdated){
		scaleGestureDetector.onTouchEvent(event);
		rotationDetector.onTouchEvent(event);
		doubleTapDetector.onTouchEvent(event);
		}
		handleDrag(event);
	}

	private void handleDrag(MotionEvent event) {
		// Only single-pointer events reach the drag logic.
		if (event.getPointerCount() < 2) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_POINTER_UP:
				lastX = (int) event.getX();
				lastY = (int) event.getY();

				break;
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				if (timeTap== 0) {
					timeTap = System.currentTimeMillis();
				}
				isDragging = true;
				// Before a picture is set, each down on the slot asks the listener to pick one.
				if (!isUpdated) {
					frameClickListener.onFrameClick(this);
				}
				break;

			case MotionEvent.ACTION_UP:
				lastX = (int) event.getX();
				lastY = (int) event.getY();

				// Example: an up 300 ms after the recorded time increments tapCount. On reaching
				// 2, tapCount and timeTap reset, and timeTap is then set to now. An up later than
				// 500 ms restarts the count at 1.
				if (System.currentTimeMillis() - timeTap <= timeDoubleTapInterval) {
					tapCount++;
					if (tapCount >= 2) {
						// this is double tap

						tapCount = 0;
						timeTap = 0;
					}
					timeTap = System.currentTimeMillis();

				} else {
					tapCount = 1;
					timeTap = System.currentTimeMillis();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// Moves the image by the change since the last event, so moving 15 pixels right
				// shifts rectImageDest 15 right. After a scale or rotate, isDragging stays false
				// until the next down.
				if (isDragging && isUpdated) {
					rectImageDest.offset((int) (event.getX() - lastX),
							(int) (event.getY() - lastY));
					lastX = (int) event.getX();
					lastY = (int) event.getY();
					tapCount = 0;
				} else {
					tapCount = 0;
				}
				break;
			}
		}
	}

	@Override
	public void OnScale(ScaleGestureDetector scaleDetector) {
		isDragging = false;
		// The detector's scale is applied equally to both axes, and it replaces the current value
		// rather than multiplying it.
		scaleImageX = scaleDetector.getScale();
		scaleImageY = scaleImageX;
		tapCount = 0;
	}

	@Override
	public void OnRotation(RotationDetector rotationDetector) {
		isDragging = false;
		// The detector's angle replaces the current rotation.
		rotateImage = rotationDetector.getAngle();
		tapCount = 0;
	}

	public Rect getRectDest() {
		return rectDest;
	}

	public void setRectDest(Rect rectDest) {
		this.rectDest = rectDest;
	}

	public Rect getRectSource() {
		return rectSource;
	}

	public void setRectSource(Rect rectSource) {
		this.rectSource = rectSource;
	}

	/**
	 * A double tap is reported to the listener. It is only detected once the slot has a picture,
	 * because onTouchEvent feeds this detector only then.
	 */
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

	    @Override
	    public void onLongPress(MotionEvent e) {  }

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {

	        frameClickListener.onFrameDoubleClick(FrameObject.this);
	        return true;
	    }
	};
}
