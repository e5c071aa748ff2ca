/*
 * Each creation and each resume checks the section lock. A locked screen shows the lock message
 * over the screen recorded in Data.last and closes itself. An open one records itself in
 * Data.last, so a later locked screen has a screen to show its message over.
 */
package com.caltelix.warframe;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * The fragment-capable twin of {@link Activity}: the same theme, section lock and tracking.
 */
@SuppressLint("Registered")
public class FragmentActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the window and its views are built with
		// the dark style.
		setTheme(R.style.DarkTheme);
		if (Sections.isLocked(this)) {
			// Data.last still holds the previous screen here, because this one has not recorded
			// itself.
			Data.showSectionLocked(Data.last);
			finish();
		} else {
			Data.last = this;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lock is checked again on every return to this screen, not only when it is created.
		if (Sections.isLocked(this)) {
			Data.showSectionLocked(Data.last);
			finish();
		} else {
			Data.last = this;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
