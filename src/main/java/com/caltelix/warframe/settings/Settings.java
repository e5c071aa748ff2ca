package com.caltelix.warframe.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.auth.LoginRegisterDialog;

/**
 * General settings, menu customisation, and the entries that open the data, image, language,
 * about, minigame and account screens. Theme and particles apply from the next start, when
 * Data.init reads them.
 */
public class Settings extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		switch (Data.theme) {
			case 0:
				setTheme(R.style.AppTheme);
				break;
			case 1:
				setTheme(R.style.DarkTheme);
				break;
		}
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(Strings.get("settings"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.settings);

		findPreference("login").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new LoginRegisterDialog(Settings.this).show();
				return true;
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
}
