/*
 * Scroll view that paints a screen-wide background image behind its child, loading the image off
 * the UI thread each time the view is attached. On attach, the old bitmap is recycled and a
 * BitmapLoader thread decodes the drawable for the current orientation and scales it to the
 * display width. The loader then sets bg and bgRect and calls postInvalidate, so onDraw runs again
 * on the UI thread. Until then, or if loading fails, onDraw fills the child's full height with
 * dark grey.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.caltelix.warframe.R;

public class ScrollingBackground extends ScrollView {
	Context ctx;
	/**
	 * Each instance has its own bitmap. Each attach recycles the previous one before loading
	 * again.
	 */
	Bitmap bg = null;
	/**
	 * The loader sets this to the bitmap's own size, so the image is drawn unscaled at the
	 * top-left corner.
	 */
	Rect bgRect = new Rect(0, 0, 0, 0);
	Paint p = new Paint();
	boolean tile = false;
	Rect all;

	public ScrollingBackground(Context context) {
		super(context);
		ctx = context;
	}

	public ScrollingBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public ScrollingBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode()) {
			return;
		}

		// The context must be an Activity, or this cast throws.
		int width = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();
		if (!isInEditMode()) {
			if (bg != null) {
				bg.recycle();
				bg = null;
			}
			System.gc();
			switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// The height keeps an 800x1280 portrait ratio, so a 720-pixel-wide display
					// gives 720/800*1280 = 1152. Landscape uses 1280x800, so 1280 wide gives 800.
					// Other orientations start no loader and leave bg null.
					new BitmapLoader(getResources(), R.drawable.background_portrait, width, (int) (((double) width / (double) 800) * (double) 1280)).start();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					new BitmapLoader(getResources(), R.drawable.background_landscape, width, (int) (((double) width / (double) 1280) * (double) 800)).start();
					break;
			}
			System.gc();
			p.setStyle(Style.FILL_AND_STROKE);
			p.setColor(0xFF333333);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode() || bg == null) {
			canvas.drawRect(new Rect(0, 0, getWidth(), getChildAt(0).getHeight()), p);
		} else {
			if (tile) {
				canvas.save();
				for (int i = 0; i < getWidth(); i++) {
					canvas.drawBitmap(bg, null, bgRect, p);
					canvas.translate(1, 0);
				}
				canvas.restore();
				canvas.drawRect(new Rect(0, bg.getHeight(), getWidth(), getChildAt(0).getHeight()), p);
			} else {
				canvas.drawBitmap(bg, null, bgRect, p);
				// Fills below the image down to the bottom of the child, so content taller than
				// the image still has a background.
				canvas.drawRect(new Rect(0, bg.getHeight(), getWidth(), getChildAt(0).getHeight()), p);
			}
		}
	}

	class BitmapLoader extends Thread {
		Resources r;
		int width;
		int height;
		int resID;

		public BitmapLoader(Resources r, int resID, int width, int height) {
			this.r = r;
			this.resID = resID;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			try {
				Bitmap temp = BitmapFactory.decodeResource(r, resID);
				bg = Bitmap.createScaledBitmap(temp, width, height, true);
				tile = false;
				bgRect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
			} catch (Exception | OutOfMemoryError e) {
				// Any decode or memory failure leaves bg null, and onDraw falls back to the grey
				// fill.
				bg = null;
			}
			postInvalidate();
		}
	}
}
