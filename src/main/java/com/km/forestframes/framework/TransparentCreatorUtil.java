package com.km.forestframes.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.List;

/**
 * Cuts the chosen shape out of a frame at each of its slots.
 */
public class TransparentCreatorUtil {

	/**
	 * Width of the last decoded frame over its base width: frame coordinates times ratio give pixels.
	 */
	public static float ratio = 1;

	/**
	 * Returns a mutable copy of the frame, transparent wherever the shape, scaled to a square of
	 * side 2 * r centred on each slot, is opaque; null when the frame can't be decoded.
	 */
	public static Bitmap getPngWithTransParentShape(Context context, List<RRX> listRRX,
			int frameResId, int shapeResId, int baseWidth, int baseHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap frame = BitmapFactory.decodeResource(context.getResources(), frameResId, opts);
		if (frame == null) {
			return null;
		}
		Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
		frame.recycle();
		// An opaque frame's copy is marked opaque too; the cut-out needs its alpha drawn.
		result.setHasAlpha(true);
		ratio = (float) result.getWidth() / baseWidth;

		Bitmap shape = BitmapFactory.decodeResource(context.getResources(), shapeResId, opts);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		Canvas canvas = new Canvas(result);
		for (RRX rrx : listRRX) {
			float r = rrx.getR() * ratio;
			float cx = rrx.getcX() * ratio;
			float cy = rrx.getcY() * ratio;
			canvas.drawBitmap(shape, null, new RectF(cx - r, cy - r, cx + r, cy + r), paint);
		}
		shape.recycle();
		return result;
	}
}
