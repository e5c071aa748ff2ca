/*
 * Animates a drifting particle effect over the view while Data.enableParticles is on. init chooses
 * the particle bitmap by date and frees it when particles are off. onDraw adds at most one
 * particle per frame, up to 50. It then moves and rotates each particle, drops any that have left
 * the screen, and calls invalidate so drawing repeats every frame.
 */
package com.caltelix.warframe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MainBackground extends View {

	Bitmap blob;

	// Each particle: x, y, x speed, y speed, rotation, rotation speed
	ArrayList<Double[]> coords = new ArrayList<Double[]>();

	Paint paint;

	/**
	 * Particle edge length in pixels; the value 15 also selects the unrotated drawing style in
	 * onDraw.
	 */
	int size;

	public MainBackground(Context context) {
		super(context);
		init();
	}

	public MainBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		if (Data.enableParticles) {
			// Calendar months start at 0, so 11 is December: a 75 px present on the 25th, a 25 px
			// snowflake on other December days, and a 15 px blob otherwise.
			if (Calendar.getInstance().get(Calendar.MONTH) == 11) {
				if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 25) {
					blob = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.present), 75, 75, true);
					size = 75;
				} else {
					blob = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.snowflake), 25, 25, true);
					size = 25;
				}
			} else {
				blob = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.orangeblob), 15, 15, true);
				size = 15;
			}
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			paint.setTextSize(50);
			invalidate();
		} else {
			if (blob != null) {
				blob.recycle();
				blob = null;
				System.gc();
			}
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		if (Data.enableParticles) {
			if (blob == null) {
				// Reloads the bitmap if particles were switched back on after init freed it.
				init();
			}
			if (coords.size() < 50) {
				// New particles start at the bottom-right corner and move up and left by 0 to 5 px
				// per frame.
				coords.add(new Double[]{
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
				// Keeps the rotation within 0 to 360: 358 plus a speed of 4 becomes 2.
				if (c[4] >= 360) {
					c[4] -= 360;
				}

				// A particle is removed once it is a full size past the left or top edge; i--
				// keeps the following particle from being skipped.
				if (coords.get(i)[0] + size < 0 || coords.get(i)[1] + size < 0) {
					coords.remove(i);
					i--;
				} else {
					if (size != 15) {
						Matrix m = new Matrix();
						m.postRotate((float) (double) c[4], 0.5f * size, 0.5f * size);

						canvas.save();
						// Rotated particles are centred on their coordinates, while the 15 px blob
						// is drawn with its corner there.
						canvas.translate((float) (double) c[0] - 0.5f * size, (float) (double) c[1] - 0.5f * size);
						canvas.drawBitmap(blob, m, paint);
						canvas.restore();
					} else {
						canvas.drawBitmap(blob, (int) (double) c[0], (int) (double) c[1], paint);
					}

					coords.set(i, c);
				}
			}

			// Requests the next frame so the animation keeps running.
			invalidate();
		} else {
			coords.clear();
		}
	}
}
