/*
 * Tests the development screen, reached from Home's button 7, with Fixtures.server() run before
 * each test. The first tab lists bugs with a coloured status, and the second lists planned
 * features with vote counts. Voting on a planned feature goes through a confirm dialog and reloads
 * the list with the new count, while a finished feature only shows a message. Lists arrive
 * asynchronously, so every check polls or pauses before reading rows.
 */
package com.caltelix.warframe.development;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DevelopmentTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.server();
	}

	static ListView list(Development d) {
		return (ListView) d.findViewById(R.id.listView);
	}

	/** The row on screen whose texts include this one. */
	static View row(Development d, String text) {
		Wait.pause(50);
		return ScreenText.row(list(d), text);
	}

	@Test
	public void bugsFeaturesVotesAndEmptyLists() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 7);
		Development dev = (Development) Wait.next(home, true);
		// The adapter is set only once loading finishes, so the poll checks for null before it
		// counts the two bugs.
		Wait.until(() -> list(dev).getAdapter() != null && list(dev).getAdapter().getCount() == 2);
		View bug = row(dev, "Crash when rotating the calculator");
		assertEquals("IN PROGRESS", ((TextView) bug.findViewById(R.id.status)).getText().toString());
		// An in-progress status is drawn in yellow.
		assertEquals(android.graphics.Color.YELLOW, ((TextView) bug.findViewById(R.id.status)).getCurrentTextColor());

		dev.getSupportActionBar().selectTab(dev.getSupportActionBar().getTabAt(1));
		// Selecting the second tab reloads the list with the four features.
		Wait.until(() -> list(dev).getAdapter().getCount() == 4);
		assertEquals("12/100 votes", ((TextView) row(dev, "Dark sector maps").findViewById(R.id.votes)).getText().toString());

		// A planned feature takes a vote, and the list comes back with it counted.
		int planned = position(dev, "Dark sector maps");
		// A null view is enough here, since only the position and id reach the item click
		// listener.
		list(dev).performItemClick(null, planned, planned);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls because the vote is sent and the list reloaded before the count can read 13.
		Wait.until(() -> "13/100 votes".equals(((TextView) row(dev, "Dark sector maps").findViewById(R.id.votes)).getText().toString()));

		int done = position(dev, "Foundry timers");
		list(dev).performItemClick(null, done, done);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("cannot be voted on"));

		// An empty array with true shows the empty text for planned features.
		dev.setItems(new Item[0], true);
		assertEquals("There are no planned features at the moment", ((TextView) dev.findViewById(R.id.text)).getText().toString());
	}

	static int position(Development d, String name) {
		// Works on adapter positions, which performItemClick expects, rather than on visible child
		// views.
		for (int i = 0; i < list(d).getAdapter().getCount(); i++)
			if (((Item) list(d).getAdapter().getItem(i)).name.equals(name)) return i;
		throw new AssertionError(name);
	}
}
