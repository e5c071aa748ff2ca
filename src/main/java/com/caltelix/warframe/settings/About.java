/*
 * Shows an about screen, built from a preference resource and styled by the stored theme, that
 * lists the app's version name and version code, plus its first install and last update times on
 * API level 9 and up. The theme is set first, then the action bar and the entries, whose values
 * come from the package manager; the home item closes the screen.
 */
package com.caltelix.warframe.settings;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

public class About extends SherlockPreferenceActivity {
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A theme value other than 0 or 1 leaves the activity's default theme in place.
		switch (Data.theme) {
			case 0:
				setTheme(R.style.AppTheme);
				break;
			case 1:
				setTheme(R.style.DarkTheme);
				break;
		}
		// setTheme has to run before super.onCreate, or the chosen style would not apply to the
		// window being created.
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(Strings.get("about"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.about);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			findPreference("version").setSummary(pInfo.versionName);
			findPreference("build").setSummary(pInfo.versionCode + "");
			// firstInstallTime and lastUpdateTime exist only from API level 9, so older platforms
			// remove those two entries instead of filling them.
			if (Build.VERSION.SDK_INT > 8) {
				findPreference("first_install").setSummary(
						Data.utcToDate(pInfo.firstInstallTime));
				findPreference("last_updated").setSummary(
						Data.utcToDate(pInfo.lastUpdateTime));
			} else {

				getPreferenceScreen().removePreference(
						findPreference("first_install"));
				getPreferenceScreen().removePreference(
						findPreference("last_updated"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			findPreference("version").setTitle("Error loading version info");
			findPreference("build").setTitle("Error loading version info");
			findPreference("first_install").setTitle(
					"Error loading version info");
			findPreference("last_updated").setTitle(
					"Error loading version info");
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns true for any item, so every selection counts as handled.
		return true;
	}

}
