/*
 * Base activity for the app's screens. It applies the dark theme. On create and on resume it
 * either finishes when Sections reports the screen locked, showing the notice through Data.last,
 * or records itself as Data.last. Start and stop are reported to the analytics tracker.
 */
package com.caltelix.warframe;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("Registered")
public class Activity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.DarkTheme);
		// Data.last still holds the previously recorded screen here, because a locked screen never
		// records itself.
		if (Sections.isLocked(this)) {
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
