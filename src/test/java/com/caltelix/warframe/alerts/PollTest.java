/*
 * Exercises the background side of alerts: the notification listing wanted alerts, the repeating
 * poll alarm, rearming it after boot or update, the home-screen widget and the overlay head. Tests
 * act through AlertSettings preferences, broadcasts and direct PollReceiver calls, then wait on
 * the shadow NotificationManager, AlarmManager, AppWidgetManager and WindowManager for results
 * that poll threads post back. The fields are looked up in setUp after Fixtures.data().
 */
package com.caltelix.warframe.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.WidgetProvider;
import com.caltelix.warframe.alerts.overlay.OverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
	Context ctx;
	SharedPreferences prefs;
	NotificationManager nm;
	AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		Fixtures.data();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

	Notification notification() {
		// Only the notification with AlertsInvasions.NOTIFICATION_ID is read; the result is null
		// while none is posted.
		return shadowOf(nm).getNotification(AlertsInvasions.NOTIFICATION_ID);
	}

	String title() {
		// A null title when no notification is posted lets the Wait.until conditions compare with
		// equals and stay false instead of throwing.
		return notification() == null ? null : notification().extras.getString(Notification.EXTRA_TITLE);
	}

	static void tap(AlertSettings settings, String key) {
		Preference p = settings.findPreference(key);
		// Calls the package performClick with the screen, as a tap would, so the preference's
		// listeners run; the pause then lets their posts settle.
		ReflectionHelpers.callInstanceMethod(p, "performClick", ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
		Wait.pause(50);
	}

	@Test
	public void notificationsListTheWantedAlertsUntilTurnedOff() {
		AlertSettings settings = Robolectric.buildActivity(AlertSettings.class).setup().get();
		// Turning notifications on must schedule the repeating alarm at once and start a poll
		// whose result sets the title.
		tap(settings, AlertSettings.NOTIFICATIONS_ENABLED);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Blueprint, resource, mod and aura rewards are wanted; credits alone are not.
		Wait.until(() -> "4 Alerts".equals(title()));
		// The content intent opens Home with a "goto" extra naming AlertsInvasions, rather than
		// opening the alerts screen itself.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), open.getComponent().getClassName());
		assertEquals(AlertsInvasions.class.getName(), open.getStringExtra("goto"));

		// A filter switched off: the aura goes.
		AlertsTest.findList(AlertsTest.dialogOf(settings, "auras")).performItemClick(null, 1, 1);
		((android.app.Dialog) ReflectionHelpers.getField(settings, "ad")).cancel();
		// Four wanted alerts minus the aura one gives three.
		Wait.until(() -> "3 Alerts".equals(title()));

		// A completed alert goes too.
		DBManager dbm = ((Application) ctx).getDBM();
		// Every Grineer Exterminate alert is marked completed in the database before the receiver
		// is called directly with the visualOnly extra.
		for (Alert a : dbm.getAlerts()) if (a.name.startsWith("Grineer Exterminate")) dbm.setAlertCompleted(a, true);
		new PollReceiver().onReceive(ctx, new Intent().putExtra("visualOnly", true));
		Wait.until(() -> "2 Alerts".equals(title()));

		// A second tap turns notifications off, which must remove both the notification and the
		// alarm.
		tap(settings, AlertSettings.NOTIFICATIONS_ENABLED);
		assertNull(notification());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void theAlarmsBroadcastPolls() throws Exception {
		// The flag is committed before the alarm is created.
		prefs.edit().putBoolean(AlertSettings.NOTIFICATIONS_ENABLED, true).commit();
		// The interval is given in minutes: 10 becomes 10 * 60 * 1000 = 600000 ms in the scheduled
		// alarm.
		AlertSettings.createAlarm(ctx, 10);
		// Waits for the first poll, then clears its notification and the stored alerts, so the
		// next notification can only come from the alarm's own poll.
		Wait.until(() -> notification() != null);
		nm.cancelAll();
		((Application) ctx).getDBM().deleteAlerts();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent fires it as the system would.
		alarm.operation.send();
		Wait.until(() -> "4 Alerts".equals(title()));
	}

	@Test
	public void bootOrUpdateRearmsTheAlarmWhenNotificationsAreOn() {
		// With notifications still off, a boot broadcast must leave no alarm scheduled.
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Wait.pause(50);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		// The interval is stored as the string "30" and comes back as 30 * 60 * 1000 = 1800000 ms.
		prefs.edit().putBoolean(AlertSettings.NOTIFICATIONS_ENABLED, true).putString(AlertSettings.UPDATE_INTERVAL, "30").commit();
		ctx.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		Wait.pause(50);
		assertEquals(30 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void theWidgetShowsTheAlertsWhilePlaced() {
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
		// The shadow places a WidgetProvider instance using the widget layout and returns its id
		// for reading its views.
		int id = shadowOf(awm).createWidget(WidgetProvider.class, R.layout.widget);
		ComponentName provider = new ComponentName(ctx, WidgetProvider.class);
		// The enable broadcast is aimed at the provider; before any poll the widget shows the
		// empty message.
		ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		Wait.pause(50);
		assertTrue(prefs.getBoolean(WidgetProvider.WIDGET_ENABLED, false));
		assertEquals("There are currently no alerts to display",
				((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.text)).getText().toString());

		// A poll fills it with the alerts and their time left.
		new PollReceiver().onReceive(ctx, null);
		// WidgetProvider.alerts is filled by the poll started by the call with a null Intent; the
		// text is read once it holds five.
		Wait.until(() -> WidgetProvider.alerts.size() == 5);
		String text = ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.matches("(?s).*Grineer Exterminate \\(PC\\): \\d+m \\d+s.*"));

		// Removing the last widget clears the enabled flag, and the false check uses a true
		// default so an unwritten key fails.
		ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		Wait.pause(50);
		assertFalse(prefs.getBoolean(WidgetProvider.WIDGET_ENABLED, true));
	}

	@Test
	public void theOverlayHeadFollowsADragAndGlidesToTheNearerEdge() {
		// create() alone adds the overlay's views to the window manager, and the head is taken as
		// the last view added.
		Robolectric.buildService(OverlayService.class).create();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View head = views.get(views.size() - 1);
		// A down then a move are dispatched to the head; its window layout params must follow the
		// finger.
		head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 110, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 300, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
		assertEquals(240, params.x);
		assertEquals(290, params.y);

		// After the finger lifts, the head glides over time, so x is polled until it reaches the
		// display width minus 100.
		head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 300, 0));
		int edge = wm.getDefaultDisplay().getWidth() - 100;
		Wait.until(() -> ((WindowManager.LayoutParams) head.getLayoutParams()).x == edge);
	}
}
