/*
 * Fills the add-text dialog with the last saved text, font face, size and colour from
 * PreferenceUtil. On OK it writes the choices back before calling onTextAdded, so the stored
 * settings already hold the new values when the callback runs. Cancel only closes the dialog and
 * saves nothing.
 */
package com.km.forestframes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.km.forestframes.R;
import com.km.forestframes.listener.TextCallbacks;

/**
 * Asks for a text, its font face, size and colour, starting from the last ones chosen. OK keeps
 * them and tells the screen, a TextCallbacks, to add the text.
 */
public class AddTextDialog {
	/**
	 * Must also implement TextCallbacks, because the OK handler casts it and would throw
	 * ClassCastException otherwise.
	 */
	private Context mContext;

	public AddTextDialog(Context context) {
		mContext = context;
	}

	public void showDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_text, null);
		final EditText editText = view.findViewById(R.id.et_text);
		final Spinner spinnerFace = view.findViewById(R.id.spinner_fontFace);
		final Spinner spinnerSize = view.findViewById(R.id.spinner_fontSize);
		final Spinner spinnerColor = view.findViewById(R.id.spinner_fontColor);
		// The colour spinner's position indexes this array directly, both when restoring the
		// selection and when saving it.
		final int[] colors = mContext.getResources().getIntArray(R.array.color_values);
		int fontColor = PreferenceUtil.getFontColor(mContext);

		// The first time, this is DrawConstants.DEFAULT_DRAW_TEXT.
		editText.setText(PreferenceUtil.getName(mContext));
		spinnerFace.setSelection(PreferenceUtil.getFontFaceSpinnerPosition(mContext));
		spinnerSize.setSelection(PreferenceUtil.getFontSizeSpinnerPosition(mContext));
		// Selects the position whose value equals the stored colour, e.g. fontColor == colors[2]
		// selects 2. With duplicate values the last match wins, and with no match the spinner
		// keeps its default selection.
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == fontColor) {
				spinnerColor.setSelection(i);
			}
		}

		new AlertDialog.Builder(mContext).setTitle(R.string.add_text).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceUtil.setName(mContext, editText.getText().toString());
						PreferenceUtil.setFontFaceSpinnerPosition(mContext,
								spinnerFace.getSelectedItemPosition());
						PreferenceUtil.setFontSizeSpinnerPosition(mContext,
								spinnerSize.getSelectedItemPosition());
						// Stores the colour value, not the position, e.g. position 3 saves
						// colors[3].
						PreferenceUtil.setFontColor(mContext,
								colors[spinnerColor.getSelectedItemPosition()]);
						((TextCallbacks) mContext).onTextAdded();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
