/*
 * Shows the languages offered by the server as preference rows and marks the saved one as current.
 * Picking a language saves its name and code and points each language-download entry in
 * Data.updateableData at the new code. It also removes the stored value under each of those
 * entries' prefName, then opens Update with the languageUpdate flag. The Download thread reads the
 * language XML into langs and then posts addLanguages to the main thread. showWaiting and
 * hideWaiting swap the refresh item for a spinner, so the first fetch starts from
 * onCreateOptionsMenu, after refresh exists.
 */
package com.caltelix.warframe.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Languages extends SherlockPreferenceActivity {
    private LanguageItem[] langs;
    private PreferenceScreen ps;
    private MenuItem refresh;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // Theme values other than 0 and 1 leave the activity's default theme.
        switch (Data.theme) {
            case 0:
                setTheme(R.style.AppTheme);
                break;
            case 1:
                setTheme(R.style.DarkTheme);
                break;
        }
        // Window features must be requested before super.onCreate sets up the content; this
        // enables the spinner used by showWaiting.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(Strings.get("languages"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        addPreferencesFromResource(R.xml.preference_screen);

        ps = (PreferenceScreen) findPreference("root");
    }

    void addLanguages() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sorts by name through LanguageItem.compareTo before building the rows.
        Arrays.sort(langs);
        // A refresh lists each language once.
        ps.removeAll();
        for (final LanguageItem li : langs) {
            final Preference p = new Preference(this);
            // The saved language, English by default, gets a " (current)" suffix, and its row is
            // disabled below so it cannot be picked again.
            p.setTitle(li.name + (prefs.getString("language", "English").equals(li.name) ? " (current)" : ""));
            p.setKey(li.name);
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    p.setEnabled(false);
                    p.setTitle(li.name + " (current)");
                    // Finds the row of the previous language by its key, which is the language
                    // name, re-enables it and removes its suffix.
                    Preference p2 = ps.findPreference(prefs.getString("language", "English"));
                    p2.setEnabled(true);
                    p2.setTitle(p2.getTitle().toString().replace(" (current)", ""));
                    // Both the display name and the code are saved; the code becomes the xmlTag of
                    // each language-download entry below.
                    prefs.edit().putString("language", li.name).putString("languageCode", li.code).commit();
                    for (Data.UpdateableData ud : Data.updateableData) {
                        if (ud.type == Update.Type.LANGUAGE_DOWNLOAD) {
                            ud.niceName = "Language Pack for " + prefs.getString("language", "English");
                            ud.xmlTag = li.code;
                            prefs.edit().remove(ud.prefName).commit();
                        }
                    }
                    Intent i = new Intent(getApplicationContext(), Update.class);
                    i.putExtra("languageUpdate", true);
                    startActivity(i);
                    return true;
                }
            });
            if (prefs.getString("language", "English").equals(li.name)) {
                p.setEnabled(false);
            }
            ps.addPreference(p);
        }
    }

    void hideWaiting() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                refresh.setVisible(true);
                setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }

    @SuppressLint("AlwaysShowAction")
    @SuppressWarnings("deprecation")
    public boolean onCreateOptionsMenu(Menu menu) {
        refresh = menu.add("Refresh").setIcon(R.drawable.ic_menu_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                new Download(Languages.this).start();
                return true;
            }
        });
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Fetches only when no list is loaded yet, for example on first opening; later fetches
        // come from the refresh item.
        if (langs == null) {
            new Download(this).start();
        }
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    void showWaiting() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                refresh.setVisible(false);
                setSupportProgressBarIndeterminateVisibility(true);
            }
        });
    }

    class Download extends Data.NetworkThread {

        public Download(Activity a) {
            super(a);
        }

        public void run() {
            super.run();
            // Proceeds only when the okay flag holds after the base class's run.
            if (okay) {
                showWaiting();
                Document doc = Data.read(Data.getBaseURL(ctx) + "warframe/get.php?query=languages", ctx, null);
                if (doc != null) {
                    NodeList items = doc.getElementsByTagName("language");
                    // Each language element gives its display name in the value attribute and its
                    // code in the key attribute.
                    langs = new LanguageItem[items.getLength()];
                    for (int i = 0; i < langs.length; i++) {
                        NamedNodeMap attributes = items.item(i).getAttributes();
                        langs[i] = new LanguageItem(attributes.getNamedItem("value").getTextContent(), attributes.getNamedItem("key").getTextContent());
                    }
                    // Both posts run in order on the main looper, so the spinner is hidden before
                    // the rows are rebuilt.
                    hideWaiting();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            addLanguages();
                        }
                    });
                } else {
                    // On a failed read the spinner is hidden and the existing rows stay as they
                    // are.
                    hideWaiting();
                }
            }
        }
    }

    /**
     * Pairs a language's display name with its code, and is ordered by name using case-sensitive
     * String comparison.
     */
    class LanguageItem implements Comparable<LanguageItem> {

        final String name;

        final String code;

        public LanguageItem(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public int compareTo(LanguageItem another) {
            return name.compareTo(another.name);
        }

    }
}
