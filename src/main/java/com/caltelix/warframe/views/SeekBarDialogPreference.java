/*
 * Dialog preference that picks a column count with a seek bar. The bar position is zero-based
 * while the stored preference is one-based, so value holds the position and every read or write
 * shifts it by one. The dialog loads the stored count when it opens and tracks the bar while it
 * moves. It writes the count back only when the positive button is pressed.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

public class SeekBarDialogPreference extends DialogPreference implements OnSeekBarChangeListener {
	private String units = " column";
	private int value = -1;
	private android.widget.TextView valueText = null;
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

	public SeekBarDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("title")) {
				setTitle(Data.getString(attrs.getAttributeValue(i)));
			}
			if (attrs.getAttributeName(i).equals("summary")) {
				setSummary(Data.getString(attrs.getAttributeValue(i)));
			}
			if (attrs.getAttributeName(i).equals("defaultValue")) {
				// defaultValue is one-based, so 2 becomes position 1. A non-numeric value makes
				// parseInt throw.
				value = (Integer.parseInt(attrs.getAttributeValue(i)) - 1);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			prefs.edit().putInt(getKey(), value + 1).commit();
		}
		super.onClick(dialog, which);
	}

	@Override
	protected View onCreateDialogView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.seekbardialogpreference_layout, null);
		SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		valueText = (android.widget.TextView) v.findViewById(R.id.valueText);
		if (prefs.contains(getKey())) {
			// A stored 3 gives position 2, labelled "3 columns", and a stored value below 1 is
			// clamped to position 0. Without a stored key, value keeps the constructor default, or
			// -1.
			value = (prefs.getInt(getKey(), 2) - 1);
			if (value < 0) {
				value = 0;
			}
		}
		valueText.setText(String.valueOf(value + 1) + units + (value == 0 ? "" : "s"));
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setKeyProgressIncrement(1);
		seekBar.setProgress(value);
		return v;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue,
			boolean fromTouch) {
		value = newValue;
		valueText.setText(String.valueOf(value + 1) + units + (value == 0 ? "" : "s"));
		// Listeners receive the zero-based position, not the stored count.
		callChangeListener(value);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
