/*
 * Drives the Flappy activity under Robolectric by drawing its view again and again onto an
 * off-screen bitmap, which moves the sprite. It checks that with no input the sprite falls, and
 * that a tap sets its vertical velocity to -20 so the next frame lifts it.
 */
package com.caltelix.warframe.minigames.flappy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlappyTest {

	@Test
	public void theSpriteFallsAndATapMakesItJump() {
		Flappy flappy = Robolectric.buildActivity(Flappy.class).setup().get();
		FlappyView view = (FlappyView) ((ViewGroup) flappy.findViewById(android.R.id.content)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		float start = view.position.y;
		// Ten draws must leave y larger than at the start, which is lower on screen.
		for (int i = 0; i < 10; i++) view.draw(canvas);
		assertTrue(view.position.y > start);

		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(-20, view.velocity.y, 0);
		float top = view.position.y;
		view.draw(canvas);
		assertTrue(view.position.y < top);
	}
}
