/*
 * Checks how data sets are downloaded. Home's resume check fetches each set whose stored update
 * time is older than the server's file, and the Update screen fetches one set, rechecks, and
 * deletes all. A set is made stale by moving its file's modification time past the stored times.
 */
package com.caltelix.warframe;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.views.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Fixtures.server();
		// Crouton's queue is static: drop what earlier tests' screens left in it.
		Crouton.cancelAllCroutons();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * A snapshot of each set's stored update time, with 0 for a set never stored.
	 */
	Map<String, Long> updated() {
		Map<String, Long> times = new HashMap<>();
		for (String p : Fixtures.UPDATED) times.put(p, prefs.getLong(p, 0));
		return times;
	}

	@Test
	public void homeDownloadsStaleSetsOnResumeAndKeepsTheLanguagePack() {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		// This waits until all twelve times are non-zero, then for the crouton that reports the
		// update.
		Wait.until(Fixtures::allUpdated);
		Wait.until(() -> ScreenText.of(home.get().getWindow().getDecorView()).contains("In-app data updated"));

		DBManager dbm = ((Application) RuntimeEnvironment.getApplication()).getDBM();
		for (String table : new String[]{"weapons7", "mods6", "damage_table2", "enemies3", "planets", "warframes4", "sentinels",
				"stances2", "resources2", "kubrow", "archwings", "languages"})
			assertTrue(table, dbm.dbPopulated(table));
		// The counts follow the data files the server serves: 4 weapon categories, 13 mods and 13
		// damage rows.
		assertEquals(4, Data.weaponCategories.length);
		assertEquals(13, Data.mods.length);
		assertEquals(13, Data.damageTable.rows.length);
		// The language pack downloaded through Home stays in force.
		assertEquals("Kubrows", Strings.get("kubrows"));

		// A second resume finds nothing newer on the server.
		Map<String, Long> first = updated();
		// Pausing and resuming reruns Home's update check without creating the activity again.
		home.pause().resume();
		// This is a fixed pause, because a check that finds nothing leaves nothing to wait for.
		Wait.pause(2000);
		assertEquals(first, updated());

		// Only the set whose file changed is downloaded again.
		long latest = first.values().stream().max(Long::compare).get();
		// The newest stored time plus 2000 ms makes planets.xml newer than its stored time: with
		// latest at 5000, the file gets 7000.
		assertTrue(new File("stubs/data/planets.xml").setLastModified(latest + 2000));
		home.pause().resume();
		Wait.until(() -> updated().get("planetsLastUpdated") > latest);
		// The extra second gives any unwanted download time to land before the comparison.
		Wait.pause(1000);
		Map<String, Long> after = updated();
		for (String p : Fixtures.UPDATED) if (!p.equals("planetsLastUpdated")) assertEquals(p, first.get(p), after.get(p));
	}

	@Test
	public void updateScreenDownloadsNewerSetsRechecksAndDeletes() {
		Update update = Robolectric.buildActivity(Update.class).setup().get();
		Preference weapons = row(update, "Weapons");
		// Nothing is stored yet, so every row is offered.
		Wait.until(weapons::isEnabled);
		assertTrue(weapons.getSummary().toString().endsWith("never"));

		weapons.getOnPreferenceClickListener().onPreferenceClick(weapons);
		Wait.until(() -> !weapons.getSummary().toString().endsWith("never"));
		// After a download, the row stays disabled until the server's copy is newer than the
		// stored one.
		assertFalse(weapons.isEnabled());
		assertEquals(4, Data.weapons.length);
		assertTrue(((Application) RuntimeEnvironment.getApplication()).getDBM().dbPopulated("weapons7"));

		// Refresh re-checks: a newer server copy enables the row again.
		assertTrue(new File("stubs/data/weapons.xml").setLastModified(System.currentTimeMillis() + 2000));
		Wait.menu(update, "Refresh");
		Wait.until(weapons::isEnabled);

		Wait.menu(update, "Delete All Stats");
		assertFalse(((Application) RuntimeEnvironment.getApplication()).getDBM().dbPopulated("weapons7"));
		assertEquals(0, Data.weapons.length);
		assertTrue(weapons.getSummary().toString().endsWith("never"));
	}

	/**
	 * Searches only the direct children of root by title and throws AssertionError when no row has
	 * that title.
	 */
	static Preference row(Update update, String title) {
		PreferenceScreen root = (PreferenceScreen) update.findPreference("root");
		for (int i = 0; i < root.getPreferenceCount(); i++)
			if (root.getPreference(i).getTitle().equals(title)) return root.getPreference(i);
		throw new AssertionError("no row " + title);
	}
}
