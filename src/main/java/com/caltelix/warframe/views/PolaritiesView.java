/*
 * Draws a row of square polarity icons, each as wide as the view is tall, aligned to the left,
 * centre or right. When no polarities are set, it draws right-aligned "No polarities" text
 * instead. Icons are scaled to the view height once both a size and a polarity array exist, either
 * in onSizeChanged or in setPolarities.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod.Polarity;

public class PolaritiesView extends View {
	Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Polarity[] polarities;
	/**
	 * Indexed by Polarity ordinal, so the icon at index i is drawn for the polarity whose ordinal
	 * is i.
	 */
	Bitmap[] images;

	public PolaritiesView(Context context) {
		super(context);
	}

	public PolaritiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PolaritiesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas c) {
		if (polarities != null && polarities.length > 0) {
			int left = 0;
			switch (alignment) {
				case ALIGN_CENTER:
					// Centres the row: with width 300, height 50 and three icons, left is (300 -
					// 150) / 2 = 75.
					left = (int) ((getWidth() - ((float) polarities.length * (float) getHeight())) / 2f);
					break;
				case ALIGN_NORMAL:
					left = 0;
					break;
				case ALIGN_OPPOSITE:
					left = (int) (getWidth() - ((float) polarities.length * (float) getHeight()));
					break;
			}

			for (Polarity p : polarities) {
				c.drawBitmap(images[p.ordinal()], left, 0, paint);
				left += getHeight();
			}
		} else {
			// Text is 75% of the view height, centred vertically.
			TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			tp.setTextSize(getHeight() * 0.75f);
			tp.setColor(Color.WHITE);
			StaticLayout sl = new StaticLayout("No polarities", tp, getWidth(), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f,
					true);
			c.translate(0, (getHeight() / 2f) - (sl.getHeight() / 2f));
			sl.draw(c);
		}
	}

	private void initImages(int w, int h) {
		// Resource order has to follow the Polarity declaration order, because onDraw looks icons
		// up by ordinal.
		int[] ids = {R.drawable.polarity_bar, R.drawable.polarity_d, R.drawable.polarity_scratch, R.drawable.polarity_v,
				R.drawable.polarity_ward, R.drawable.polarity_y};
		images = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), ids[i]);
			images[i] = Bitmap.createScaledBitmap(b, h, h, true);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Without polarities the icons wait; setPolarities builds them once the view has a size.
		if (polarities != null) {
			initImages(w,h);
		}
	}

	/**
	 * Triggers no redraw; the new alignment is used on the next onDraw.
	 */
	public void setAlignment(Layout.Alignment alignment) {
		this.alignment = alignment;
	}

	public void setPolarities(Polarity[] polarities) {
		this.polarities = polarities;

		// Before layout the size is zero, so scaling is left to onSizeChanged.
		if (getWidth() != 0 && getHeight() != 0) {
			initImages(getWidth(), getHeight());
		}
		invalidate();
	}
}
