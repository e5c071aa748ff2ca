/*
 * Draws a move combo as a single row, read left to right from a code string given by the ComboView
 * styleable attribute or by setCombo. Each letter either writes a text label or draws a key box,
 * then moves the canvas right by the width it used, so later items land after earlier ones. All
 * sizes are fractions of the view height, recomputed in onSizeChanged. The arrow bitmaps are
 * decoded once and shared between instances. Letters with no case are skipped and draw nothing.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.R;

public class ComboView extends View {
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Key outlines inset by 15% of the height; the wide one spans two heights for the RMB key.
	 * Both stay null until onSizeChanged runs.
	 */
	private RectF boxRect = null;
	private RectF wideBoxRect = null;
	/**
	 * Holds whichever label was drawn last; each draw builds a fresh one.
	 */
	private StaticLayout layout = null;
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Static, so once decoded the arrows are shared by every ComboView.
	 */
	private static Bitmap up = null;
	private static Bitmap down = null;
	private String combo;

	public ComboView(Context context) {
		super(context);
	}

	public ComboView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComboView);
		// Index 0 is the first attribute of the ComboView styleable. A missing attribute leaves
		// combo null, which onDraw treats as nothing to draw.
		combo = ta.getString(0);
		ta.recycle();
	}

	public ComboView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComboView);
		combo = ta.getString(0);
		ta.recycle();
	}

	/**
	 * Sets the fixed paint styles and colours, and decodes each arrow only if no earlier view has
	 * done so.
	 */
	@Override
	public void onAttachedToWindow() {
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFAAADB4);
		textPaint.setColor(Color.WHITE);
		smallTextPaint.setColor(Color.WHITE);
		if (up == null) up = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
		if (down == null) down = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down);
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas c) {
		if (combo != null) {
			// Text items are laid out at exactly their measured width, so the translate after them
			// advances by the label's width. Each label is centred on 45% of the height, a little
			// above the middle. restore undoes that vertical shift while the horizontal advance
			// stays.
			for (int i = 0; i < combo.length(); i++) {
				switch (combo.charAt(i)) {
					case 'I':
						layout = new StaticLayout("In Air + ", textPaint, (int) textPaint.measureText("In Air + "), Layout
								.Alignment.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					case 'W':
						layout = new StaticLayout("Wallrun + ", textPaint, (int) textPaint.measureText("Wallrun + "), Layout
								.Alignment.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					case 'S':
						layout = new StaticLayout("Slide + ", textPaint, (int) textPaint.measureText("Slide + "), Layout
								.Alignment.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					case 'H':
						layout = new StaticLayout("Hold", textPaint, (int) textPaint.measureText("Hold"), Layout.Alignment
								.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					case 'P':
						layout = new StaticLayout("Pause", textPaint, (int) textPaint.measureText("Pause"), Layout.Alignment
								.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					case 'F':
						layout = new StaticLayout("Downed Enemy + ", textPaint, (int) textPaint.measureText
								("Downed Enemy + "), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
						c.save();
						c.translate(0, (getHeight() * .45f) - (layout.getHeight() * .5f));
						layout.draw(c);
						c.restore();
						c.translate(layout.getWidth(), 0);
						break;
					// N, R, U and D share one fill and differ in shape. M, A and K are squares in
					// their own colours, all labelled E.
					case 'N':
						drawBox(c, 0xFF272727, 0);
						break;
					case 'R':
						drawBox(c, 0xFF272727, 1);
						break;
					case 'U':
						drawBox(c, 0xFF272727, 2);
						break;
					case 'D':
						drawBox(c, 0xFF272727, 3);
						break;
					case 'M':
						drawBox(c, 0xFF8A0868, 0);
						break;
					case 'A':
						drawBox(c, 0xFF08088A, 0);
						break;
					case 'K':
						drawBox(c, 0xFF8A0808, 0);
						break;
				}
			}
		}
	}

	/**
	 * Draws one key at the current origin and advances the canvas by its width: one height for
	 * square and arrow keys, two for the wide key. Other type values draw and move nothing. For a
	 * height of 100 this gives a square from 15 to 85 with corner radius 20 and an 8-pixel
	 * outline, followed by a shift of 100.
	 */
	void drawBox(Canvas c, int colour, int type) {
		fillPaint.setColor(colour);
		switch (type) {
			case 0: // Square
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, fillPaint);
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, strokePaint);
				// In this branch type is 0, so the label is centred across one height; the wide
				// branch centres across two.
				layout = new StaticLayout("E", smallTextPaint, type == 0 ? getHeight() : getHeight() * 2, Layout
						.Alignment.ALIGN_CENTER, 1, 1, true);
				c.translate(0, (getHeight() * .5f) - (layout.getHeight() * .5f));
				layout.draw(c);
				// Moves right by one height and undoes the vertical centring shift in the same
				// call.
				c.translate(getHeight(), -((getHeight() * .5f) - (layout.getHeight() * .5f)));
				break;
			case 1: // Wide
				c.drawRoundRect(wideBoxRect, getHeight() * .2f, getHeight() * .2f, fillPaint);
				c.drawRoundRect(wideBoxRect, getHeight() * .2f, getHeight() * .2f, strokePaint);
				layout = new StaticLayout("RMB", smallTextPaint, type == 0 ? getHeight() : getHeight() * 2, Layout
						.Alignment.ALIGN_CENTER, 1, 1, true);
				c.translate(0, (getHeight() * .5f) - (layout.getHeight() * .5f));
				layout.draw(c);
				c.translate(getHeight() * 2, -((getHeight() * .5f) - (layout.getHeight() * .5f)));
				break;
			case 2: // Up
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, fillPaint);
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, strokePaint);
				// The arrow fills the middle half of the square, from 25% to 75% of the height in
				// each direction.
				c.drawBitmap(up, null, new RectF(getHeight() * .25f, getHeight() * .25f, getHeight() * .75f, getHeight
						() * .75f), fillPaint);
				c.translate(getHeight(), 0);
				break;
			case 3: // Down
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, fillPaint);
				c.drawRoundRect(boxRect, getHeight() * .2f, getHeight() * .2f, strokePaint);
				c.drawBitmap(down, null, new RectF(getHeight() * .25f, getHeight() * .25f, getHeight() * .75f, getHeight
						() * .75f), fillPaint);
				c.translate(getHeight(), 0);
				break;
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a height of 100: boxes run from 15 to 85 (the wide one to 185), the stroke is 8,
		// label text is 80 and key text is 60.
		boxRect = new RectF(getHeight() * .15f, getHeight() * .15f, getHeight() * .85f, getHeight() * .85f);
		wideBoxRect = new RectF(getHeight() * .15f, getHeight() * .15f, getHeight() * 1.85f, getHeight() * .85f);
		strokePaint.setStrokeWidth(getHeight() * .08f);
		textPaint.setTextSize(getHeight() * .8f);
		smallTextPaint.setTextSize(getHeight() * .6f);
	}

	/**
	 * Redraws with the new code; null clears the view.
	 */
	public void setCombo(String combo) {
		this.combo = combo;
		invalidate();
	}
}
