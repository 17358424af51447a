/*
 * Shows a seek bar for brush size, capped at DrawConstants.MAX_BRUSH_SIZE, and a colour spinner
 * over color_values, both starting from the values passed in. Every change is reported at once to
 * the context cast as DrawToolListener; the dialog stores nothing itself.
 */
package com.km.forestframes.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.km.forestframes.R;
import com.km.forestframes.bean.DrawConstants;
import com.km.forestframes.listener.DrawToolListener;

/**
 * The brush size and colour; each change is told to the screen, a DrawToolListener.
 */
public class DrawToolDialog extends Dialog {

	public DrawToolDialog(Context context, int brushSize, int color) {
		super(context);
		setTitle(R.string.draw);
		setContentView(R.layout.dialog_draw_tool);
		// The context must implement DrawToolListener, or the constructor throws
		// ClassCastException.
		final DrawToolListener listener = (DrawToolListener) context;
		final int[] colors = context.getResources().getIntArray(R.array.color_values);

		SeekBar seekBar = findViewById(R.id.seekBar_brushSize);
		seekBar.setMax(DrawConstants.MAX_BRUSH_SIZE);
		// Set before the change listener is attached, so the starting size is not reported back.
		seekBar.setProgress(brushSize);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reported for any progress change, 0 included, whether or not the user made it.
				listener.onBrushSizeChanged(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		Spinner spinner = findViewById(R.id.spinner_color);
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color) {
				spinner.setSelection(i);
			}
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes colors, so the spinner's items must line up with
				// color_values.
				listener.onColorChanged(colors[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
