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
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Home.class).setup();
		Wait.until(Fixtures::allUpdated);
		Wait.pause(300);
	}

	public static boolean allUpdated() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (String p : UPDATED) if (prefs.getLong(p, 0) == 0) return false;
		return true;
	}
}
