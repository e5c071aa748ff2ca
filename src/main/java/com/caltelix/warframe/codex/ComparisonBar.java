/*
 * Draws a horizontal bar that grows toward a fraction of the view's width, labelled with a
 * formatted number, for comparing values. setPercent stores the value, fraction and side, and
 * onSizeChanged turns them into a target width and a text layout. setPercent must therefore be
 * called before the view is sized. The first onDraw starts a background thread that widens the bar
 * one pixel at a time and posts invalidate() to the main thread for each step.
 */
package com.caltelix.warframe.codex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caltelix.warframe.Data;

public class ComparisonBar extends LinearLayout {
	Rect bounds = new Rect();
	private boolean animateStarted = false;
	private boolean isLeft = false;
	private Paint paint = new Paint();
	private double percent = 0;
	private StaticLayout layout = null;
	private int targetWidth = 0;
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private double value = 0;
	private int width = 0;
	
	public ComparisonBar(Context context) {
		super(context);
		init();
	}
	
	public ComparisonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ComparisonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	void init() {
		paint.setColor(0xff33b5e5);
		// LinearLayout is a ViewGroup, which skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);
	}
	
	@Override
	public void onDraw(Canvas c) {
		// Left bars are anchored to the right edge and grow leftward; others grow rightward from
		// the left edge. Either way the bar fills the band from 20% to 80% of the height.
		if (isLeft) c.drawRect(getWidth() - width, getHeight() * 0.2f, getWidth(), getHeight() * 0.8f, paint);
		else c.drawRect(0, getHeight() * 0.2f, width, getHeight() * 0.8f, paint);
		
		c.save();
		// Centres the text vertically; when not on the left, it starts 10% of the width in, inside
		// the 90%-wide layout.
		c.translate(isLeft ? 0 : getWidth() * 0.1f, getHeight() * 0.5f - (layout.getHeight() * 0.5f));
		layout.draw(c);
		c.restore();
		
		// onDraw runs again on every invalidate, so this flag keeps the view to a single animator
		// thread.
		if (!animateStarted) {
			new Animator().start();
			animateStarted = true;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// For example, percent 0.75 on a 400-px view gives 300, reached after 300 steps of about 5
		// ms following the 500 ms delay, roughly 2 s in all.
		targetWidth = (int) (percent * w);
		
		// The label height is 40% of the view height.
		textPaint.setTextSize(h * 0.4f);
		
		// Left bars right-align their label, so the number sits next to the bar's anchored edge.
		layout = new StaticLayout(Data.formatNumber(value), textPaint, (int) (w * 0.9), isLeft ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
	}
	
	void setPercent(double value, double percent, boolean isLeft) {
		this.value = value;
		this.percent = percent;
		this.isLeft = isLeft;
		textPaint.setColor(0xffff0000);
	}

	private class Animator extends Thread {
		@Override
		public void run() {
			//Start delay
			try {Thread.sleep(500);} catch (InterruptedException e) {}
			
			// Grow the bar one pixel at a time up to its target width
			while (width < targetWidth) {
				width++;
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
				
				try { Thread.sleep(5); }
				catch (InterruptedException e) { }
			}
		}
	}
}
