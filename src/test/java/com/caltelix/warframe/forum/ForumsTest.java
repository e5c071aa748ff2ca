/*
 * Tests the forum screens, reached from Home's button 4, with Fixtures.server() run before each
 * test. The index lists forums whose sub-forums fold on a tap, and a sub-forum opens a thread in a
 * new Forums activity. The thread test reads post authors, name dialogs and an inline image, then
 * moves between pages through the menu and a wheel dialog. Pages load asynchronously, so checks
 * poll with Wait.until or pause before reading views.
 */
package com.caltelix.warframe.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.views.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ForumsTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.server();
	}

	static ListView list(Forums f) {
		return (ListView) f.findViewById(R.id.content_list);
	}

	static void tap(View v) {
		// A DOWN then UP at (1, 1) in the view's own coordinates makes a full tap through the
		// touch path rather than through performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The authors of the posts on screen. */
	static List<String> authors(Forums f) {
		// The pause lets the list lay out; only children on screen are read, in screen order.
		Wait.pause(50);
		List<String> authors = new ArrayList<>();
		for (int i = 0; i < list(f).getChildCount(); i++) {
			View post = list(f).getChildAt(i);
			// A post shows one of three name views depending on its author, and whichever is
			// visible supplies the name.
			for (int id : new int[]{R.id.name, R.id.devName, R.id.staffName})
				if (post.findViewById(id).getVisibility() == View.VISIBLE) authors.add(((TextView) post.findViewById(id)).getText().toString());
		}
		return authors;
	}

	@Test
	public void theIndexAThreadAndItsPages() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 4);
		Forums index = (Forums) Wait.next(home, true);
		// The adapter appears only once the index has loaded.
		Wait.until(() -> list(index).getAdapter() != null);
		assertEquals(3, list(index).getAdapter().getCount());
		assertEquals("Forums", index.getSupportActionBar().getTitle().toString());

		// A forum with sub-forums folds and unfolds them.
		Wait.pause(50);
		View general = list(index).getChildAt(0);
		View sub = general.findViewById(R.id.sub);
		assertEquals(View.VISIBLE, sub.getVisibility());
		tap(general);
		// The second tap below must fold the sub-forums back open.
		assertEquals(View.GONE, sub.getVisibility());
		tap(general);
		assertEquals(View.VISIBLE, sub.getVisibility());

		// A leaf opens the thread, two posts a page.
		tap(((ViewGroup) sub).getChildAt(0));
		Forums thread = (Forums) Wait.next(index, true);
		Wait.until(() -> list(thread).getAdapter() != null);
		assertEquals("Update 17 & you", thread.getSupportActionBar().getTitle().toString());
		// Page 1 holds only its first two posts.
		assertEquals(Arrays.asList("Caltelix", "Rebecca"), authors(thread));

		View dev = list(thread).getChildAt(0);
		// Developer and staff names each open a dialog explaining the role, which message() reads.
		dev.findViewById(R.id.devName).performClick();
		assertTrue(message().contains("is the developer of this app"));
		list(thread).getChildAt(1).findViewById(R.id.staffName).performClick();
		assertTrue(message().contains("is a staff member"));
		TextView content = (TextView) dev.findViewById(R.id.content);
		assertTrue(content.getText().toString().startsWith("The app now tracks the new alerts."));
		// The post's image is an ImageSpan inside the content text.
		ImageSpan image = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0];
		// The image loads asynchronously: its drawable is 64 px wide only after loading, and its
		// bitmap field is set by then.
		Wait.until(() -> image.getDrawable().getBounds().width() == 64);
		assertNotNull(ReflectionHelpers.getField(image.getDrawable(), "bitmap"));
		// The image's line takes its height.
		Wait.until(() -> {
			int last = content.getLayout().getLineCount() - 1;
			return content.getLayout().getLineBottom(last) - content.getLayout().getLineTop(last) >= 64;
		});

		Wait.menu(thread, "Next Page");
		Wait.until(() -> authors(thread).equals(Arrays.asList("Excal4Life", "Mag_Main")));
		Wait.menu(thread, "Previous Page");
		// Going back must bring the first page's two authors again.
		Wait.until(() -> authors(thread).equals(Arrays.asList("Caltelix", "Rebecca")));

		// The wheel opens on the page shown, and going to its third item shows page 3.
		Wait.menu(thread, "Goto page...");
		AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
		AbstractWheel wheel = (AbstractWheel) pages.findViewById(R.id.numbers);
		// The wheel index is zero-based, so item 0 is page 1 and item 2 is page 3.
		assertEquals(0, wheel.getCurrentItem());
		assertTrue(ScreenText.of(wheel).contains("1"));
		wheel.setCurrentItem(2);
		pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Page 3 has one post only.
		Wait.until(() -> authors(thread).equals(Arrays.asList("Tenno42")));

		Wait.menu(thread, "Refresh");
		// Refresh reloads the page being shown instead of going back to page 1.
		Wait.until(() -> authors(thread).equals(Arrays.asList("Tenno42")));
	}

	static String message() {
		// Reads the message view of whatever dialog opened last.
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}
}
