package com.km.forestframes.textoverimageview;

import android.graphics.Canvas;

/**
 * Something on the canvas that fingers move, zoom and turn: a photo or a text. It is drawn centred
 * on (centerX, centerY), scaled by scale and turned by angle degrees.
 */
public abstract class MovableObject {
	private float centerX;
	private float centerY;
	private float scale = 1;
	private float angle;

	/** Unscaled width of the content. */
	public abstract float getWidth();

	/** Unscaled height of the content. */
	public abstract float getHeight();

	/** Draws the content unscaled, centred on (0, 0). */
	protected abstract void drawContent(Canvas canvas);

	public void setPosition(float centerX, float centerY, float scale) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
	}

	/**
	 * Moves by (dx, dy), multiplies the scale by scaleFactor and turns by angleDelta degrees.
	 */
	public void move(float dx, float dy, float scaleFactor, float angleDelta) {
		centerX += dx;
		centerY += dy;
		scale *= scaleFactor;
		angle += angleDelta;
	}

	/**
	 * Whether the point, in view coordinates, lies on the moved, zoomed and turned content.
	 */
	public boolean contains(float x, float y) {
		double rad = Math.toRadians(-angle);
		float dx = x - centerX;
		float dy = y - centerY;
		double localX = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale;
		double localY = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale;
		return Math.abs(localX) <= getWidth() / 2 && Math.abs(localY) <= getHeight() / 2;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		drawContent(canvas);
		canvas.restore();
	}
}
