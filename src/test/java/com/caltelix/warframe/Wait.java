package com.caltelix.warframe;

import android.os.Looper;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network threads post their results to the main looper: these run it while they work. Also the
 * action bar's menu, as a person taps it.
 */
public class Wait {
	/** Runs the main looper until the condition holds, failing after 30 seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(50);
		}
	}

	/** Runs the main looper for the given time, letting threads started before finish. */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// The looper's clock moves with real time, so delayed posts (Croutons, timers) fall due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the action bar's menu, as the system does when a screen starts. */
	public static RoboMenu optionsMenu(android.app.Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps the options menu item with this title, as the action bar would. */
	public static void menu(android.app.Activity activity, String title) {
		RoboMenu menu = optionsMenu(activity);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && String.valueOf(item.getTitle()).equals(title)) {
				// As MenuItemImpl.invoke: the item's own listener first, else the activity.
				MenuItem.OnMenuItemClickListener listener = ReflectionHelpers.getField(item, "menuItemClickListener");
				if (listener == null || !listener.onMenuItemClick(item))
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Builds the activity that the given one started last, as the system would, and shows it. */
	public static Activity next(Activity from) {
		return next(from, false);
	}

	/**
	 * The same, building the action bar's menu right after onCreate, as a phone's first frame does
	 * before a screen's first download is back.
	 */
	public static Activity next(Activity from, boolean menuFirst) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
			if (menuFirst) optionsMenu(controller.get());
			Activity next = controller.start().postCreate(null).resume().visible().get();
			pause(100);
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the item with this title in an action bar's contextual mode, as a finger would. */
	public static void actionMode(com.actionbarsherlock.view.ActionMode mode, String title) {
		android.view.ActionMode nativeMode = ReflectionHelpers.getField(mode, "mActionMode");
		android.view.Menu menu = nativeMode.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (String.valueOf(menu.getItem(i).getTitle()).equals(title)) {
				ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
						ReflectionHelpers.ClassParameter.from(MenuItem.class, menu.getItem(i)),
						ReflectionHelpers.ClassParameter.from(int.class, 0));
				pause(50);
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}
}
