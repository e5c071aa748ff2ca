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
		// Data is static, so it outlives each test's application: download only what is missing.
		if (loaded()) return;
		Robolectric.buildActivity(Home.class).setup();
		Wait.until(Fixtures::allUpdated);
		Wait.pause(300);
	}

	public static boolean allUpdated() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (String p : UPDATED) if (prefs.getLong(p, 0) == 0) return false;
		return true;
	}

	private static boolean loaded() {
		Object[][] sets = {Data.archwings, Data.enemies, Data.kubrow, Data.mods, Data.planets, Data.resources,
				Data.sentinels, Data.stances, Data.warframes, Data.weaponCategories};
		for (Object[] set : sets) if (set == null || set.length == 0) return false;
		return Data.damageTable != null && Data.damageTable.rows.length == 13 && Data.toOneDim(Data.weapons).length > 0;
	}
}
