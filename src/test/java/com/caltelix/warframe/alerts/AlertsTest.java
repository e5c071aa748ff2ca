/*
 * Drives the alerts and invasions screen under Robolectric: opening it from Home, reading its
 * rows, tapping menu items and contextual actions, and changing its settings screen. open() taps
 * Home's first button, builds the started activity with Wait.next and waits for five rows; row(),
 * list() and stored() then read the screen and the database. All tests share the default
 * SharedPreferences and the application's DBManager, fetched in setUp after Fixtures.data().
 * Downloads post their results to the main looper, so each check after an action first waits with
 * Wait.until or Wait.pause.
 */
package com.caltelix.warframe.alerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.views.InvasionBar;
import com.caltelix.warframe.views.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AlertsTest {
	/**
	 * The application's default preferences, where filter taps and notification options are stored
	 * and then checked.
	 */
	SharedPreferences prefs;
	/**
	 * The application's database manager; the tests read and delete alerts through it to see what
	 * a poll or a menu action stored.
	 */
	DBManager dbm;

	@Before
	public void setUp() throws Exception {
		Fixtures.data();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		dbm = ((Application) RuntimeEnvironment.getApplication()).getDBM();
	}

	/** Home's first button opens the alerts, which load on resume. */
	static AlertsInvasions open() {
		// setup() takes Home through create, start and resume, so its decor view holds the buttons
		// that tapHomeButton searches.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 0);
		// Wait.next builds the activity from the Intent that Home recorded, and the cast fails if
		// button 0 opened another screen.
		AlertsInvasions ai = (AlertsInvasions) Wait.next(home);
		// The rows arrive from a background load, so the adapter is polled until it holds the five
		// expected alerts, timing out after 30 seconds otherwise.
		Wait.until(() -> list(ai).getAdapter().getCount() == 5);
		return ai;
	}

	static ListView list(AlertsInvasions ai) {
		return (ListView) ai.findViewById(R.id.content_list);
	}

	/** The row on screen whose texts include this one. */
	static View row(AlertsInvasions ai, String text) {
		// The pause lets pending posts, such as an adapter refresh after a tap or an action, reach
		// the list before its rows are searched.
		Wait.pause(50);
		return ScreenText.row(list(ai), text);
	}

	/**
	 * Polls and menu actions are checked here through the database rather than through the screen.
	 */
	static List<Alert> stored(DBManager dbm) {
		return dbm.getAllAlerts();
	}

	@Test
	public void theAlertsListShowsEveryPlatformsAlerts() {
		AlertsInvasions ai = open();
		View exterminate = row(ai, "Grineer Exterminate (PC)");
		TextView location = (TextView) exterminate.findViewById(R.id.location);
		assertEquals("Apollodorus (Mercury): ", location.getText().toString());
		assertEquals("5000", ((TextView) exterminate.findViewById(R.id.credits)).getText().toString());
		assertEquals("Orokin Catalyst (Blueprint)", ((TextView) exterminate.findViewById(R.id.item)).getText().toString());
		assertTrue(((TextView) exterminate.findViewById(R.id.timeLeft)).getText().toString().matches("3\\d?m \\d+s|\\d+m \\d+s"));
		// The icon view's image field is non-null only once the row's picture has been set.
		assertNotNull(ReflectionHelpers.getField(exterminate.findViewById(R.id.image), "image"));
		// The ring sweeps the time elapsed over the whole alert's time, as the seconds tick.
		Wait.pause(2100);
		// The alert bound to the row's icon supplies the start and end times that the ring is
		// checked against.
		Alert alert = ReflectionHelpers.getField(exterminate.findViewById(R.id.image), "alert");
		assertEquals(alert.end - alert.start, (long) ReflectionHelpers.getField(exterminate.findViewById(R.id.image), "diff"));
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		exterminate.findViewById(R.id.image).draw(canvas);
		// The first arc drawn on the shadow canvas is the ring; for an alert 10 minutes long that
		// started 2.5 minutes ago, the expected sweep is 360 * 2.5 / 10 = 90 degrees, with half a
		// degree of slack for the time between drawing and checking.
		float sweep = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(0).sweepAngle;
		assertEquals(360f * (System.currentTimeMillis() - alert.start) / (alert.end - alert.start), sweep, 0.5f);
		// Not started yet: the countdown to its start is negative.
		assertTrue(((TextView) row(ai, "Corpus Sabotage (PC)").findViewById(R.id.timeLeft)).getText().toString().startsWith("-"));
		// These rows are only looked up, with no assertion, which covers the other PC alert and
		// the PS4 and Xbox One alerts too.
		for (String other : new String[]{"Grineer Capture (PC)", "Infested Defense (PS4)", "Corpus Spy (XB1)"}) row(ai, other);

		// The planet links to its Codex page.
		Spanned link = (Spanned) location.getText();
		// The first clickable span covers only the planet's name inside "Apollodorus (Mercury): ",
		// not the whole location text.
		ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
		assertEquals("Mercury", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
		spans[0].onClick(location);
		// The shadow only records the started Intent, so just its target class is checked and no
		// Detail screen is built.
		assertEquals(Detail.class.getName(), shadowOf(ai).getNextStartedActivity().getComponent().getClassName());

		// The list is fetched again a minute later.
		dbm.deleteAlerts();
		// Moving the looper clock 60 seconds fires the delayed refetch; because the alerts were
		// deleted first, a stored count of 5 can only come from that new fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Wait.until(() -> stored(dbm).size() == 5);
	}

	@Test
	public void theInvasionsListShowsBarsFactionsAndRewards() {
		AlertsInvasions ai = open();
		((ListView) ai.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// Clicking position 1 of the side list switches the content list to invasions, and four
		// rows are then expected.
		Wait.until(() -> list(ai).getAdapter().getCount() == 4);
		View row = row(ai, "Grineer Offensive (PC)");
		assertEquals("Grineer", ((TextView) row.findViewById(R.id.iFaction)).getText().toString());
		assertEquals("Corpus", ((TextView) row.findViewById(R.id.dFaction)).getText().toString());
		assertEquals("Fieldron", ((TextView) row.findViewById(R.id.iReward)).getText().toString());
		assertEquals("5000", ((TextView) row.findViewById(R.id.dReward)).getText().toString());
		assertEquals("Sabotage", ((TextView) row.findViewById(R.id.dMission)).getText().toString());
		assertEquals("Apollodorus (Mercury)", ((TextView) row.findViewById(R.id.node)).getText().toString());
		// 57.5% is the text the invasion's bar lays out for its progress.
		assertEquals("57.5%", barText(row));
	}

	static String barText(View row) {
		InvasionBar bar = (InvasionBar) row.findViewById(R.id.invasionBar);
		// The bar draws its label through a StaticLayout, not a TextView, so the text is read from
		// its textLayout field.
		return ((android.text.StaticLayout) ReflectionHelpers.getField(bar, "textLayout")).getText().toString();
	}

	@Test
	public void refreshAndMarkAllAsCompleted() {
		AlertsInvasions ai = open();
		Wait.menu(ai, "Mark all as completed");
		// Marking all alerts completed writes to the database, so every stored alert must have
		// completed set; a failure message names the offending alert.
		for (Alert a : stored(dbm)) assertTrue(a.name, a.completed);

		// Deleting first means the count can only return to 5 through the download that Refresh
		// starts.
		dbm.deleteAlerts();
		Wait.menu(ai, "Refresh");
		Wait.until(() -> stored(dbm).size() == 5);
	}

	@Test
	public void aRefreshWhileThePollRunsKeepsThePollsInvasions() {
		// The first poll starts on resume; Refresh is tapped before its result is back.
		AlertsInvasions ai = Robolectric.buildActivity(AlertsInvasions.class).setup().get();
		// No wait comes between setup and this tap, so Refresh starts while the poll begun on
		// resume may still be running.
		Wait.menu(ai, "Refresh");
		Wait.until(() -> {
			// Scans every live thread for AlertsInvasions.Download instances; the condition holds
			// only once both downloads have ended.
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof AlertsInvasions.Download) return false;
			return true;
		});
		// The extra pause runs the posts that the finished threads left on the main looper before
		// the database is read.
		Wait.pause(100);
		assertEquals(5, stored(dbm).size());
		assertFalse(dbm.getAllInvasions().isEmpty());
	}

	@Test
	public void rowActionsMarkFilterAndShare() {
		AlertsInvasions ai = open();
		// Clicking a row starts the contextual action mode, which Wait.actionMode reaches through
		// ai.am.
		row(ai, "Grineer Exterminate (PC)").performClick();
		Wait.actionMode(ai.am, "Mark as completed");
		View done = row(ai, "Grineer Exterminate (PC)");
		// The row is looked up again, and its icon's alert must now carry the completed flag.
		assertTrue(((Alert) ReflectionHelpers.getField(done.findViewById(R.id.image), "alert")).completed);
		Wait.actionMode(ai.am, "Mark as not completed");
		for (Alert a : stored(dbm)) assertFalse(a.name, a.completed);

		row(ai, "Grineer Exterminate (PC)").performClick();
		Wait.actionMode(ai.am, "I don't want this");
		// Refusing an alert whose reward is Orokin Catalyst stores false under that reward's name;
		// the true default makes the check fail if nothing was written.
		assertFalse(prefs.getBoolean("Orokin Catalyst", true));

		row(ai, "Grineer Exterminate (PC)").performClick();
		Wait.actionMode(ai.am, "Share");
		// Share starts a chooser, and the real text/plain share Intent is carried in the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(ai).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The text gives the name, credits with "cr" and the reward; only the part up to the dash
		// is checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alert: Grineer Exterminate (PC): 5000cr, Orokin Catalyst (Blueprint) - "));

		((ListView) ai.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// Only after the invasions have loaded can their row be clicked for the action mode.
		Wait.until(() -> list(ai).getAdapter().getCount() == 4);
		row(ai, "Grineer Offensive (PC)").performClick();
		Wait.actionMode(ai.am, "Mark as completed");
		// For an invasion, marking it completed replaces the bar's percentage text with this
		// message.
		assertEquals("Marked as completed", barText(row(ai, "Grineer Offensive (PC)")));
		Wait.actionMode(ai.am, "Share");
		Intent invasion = shadowOf(ai).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(invasion.getStringExtra(Intent.EXTRA_TEXT).startsWith("Invasion: Grineer vs. Corpus"));
	}

	/**
	 * The preference's click listener is called directly and the newest dialog is returned, so
	 * this suits only preferences whose listener opens a dialog.
	 */
	static AlertDialog dialogOf(AlertSettings settings, String key) {
		Preference p = settings.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static List<String> items(ListView lv) {
		List<String> items = new ArrayList<>();
		// Each adapter item is turned into text with String.valueOf, keeping adapter order, so a
		// list can be compared with List.of.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) items.add(String.valueOf(lv.getAdapter().getItem(i)));
		return items;
	}

	@Test
	public void alertSettingsFiltersPlatformsAndNotificationOptions() {
		AlertsInvasions ai = open();
		Wait.menu(ai, "Settings");
		AlertSettings settings = (AlertSettings) Wait.next(ai);

		AlertDialog auras = dialogOf(settings, "auras");
		ListView lv = findList(auras);
		// The aura dialog lists the "Toggle All" entry first and then the single aura.
		assertEquals(List.of("Toggle All", "Steel Charge"), items(lv));
		// Clicking position 0, the toggle, clears both the aura's own key and the Auras_allChecked
		// key.
		lv.performItemClick(null, 0, 0);
		assertFalse(prefs.getBoolean("Steel Charge", true));
		assertFalse(prefs.getBoolean("Auras_allChecked", true));
		auras.cancel();
		assertTrue(items(findList(dialogOf(settings, "blueprints"))).contains("Orokin Catalyst"));
		assertTrue(items(findList(dialogOf(settings, "mods"))).contains("Hammer Shot"));
		assertTrue(items(findList(dialogOf(settings, "resources"))).contains("Morphics"));

		// Leaving out PS4 empties the stored alerts; the next load fetches the other platforms.
		ListView platforms = findList(dialogOf(settings, "alertPlatform"));
		// With "Toggle All" at position 0, position 2 is PS4.
		assertEquals(List.of("Toggle All", "PC", "PS4", "Xbox One"), items(platforms));
		platforms.performItemClick(null, 2, 2);
		assertFalse(prefs.getBoolean("alerts_ps4", true));
		// The stored alerts are emptied as soon as the platform is unchecked, before any new
		// download.
		assertTrue(stored(dbm).isEmpty());
		Wait.menu(ai, "Refresh");
		// Five alerts minus the single PS4 one leaves four after the refetch.
		Wait.until(() -> stored(dbm).size() == 4);
		for (Alert a : stored(dbm)) assertFalse(a.name, a.name.endsWith("(PS4)"));

		// Each notification option is checked for the kind of preference that edits it.
		assertTrue(settings.findPreference(AlertSettings.NOTIFICATIONS_ENABLED) instanceof CheckBoxPreference);
		assertTrue(settings.findPreference(AlertSettings.UPDATE_INTERVAL) instanceof ListPreference);
		assertTrue(settings.findPreference(AlertSettings.NOTIFICATION_TYPE) instanceof ListPreference);
		assertTrue(settings.findPreference(AlertSettings.MIN_CREDITS) instanceof EditTextPreference);
		assertTrue(settings.findPreference(AlertSettings.ALERT_SOUND_PATH) instanceof RingtonePreference);
		for (String key : new String[]{AlertSettings.ALWAYS_NOTIFY, AlertSettings.VIBRATE, AlertSettings.ALERT_SOUND,
				AlertSettings.ENABLE_NOTIFICATION_LIGHT, AlertSettings.ALERT_UNKNOWN}) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
			// performClick with the screen is the path a tap takes; asserting true with a false
			// default passes only if the click left the key stored as true.
			ReflectionHelpers.callInstanceMethod(box, "performClick",
					ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
			assertTrue(key, prefs.getBoolean(key, false));
		}
	}

	static ListView findList(AlertDialog dialog) {
		// The dialog's list is the first ListView found in its decor view.
		return ScreenText.first(dialog.getWindow().getDecorView(), ListView.class);
	}
}
