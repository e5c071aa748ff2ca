/*
 * Button whose XML constructors set the label from Data.getString on the layout attributes, and
 * which reports each setText call to an optional OnTextChangedListener.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.util.AttributeSet;

import com.caltelix.warframe.Data;

public class Button extends android.widget.Button implements OnTextChangedListener {
	private OnTextChangedListener listener;

	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(Data.getString(context, attrs));
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(Data.getString(context, attrs));
	}

	@Override
	public void onTextChanged(Button button, CharSequence text) {
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The listener runs before super.setText, so inside it getText still returns the previous
		// label. A null text is passed on as null.
		if (listener != null) listener.onTextChanged(this, text == null ? text : text.toString());
		super.setText(text, type);
	}
}
