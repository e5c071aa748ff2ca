/*
 * Paints a scaled background image, a grey strip below it and a drifting particle effect behind
 * the children of a LinearLayout. On attach, it discards the shared background and starts a worker
 * thread that decodes a portrait or landscape image scaled to the display width. It also sets up
 * the particle bitmap. dispatchDraw paints the background and particles before calling super, so
 * the children sit on top. While no background has arrived, it paints only a plain fill. The
 * background bitmap is static, so all instances share one copy.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MainBackground2 extends LinearLayout {

	/**
	 * Shared by every instance; attaching any instance recycles it and starts a reload.
	 */
	static Bitmap bg;
	Bitmap blob;
	/**
	 * The loader sets this to the decoded bitmap's own size, so the image is drawn unscaled at the
	 * top-left.
	 */
	Rect bgRect = new Rect(0, 0, 0, 0);

	/**
	 * Must be an Activity, because onAttachedToWindow casts it to read the display width.
	 */
	Context ctx;

	// Each particle: x, y, x speed, y speed, rotation, rotation speed
	ArrayList<Double[]> coords = new ArrayList<Double[]>();

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint;

	int size;

	boolean tile = false;

	public MainBackground2(Context context) {
		super(context);
		ctx = context;
	}

	public MainBackground2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	@TargetApi(11)
	public MainBackground2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	private void init() {
		if (Data.enableParticles) {
			// Month 11 is December, since Calendar months start at 0; the present is 75 px, the
			// snowflake 25 px and the default blob 15 px.
			if (Calendar.getInstance().get(Calendar.MONTH) == 11) {
				if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 25) {
					blob = Bitmap
							.createScaledBitmap(
									BitmapFactory.decodeResource(getResources(), R.drawable.present), 75, 75, true
							);
					size = 75;
				} else {
					blob = Bitmap
							.createScaledBitmap(
									BitmapFactory.decodeResource(getResources(), R.drawable.snowflake), 25, 25, true
							);
					size = 25;
				}
			} else {
				blob = Bitmap
						.createScaledBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.orangeblob), 15, 15, true
						);
				size = 15;
			}
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(50);
			invalidate();
		} else {
			// With particles off, the particle bitmap is released.
			if (blob != null) {
				blob.recycle();
				blob = null;
				System.gc();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (!isInEditMode()) {
			// Uses the whole display width, not the view's width.
			int width = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();
			if (bg != null) {
				bg.recycle();
				bg = null;
			}
			System.gc();
			switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// Keeps the image's 800 x 1280 ratio: a 720 px wide display gives 720 / 800 *
					// 1280 = 1152 px high.
					new BitmapLoader(
							getResources(), R.drawable.background_portrait, width,
							(int) ((width / 800.0) * 1280.0)
					).start();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					// Keeps a 1280 x 800 ratio: a 1280 px display gives 800 px high. Any other
					// orientation starts no loader, leaving only the fallback fill.
					new BitmapLoader(
							getResources(), R.drawable.background_landscape, width,
							(int) ((width / 1280.0) * 800.0)
					).start();
					break;
			}
			System.gc();

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Grey used for the strip below the image and for the fallback fill.
			paint.setColor(0xFF333333);

			init();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void dispatchDraw(@NonNull Canvas canvas) {
		if (!isInEditMode() && bg != null) {
			if (tile) {
				canvas.save();
				for (int i = 0; i < getWidth(); i++) {
					canvas.drawBitmap(bg, null, bgRect, paint);
					canvas.translate(1, 0);
				}
				canvas.restore();
				canvas.drawRect(new Rect(0, bg.getHeight(), getWidth(), getHeight()), paint);
			} else {
				canvas.drawBitmap(bg, null, bgRect, paint);
				// Fills the part of the view below the image's height.
				canvas.drawRect(new Rect(0, bg.getHeight(), getWidth(), getHeight()), paint);
			}

			if (Data.enableParticles) {
				if (blob == null) {
					init();
				}
				// Tops the pool up to 100 particles on every frame, all starting at the
				// bottom-right corner.
				while (coords.size() < 100) {
					coords.add(
							new Double[]{
									(double) getWidth(),
									(double) getHeight(),
									Math.random() * 5,
									Math.random() * 5,
									0d,
									Math.random() * 5
							});
				}

				for (int i = 0; i < coords.size(); i++) {
					Double[] c = coords.get(i);

					c[0] -= c[2];
					c[1] -= c[3];
					c[4] += c[5];
					if (c[4] >= 360) {
						c[4] -= 360;
					}

					// Particles a full size past the left or top edge are dropped; i-- prevents
					// skipping the next one.
					if (coords.get(i)[0] + size < 0 || coords.get(i)[1] + size < 0) {
						coords.remove(i);
						i--;
					} else {
						if (size != 15) {
							Matrix m = new Matrix();
							m.postRotate((float) (double) c[4], 0.5f * size, 0.5f * size);

							canvas.save();
							canvas.translate((float) (double) c[0] - 0.5f * size, (float) (double) c[1] - 0.5f * size);
							canvas.drawBitmap(blob, m, paint);
							canvas.restore();
						} else {
							canvas.drawBitmap(blob, (int) (double) c[0], (int) (double) c[1], paint);
						}

						coords.set(i, c);
					}
				}

				// Schedules the next frame so the particles keep moving.
				invalidate();
			} else {
				coords.clear();
			}

			// Called after the background and particles so the children are drawn over them.
			super.dispatchDraw(canvas);
		} else {
			// In edit mode, or before any background has loaded, the whole view is filled with
			// paint before the children are drawn.
			canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
			super.dispatchDraw(canvas);
		}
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
			// Skips decoding if a bitmap is already in place.
			if (bg == null) {
				try {
					bg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, resID), width, height, true);
					tile = false;
					bgRect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
				} catch (Exception |
						OutOfMemoryError e) {
					bg = null;
				}
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
			}
		}
	}
}
