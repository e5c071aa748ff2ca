/*
 * Shows each downloadable data set as a preference row with its last download time, and lets the
 * user fetch fresh copies from the server. onCreate builds one Updateable per Data.updateableData
 * entry. It then either starts the language download at once, when the intent extra languageUpdate
 * is true, or runs an UpdateCheck. That check reads a server document of timestamps and enables
 * each row whose server time is newer than its stored time. Clicking an enabled row starts a
 * Download thread, which stores the XML through DBManager, reloads the matching static Data field,
 * records the time and calls Updateable.updated. All of these share the static ProgressDialog pd.
 */
package com.caltelix.warframe.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The UI for this activity is defined in update.xml
 */
public class Update extends SherlockPreferenceActivity {
    /**
     * Shared by the activity, its checks and its downloads, and replaced on every onCreate. It is
     * shown by showSpinning, dismissed by hideSpinning after a download, and cancelled by
     * UpdateCheck when a check ends.
     */
    public static ProgressDialog pd = null;
    private Context ctx;
    private AlertDialog ad = null;
    private SharedPreferences prefs = null;
    private UpdateCheck uc = null;
    /**
     * Holds one entry per Data.updateableData element, in the same order, filled in onCreate after
     * prefs and ctx are set, because each constructor reads both.
     */
    private Updateable[] items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views pick it up. Any value other than
        // 0 or 1 keeps the default theme.
        switch (Data.theme) {
            case 1:
                setTheme(R.style.DarkTheme);
                break;
            case 0:
                setTheme(R.style.AppTheme);
                break;
        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.update);

        // Setup the action bar
        getSupportActionBar().setTitle(Strings.get("in_app_data"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ctx = this;

        // updateableData must be filled before its length is read below, or that read would throw
        // a NullPointerException.
        if (Data.updateableData == null) Data.init();
        items = new Updateable[Data.updateableData.length];
        // Each Updateable constructor adds its own row under the "root" screen, so rows appear in
        // the order of Data.updateableData.
        for (int i = 0; i < items.length; i++) items[i] = new Updateable(Data.updateableData[i]);

        // Setup the progress dialog shown while downloading
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait - downloading...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot close it while a network thread is still updating it.
        pd.setCancelable(false);

        // Shown before either branch. A completed check cancels it, and updated() dismisses it
        // after a successful download.
        showSpinning();

        // download the language immediately if a language update was requested
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("languageUpdate")) {
            // Every LANGUAGE_DOWNLOAD item starts its own Download without a disclaimer or an
            // update check. The other rows stay disabled until the user refreshes.
            for (Updateable u : items) if (u.type == Type.LANGUAGE_DOWNLOAD) new Download(this, u, pd, prefs).start();
        } else
            updateCheck();
    }

    void hideSpinning() {
        pd.dismiss();
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refresh reruns updateCheck, which shows the dialog again and replaces uc with a new
        // UpdateCheck.
        menu.add(Strings.get("refresh")).setIcon(R.drawable.ic_menu_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateCheck();
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Strings.get("deleteallstats")).setIcon(android.R.drawable.ic_menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((Application) getApplication()).getDBM().clearDBs();
                for (Updateable u : items) {
                    u.removePref();
                    u.setUpdateable(true);
                }
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true; // true -> Ok
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {

            // Only the home button is handled; every item still returns true.
            case android.R.id.home:
                finish();
                break;
        }
        return true; // true -> Ok
    }

    void showSpinning() {
        pd.show();
    }

    private void updateCheck() {
        showSpinning();
        // The runnable reads uc.doc when it runs on the UpdateCheck thread, after doc has been
        // assigned. uc is set before start() is called.
        uc = new UpdateCheck(this, new Runnable() {
            @Override
            public void run() {
                for (Updateable item : items) item.updateCheck(uc.doc);
            }
        }, pd);
        uc.start();
    }

    /**
     * Wraps one Data.UpdateableData and its preference row. The long stored under prefName is the
     * last download time in milliseconds, where 0 or a missing key means never.
     */
    class Updateable {
        final Data.UpdateableData data;
        final String prefName, niceName, xmlTag;
        final Type type;
        final Preference p;

        public Updateable(Data.UpdateableData data) {
            this.data = data;
            prefName = data.prefName;
            niceName = data.niceName;
            type = data.type;
            // For the language row the tag comes from the stored languageCode, default "en". This
            // tag is used only to find the timestamp in updateCheck; Download builds its URL from
            // data.xmlTag.
            if (type == Type.LANGUAGE_DOWNLOAD)
                xmlTag = prefs.getString("languageCode", "en");
            else xmlTag = data.xmlTag;

            p = new Preference(ctx);
            // Rows start disabled. They are enabled by updateCheck when the server is newer, by a
            // failed Download, or by the delete-all menu item.
            p.setEnabled(false);
            p.setTitle(niceName);
            ((PreferenceScreen) findPreference("root")).addPreference(p);

            // A missing key and a stored 0 both read as never.
            if (!prefs.contains(prefName) || prefs.getLong(prefName, 0L) == 0L)
                p.setSummary(niceName + " last updated: never");
            else
                p.setSummary(niceName + " last updated: " + Data.utcToDate(prefs.getLong(prefName, 0L)));

            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    // The language row first shows a disclaimer, and the download starts only when
                    // the user presses the agree button.
                    if (type == Type.LANGUAGE_DOWNLOAD) {
                        final String message =
                                "Non-English languages are translated by the community, not by me\n" +
                                        "Parts of the app that have not yet been translated are shown in English\n" +
                                        "If you want to help translate the app, or think that the translations may be incorrect, then please join this Google+ Community, and discuss it there:\n" +
                                        "<a href=\"https://community.example/translations\">https://community.example/translations</a>";
                        ad = new AlertDialogBuilder(ctx).setTitle("Disclaimer").setMessage(Html.fromHtml(message)).setPositiveButton("I agree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setUpdateable(false);
                                showSpinning();
                                new Download(Update.this, Updateable.this, pd, prefs).start();
                            }
                        }).setNegativeButton("I disagree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Disagreeing starts nothing, and the row stays enabled.
                                pd.cancel();
                            }
                        }).create();
                        ad.show();
                        // Make the textview clickable. Must be called after show()
                        ((TextView) ad.findViewById(android.R.id.message)).setMovementMethod(new LinkMovementMethod());
                    } else {
                        // The row is disabled before the thread starts so a second tap cannot
                        // start a parallel download. Download re-enables it if reading fails.
                        setUpdateable(false);
                        showSpinning();
                        new Download(Update.this, Updateable.this, pd, prefs).start();
                    }
                    return true;
                }
            });

            // With no local items, the stored time is reset to 0. The check then enables the row
            // for any server timestamp above 0.
            if (data.items == null || data.items.length == 0) removePref();
        }

        void removePref() {
            // commit() writes synchronously, so the reset is on disk before the summary changes.
            prefs.edit().putLong(prefName, 0L).commit();
            p.setSummary(niceName + " last updated: never");
        }

        void setUpdateable(boolean updateable) {
            p.setEnabled(updateable);
        }

        void updateCheck(Document doc) {
            // Only the first matching element is used; with none, the row keeps its current
            // enabled state.
            NodeList nodes = doc.getElementsByTagName(xmlTag);
            if (nodes == null || nodes.getLength() <= 0) return;
            // The server value is in seconds and is scaled to milliseconds to match the stored
            // time; for example 1400000000 becomes 1400000000000. Non-numeric text makes parseLong
            // throw on the check thread.
            final long update = Long.parseLong(nodes.item(0).getTextContent()) * 1000L;

            // This runs on the UpdateCheck background thread, so the enable change is posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // For example, a server time of 1400000000000 against a stored 0 enables the
                    // row; an equal or later stored time disables it.
                    setUpdateable(update > prefs.getLong(prefName, 0L));
                }
            });
        }

        /**
         * Runs on the Download thread. Download has already stored a time, and this overwrites it
         * with a slightly later one. The summary shows a third reading of the clock.
         */
        void updated() {
            Data.init();
            prefs.edit().putLong(prefName, System.currentTimeMillis()).commit();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    p.setSummary(niceName + " last updated: " + Data.utcToDate(System.currentTimeMillis()));
                    hideSpinning();
                }
            });
            // After a language download, Data is reinitialised and Home is started with CLEAR_TOP,
            // which removes the activities above it on the back stack.
            if (type == Type.LANGUAGE_DOWNLOAD) {
                Data.init();
                Intent i = new Intent(ctx, Home.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

    }

    /**
     * Fetches the server's timestamp document on a background thread, hands it to the runnable,
     * then cancels the dialog.
     */
    private class UpdateCheck extends Data.NetworkThread {
        final Runnable r;
        final Dialog d;
        public Document doc;

        public UpdateCheck(Activity a, Runnable r, Dialog d) {
            super(a);
            this.r = r;
            this.d = d;
        }

        @Override
        public void run() {
            super.run();
            // okay is a field of the base NetworkThread, read after its run. When it is false the
            // method returns before reading anything, so the dialog is not cancelled here.
            if (!okay) return;
            doc = Data.read(Data.getBaseURL(ctx) + "warframe/update_check.php", ctx, pd);
            // With no document, no item is re-evaluated, and the dialog is still cancelled below.
            // The runnable runs on this background thread, not the UI thread. Each Updateable
            // posts its own UI change.
            if (doc != null) r.run();
            // d is the shared progress dialog. Its cancel is posted to the main looper because
            // this code runs off the UI thread.
            if (d != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        d.cancel();
                    }
                });
        }
    }

    /**
     * Static, so the second constructor can run a download with no Updateable. In that case u and
     * pd stay null, and the null checks below skip every UI change.
     */
    public static class Download extends Data.NetworkThread {
        final Data.UpdateableData ud;
        final SharedPreferences prefs;
        Updateable u;
        ProgressDialog pd;
        String url;

        public Download(Activity a, Updateable u, ProgressDialog pd, SharedPreferences prefs) {
            this(a, u.data, prefs);
            this.u = u;
            this.pd = pd;
        }

        /**
         * Each of the twelve Type constants has a case, so url is always set. ctx comes from the
         * base class once super(a) returns. The language URL uses ud.xmlTag.
         */
        public Download(Activity a, Data.UpdateableData ud, SharedPreferences prefs) {
            super(a);
            this.ud = ud;
            this.prefs = prefs;
            switch (ud.type) {
                case WEAPONS_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/weapons_dev.xml";
                    break;
                case MODS_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=mods&format=xml&iwm=true";
                    break;
                case DAMAGE_TABLE_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=damage_table&format=xml&v=2";
                    break;
                case ENEMIES_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=enemies&format=xml&v=2";
                    break;
                case PLANETS_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=planets&format=xml";
                    break;
                case WARFRAMES_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=warframes&format=xml";
                    break;
                case LANGUAGE_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=lang&lang=" + ud.xmlTag + "&format=xml";
                    break;
                case SENTINELS_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=sentinels&format=xml";
                    break;
                case STANCES_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=stances&format=xml";
                    break;
                case RESOURCES_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=resources&format=xml";
                    break;
                case KUBROW_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=kubrow&format=xml";
                    break;
                case ARCHWINGS_DOWNLOAD:
                    url = Data.getBaseURL(ctx) + "warframe/get.php?query=archwings&format=xml";
                    break;
            }
        }

        @Override
        public void run() {
            Document doc = Data.read(url, ctx, pd);
            // A failed read re-enables the row so the user can try again.
            if (doc == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (u != null) u.setUpdateable(true);
                    }
                });
            } else {
                // Switches the dialog from the download phase to the parse phase and resets its
                // progress to 0.
                if (pd != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            pd.setTitle("Please wait - parsing...");
                            pd.setIndeterminate(false);
                            pd.setProgress(0);
                        }
                    });
                // ctx is cast to Activity, which matches the Activity both constructors receive.
                // Each case writes the document to the database first, then reloads the matching
                // static Data field from the stored rows.
                DBManager dbm = ((Application) ((Activity) ctx).getApplication()).getDBM();
                switch (ud.type) {
                    case WEAPONS_DOWNLOAD:
                        dbm.updateWeapons(doc);
                        Data.weaponCategories = dbm.getWeaponCategories();
                        Data.weapons = dbm.loadWeapons(Data.weaponCategories);
                        break;
                    case MODS_DOWNLOAD:
                        dbm.updateMods(doc);
                        Data.mods = dbm.loadMods();
                        break;
                    case DAMAGE_TABLE_DOWNLOAD:
                        dbm.updateDamageTable(doc);
                        Data.damageTable = dbm.loadDamageTable();
                        break;
                    case ENEMIES_DOWNLOAD:
                        dbm.updateEnemies(doc);
                        Data.enemies = dbm.loadEnemies();
                        break;
                    case PLANETS_DOWNLOAD:
                        dbm.updatePlanets(doc);
                        Data.planets = dbm.loadPlanets();
                        break;
                    case WARFRAMES_DOWNLOAD:
                        dbm.updateWarframes(doc);
                        Data.warframes = dbm.loadWarframes();
                        break;
                    case LANGUAGE_DOWNLOAD:
                        dbm.updateLanguage(doc);
                        // Strings are loaded by the "lang" preference, default "English", which is
                        // a separate key from the "languageCode" used for the tag.
                        Strings.init(dbm.loadLanguage(prefs.getString("lang", "English")));
                        break;
                    case SENTINELS_DOWNLOAD:
                        dbm.updateSentinels(doc);
                        Data.sentinels = dbm.loadSentinels();
                        break;
                    case STANCES_DOWNLOAD:
                        dbm.updateStances(doc);
                        Data.stances = dbm.loadStances();
                        break;
                    case RESOURCES_DOWNLOAD:
                        dbm.updateResources(doc);
                        Data.resources = dbm.loadResources();
                        break;
                    case KUBROW_DOWNLOAD:
                        dbm.updateKubrow(doc);
                        Data.kubrow = dbm.loadKubrow();
                        break;
                    case ARCHWINGS_DOWNLOAD:
                        dbm.updateArchwings(doc);
                        Data.archwings = dbm.loadArchwings();
                        break;

                }
                // The time is recorded here for both constructors, so a download started without
                // an Updateable still marks its data set as updated.
                prefs.edit().putLong(ud.prefName, System.currentTimeMillis()).commit();
                if (u != null) u.updated();
            }
        }

    }

    /**
     * One constant per downloadable data set. Each constant selects both the URL and the database
     * update in Download.
     */
    public enum Type {
        WEAPONS_DOWNLOAD, MODS_DOWNLOAD, DAMAGE_TABLE_DOWNLOAD, ENEMIES_DOWNLOAD, PLANETS_DOWNLOAD,
        WARFRAMES_DOWNLOAD, LANGUAGE_DOWNLOAD, SENTINELS_DOWNLOAD, STANCES_DOWNLOAD, KUBROW_DOWNLOAD,
        ARCHWINGS_DOWNLOAD, RESOURCES_DOWNLOAD
    }
}
