/*
 * Draws a pie slice that grows toward a target value out of max and fades in the target number as
 * centred text. setValues stores the values, resets progress and invalidates. The next onDraw
 * stops any running threads and starts two new ones: one raises current every 20 ms after half a
 * second, and the other raises the text alpha every 5 ms after three seconds. Both threads repaint
 * through postInvalidate. label is built in onSizeChanged, which has to happen before the first
 * non-edit-mode draw.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class PieChartProgress extends View {
	private Animate animator;
	/**
	 * Cleared by setValues so that the next draw starts fresh animation threads.
	 */
	private boolean animating = false;
	private AnimateText textAnimator;
	private int current = 0, max = 0, min = 0;
	private Paint piePaint;
	private StaticLayout label;

	private int target = 0;
	private TextPaint textPaint;

	public PieChartProgress(Context context) {
		super(context);
		init();
	}

	public PieChartProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChartProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		piePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		label = null;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas c) {
		if (!isInEditMode()) {
			if (!animating) {
				if (animator != null) {
					animator.running = false;
				}
				if (textAnimator != null) {
					textAnimator.running = false;
				}
				animator = new Animate();
				textAnimator = new AnimateText();
				animator.start();
				textAnimator.start();
				animating = true;
			}
			// The sweep is current/max of a full turn, e.g. 25 of 100 gives 90 degrees, and the
			// start angle is offset by min from the top.
			c.drawArc(new RectF(0, 0, getWidth(), getHeight()), min - 90, (360f * ((float) current / (float) max)), true, piePaint);
			// Shifts the canvas so the label is centred vertically.
			c.translate(0, (getHeight() / 2) - (label.getHeight() / 2));
			label.draw(c);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The label font is 40% of the view height.
		textPaint.setTextSize(h * 0.4f);
		label = new StaticLayout(target + "", textPaint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
	}

	public void setPieColour(int colour) {
		piePaint.setColor(colour);
	}

	public PieChartProgress setTextColour(int colour) {
		textPaint.setColor(colour);
		return this;
	}

	public PieChartProgress setValues(int min, int max, int target) {
		this.min = min;
		this.max = max;
		this.target = target;
		animating = false;
		current = 0;
		// A label is rebuilt here only if one already exists; before the first size change,
		// onSizeChanged builds it from target.
		if (label != null && !label.getText().equals(target + "")) {
			label = new StaticLayout(target + "", textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		}
		invalidate();
		return this;
	}

	private class Animate extends Thread {
		boolean running = false;

		@Override
		public void run() {
			running = true;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			while (current < target && running) {
				// Step by at least one so small ranges still advance
				current += Math.max(1, (max - min) / 100);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				postInvalidate();
			}
		}
	}

	private class AnimateText extends Thread {
		boolean running = false;

		@Override
		public void run() {
			running = true;
			// A target of -1 skips the fade; otherwise alpha climbs one unit per 5 ms from its
			// current value up to 255.
			if (target != -1) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				while (textPaint.getAlpha() < 255 && running) {
					textPaint.setAlpha(textPaint.getAlpha() + 1);
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					postInvalidate();
				}
			}
		}
	}
}
