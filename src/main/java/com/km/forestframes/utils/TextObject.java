package com.km.forestframes.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.km.forestframes.listener.TextCallbacks;
import com.km.forestframes.textoverimageview.MovableObject;

/**
 * A text on the canvas, in its font, size and colour.
 */
public class TextObject extends MovableObject {
	private String text;
	private Paint paint;
	private TextCallbacks callbacks;
	private boolean isText;

	/**
	 * typeface, when not null, is used instead of the font file at fontFacePath in the assets.
	 */
	public TextObject(String text, String fontFacePath, int size, int color, Typeface typeface,
			Resources res, TextCallbacks callbacks) {
		this.text = text;
		this.callbacks = callbacks;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTypeface(typeface != null ? typeface
				: Typeface.createFromAsset(res.getAssets(), fontFacePath));
	}

	/** Whether the text is shown. */
	public void setText(boolean isText) {
		this.isText = isText;
	}

	/** Tells the screen that this text left the canvas. */
	public void remove() {
		callbacks.onTextRemoved(this);
	}

	@Override
	public float getWidth() {
		return paint.measureText(text);
	}

	@Override
	public float getHeight() {
		return paint.descent() - paint.ascent();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		if (isText) {
			canvas.drawText(text, -getWidth() / 2, -(paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
