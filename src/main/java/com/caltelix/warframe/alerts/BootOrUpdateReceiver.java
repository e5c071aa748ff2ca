/*
 * Restores the polling alarm after a boot or update broadcast when notifications are enabled, and
 * cancels it otherwise. An unparsable stored interval is rewritten to "10" and polling proceeds
 * with 10 minutes. Because createAlarm already runs PollReceiver, the following call with a null
 * intent runs it a second time.
 */
package com.caltelix.warframe.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootOrUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("", "BootOrUpdateReceiver");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(AlertSettings.NOTIFICATIONS_ENABLED, false)) {
            int time = 10;
            try {
                time = Integer.parseInt(prefs.getString(AlertSettings.UPDATE_INTERVAL, "10"));
            } catch (NumberFormatException e) {
                prefs.edit().putString(AlertSettings.UPDATE_INTERVAL, "10").commit();
            }
            AlertSettings.cancelAlarm(context);
            AlertSettings.createAlarm(context, time);
            new PollReceiver().onReceive(context, null);
        } else {
            AlertSettings.cancelAlarm(context);
        }
    }

}
