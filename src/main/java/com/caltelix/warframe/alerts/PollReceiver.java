package com.caltelix.warframe.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.WidgetProvider;
import com.caltelix.warframe.core.Mod;

import java.util.ArrayList;

/**
 * Polls the alerts and invasions, then rebuilds the alert notification and the widget. With the
 * extra visualOnly it only rebuilds them from the stored alerts, silently. Screens call it
 * directly on the main thread, often before a changed preference is stored, so the work is posted
 * and the preferences are read when it runs.
 */
public class PollReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context ctx = context.getApplicationContext();
		final boolean visualOnly = intent != null && intent.getBooleanExtra("visualOnly", false);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (visualOnly) {
					show(ctx, false);
					return;
				}
				int type = 0;
				try {
					type = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString(AlertSettings.NOTIFICATION_TYPE, "0"));
				} catch (NumberFormatException ignored) {}
				final AlertsInvasions.Download[] d = new AlertsInvasions.Download[1];
				d[0] = new AlertsInvasions.Download(ctx, type, new Runnable() {
					@Override
					public void run() {
						DBManager dbm = ((Application) ctx).getDBM();
						try {
							dbm.updateAlerts(d[0].alerts);
							dbm.updateInvasions(d[0].invasions);
						} catch (IllegalStateException ignored) {}
						show(ctx, true);
					}
				}, true);
				d[0].start();
			}
		});
	}

	/**
	 * Shows the wanted alerts in the notification and every alert in the widget. With alarm set,
	 * alerts not notified before make the sound, vibration and light that the settings ask for.
	 */
	static void show(Context ctx, boolean alarm) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		DBManager dbm = ((Application) ctx).getDBM();
		ArrayList<Alert> alerts = new ArrayList<>();
		for (Alert a : dbm.getAlerts()) {
			if (a.end >= System.currentTimeMillis()) alerts.add(a);
		}

		if (prefs.getBoolean(WidgetProvider.WIDGET_ENABLED, false)) {
			WidgetProvider.alerts = alerts;
			String text = "";
			for (Alert a : alerts) {
				text += a.name + ": " + a.getTimeLeft() + "\n";
			}
			RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.text, alerts.isEmpty() ? Strings.get("noalerts") : text.trim());
			AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
			awm.updateAppWidget(awm.getAppWidgetIds(new ComponentName(ctx, WidgetProvider.class)), views);
		}

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		ArrayList<Alert> wanted = new ArrayList<>();
		if (prefs.getBoolean(AlertSettings.NOTIFICATIONS_ENABLED, false)) {
			for (Alert a : alerts) {
				if (isWanted(a, prefs)) wanted.add(a);
			}
		}
		if (wanted.isEmpty()) {
			nm.cancel(AlertsInvasions.NOTIFICATION_ID);
			return;
		}

		boolean fresh = false;
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		for (Alert a : wanted) {
			inbox.addLine(a.name + ": " + a.credits + "cr" + (a.item == null ? "" : ", " + a.item));
			fresh |= dbm.setAlertNotified(a);
		}
		Intent open = new Intent(ctx, Home.class).putExtra("goto", AlertsInvasions.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.alerts)
				.setContentTitle(wanted.size() + " " + Strings.get("alerts"))
				.setContentText(wanted.get(0).name)
				.setStyle(inbox)
				.setContentIntent(PendingIntent.getActivity(ctx, AlertsInvasions.NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT));
		if (alarm && fresh) {
			int defaults = 0;
			if (prefs.getBoolean(AlertSettings.VIBRATE, false)) defaults |= Notification.DEFAULT_VIBRATE;
			if (prefs.getBoolean(AlertSettings.ENABLE_NOTIFICATION_LIGHT, false)) defaults |= Notification.DEFAULT_LIGHTS;
			builder.setDefaults(defaults);
			String sound = prefs.getString(AlertSettings.ALERT_SOUND_PATH, null);
			if (prefs.getBoolean(AlertSettings.ALERT_SOUND, false) && sound != null) builder.setSound(Uri.parse(sound));
		}
		nm.notify(AlertsInvasions.NOTIFICATION_ID, builder.build());
	}

	/**
	 * An alert is wanted when every alert is, when its credits reach the minimum, when its reward
	 * is a blueprint, resource, mod or aura whose filter is on, or when its reward is none of
	 * these and unknown rewards are wanted.
	 */
	static boolean isWanted(Alert a, SharedPreferences prefs) {
		if (prefs.getBoolean(AlertSettings.ALWAYS_NOTIFY, false)) return true;
		try {
			if (a.credits >= Integer.parseInt(prefs.getString(AlertSettings.MIN_CREDITS, ""))) return true;
		} catch (NumberFormatException ignored) {}
		String item = a.item == null ? "" : a.item;
		if (item.contains("(Blueprint)")) {
			for (String s : Data.getAlertBPs())
				if (item.contains(s) && prefs.getBoolean(s, true)) return true;
		} else if (item.contains("(Resource)")) {
			for (String s : Data.getAlertResources())
				if (item.contains(s) && prefs.getBoolean(s, true)) return true;
		} else if (item.contains("(Mod)")) {
			for (String s : Data.getNightmareMods())
				if (item.contains(s) && prefs.getBoolean(s, true)) return true;
		} else if (item.contains("(Aura)")) {
			for (Mod m : Data.getAuras())
				if (item.contains(m.name) && prefs.getBoolean(m.english, true)) return true;
		} else {
			return prefs.getBoolean(AlertSettings.ALERT_UNKNOWN, false);
		}
		return false;
	}
}
