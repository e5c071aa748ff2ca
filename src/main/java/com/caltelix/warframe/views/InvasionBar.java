/*
 * Draws an invasion's progress as a rounded bar split between two faction colours, with the
 * percentage or a completion note centred over it. setInvasion stores the invasion and builds the
 * text. onSizeChanged derives the corner radius, the four corner boxes and the text size from the
 * view height, and rebuilds the text for the new width. onDraw reads that shared state: it fills
 * the whole outline first, then overlays the second faction's part, which ends in an arrow point
 * at the split.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.alerts.Invasion;

public class InvasionBar extends View {
	Invasion invasion;

	/**
	 * Corner boxes in the order top-left, top-right, bottom-right, bottom-left; the array is empty
	 * until onSizeChanged fills it.
	 */
	RectF[] arcs = new RectF[0];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();
	float radius = 1;
	StaticLayout textLayout;
	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public InvasionBar(Context context) {
		super(context);
	}

	public InvasionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InvasionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	public void onDraw(Canvas c) {
		if (invasion != null) {
			// A completed invasion shows one full bar in a single colour, with no split.
			if (invasion.completed) {
				paint.setColor(0xFF33B5E5);

				path.reset();
				path.moveTo(0, radius);
				path.arcTo(arcs[0], 180, 90);
				path.lineTo(getWidth() - radius, 0);
				path.arcTo(arcs[1], 270, 90);
				path.lineTo(getWidth(), getHeight() - radius);
				path.arcTo(arcs[2], 0, 90);
				path.lineTo(radius, getHeight());
				path.arcTo(arcs[3], 90, 90);
				path.close();

				c.drawPath(path, paint);
			} else {
				// The base fill uses iFaction when it is infestation, otherwise dFaction; a
				// faction with no case keeps the paint's previous colour.
				switch (invasion.iFaction == Data.Faction.INFESTATION ? invasion.iFaction : invasion.dFaction) {
					case CORPUS:
						paint.setColor(0xFF428BCA);
						break;
					case GRINEER:
						paint.setColor(0xFFD9534F);
						break;
					case INFESTATION:
						paint.setColor(0xFF5CB85C);
						break;
					case CORRUPTED:
						paint.setColor(0xFFFFFF00);
						break;
				}

				path.reset();
				path.moveTo(0, radius);
				path.arcTo(arcs[0], 180, 90);
				path.lineTo(getWidth() - radius, 0);
				path.arcTo(arcs[1], 270, 90);
				path.lineTo(getWidth(), getHeight() - radius);
				path.arcTo(arcs[2], 0, 90);
				path.lineTo(radius, getHeight());
				path.arcTo(arcs[3], 90, 90);
				path.close();

				c.drawPath(path, paint);

				// The overlay takes the other faction, so the left percentage of the bar always
				// ends up in iFaction's colour and the rest in dFaction's.
				switch (invasion.iFaction == Data.Faction.INFESTATION ? invasion.dFaction : invasion.iFaction) {
					case CORPUS:
						paint.setColor(0xFF428BCA);
						break;
					case GRINEER:
						paint.setColor(0xFFD9534F);
						break;
					case INFESTATION:
						paint.setColor(0xFF5CB85C);
						break;
					case CORRUPTED:
						paint.setColor(0xFFFFFF00);
						break;
				}

				path.reset();

				// Here the overlay covers the right side from the split, and its point juts left
				// by width/30: width 300 at 40% splits at x 120, with the tip at 110.
				if (invasion.iFaction == Data.Faction.INFESTATION) {
					path.moveTo((((float) getWidth()) * (invasion.percentage / 100f)), 0);
					path.lineTo(getWidth() - radius, 0);
					path.arcTo(arcs[1], 270, 90);
					path.lineTo(getWidth(), getHeight() - radius);
					path.arcTo(arcs[2], 0, 90);
					path.lineTo(((float) getWidth()) * (invasion.percentage / 100f), getHeight());
					path.lineTo(((float) getWidth()) * (invasion.percentage / 100f) - (getWidth() / 30f), getHeight() / 2f);
				} else {
					// Here the overlay covers the left side up to the split, with the tip pointing
					// right: width 300 at 40% gives x 120 and the tip at 130.
					path.moveTo(0, radius);
					path.arcTo(arcs[0], 180, 90);
					path.lineTo(((float) getWidth()) * (invasion.percentage / 100f), 0);
					path.lineTo(((float) getWidth()) * (invasion.percentage / 100f) + (getWidth() / 30f), getHeight() / 2f);
					path.lineTo(((float) getWidth()) * (invasion.percentage / 100f), getHeight());
					path.lineTo(radius, getHeight());
					path.arcTo(arcs[3], 90, 90);
				}

				path.close();
				c.drawPath(path, paint);
			}

			// Centres the text block vertically on the bar.
			c.translate(0, (getHeight() / 2f) - textLayout.getHeight() / 2f);
			textLayout.draw(c);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: a height of 30 gives a radius of 20, so each corner box is 20 x 20.
		radius = getHeight() / 1.5f;
		arcs = new RectF[]{
				new RectF(0, 0, radius, radius),
				new RectF(getWidth() - radius, 0, getWidth(), radius),
				new RectF(getWidth() - radius, getHeight() - radius, getWidth(), getHeight()),
				new RectF(0, getHeight() - radius, radius, getHeight())
		};

		// Text size is 80% of the bar height.
		textPaint.setTextSize(h * 0.8f);
		textLayout = new StaticLayout(invasion == null ? "" : (invasion.completed ? "Marked as completed" : invasion.percentage + "%"), textPaint, w, Layout.Alignment.ALIGN_CENTER, 1, 1, true);
	}

	public void setInvasion(Invasion i) {
		invasion = i;
		// Uses the current width, which is 0 before layout; onSizeChanged rebuilds the layout once
		// the real width is known.
		textLayout = new StaticLayout(invasion == null ? "" : (invasion.completed ? "Marked as completed" : invasion.percentage + "%"), textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 1, true);
	}
}
