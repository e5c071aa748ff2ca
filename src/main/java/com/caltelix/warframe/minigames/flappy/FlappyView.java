/*
 * Runs a falling-sprite minigame. onSizeChanged sizes the sprite and places it, each onDraw
 * advances one gravity step and asks for the next frame, and each touch pushes the sprite upward.
 * The touch listener and the draw loop share position and velocity, and onDraw relies on the image
 * that onSizeChanged creates.
 */
package com.caltelix.warframe.minigames.flappy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltelix.warframe.R;

public class FlappyView extends View {
	Matrix matrix = new Matrix();

	Bitmap image;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	class Vector2 {
		float x = 0;
		float y = 0;

		public Vector2() {
		}

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	Vector2 position = new Vector2();
	Vector2 velocity = new Vector2();

	public FlappyView(Context context) {
		super(context);
	}

	public FlappyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlappyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Screen y grows downward, so -20 moves the sprite up by 20 pixels on the next
				// frame, and that speed shrinks by 0.8 each frame after.
				if (event.getAction() == MotionEvent.ACTION_DOWN) velocity.y = -20;
				return true;
			}
		});
	}

	public void onDraw(Canvas c) {
		position.y += velocity.y;
		// Gravity adds 0.8 per frame up to a falling cap of 20; position has no bound in either
		// direction, so the sprite can leave the view.
		velocity.y += 0.8;
		if (velocity.y > 20) velocity.y = 20;
		matrix.reset();
		// Tilt follows vertical speed, pivoting on the sprite centre: -20 gives -90 degrees, 0
		// keeps it level, and 20 gives 90 degrees.
		matrix.postRotate(velocity.y / 20 * 90, position.x, position.y);
		c.setMatrix(matrix);
		c.drawBitmap(image, position.x - image.getWidth() / 2f, position.y - image.getWidth() / 2f,
				paint);
		// Invalidating from onDraw schedules another draw after each one, and that repeated draw
		// is what steps the physics.
		invalidate();
	}

	@SuppressWarnings("deprecation") public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The sprite is a square one tenth of the view width, so a 1000 pixel wide view gives a
		// 100 by 100 image centred at x = 250 and half the height; the y offset uses the width
		// because the image is square.
		image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.dethcube), (int) (getWidth() / 10f), (int) (getWidth() / 10f), true);
		position.x = getWidth() / 4f;
		position.y = getHeight() / 2f;
	}
}
