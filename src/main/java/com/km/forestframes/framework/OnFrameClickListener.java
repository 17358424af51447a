package com.km.forestframes.framework;

/**
 * Told by a FrameObject when its slot is tapped while empty, and when its photo is double tapped.
 */
public interface OnFrameClickListener {
	void onFrameClick(FrameObject frameObject);

	void onFrameDoubleClick(FrameObject frameObject);
}
