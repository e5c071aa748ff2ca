/*
 * Draws an upper-cased title with an offset shadow, centred a little below the middle, and a
 * nine-patch divider near the bottom. onAttachedToWindow loads the font and the divider. onMeasure
 * sizes the view from the display width and derives the text size, gradient and divider bounds
 * from the resulting height. onDraw builds the text layouts lazily and paints them, and it relies
 * on onMeasure having already set bounds.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.R;

import java.util.Locale;

/*
 * A View that shows an upper-case title with a drop shadow above a divider line
 */
public class TitleView extends View {
	Context ctx;
	Rect bounds = null;
	NinePatchDrawable line = null;
	TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	TextPaint p2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	StaticLayout sl = null;
	StaticLayout sl2 = null;
	String text = "";
	Shader textShader = null;

	public TitleView(Context context) {
		super(context);
		ctx = context;
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	@Override
	public void onAttachedToWindow() {
		if (!isInEditMode()) {
			Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/myriadproregular.ttf");
			line = (NinePatchDrawable) getResources().getDrawable(R.drawable.line);
			p.setTypeface(t);
			p2.setTypeface(t);
		}
		p2.setColor(Color.rgb(78, 112, 140));
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas c) {
		// Layouts are rebuilt only when the text differs from what they were built for, and
		// setText triggers this through invalidate.
		if (sl == null || !sl.getText().equals(text)) {
			sl = new StaticLayout(text == null ? "" : text, p, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		}
		if (sl2 == null || !sl2.getText().equals(text)) {
			sl2 = new StaticLayout(text == null ? "" : text, p2, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		}
		float offset = 0.04f;
		c.save();
		// Draw the coloured shadow first, then the gradient text shifted down and right over it
		c.translate(-offset * sl.getHeight(), getHeight()*0.6f - sl.getHeight()/2 - sl.getHeight()*offset);
		sl2.draw(c);
		c.translate(sl.getHeight() * offset, sl.getHeight() * offset);
		sl.draw(c);
		c.restore();
		// The divider is loaded only outside edit mode, so it is drawn only then.
		if (!isInEditMode()) {
			line.setBounds(bounds);
			line.draw(c);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();
		int height = 0;
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				// The height follows the display width. In portrait, 800 wide gives height 220, a
				// text size of about 73.3, and divider bounds (40,176)-(760,198). Other
				// orientations give height 0.
				height = (int) (((float) width / 800f) * 220f);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				height = (int) (((float) width / 1280f) * 220f);
				break;
		}
		setMeasuredDimension(width, height);
		p.setTextSize(height/3f);
		p2.setTextSize(height/3f);
		textShader = new LinearGradient(0, 0, 0, p.getTextSize(), new int[] {Color.rgb(255, 255, 255), Color.rgb(180, 180, 180)}, new float[] {0, 1}, Shader.TileMode.CLAMP);
		p.setShader(textShader);
		bounds = new Rect((int) ((float) width * 0.05f), (int) ((float) height * 0.8f), (int) ((float) width * 0.95f), (int) ((float) height * 0.9f));
	}

	public void setText(String text) {
		// A fixed locale keeps the case mapping the same on every device.
		this.text = text.toUpperCase(Locale.UK);
		invalidate();
	}
}
