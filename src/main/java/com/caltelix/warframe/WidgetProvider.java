/*
 * Records in default shared preferences whether the home-screen widget is enabled and, when it
 * becomes enabled, runs one poll straight away.
 */
package com.caltelix.warframe;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.caltelix.warframe.alerts.Alert;
import com.caltelix.warframe.alerts.PollReceiver;

import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Static list shared process-wide; nothing in this class fills it.
	 */
	public static ArrayList<Alert> alerts = new ArrayList<>();

	public static final String WIDGET_ENABLED = "widgetEnabled";

	@Override public void onEnabled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WIDGET_ENABLED, true)
				.commit();
		// Runs the receiver synchronously on this thread with visualOnly set to true.
		new PollReceiver().onReceive(context, new Intent().putExtra("visualOnly", true));
		super.onEnabled(context);
	}

	@Override public void onDisabled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WIDGET_ENABLED, false)
				.commit();
		super.onDisabled(context);
	}
}
