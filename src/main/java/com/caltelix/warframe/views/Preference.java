/*
 * Replaces the title and summary that the XML gave with the text Data.getString returns for those
 * same attribute values.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.util.AttributeSet;

import com.caltelix.warframe.Data;

/**
 * Preference whose XML title and summary are Strings keys, translated as SeekBarDialogPreference
 * does.
 */
public class Preference extends android.preference.Preference {

	/**
	 * Built in code, it has no attributes, so nothing is translated.
	 */
	public Preference(Context context) {
		super(context);
	}

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
		translate(attrs);
	}

	public Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		translate(attrs);
	}

	/**
	 * This runs after the super constructor, so it overwrites the title and summary the super
	 * class took from the same attributes.
	 */
	private void translate(AttributeSet attrs) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("title")) {
				setTitle(Data.getString(attrs.getAttributeValue(i)));
			}
			if (attrs.getAttributeName(i).equals("summary")) {
				setSummary(Data.getString(attrs.getAttributeValue(i)));
			}
		}
	}
}
