/*
 * Draws a tile-style home screen button: a background image decoded on a worker thread, a shared
 * pressed-state overlay, and caption text near the bottom. Until the image arrives, a grey box
 * stands in for it. Callers set the caption, image resource and target through setData.
 * onSizeChanged then starts the image load, loads the overlay once and builds the text layout and
 * bounds that onDraw reads, so a normal draw needs at least one size change first. The view
 * handles its own touches: press state drives the overlay, and releasing the finger either starts
 * the given activity or, when the integer target is 0, shows a rating dialog.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

@SuppressLint("NewApi")
public class HomeScreenButton extends View implements View.OnTouchListener {
	/**
	 * Static, so the overlay bitmap is decoded once and shared by every button.
	 */
	static Bitmap overlay = null;

	AlertDialog alertDialog = null;
	/**
	 * Bounds of the whole view, rebuilt on each size change; both the image and the overlay are
	 * stretched into it.
	 */
	Rect all = null;
	Bitmap bitmap = null;
	Paint fallback = new Paint();
	boolean loading = false;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Built in onSizeChanged outside edit mode; it is null until then.
	 */
	StaticLayout textLayout = null;
	String text = "";
	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private int image = 0;
	private boolean pressed = false;
	/**
	 * Target activity; when non-null it takes precedence over other on release, and the integer
	 * form of setData leaves it unchanged.
	 */
	private Class<?> clazz;
	private int other;

	public HomeScreenButton(Context context) {
		super(context);
		init();
	}

	public HomeScreenButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.text = Data.getString(context, attrs);
		init();
	}

	public HomeScreenButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.text = Data.getString(context, attrs);
		init();
	}

	void init() {
		setOnTouchListener(this);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);

		fallback.setColor(Color.GRAY);
		fallback.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas c) {
		if (isInEditMode()) {
			Paint p = new Paint();
			p.setColor(Color.GRAY);
			p.setStyle(Paint.Style.FILL);
			c.drawRect(new Rect(0, 0, getWidth(), getHeight()), p);
		} else {
			if (bitmap != null) {
				c.drawBitmap(bitmap, null, all, paint);
			} else {
				c.drawRect(all, fallback);
			}

			if (pressed) {
				c.drawBitmap(overlay, null, all, paint);
			}

			// Centres the text block at 231/280 of the height: a 280 px high view with a 40 px
			// layout moves the canvas down 231 - 20 = 211.
			c.translate(0, (getHeight() / 280f * 231f) - textLayout.getHeight() / 2f);
			textLayout.draw(c);
		}
	}

	public Bitmap loadBitmap(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Passes the view's size and display density into decoding; in onSizeChanged this runs
		// once the size is known.
		options.outWidth = getWidth();
		options.outHeight = getHeight();
		options.inDensity = getResources().getDisplayMetrics().densityDpi;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always 70% of the offered width, whatever the height spec says: 400 px wide
		// gives 280 px high.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.7));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Starts a fresh background decode on every size change; the result shows later through
		// postInvalidate.
		new BitmapLoader(getResources(), this.image, w, h).start();

		if (overlay == null) {
			overlay = loadBitmap(getResources(), R.drawable.overlay);
		}

		all = new Rect(0, 0, w, h);

		// Text scales with height against a 280 px reference: 280 px gives size 32, and 140 px
		// gives 16.
		textPaint.setTextSize(32 * (getHeight() / 280f));

		if (!isInEditMode()) {
			textLayout = new StaticLayout(this.text, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Remembered so the view redraws only when the press state actually changes.
		boolean start = pressed;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			// Any release triggers the action, wherever the finger ends up.
			case MotionEvent.ACTION_UP:
				pressed = false;
				if (this.clazz != null) {
					getContext().startActivity(new Intent(getContext(), clazz));
				} else {
					switch (other) {
						case 0:
							alertDialog = new AlertDialogBuilder(getContext())
									.setTitle("Rate This App")
									.setMessage("Like this app, and find it useful? Rate it on the Google Play Store by clicking \"Okay\" below!\nThe more 5* ratings I get, the more likely I am to add cool new stuff to the app!\nPlease note: please don't post bugs in your comments on the Google Play Store - email me instead at contact@mail.example and I'll fix them as soon as I can")
									.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.caltelix.warframe")));
										}
									})
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.cancel();
										}
									}).create();
							alertDialog.show();
							break;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
		}

		if (start != pressed) {
			invalidate();
		}
		// Consumes every event so the release still arrives after the press.
		return true;
	}

	/**
	 * Only stores the values; the text and image are used at the next onSizeChanged, which
	 * rebuilds the layout and starts the loader.
	 */
	public void setData(String text, int image, Class<?> clazz) {
		this.text = text;
		this.image = image;
		this.clazz = clazz;

		invalidate();
	}

	public void setData(String text, int image, int other) {
		this.text = text;
		this.image = image;
		this.other = other;

		invalidate();
	}

	class BitmapLoader extends Thread {

		Resources r;
		int resID;
		int width, height;

		public BitmapLoader(Resources r, int resID, int width, int height) {
			this.r = r;
			this.resID = resID;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			loading = true;
			try {
				// Runs off the UI thread; an exception or out-of-memory leaves bitmap null, so
				// onDraw paints the grey fallback.
				bitmap = loadBitmap(r, resID);
			} catch (Exception |
					OutOfMemoryError e) {
				bitmap = null;
			}
			loading = false;
			// postInvalidate is used because this code runs on the worker thread.
			postInvalidate();
		}
	}
}
