/*
 * Tests the foundry timer screen, with Fixtures.data() run before each test. An item added through
 * the dialog is stored in the database, given an RTC_WAKEUP alarm and shown counting down until it
 * reads Complete. The recorded alarm intent is handed to FoundryService, whose notification leads
 * back through Home to Foundry, and removing the item clears its database row, notification and
 * alarm. A second test checks that two picks keep separate alarms and that the countdown thread
 * stops when the screen is destroyed.
 */
package com.caltelix.warframe.foundry;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltelix.warframe.Application;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.views.ScreenText;
import com.caltelix.warframe.weapons.Weapon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FoundryTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.data();
	}

	@Test
	public void itemsCountDownNotifyWhenReadyAndGoWhenRemoved() {
		Context ctx = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 5);
		Foundry foundry = (Foundry) Wait.next(home);
		// A notice dialog appears as soon as the foundry opens.
		assertEquals("Foundry Notice", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// Warframes, the second warframe, two seconds.
		Wait.menu(foundry, "Add new item");
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner category = (Spinner) add.findViewById(R.id.spinner1);
		assertEquals(7, category.getCount());
		// The category spinner must be set and allowed to settle before the second spinner's
		// choice refers to the new category.
		category.setSelection(1);
		Wait.pause(50);
		((Spinner) add.findViewById(R.id.spinner2)).setSelection(1);
		Wait.pause(50);
		((EditText) add.findViewById(R.id.secs)).setText("2");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);

		// The item is read back from the database, not from the screen.
		FoundryItem[] items = ((Application) ctx).getDBM().getFoundryItems();
		assertEquals(1, items.length);
		assertEquals("Mag", items[0].name);
		// The same id also serves as the notification id checked below.
		assertEquals(1001000, items[0].id);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		ListView list = (ListView) foundry.findViewById(R.id.listView);
		// After 1.1 s the countdown has ticked at least once, so the row reads either 1 or 2
		// seconds left.
		Wait.pause(1100);
		assertTrue(ScreenText.of(list).toString(), ScreenText.of(list).get(1).matches("0h 0m [12]s left"));
		// Polls until the two-second timer runs out.
		Wait.until(() -> ScreenText.of(list).contains("Complete"));

		// The alarm starts the service, which says the item is ready.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildIntentService(FoundryService.class, fired).handleIntent();
		Notification ready = shadowOf(nm).getNotification(1001000);
		assertEquals("Mag is ready", ready.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(ready.contentIntent).getSavedIntent();
		assertEquals(Foundry.class.getName(), open.getStringExtra("goto"));
		// Home, started with a goto extra, passes control on to the named activity.
		Home redirect = Robolectric.buildActivity(Home.class, open).setup().get();
		assertEquals(Foundry.class.getName(), shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());

		// Removing it cancels its own alarm and notification.
		list.performItemClick(null, 0, 0);
		AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove Item", shadowOf(remove).getTitle().toString());
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		assertEquals(0, ((Application) ctx).getDBM().getFoundryItems().length);
		assertNull(shadowOf(nm).getNotification(1001000));
		// Removal cancels only this item's alarm, and with one item there is nothing left
		// scheduled.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void eachPickKeepsItsOwnAlarmAndTheCountdownEndsWithTheScreen() {
		// Data.weapons is static, so the real category is held here and restored in finally.
		Weapon[] category = Data.weapons[1];
		try {
			// A weapon category with eleven weapons, so that its eleventh and Mag share digits.
			Weapon[] eleven = new Weapon[11];
			for (int i = 0; i < eleven.length; i++) {
				// Each clone is renamed so that the eleven weapons can be told apart.
				eleven[i] = (Weapon) category[0].clone();
				eleven[i].name = "Weapon " + i;
			}
			Data.weapons[1] = eleven;
			AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
			ActivityController<Foundry> screen = Robolectric.buildActivity(Foundry.class).setup();
			// A pick from category 0 at positions 1 and 10, then one from category 1 at positions
			// 1 and 0.
			add(screen.get(), 0, 1, 10);
			add(screen.get(), 1, 1, 0);
			// Two alarms means the second pick did not replace the first pick's alarm.
			assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

			screen.destroy();
			// Passes once no Foundry$Countdown thread whose enclosing Foundry is this screen is
			// still alive.
			Wait.until(() -> {
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getClass().getName().endsWith("Foundry$Countdown") && ReflectionHelpers.getField(t, "this$0") == screen.get()) return false;
				return true;
			});
		} finally {
			Data.weapons[1] = category;
		}
	}

	/** Adds the item at these positions of the three lists, ready in a minute. */
	private static void add(Foundry foundry, int... positions) {
		// Expects at least three positions, one for each spinner in order, since positions[i] is
		// read for i up to 2.
		Wait.menu(foundry, "Add new item");
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		int[] spinners = {R.id.spinner1, R.id.spinner2, R.id.spinner3};
		for (int i = 0; i < 3; i++) {
			((Spinner) add.findViewById(spinners[i])).setSelection(positions[i]);
			// Each spinner settles before the next, because a later list can depend on an earlier
			// choice.
			Wait.pause(50);
		}
		((EditText) add.findViewById(R.id.mins)).setText("1");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
	}
}
