package com.km.forestframes.textoverimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.forestframes.EditScreen;
import com.km.forestframes.bean.DrawConstants;
import com.km.forestframes.framework.FrameUtility;
import com.km.forestframes.utils.CustomTouch;
import com.km.forestframes.utils.TextObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's canvas: photos under the frame, then texts, freehand strokes and the add-photo
 * buttons of the slots. The frame is fitted into the view and centred; around it the view stays
 * transparent.
 */
public class DrawView extends View implements CustomTouch.Listener {

	public interface ClickListener {
		/** choice is the 1-based slot whose add-photo button was tapped. */
		void onClickListener(int layout, int choice);
	}

	public interface TapListener {
		void onDoubleTapListener(Object object, CustomTouch.PointInfo pointInfo);
	}

	/** The rect the frame is drawn into. */
	public Rect dest = new Rect();
	/** The margins between the view and dest, equal on opposite sides. */
	public Rect gapRect = new Rect();
	/** While true, as the picture is drawn for saving, no add-photo button is drawn. */
	public boolean isSaveClicked;

	private Bitmap bitmap;
	// Photos and texts are added from the photo task's worker thread while the view draws.
	private final List<Image> images = new CopyOnWriteArrayList<Image>();
	private final List<TextObject> texts = new CopyOnWriteArrayList<TextObject>();
	private final Map<Path, Paint> strokes = new LinkedHashMap<Path, Paint>();
	private Path stroke;
	private Object nextObject;
	private int layout;
	private Bitmap button;
	private final Set<Integer> removedButtons = new HashSet<Integer>();
	private ClickListener clickListener;
	private TapListener tapListener;
	private final CustomTouch customTouch;
	private boolean freeHandDrawMode;
	private int brushSize = DrawConstants.DEFAULT_BRUSH_SIZE;
	private int drawColor = DrawConstants.DEFAULT_DRAW_COLOR;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customTouch = new CustomTouch(context, this);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateDest();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDest();
	}

	private void updateDest() {
		if (bitmap != null && getWidth() > 0) {
			dest = FrameUtility.getScaledRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					getWidth(), getHeight(), true, true);
			gapRect = new Rect(dest.left, dest.top, dest.left, dest.top);
		}
	}

	/**
	 * The slots as rows of {centerX, centerY, baseWidth, baseHeight}; a row of base size 0 is no
	 * slot. Read from the editor, whose frame may not be loaded yet.
	 */
	protected float[][] getSlots() {
		return EditScreen.frameInfo == null ? new float[0][] : EditScreen.getArrayForLayout();
	}

	public void addButtons(int layout, Bitmap button, Point display) {
		this.layout = layout;
		this.button = button;
	}

	public void removeButton(int i) {
		removedButtons.add(i);
	}

	public void addButton(int i) {
		removedButtons.remove(i);
	}

	/** The shown button's rect centred on the slot's centre mapped into dest. */
	private RectF buttonRect(float[] slot) {
		float x = dest.left + slot[0] * dest.width() / slot[2];
		float y = dest.top + slot[1] * dest.height() / slot[3];
		return new RectF(x - button.getWidth() / 2f, y - button.getHeight() / 2f,
				x + button.getWidth() / 2f, y + button.getHeight() / 2f);
	}

	/** The index of the shown button at the point, or -1. */
	private int buttonAt(float x, float y) {
		if (bitmap != null && button != null) {
			float[][] slots = getSlots();
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][2] > 0 && !removedButtons.contains(i)
						&& buttonRect(slots[i]).contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setOnButtonClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setOnTapListener(TapListener listener) {
		tapListener = listener;
	}

	/** Hands over the next Image or TextObject for loadImages. */
	public void init(Object object) {
		nextObject = object;
	}

	/**
	 * Puts the object given to init on the canvas, centred in rect (view coordinates; null: the
	 * view); a photo is fitted into it.
	 */
	public void loadImages(Context context, RectF rect) {
		RectF area = rect != null ? rect : new RectF(0, 0, getWidth(), getHeight());
		if (nextObject instanceof Image) {
			Image image = (Image) nextObject;
			image.setPosition(area.centerX(), area.centerY(), Math.min(
					area.width() / image.getWidth(), area.height() / image.getHeight()));
			images.add(image);
		} else {
			TextObject text = (TextObject) nextObject;
			text.setPosition(area.centerX(), area.centerY(), 1);
			texts.add(text);
		}
	}

	/** The photos on the canvas, without the texts. */
	public List<Image> getImages() {
		return images;
	}

	public void delete(Object object) {
		images.remove(object);
		if (texts.remove(object)) {
			((TextObject) object).remove();
		}
	}

	public void setFreHandDrawMode(boolean freeHandDrawMode) {
		this.freeHandDrawMode = freeHandDrawMode;
	}

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}

	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Image image : images) {
			image.draw(canvas, dest);
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, dest, null);
		}
		for (TextObject text : texts) {
			text.draw(canvas);
		}
		for (Map.Entry<Path, Paint> entry : strokes.entrySet()) {
			canvas.drawPath(entry.getKey(), entry.getValue());
		}
		if (!isSaveClicked && bitmap != null && button != null) {
			float[][] slots = getSlots();
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][2] > 0 && !removedButtons.contains(i)) {
					canvas.drawBitmap(button, null, buttonRect(slots[i]), null);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int slot;
		if (freeHandDrawMode) {
			drawStroke(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN && clickListener != null
				&& (slot = buttonAt(event.getX(), event.getY())) >= 0) {
			clickListener.onClickListener(layout, slot + 1);
		} else {
			customTouch.onTouchEvent(event);
		}
		invalidate();
		return true;
	}

	private void drawStroke(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(brushSize);
			paint.setColor(drawColor);
			stroke = new Path();
			stroke.moveTo(event.getX(), event.getY());
			strokes.put(stroke, paint);
			break;
		case MotionEvent.ACTION_MOVE:
			stroke.lineTo(event.getX(), event.getY());
			break;
		}
	}

	@Override
	public Object getObjectAt(CustomTouch.PointInfo point) {
		for (int i = texts.size() - 1; i >= 0; i--) {
			if (texts.get(i).contains(point.getX(), point.getY())) {
				return texts.get(i);
			}
		}
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).contains(point.getX(), point.getY())) {
				return images.get(i);
			}
		}
		return null;
	}

	@Override
	public void moveObject(Object object, float dx, float dy, float scale, float angle) {
		((MovableObject) object).move(dx, dy, scale, angle);
	}

	@Override
	public void onDoubleTap(Object object, CustomTouch.PointInfo point) {
		if (tapListener != null) {
			tapListener.onDoubleTapListener(object, point);
		}
	}
}
