/*
 * Callback that receives the Button whose text changed and its new text.
 */
package com.caltelix.warframe.views;

public interface OnTextChangedListener {
	void onTextChanged(Button view, CharSequence text);
}
