/*
 * Shows a draggable floating icon above other apps for the life of the service: onCreate adds it,
 * onDestroy removes it. The touch listener and Animator share params; dragging sets x and y
 * directly, and release starts an Animator that glides x to the nearer edge through ten
 * main-thread updates.
 */
package com.caltelix.warframe.alerts.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caltelix.warframe.R;

public class OverlayService extends Service {
	private WindowManager windowManager;
	private ImageView chatHead;
	private WindowManager.LayoutParams params;

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.lotus_white);

		// TYPE_PHONE places the window over other apps; FLAG_NOT_FOCUSABLE leaves key input to the
		// app underneath.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_UP:
						// Send the head towards whichever side of the screen it was released on
						if (params.x > windowManager.getDefaultDisplay().getWidth() / 2f) {
							// On a 1080-wide display a release at x 600 (over 540) targets 980,
							// while 540 exactly goes to 0.
							new Animator(windowManager.getDefaultDisplay().getWidth() - 100).start();
						} else {
							new Animator(0).start();
						}
						return true;
					case MotionEvent.ACTION_MOVE:
						// Down at window (0,100) with finger (50,300), then a move to (250,320),
						// gives x 200 and y 120.
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(chatHead, params);
						return true;
					default:
						return false;
				}
			}
		});

		windowManager.addView(chatHead, params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (chatHead != null) windowManager.removeView(chatHead);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Glides the head's x to the target in ten steps, each applied on the main thread.
	 */
	class Animator extends Thread {
		private final int target;

		public Animator(int x) {
			target = x;
		}

		@Override
		public void run() {
			// Read once on this thread; multiplying before dividing makes 600 to 980 step 1 give
			// 638 and step 10 land exactly on 980.
			final int start = params.x;
			Handler main = new Handler(Looper.getMainLooper());
			for (int i = 1; i <= 10; i++) {
				final int step = i;
				main.post(new Runnable() {
					@Override
					public void run() {
						params.x = start + (target - start) * step / 10;
						windowManager.updateViewLayout(chatHead, params);
					}
				});
				try {
					// Ten 16 ms gaps take about 160 ms; an interrupt stops further posts, but
					// steps already posted still run.
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

	}
}
