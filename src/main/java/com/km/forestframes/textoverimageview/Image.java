package com.km.forestframes.textoverimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A photo on the canvas. With clipping on it shows only inside its slot, originalRect, which is
 * given relative to the frame's dest rect.
 */
public class Image extends MovableObject {
	private Bitmap bitmap;
	private Paint borderPaint;
	private RectF originalRect;
	private String url;
	private boolean clipping;
	private boolean border;

	public Image(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
	}

	public void setOriginalRect(RectF originalRect) {
		this.originalRect = originalRect;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	@Override
	public float getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public float getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(bitmap, -getWidth() / 2, -getHeight() / 2, null);
		if (border) {
			canvas.drawRect(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2,
					borderPaint);
		}
	}

	/**
	 * Draws the photo, clipped to its slot offset by dest when clipping is on.
	 */
	public void draw(Canvas canvas, Rect dest) {
		canvas.save();
		if (clipping) {
			RectF slot = new RectF(originalRect);
			slot.offset(dest.left, dest.top);
			canvas.clipRect(slot);
		}
		draw(canvas);
		canvas.restore();
	}
}
