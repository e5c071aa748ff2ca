/*
 * Text view that scrolls its text and outlines itself on three sides.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

/*
 * An extension of a TextView that adds a border and vertical scrolling
 */
public class ScrollingTextView extends android.widget.TextView {
	Paint border = new Paint();

	public ScrollingTextView(Context context) {
		super(context);
		init();
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		// Placeholder shown until a caller sets the real text.
		this.setText("Loading...");
		// Lets text longer than the view scroll within the view's bounds.
		this.setMovementMethod(new ScrollingMovementMethod());
		border.setColor(Color.BLACK);
		border.setStyle(Style.STROKE);
		border.setStrokeWidth(2);
	}

	@Override
	public void onDraw(Canvas c) {
		// Only the bottom, left and right edges are drawn, and the top stays open. The border goes
		// down before super.onDraw, so the text paints over it.
		c.drawLine(0, getHeight(), getWidth(), getHeight(), border);
		c.drawLine(0, 0, 0, getHeight(), border);
		c.drawLine(getWidth(), 0, getWidth(), getHeight(), border);
		super.onDraw(c);
	}
}
