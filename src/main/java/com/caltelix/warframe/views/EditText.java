package com.caltelix.warframe.views;

import android.content.Context;
import android.util.AttributeSet;

import com.caltelix.warframe.Data;

/**
 * EditText whose XML constructors set its text from Data.getString(context, attrs) when a key is
 * given.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		String text = Data.getString(context, attrs);
		if (text != null) setText(text);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String text = Data.getString(context, attrs);
		if (text != null) setText(text);
	}
}
