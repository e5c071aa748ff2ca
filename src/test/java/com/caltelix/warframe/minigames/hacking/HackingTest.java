/*
 * Reaches the Hacking screen by tapping Home's grid button at position 6. It then checks that a
 * hex turns 60 degrees each way, solves the whole puzzle by tapping, and expects a new puzzle once
 * the completion dialog is accepted. It also checks that the difficulty menu keeps at least one
 * level checked. A second test checks that Home's button at position 9 offers a rating dialog
 * whose positive button opens the store page.
 */
package com.caltelix.warframe.minigames.hacking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.views.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with a screen 1000dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HackingTest {

	/**
	 * Sends one touch event with the given action at (x, y), in the view's own coordinates, with
	 * no meta state.
	 */
	static void touch(android.view.View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void hexesTurnBothWaysAndASolvedPuzzleStartsANewOne() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 6);
		Hacking hacking = (Hacking) Wait.next(home);
		HackingView view = (HackingView) hacking.findViewById(R.id.hackingview);
		Hex[] hexs = ReflectionHelpers.getField(view, "hexs");
		Hex first = hexs[0];

		// A plain tap turns the hex clockwise, so a start of 300 gives (300 + 60) % 360 = 0.
		int start = first.rotation;
		touch(view, MotionEvent.ACTION_DOWN, first.x, first.y);
		assertEquals((start + 60) % 360, first.rotation);
		// With rotateLeft held down, the same tap turns the hex back, and rotateLeft is only
		// released after the tap. The order matters, so the hex ends at its starting angle.
		touch(hacking.findViewById(R.id.rotateLeft), MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_DOWN, first.x, first.y);
		touch(hacking.findViewById(R.id.rotateLeft), MotionEvent.ACTION_UP, 1, 1);
		assertEquals(start, first.rotation);

		// Each hex turned until it sits right; the last turn completes the hack.
		for (int taps = 0; ShadowDialog.getLatestDialog() == null && taps < 100; taps++) {
			Hex next = null;
			for (Hex h : hexs) if (!h.complete) next = h;
			// When every hex is complete and no dialog has shown yet, a tap at (0, 0) is sent
			// instead.
			if (next == null) touch(view, MotionEvent.ACTION_DOWN, 0, 0);
			else touch(view, MotionEvent.ACTION_DOWN, next.x, next.y);
		}
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Hack Complete", shadowOf(done).getTitle().toString());
		assertTrue(shadowOf(done).getMessage().toString().matches("You took [0-9.]+ seconds"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		// A different array object after accepting the dialog shows that a fresh puzzle was
		// generated.
		assertNotSame(hexs, ReflectionHelpers.getField(view, "hexs"));

		// Difficulties filter the puzzles; the last one checked stays checked.
		Wait.menu(hacking, "Easy");
		// Toggling Easy and then Medium leaves only the third flag set.
		Wait.menu(hacking, "Medium");
		assertArrayEquals(new boolean[]{false, false, true}, view.allowed);
		// Toggling Hard would clear the last flag, so the array stays the same and a toast gives
		// the reason.
		Wait.menu(hacking, "Hard");
		assertArrayEquals(new boolean[]{false, false, true}, view.allowed);
		assertEquals("You cannot uncheck all difficulties", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateThisAppOpensTheStorePage() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 9);
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Rate This App", shadowOf(rate).getTitle().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		// getNextStartedActivity returns the intent that the positive button started, and removes
		// it from the recorded queue.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.caltelix.warframe"), store.getData());
	}
}
