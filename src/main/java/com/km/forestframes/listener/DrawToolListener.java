package com.km.forestframes.listener;

/**
 * Told by DrawToolDialog of each change of the brush.
 */
public interface DrawToolListener {
	void onBrushSizeChanged(int brushSize);

	void onColorChanged(int color);
}
