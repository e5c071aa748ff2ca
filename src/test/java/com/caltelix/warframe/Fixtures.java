package com.caltelix.warframe;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * The app as a person has it after the first start: the stand-in server running, storage mounted,
 * and every data set downloaded by Home's update check and loaded into Data.
 */
public class Fixtures {
	public static final String[] UPDATED = {"archwingsLastUpdated", "damageTableLastUpdated", "enemiesLastUpdated",
			"kubrowLastUpdated", "languageLastUpdated", "mods3LastUpdated", "planetsLastUpdated", "resourcesLastUpdated",
			"sentinelsLastUpdated", "stancesLastUpdated", "warframesLastUpdated", "weapons2LastUpdated"};

	public static void data() throws Exception {
		server();
		Robolectric.buildActivity(Home.class).setup();
		Wait.until(Fixtures::allUpdated);
		Wait.pause(300);
	}

	/** The stand-in server running and storage mounted, with no download of an earlier test still going. */
	public static void server() throws Exception {
		StandIn.start();
		// Downloads that an earlier test's screens started would write into this test's database.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof Data.NetworkThread) t.join(30000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static boolean allUpdated() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (String p : UPDATED) if (prefs.getLong(p, 0) == 0) return false;
		return true;
	}
}
