/*
 * Draws a resource image fitted and centred in the view, with a border drawable behind it. The
 * bitmap is decoded and scaled only in onSizeChanged, so setImageResource has to be called before
 * the view is first laid out. onDraw then paints the border and draws the image inset by 10 pixels
 * on each side.
 */
package com.km.forestframes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.km.forestframes.utils.ScalingUtilities;

public class CustomPager extends View {

	Context mContext;
	Paint mPaint;
	private int mResourceId;
	Bitmap mBmp;
	Drawable border;
	Rect dst;
	int top, left;

	public CustomPager(Context context) {
		super(context);
		mContext = context;
		mPaint = new Paint();
	}

	public CustomPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
	}

	@SuppressLint("DrawAllocation")
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBmp != null) {
			border.draw(canvas);
			canvas.drawBitmap(mBmp, null, dst, mPaint);
		}
	}

	public void setImageResource(int resId) {
		mResourceId = resId;
	}

	private void init() {

	}

	private void setBorder() {
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldwidth,
			int oldheight) {
		super.onSizeChanged(width, height, oldwidth, oldheight);

		// Decoding at a quarter of each dimension (inSampleSize 4) keeps the first bitmap small
		// before it is scaled to the view size with FIT.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 4;
		mBmp = BitmapFactory.decodeResource(getResources(), mResourceId, opt);

		mBmp = ScalingUtilities.createScaledBitmap(mBmp, width, height,
				ScalingUtilities.ScalingLogic.FIT);

		Log.e("collection ", " onsize height " + height);
		Log.e("collection ", "onsize width  " + width);

		// These are centring offsets. For a view 300 wide and a scaled bitmap 200 wide, left is
		// (300 - 200) / 2 = 50.
		left = (width - mBmp.getWidth()) / 2;
		top = (height - mBmp.getHeight()) / 2;

		border = getResources().getDrawable(R.drawable.bg_frames_small);
		// The image rect is inset by 10 on every side, so the border, which is bounded to the full
		// bitmap below, shows around it.
		dst = new Rect(left + 10, top + 10, left + mBmp.getWidth() - 10, top
				+ mBmp.getHeight() - 10);

		border.setBounds(left, top, left + mBmp.getWidth(), top
				+ mBmp.getHeight());

	}

}
