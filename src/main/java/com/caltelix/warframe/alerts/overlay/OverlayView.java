/*
 * Blank view that drags its own overlay window once attached, using the WindowManager and
 * LayoutParams passed to set. set must run before the first touch, because the listener reads both
 * fields; dragging uses the same window-offset-plus-finger-travel rule as OverlayService.
 */
package com.caltelix.warframe.alerts.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class OverlayView extends View {
	WindowManager wm;
	WindowManager.LayoutParams lp;

	public OverlayView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas c) {

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = lp.x;
						initialY = lp.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_UP:
						return true;
					case MotionEvent.ACTION_MOVE:
						lp.x = initialX + (int) (event.getRawX() - initialTouchX);
						lp.y = initialY + (int) (event.getRawY() - initialTouchY);
						wm.updateViewLayout(OverlayView.this, lp);
						return true;
					default:
						return false;
				}
			}
		});
	}

	/**
	 * Keeps the caller's own LayoutParams object, so drags change the caller's x and y too.
	 */
	public void set(WindowManager wm, WindowManager.LayoutParams lp) {
		this.wm = wm;
		this.lp = lp;
	}
}
