/*
 * Goes from Home's Settings button into each Settings entry and checks what it stores and what the
 * app does with it. The entries covered are: columns, theme, particles, the language list and its
 * refresh, the image manager, About, FlappyFrame and the account dialog. Preferences are clicked
 * through the non-public performClick overload, and each click is followed by a short pause so the
 * posted work can run. Tests that change preferences or Data clear them in a finally block and
 * call Data.init again, so later tests start from the defaults.
 */
package com.caltelix.warframe.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.auth.LoginRegisterDialog;
import com.caltelix.warframe.minigames.flappy.Flappy;
import com.caltelix.warframe.views.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with a screen 1000dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {
	/**
	 * The app's default shared preferences, where Settings writes and from which the test reads
	 * values back.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Fixtures.data();
		// Removes messages left by an earlier test, so screen-text waits only match messages shown
		// in this one.
		Crouton.cancelAllCroutons();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Home's Settings button opens Settings. */
	static Settings settings(ActivityController<Home> home) {
		ScreenText.tapHomeButton(home.get().getWindow().getDecorView(), 8);
		return (Settings) Wait.next(home.get());
	}

	/**
	 * Clicks a preference as the list would, by calling Preference.performClick(PreferenceScreen)
	 * through reflection, then waits 50 ms for the dialog or intent to take effect.
	 */
	static void click(PreferenceActivity activity, String key) {
		Preference p = activity.findPreference(key);
		// The key is the failure message, so a missing entry is named in the report.
		assertNotNull(key, p);
		ReflectionHelpers.callInstanceMethod(p, "performClick", ClassParameter.from(PreferenceScreen.class, activity.getPreferenceScreen()));
		Wait.pause(50);
	}

	/** Opens the screen that a Settings entry's intent names. */
	static Activity entry(Settings settings, String key) {
		click(settings, key);
		return Wait.next(settings);
	}

	@Test
	public void settingsStoresItsValuesAndTheAppReadsThem() {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		Settings settings = settings(home);
		// Every entry key the test relies on must be present in the Settings screen.
		for (String key : new String[]{"theme", "enableParticles", "alternativeURL", "portraitcolumns", "landscapecolumns",
				"manage_in_app_data", "manage_images", "language", "login", "about", "flappyframe"})
			assertNotNull(key, settings.findPreference(key));
		assertEquals("Portrait Columns", settings.findPreference("portraitcolumns").getTitle().toString());

		// Three columns in portrait, seen on return to Home.
		click(settings, "portraitcolumns");
		Dialog columns = ((DialogPreference) settings.findPreference("portraitcolumns")).getDialog();
		((SeekBar) columns.findViewById(R.id.seekbar)).setProgress(2);
		((AlertDialog) columns).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		assertEquals(3, prefs.getInt("portraitcolumns", 0));
		// Pausing and resuming Home is how the test returns to it from Settings.
		home.pause().resume();
		Wait.pause(50);
		assertEquals(3, ((GridView) home.get().findViewById(R.id.grid)).getNumColumns());

		// Light theme and particles, read by Data.init at the next start.
		click(settings, "theme");
		((AlertDialog) ((ListPreference) settings.findPreference("theme")).getDialog()).getListView().performItemClick(null, 0, 0);
		Wait.pause(50);
		assertEquals("0", prefs.getString("theme", null));
		// The checkbox starts unchecked, so one click turns particles on.
		click(settings, "enableParticles");
		assertTrue(((CheckBoxPreference) settings.findPreference("enableParticles")).isChecked());
		assertTrue(prefs.getBoolean("enableParticles", false));
		try {
			Data.init();
			Settings light = Robolectric.buildActivity(Settings.class).setup().get();
			// getThemeResId is called by reflection, and with theme "0" it must be
			// R.style.AppTheme.
			assertEquals(R.style.AppTheme, (int) ReflectionHelpers.callInstanceMethod(light, "getThemeResId"));
			Home next = Robolectric.buildActivity(Home.class).setup().get();
			View background = ((android.view.ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0);
			background.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
			// After one draw with particles on, the background view holds 100 particle
			// coordinates.
			assertEquals(100, ((List<?>) ReflectionHelpers.getField(background, "coords")).size());
		} finally {
			// commit writes synchronously, so the following Data.init reads the cleared values.
			prefs.edit().clear().commit();
			Data.init();
		}
	}

	@Test
	public void languagesListsTheServersAndSwitchesHomeToTheChosenOne() {
		Settings settings = settings(Robolectric.buildActivity(Home.class).setup());
		Languages languages = (Languages) entry(settings, "language");
		// The language list fills in after a download, so the test waits until the French entry
		// appears.
		Wait.until(() -> languages.findPreference("Francais") != null);
		assertEquals("English (current)", languages.findPreference("English").getTitle().toString());
		try {
			click(languages, "Francais");
			assertEquals("fr", prefs.getString("languageCode", null));
			// Picking a language opens Update, which in turn starts a new Home.
			Update update = (Update) Wait.next(languages);
			Wait.until(() -> shadowOf(update).peekNextStartedActivity() != null);
			Home home = (Home) Wait.next(update);
			// The first text on the new Home is the title, now in French.
			assertEquals("UTILITAIRE WARFRAME", ScreenText.of(home.getWindow().getDecorView()).get(0));
		} finally {
			prefs.edit().clear().commit();
			Data.init();
		}
	}

	@Test
	public void languagesRefreshListsEachOnceAndFailedDownloadsLetTheUserGoOn() {
		Settings settings = settings(Robolectric.buildActivity(Home.class).setup());
		Languages languages = (Languages) entry(settings, "language");
		// The list must first settle at two languages.
		Wait.until(() -> languages.getPreferenceScreen().getPreferenceCount() == 2);
		Wait.menu(languages, "Refresh");
		Wait.pause(500);
		// Refreshing must not add the same languages a second time, so the count stays at two.
		assertEquals(2, languages.getPreferenceScreen().getPreferenceCount());

		// With the data server gone, the spinner stops and Refresh comes back; Update's dialog goes.
		Map<String, Object> hosts = ReflectionHelpers.getStaticField(StandIn.class, "HOSTS");
		// Removing the data server's host entry makes its requests fail. The entry is put back in
		// finally, so later tests can reach the host again.
		Object server = hosts.remove("app-server.example");
		try {
			Wait.menu(languages, "Refresh");
			Wait.pause(500);
			// After the failed refresh, the Refresh item is visible again.
			assertTrue(((com.actionbarsherlock.view.MenuItem) ReflectionHelpers.getField(languages, "refresh")).isVisible());
			entry(settings, "manage_in_app_data");
			Wait.pause(500);
			// Update's progress dialog, kept in a static field, must be closed after the failed
			// check.
			assertFalse(Update.pd.isShowing());
		} finally {
			hosts.put("app-server.example", server);
		}
	}

	@Test
	public void theImageManagerDownloadsAndDeletesAFolderWithANotification() throws Exception {
		Images2 images = (Images2) entry(settings(Robolectric.buildActivity(Home.class).setup()), "manage_images");
		// The folder that a weapons download fills.
		File weapons = new File(Data.getDir() + "/Warframe Utility/images/weapons");
		Preference row = images.findPreference("weapons");
		// An empty folder reports "0B used".
		assertEquals("0B used", row.getSummary().toString());

		NotificationManager nm = (NotificationManager) images.getSystemService(Context.NOTIFICATION_SERVICE);
		click(images, "weapons");
		Wait.actionMode(ReflectionHelpers.getField(images, "am"), "Download");
		boolean notified = false;
		// Downloading has a 20-second deadline. The loop ends once the folder holds at least nine
		// files.
		long end = System.currentTimeMillis() + 20000;
		while (!(weapons.exists() && weapons.list().length >= 9) && System.currentTimeMillis() < end) {
			// The notification is sampled on every pass, because it is cancelled when the download
			// ends. The OR keeps the fact that it was seen at least once.
			notified |= shadowOf(nm).getNotification(8282) != null;
			Thread.sleep(1);
		}
		Wait.pause(300);
		assertTrue("the download notification", notified);
		assertTrue(new File(weapons, "Braton.png").exists());
		assertFalse(row.getSummary().toString().startsWith("0B"));
		// Once the download has finished, the notification with id 8282 must be gone.
		assertEquals(null, shadowOf(nm).getNotification(8282));

		click(images, "weapons");
		Wait.actionMode(ReflectionHelpers.getField(images, "am"), "Delete");
		// Deleting the folder resets its summary to "0B used".
		assertEquals("0B used", row.getSummary().toString());

		// All folders at once, stopped while the first is in progress: the folders queued after it get no pictures.
		Wait.menu(images, "Download");
		Wait.menu(images, "Stop All Downloads");
		// The downloader's queue of pending folders is read by reflection. Stopping all downloads
		// must empty it.
		List<?> queue = ReflectionHelpers.getField(ReflectionHelpers.getField(images, "d"), "queue");
		Wait.until(queue::isEmpty);
		Wait.pause(100);
		File abilities = new File(weapons.getParentFile(), "abilities");
		// The abilities folder, which was in progress when downloads stopped, has files. Weapons,
		// queued after it, has none.
		assertTrue(abilities.list().length > 0);
		assertFalse(new File(weapons, "Braton.png").exists());

		// Deleting them all after a confirmation.
		Wait.menu(images, "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		assertEquals(0, abilities.list().length);
	}

	@Test
	public void aboutShowsVersionBuildAndDates() {
		About about = (About) entry(settings(Robolectric.buildActivity(Home.class).setup()), "about");
		assertEquals("Version", about.findPreference("version").getTitle().toString());
		// The version name is "1.0" and the build number is "1". The two date summaries only have
		// to be non-empty.
		assertEquals("1.0", about.findPreference("version").getSummary().toString());
		assertEquals("1", about.findPreference("build").getSummary().toString());
		assertFalse(about.findPreference("first_install").getSummary().toString().isEmpty());
		assertFalse(about.findPreference("last_updated").getSummary().toString().isEmpty());
	}

	@Test
	public void flappyFrameOpensFromSettings() {
		// The FlappyFrame entry must start the Flappy activity.
		assertTrue(entry(settings(Robolectric.buildActivity(Home.class).setup()), "flappyframe") instanceof Flappy);
	}

	@Test
	public void theAccountDialogChecksRegistersAndLogsIn() {
		Settings settings = settings(Robolectric.buildActivity(Home.class).setup());
		click(settings, "login");
		LoginRegisterDialog dialog = (LoginRegisterDialog) ShadowDialog.getLatestDialog();
		((TabHost) dialog.findViewById(R.id.root)).setCurrentTab(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int id : new int[]{R.id.register_name_too_short, R.id.register_email_invalid, R.id.register_password_too_short})
			assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());

		// A nanoTime suffix gives each run an address that has not been registered before.
		String email = "tenno" + System.nanoTime() + "@example.org";
		((EditText) dialog.findViewById(R.id.register_name)).setText("Tenno Five");
		((EditText) dialog.findViewById(R.id.register_email)).setText(email);
		((EditText) dialog.findViewById(R.id.register_password)).setText("secret5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the fields are valid, the name error is hidden again.
		assertEquals(View.GONE, dialog.findViewById(R.id.register_name_too_short).getVisibility());
		Wait.until(() -> ScreenText.of(settings.getWindow().getDecorView()).contains("Success!!"));

		// Clears the "Success!!" message so the next wait cannot match it.
		Crouton.cancelAllCroutons();
		((TabHost) dialog.findViewById(R.id.root)).setCurrentTab(0);
		((EditText) dialog.findViewById(R.id.login_email)).setText(email);
		((EditText) dialog.findViewById(R.id.login_password)).setText("wrong");
		// A wrong password for the new account must be refused.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> ScreenText.of(settings.getWindow().getDecorView()).contains("Incorrect email or password"));

		Crouton.cancelAllCroutons();
		((EditText) dialog.findViewById(R.id.login_password)).setText("secret5");
		// The right password logs in, and the screen shows "Success!!" again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> ScreenText.of(settings.getWindow().getDecorView()).contains("Success!!"));
	}
}
