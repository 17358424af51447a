package com.km.forestframes.listener;

import com.km.forestframes.utils.TextObject;

/**
 * Told when a text is added through AddTextDialog and when one is removed from the canvas.
 */
public interface TextCallbacks {
	void onTextAdded();

	void onTextRemoved(TextObject textObject);
}
