/*
 * Builds the app's main menu screen and, on each resume, checks a server for newer data. onCreate
 * may first forward to a screen named in the launch intent, then fills the inherited buttons array
 * and calls the parent onCreate. onResume starts an UpdateCheck thread. The thread reads a list of
 * timestamps from the server and compares each one with a time stored in preferences. It then
 * downloads every newer item one after another and shows start and finish messages through Crouton
 * on the main thread.
 */
package com.caltelix.warframe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltelix.warframe.alerts.AlertsInvasions;
import com.caltelix.warframe.codex.Codex;
import com.caltelix.warframe.damagecalc.DamageCalc;
import com.caltelix.warframe.development.Development;
import com.caltelix.warframe.forum.Forums;
import com.caltelix.warframe.foundry.Foundry;
import com.caltelix.warframe.menu.MainMenu;
import com.caltelix.warframe.minigames.hacking.Hacking;
import com.caltelix.warframe.settings.Settings;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.warframecalc.WarframeCalc;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Home extends MainMenu {
    /**
     * Starts true and is read in onResume; while it stays true, every resume launches a new check.
     */
    private boolean updateCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Check if the app should be exited
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        // Redirect if required
        // Only the screens that the app's own notifications open
        String target = getIntent().getStringExtra("goto");
        // The class name is matched against just these two classes before Class.forName, so any
        // other name in the extra starts nothing.
        if (AlertsInvasions.class.getName().equals(target) || Foundry.class.getName().equals(target)) {
            try {
                startActivity(new Intent(this, Class.forName(target)));
            } catch (ClassNotFoundException e) {
                // Ignore
            }
        }

        // Define the buttons
        buttons = new Button[] {
                new Button(Data.getString("alerts¬forward_slash¬invasions"), R.drawable.alerts, AlertsInvasions.class),
                new Button(Data.getString("codex"), R.drawable.codex, Codex.class),
                new Button(Data.getString("damagecalc¬beta"), R.drawable.damage_calc, DamageCalc.class),
                new Button(Data.getString("warframecalc¬beta"), R.drawable.warframe_calc, WarframeCalc.class),
                new Button(Data.getString("forums"), R.drawable.sensei, Forums.class),
                new Button(Data.getString("foundry"), R.drawable.foundry, Foundry.class),
                new Button(Data.getString("hacking"), R.drawable.hacking, Hacking.class),
                new Button(Data.getString("development"), R.drawable.development, Development.class),
                new Button(Data.getString("settings"), R.drawable.settings, Settings.class),
                new Button(Data.getString("ratethisapp"), R.drawable.rate, 0),
                new Button(Data.getString("contactthedev"), R.drawable.contact, Contact.class)
        };

        super.onCreate(savedInstanceState);

        setTitle(Strings.get("title"));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Check for updates
        if (updateCheck) {
            // Each resume gets a fresh thread, which keeps the network check and any downloads off
            // the UI thread.
            new UpdateCheck(this).start();
        }
    }

    /**
     * An inner class, so it can reach Home.this for preferences and Crouton messages; the activity
     * field is what is handed to Update.Download.
     */
    class UpdateCheck extends Data.NetworkThread {
        Activity activity;

        public UpdateCheck(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void run() {
            super.run();
            // okay comes from the parent thread class and is checked after super.run(); when it is
            // false, nothing is fetched.
            if (okay) {
                Log.i("Warframe Utility", "Checking for updates");
                final ArrayList<Data.UpdateableData> todo = new ArrayList<>();

                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Data.getBaseURL(ctx) + "warframe/update_check.php").openStream()));

                    String data = "", temp;
                    // Lines are joined without separators, so the whole response becomes one
                    // string and a tag split across lines can still match the pattern below.
                    while ((temp = in.readLine()) != null) {
                        data += temp;
                    }
                    in.close();

                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
                    Matcher m;

                    for (Data.UpdateableData ud : Data.updateableData) {
                        // The non-greedy group takes the text inside the first matching open and
                        // close tag pair for this item; an item whose tag is absent is skipped.
                        m = Pattern.compile("<" + ud.xmlTag + ">(.+?)</" + ud.xmlTag + ">").matcher(data);
                        // The stored preference is divided by 1000 to compare it with the server's
                        // seconds value. For example, a stored 1500000000000 becomes 1500000000,
                        // which is smaller than a server value of 1500000100, so a clone of the
                        // item is queued. A missing preference counts as 0, so any positive server
                        // value queues the item.
                        if (m.find()) {
                            // Data is in file
                            if (prefs.getLong(ud.prefName, 0) / 1000 < Long.parseLong(m.group(1)))
                                // Update this data
                                todo.add(ud.clone());
                        }
                    }
                    if (todo.size() > 0) {
                        // Crouton messages are posted to the main looper because views may only be
                        // touched on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Crouton.makeText(Home.this, Strings.get("updating_data") + "...", Style.INFO).show();
                            }
                        });
                        final String dataUpdated = Strings.get("data_updated");

                        for (Data.UpdateableData ud : todo) {
                            Log.i("Warframe Utility", "Updating " + ud.niceName);
                            // Calling run() rather than start() makes the downloads happen one
                            // after another on this thread, so the finished message below is
                            // posted only after all of them have returned.
                            new Update.Download(activity, ud, prefs).run();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Crouton.makeText(Home.this, dataUpdated, Style.INFO).show();
                            }
                        });
                        // This runs only when at least one item was queued.
                        Data.initUpdateableData(prefs);
                    }
                } catch (IOException e) {
                    // A network or read failure ends the check with just a stack trace; the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        }
    }
}
