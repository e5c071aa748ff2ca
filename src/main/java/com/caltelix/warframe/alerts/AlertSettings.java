/*
 * Shows the notification settings screen and keeps the polling alarm in step with it. Enabling
 * notifications or changing the interval cancels and recreates an inexact repeating AlarmManager
 * broadcast to PollReceiver, and createAlarm also runs PollReceiver at once. Disabling
 * notifications cancels both the alarm and the shown notification. Other preference changes, and
 * closing a selection dialog, call PollReceiver with "visualOnly" set. The multi-select dialogs
 * store one boolean per item, plus a Toggle All key, in the default SharedPreferences. Switching a
 * platform key deletes the stored alerts or invasions before refreshing.
 */
package com.caltelix.warframe.alerts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Application;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.Mod;

public class AlertSettings extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys under which these settings are stored in the default SharedPreferences, shared with
     * BootOrUpdateReceiver.
     */
    public static final String UPDATE_INTERVAL = "updateInterval",
            ALWAYS_NOTIFY = "alwaysNotify",
            NOTIFICATIONS_ENABLED = "notificationsEnabled",
            VIBRATE = "vibrate",
            NOTIFICATION_TYPE = "notificationType",
            MIN_CREDITS = "minCredits",
            ALERT_SOUND = "alertSound",
            ALERT_SOUND_PATH = "alertSoundPath",
            ALERT_UNKNOWN = "alertUnkown",
            ENABLE_NOTIFICATION_LIGHT = "enableNotificationLight";

    /**
     * Set to this activity first thing in onCreate, because the listeners below use it.
     * onSharedPreferenceChanged also casts it to Activity to reach the Application.
     */
    private Context ctx;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set the context
        ctx = this;

        // Set the theme
        switch (Data.theme) {
            case 0:
                setTheme(R.style.AppTheme);
                break;
            case 1:
                setTheme(R.style.DarkTheme);
                break;
        }

        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(Strings.get("notification_settings"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        addPreferencesFromResource(R.xml.alert_settings);

        // Only preferences nested one level inside a category get this refresh listener. A
        // Preference holds a single change listener, so the notification and interval listeners
        // set further down replace it for those two keys.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            if (getPreferenceScreen().getPreference(i) instanceof PreferenceCategory) {
                PreferenceCategory pc = (PreferenceCategory) getPreferenceScreen().getPreference(i);
                for (int j = 0; j < pc.getPreferenceCount(); j++) {
                    pc.getPreference(j).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            new PollReceiver().onReceive(AlertSettings.this.ctx, new Intent().putExtra("visualOnly", true));
                            return true;
                        }
                    });
                }
            }
        }

        // Aura items use keys from Data.toStringArray but show each mod's english name as the
        // label.
        Mod[] auras = Data.getAuras();
        String[] auraNames = new String[auras.length];
        for (int i = 0; i < auras.length; i++) {
            auraNames[i] = auras[i].english;
        }

        setMultiSelectListPreference(findPreference("auras"), Data.toStringArray(auras), auraNames, "Auras");
        setMultiSelectListPreference(findPreference("blueprints"), Data.getAlertBPs(), "Blueprints");
        setMultiSelectListPreference(findPreference("mods"), Data.getNightmareMods(), "Mods");
        setMultiSelectListPreference(findPreference("resources"), Data.getAlertResources(), "Resources");

        final Preference notifications_enabled = findPreference(NOTIFICATIONS_ENABLED);
        notifications_enabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the state being switched to. The interval is read from storage,
                // falling back to 10 minutes when it cannot be parsed.
                if ((Boolean) newValue) {
                    int time = 10;

                    try {
                        time = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString(UPDATE_INTERVAL, "10"));
                    } catch (NumberFormatException e) {
                        // The value was null or not a number
                    }

                    createAlarm(ctx, time);
                } else {
                    // Besides stopping the alarm, this clears any notification posted under
                    // AlertsInvasions.NOTIFICATION_ID.
                    cancelAlarm(ctx);
                    ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AlertsInvasions.NOTIFICATION_ID);
                }
                return true;
            }
        });

        final Preference updateInterval = findPreference(UPDATE_INTERVAL);
        updateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The interval is taken from newValue because the preference is not saved until
                // this listener returns true. Unparsable text gives 10, and 0 becomes 1 so the
                // repeat interval is never zero.
                cancelAlarm(ctx);

                int time = 10;
                try {
                    time = Integer.parseInt(newValue.toString());
                } catch (NumberFormatException e) {
                }
                if (time == 0) {
                    time = 1;
                }
                createAlarm(ctx, time);
                return true;
            }
        });

        // Labels shown in the dialog and the preference keys line up by index, so "PS4" is stored
        // under "alerts_ps4".
        setMultiSelectListPreference(findPreference("alertPlatform"), new String[] {
                        "PC", "PS4", "Xbox One"
        }, new String[] {
                        "alerts_pc", "alerts_ps4", "alerts_xb1"
        }, Strings.get("alerts_platform"));

        setMultiSelectListPreference(findPreference("invasionPlatform"), new String[] {
                        "PC", "PS4", "Xbox One"
        }, new String[] {
                        "invasions_pc", "invasions_ps4", "invasions_xb1"
        }, Strings.get("invasions_platform"));

        // Registered on the application context's preferences so onSharedPreferenceChanged sees
        // platform toggles; it is unregistered again in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Works only because getAlarmPendingIntent rebuilds a matching PendingIntent, with the same
     * request code and target.
     */
    static void cancelAlarm(Context ctx) {
        // Cancel existing alarm, if exists
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmPendingIntent(ctx));
    }

    /**
     * The first trigger is now, and the interval converts minutes to milliseconds, so time 10
     * gives 10 * 60 * 1000 = 600,000 ms. AlarmManager may shift inexact triggers, hence the direct
     * PollReceiver call after scheduling.
     */
    static void createAlarm(Context ctx, int time) {
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                .setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time * 60 * 1000, getAlarmPendingIntent(ctx));

        // Manually call the receiver now
        new PollReceiver().onReceive(ctx, new Intent());
    }

    /**
     * Request code 28 and the same explicit Intent make every call return the same PendingIntent,
     * so cancel and setInexactRepeating act on one alarm.
     */
    private static PendingIntent getAlarmPendingIntent(Context ctx) {
        return PendingIntent.getBroadcast(ctx.getApplicationContext(), 28,
                new Intent(ctx.getApplicationContext(), PollReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The action bar's home button closes the screen; true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is matched against a regex of alternatives. A platform change drops the stored
        // alerts so the next poll rebuilds them for the new selection.
        if (key.matches("alerts_pc|alerts_ps4|alerts_xb1")) {
            final Application app = (Application) ((Activity) ctx).getApplication();
            app.getDBM().deleteAlerts();
            new PollReceiver().onReceive(ctx, new Intent().putExtra("visualOnly", true));
        }

        // The same applies to invasions, using the invasion platform keys.
        if (key.matches("invasions_pc|invasions_ps4|invasions_xb1")) {
            final Application app = (Application) ((Activity) ctx).getApplication();
            app.getDBM().deleteInvasions();
            new PollReceiver().onReceive(ctx, new Intent().putExtra("visualOnly", true));
        }
    }

    /**
     * The AlertDialog used by the setMultiSelectListPreference method
     */
    private AlertDialog ad = null;

    int soundID;

    /**
     * Sets the on click listener for the specified preference to show a dialog
     * with the specified items with checkboxes next to them
     * 
     * @param p          The Preference
     * @param array      The names of the items to show
     * @param title      The title of the dialog
     */
    void setMultiSelectListPreference(Preference p, String[] array, String title) {
        // Here the item labels double as their preference keys.
        setMultiSelectListPreference(p, array, array, title);
    }

    /**
     * Sets the on click listener for the specified preference to show a dialog
     * with the specified items with checkboxes next to them
     * 
     * @param p              The Preference
     * @param array          The names of the items to show
     * @param preferenceKeys The keys of the items to use in the preferences file
     * @param title          The title of the dialog
     */
    void setMultiSelectListPreference(Preference p, final String[] array, final String[] preferenceKeys, final String title) {
        // The list and its checks are rebuilt from stored preferences on every click, so the
        // dialog always reflects saved state.
        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Row 0 is Toggle All with key title + "_allChecked", for example
                // "Auras_allChecked", and every other row is shifted down by one. For the platform
                // dialogs the title comes from Strings.get, so that key follows the translated
                // text.
                final String[] names = new String[array.length + 1];
                final String[] prefKeys = new String[preferenceKeys.length + 1];
                boolean[] checked = new boolean[prefKeys.length];

                names[0] = "Toggle All";
                prefKeys[0] = title + "_allChecked";

                // The loop runs one step past the item arrays so checked covers the extra row; a
                // key never saved counts as checked.
                for (int i = 0; i < prefKeys.length; i++) {
                    if (i < prefKeys.length - 1) {
                        names[i + 1] = array[i];
                        prefKeys[i + 1] = preferenceKeys[i];
                    }
                    checked[i] = prefs.getBoolean(prefKeys[i], true);
                }

                final ListView lv = new ListView(ctx);
                lv.setSelected(true);
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lv.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_multiple_choice, names));

                for (int i = 0; i < checked.length; i++) {
                    lv.setItemChecked(i, checked[i]);
                }

                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The new state comes from flipping the stored value rather than from the
                        // list, keeping preferences the single source of truth.
                        boolean isChecked = !(prefs.getBoolean(prefKeys[position], true));

                        // Toggle All writes every item and its own key in one commit, and updates
                        // each row's check.
                        if (position == 0) { // Toggle All
                            SharedPreferences.Editor e = prefs.edit();
                            for (int i = 1; i < names.length; i++) {
                                e.putBoolean(prefKeys[i], isChecked);
                                lv.setItemChecked(i, isChecked);
                            }

                            e.putBoolean(prefKeys[position], isChecked);
                            e.commit();
                        } else {
                            // The count starts at 1 for the Toggle All row, so with 3 items all
                            // checked it reaches 4, which equals prefKeys.length.
                            int numChecked = 1;
                            for (int i = 1; i < prefKeys.length; i++) {
                                if (((i == position) ? isChecked : prefs.getBoolean(prefKeys[i], true))) {
                                    numChecked++;
                                }
                            }

                            // The item and the Toggle All key go into one commit; Toggle All shows
                            // checked only when every item is.
                            prefs.edit().putBoolean(prefKeys[position], isChecked)
                                    .putBoolean(prefKeys[0], numChecked == prefKeys.length).commit();
                            lv.setItemChecked(0, (numChecked == prefKeys.length));
                        }
                    }
                });

                // The dialog is kept in the ad field so the Done button can cancel it; cancelling
                // dismisses it, which fires the refresh below.
                ad = new AlertDialogBuilder(ctx).setTitle(title).setView(lv).setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ad.cancel();
                            }
                        }).create();
                ad.show();
                // Layout params are read after show(), once the list has been placed in the
                // dialog; the cast expects a FrameLayout parent.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lv.getLayoutParams();
                lp.leftMargin = Data.dpToPixels(5);
                lp.rightMargin = Data.dpToPixels(5);
                lv.setLayoutParams(lp);
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any close of the dialog triggers a display-only refresh, so changed
                        // selections take effect.
                        new PollReceiver().onReceive(ctx, new Intent().putExtra("visualOnly", true));
                    }
                });
                return true;
            }
        });
    }
}
