/*
 * Loads the app's catalogue data from the local database into static arrays at startup and offers
 * lookup, text, layout and dialog helpers over them. init must run first: it resets stale
 * preferences, reads settings, fills the arrays through loadFromDB and only then builds the
 * UpdateableData list, which keeps references to those arrays. Screens read the arrays directly
 * and use getMods, getAuras or getSpan to filter and link entries. Network work runs on
 * DownloadImage and NetworkThread, which post toasts and dialogs back to the main looper. read,
 * NetworkThread and showSectionLocked share one static dialog, so each can cancel the one shown
 * before it.
 */
package com.caltelix.warframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caltelix.warframe.core.Archwing;
import com.caltelix.warframe.core.Aura;
import com.caltelix.warframe.core.DualStatKubrowMod;
import com.caltelix.warframe.core.DualStatWarframeMod;
import com.caltelix.warframe.core.Enemy;
import com.caltelix.warframe.core.Helmet;
import com.caltelix.warframe.core.Kubrow;
import com.caltelix.warframe.core.KubrowMod;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.Planet;
import com.caltelix.warframe.core.Resource;
import com.caltelix.warframe.core.Sentinel;
import com.caltelix.warframe.core.Stance;
import com.caltelix.warframe.core.Warframe;
import com.caltelix.warframe.core.WarframeMod;
import com.caltelix.warframe.damagecalc.DamageTable;
import com.caltelix.warframe.damagecalc.DamageTableRow;
import com.caltelix.warframe.settings.Images2;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.weapons.Weapon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Data {
    /**
     * df1 keeps at most one decimal and df2 at most two, both dropping trailing zeros, so df2
     * prints 2.50 as "2.5".
     */
    public static final DecimalFormat df1 = new DecimalFormat("#.#");
    public static final DecimalFormat df2 = new DecimalFormat("#.##");
    public static android.app.Activity last;
    public static int theme = 1;
    public static boolean enableParticles = true;
    /**
     * Every data array starts empty rather than null, so a screen opened before loadFromDB, or for
     * an unpopulated table, iterates zero items.
     */
    public static Archwing[] archwings = new Archwing[]{};
    public static DamageTable damageTable = new DamageTable(new DamageTableRow[]{});
    public static Enemy[] enemies = new Enemy[]{};
    public static Kubrow[] kubrow = new Kubrow[]{};
    public static Mod[] mods = new Mod[]{};
    public static Planet[] planets = new Planet[]{};
    public static Resource[] resources = new Resource[]{};
    public static Sentinel[] sentinels = new Sentinel[]{};
    public static Stance[] stances = new Stance[]{};
    public static Warframe[] warframes = new Warframe[]{};
    public static String[] weaponCategories = new String[]{};
    public static Weapon[][] weapons = new Weapon[][]{};
    /**
     * Stays null until initUpdateableData runs; its entries hold the array references that are
     * current at that moment.
     */
    public static UpdateableData[] updateableData;
    /**
     * Shared dialog handle: read stores the caller's dialog here, and later code cancels whatever
     * is held before showing a new one.
     */
    private static AlertDialog ad;
    private static String langCode = "en";
    private static final long NANOSECOND = 1;
    private static final long NANOS_PER_MICROSECOND = NANOSECOND * 1000;
    private static final long NANOS_PER_MILLISECOND = NANOS_PER_MICROSECOND * 1000;
    private static final long NANOS_PER_SECOND = NANOS_PER_MILLISECOND * 1000;
    private static final long NANOS_PER_MINUTE = NANOS_PER_SECOND * 60;
    private static final long NANOS_PER_HOUR = NANOS_PER_MINUTE * 60;

    /**
     * Integer division truncates, so 119,999 ms gives 119 seconds here, 1 from millsToMins and 0
     * from millsToHours.
     */
    public static long millsToSecs(long mills) {
        return mills / 1000;
    }

    public static long millsToMins(long mills) {
        return mills / (1000 * 60);
    }

    public static long millsToHours(long mills) {
        return mills / (1000 * 60 * 60);
    }

    /**
     * Order matters: preferences are reset and read before loadFromDB, and initUpdateableData
     * comes last because it captures the arrays that loadFromDB assigns; calling it earlier would
     * bind the empty initial arrays.
     */
    public static void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.ctx);
        // A stored marker below this constant wipes every preference once and records the
        // constant, so raising the constant forces a single reset on the next start.
        int prefsUpdate = 123;
        if (prefs.getInt("prefsUpdate", 0) < prefsUpdate) {
            prefs.edit().clear().putInt("prefsUpdate", prefsUpdate).commit();
        }
        // Each image subfolder gets an empty .nomedia file so the system media scanner does not
        // list the downloaded pictures in galleries.
        File root = new File(getDir() + "/Warframe Utility/images/");
        if (root.exists()) {
            for (File f : root.listFiles()) {
                if (f.isDirectory()) {
                    try {
                        new File(getDir() + "/Warframe Utility/images/" + f.getName() + "/.nomedia").createNewFile();
                    } catch (IOException e) {
                        Log.e("", e.getMessage());
                    }
                }
            }
        }
        theme = Integer.parseInt(prefs.getString("theme", "1"));
        enableParticles = prefs.getBoolean("enableParticles", false);
        langCode = prefs.getString("languageCode", "en");
        loadFromDB(Application.application.getDBM(), prefs);
        initUpdateableData(prefs);
    }

    /**
     * Formats the millisecond timestamp as day/month/year with 24-hour time, in the device's
     * current time zone.
     */
    public static String utcToDate(long utc) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        return sdf.format(new Date(utc));
    }

    /**
     * Spaces are stripped and case is ignored, so "Ice Storm" matches "icestorm".
     */
    public static boolean compare(String obj1, String obj2) {
        return obj1.replace(" ", "").equalsIgnoreCase(obj2.replace(" ", ""));
    }

    /**
     * Whole values print without a decimal point; others go through df2, so 3.0 gives "3" and
     * 3.456 gives "3.46".
     */
    public static String formatNumber(double d) {
        return (int) d == d ? "" + (int) d : df2.format(d);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
     * 0.5, giving 15, and 3 dp is 4.5 + 0.5 = 5.0, giving 5.
     */
    public static int dpToPixels(float dps) {
        return (int) ((dps * Application.ctx.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Splits on underscores, capitalises each piece, then rejoins by stripping the brackets and
     * commas from Arrays.toString, so "ORBITER_SEGMENT" becomes "[Orbiter, Segment]" and then
     * "Orbiter Segment". Every piece must be non-empty because capitaliseFirst reads its first
     * character.
     */
    public static String makeReadable(String in) {
        String[] ary = in.split("_");
        for (int i = 0; i < ary.length; i++) {
            ary[i] = capitaliseFirst(ary[i]);
        }
        return Arrays.toString(ary).replace(", ", " ").replaceAll("[\\[\\]]", "");
    }

    public static void displayImage(String url, final ImageView iv) {
        ImageLoader.getInstance().displayImage("file://" + url, iv, new DisplayImageOptions.Builder().cacheInMemory(true).build());
    }

    /**
     * Builds the alert reward list from the fixed names plus one "<helmet> <name> Helmet" entry
     * for each helmet of every entry whose name lacks "Prime". The list is then sorted in natural
     * String order.
     */
    public static String[] getAlertBPs() {
        ArrayList<String> items = new ArrayList<>();
        String[] itemArray = new String[]{"Orokin Catalyst",
                "Orokin Reactor",
                "Forma",
                "Brokk Hammer",
                "Ceramic Dagger",
                "Dagger Axe",
                "Dark Dagger",
                "Dark Sword",
                "Glaive",
                "Heat Dagger",
                "Heat Sword",
                "Jaw Sword",
                "Manticore",
                "Pangolin Sword",
                "Plasma Sword",
                "Vauban Chassis",
                "Vauban Helmet",
                "Vauban Systems"};
        Collections.addAll(items, itemArray);
        for (Warframe w : warframes) {
            if (!w.name.contains("Prime")) {
                for (Helmet h : w.helmets) {
                    items.add(h.name + " " + w.name + " Helmet");
                }
            }
        }
        Collections.sort(items);
        return items.toArray(new String[items.size()]);
    }

    /**
     * Walks resources in stored order. A name containing a research keyword is replaced by that
     * keyword, which is added only the first time, so two Mutagen variants produce a single
     * "Mutagen" entry.
     */
    public static String[] getAlertResources() {
        ArrayList<String> al = new ArrayList<>();
        String[] research = new String[]{"Detonite", "Fieldron", "Mutagen"};
        for (Resource r : resources) {
            // Research resources are listed once under their common name
            boolean isResearch = false;
            for (String s : research) {
                if (r.name.contains(s)) {
                    if (!al.contains(s)) {
                        al.add(s);
                    }
                    isResearch = true;
                    break;
                }
            }
            if (!isResearch) {
                al.add(r.name);
            }
        }
        return al.toArray(new String[al.size()]);
    }

    /**
     * Keeps only Aura mods and sorts them by Mod's natural ordering.
     */
    public static Mod[] getAuras() {
        ArrayList<Mod> mods = new ArrayList<Mod>();
        for (Mod m : Data.mods) {
            if (m instanceof Aura) {
                mods.add(m);
            }
        }
        Collections.sort(mods);
        return mods.toArray(new Mod[mods.size()]);
    }

    /**
     * Chooses between two base addresses according to the alternativeURL preference; both end with
     * a slash, so paths can be appended directly.
     */
    public static String getBaseURL(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("alternativeURL", false) ? "http://203.0.113.1/" : "http://app-server.example/";
    }

    /**
     * Returns the external storage root only while it is mounted, and null otherwise; callers
     * build their "Warframe Utility/images" paths on top of it.
     */
    public static File getDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Aura, Stance, WarframeMod, DualStatWarframeMod, KubrowMod and DualStatKubrowMod entries are
     * skipped. A worksOn entry without worksOnSpecial matches when the given weapon is an instance
     * of that entry's class or of a subclass. An entry with worksOnSpecial matches only the weapon
     * whose name equals it. The break adds each mod at most once, and the result is sorted by
     * Mod's ordering.
     */
    public static Mod[] getMods(Weapon weapon) {
        LinkedList<Mod> goodList = new LinkedList<Mod>();
        for (Mod m : Data.mods) {
            if (m instanceof Aura || m instanceof Stance || m instanceof WarframeMod || m instanceof DualStatWarframeMod || m instanceof KubrowMod || m instanceof DualStatKubrowMod) {
                continue;
            }
            for (Weapon w : m.worksOn) {
                if (w.worksOnSpecial == null) {
                    if (w.getClass().isAssignableFrom(weapon.getClass())) {
                        goodList.add(m);
                        break;
                    }
                } else if (weapon.name != null && weapon.name.equals(w.worksOnSpecial)) {
                    goodList.add(m);
                    break;
                }
            }
        }
        Mod[] good = goodList.toArray(new Mod[goodList.size()]);
        Arrays.sort(good);
        return good;
    }

    public static String[] getNightmareMods() {
        return new String[]{
                "Accelerated Blast",
                "Blaze",
                "Constitution",
                "Focus Energy",
                "Fortitude",
                "Hammer Shot",
                "Ice Storm",
                "Lethal Torrent",
                "Rending Strike",
                "Shred",
                "Stunning Speed",
                "Vigor",
                "Wildfire"
        };
    }

    /**
     * Shows the text with each colon turned into a line break and makes clickable every line that
     * exactly equals the name of an object in one of the arrays. A colon and a newline are both
     * one character, so offsets from the colon split line up with the shown text: "Ash:Volt" gives
     * spans 0–3 and 4–8.
     */
    public static Spannable getSpan(String text, final android.app.Activity a, final Intent action, final NamedObject[]... nos) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(text.replace(":", "\n"));
        String[] split = text.split(":");
        int start = 0;
        for (String s : split) {
            for (NamedObject[] noa : nos) {
                for (int k = 0; k < noa.length; k++) {
                    if (s.equals(noa[k].name)) {
                        final int index = k;
                        final NamedObject[] o = noa;
                        // A click puts the matched index and the whole array into the intent.
                        // isWeapon is true only when the array's first name equals the first
                        // flattened weapon's name, and it is left out when either array is empty.
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                action.putExtra("index", index);
                                action.putExtra("objects", o);
                                if (o.length > 0 && Data.toOneDim(weapons).length > 0) {
                                    action.putExtra("isWeapon", o[0].name.equals(Data.toOneDim(weapons)[0].name));
                                }
                                a.startActivity(action);
                            }
                        }, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            start += s.length() + 1;
        }
        return span;
    }

    /**
     * Every line of the text becomes clickable and starts the same intent, whatever the line says.
     */
    public static Spannable getSpan(String text, final android.app.Activity a, final Intent action, final String[]... nos) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(text.replace(":", "\n"));
        String[] split = text.replace(":", "\n").split("\n");
        int start = 0;
        for (String s : split) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    a.startActivity(action);
                }
            }, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += s.length() + 1;
        }
        return span;
    }

    /**
     * Text containing ¬ is treated as several keys. Each key is looked up through Strings.get and
     * the results are joined by single spaces, so "a¬b" yields the lookup of a, a space, then the
     * lookup of b. Null input returns null.
     */
    public static String getString(String raw) {
        if (raw == null) return null;
        String out;
        if (raw.contains("¬")) {
            String[] split = raw.split("¬");
            out = "";
            for (String bit : split) {
                out += Strings.get(bit) + " ";
            }
            out = out.trim();
        } else {
            out = Strings.get(raw);
        }
        return out;
    }

    public static String getString(Context context, AttributeSet attrs) {
        return getString(context, attrs, 0);
    }

    /**
     * Reads the attribute at the given index of the TextView styleable and translates it the same
     * way as getString(String). The TypedArray is recycled on both paths before returning.
     */
    public static String getString(Context context, AttributeSet attrs, int index) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        String a = ta.getString(index);
        if (a == null) {
            ta.recycle();
            return null;
        }
        String out;
        ta.recycle();
        if (a.contains("¬")) {
            String[] split = a.split("¬");
            out = "";
            for (String bit : split) {
                out += Strings.get(bit) + " ";
            }
            out = out.trim();
        } else {
            out = Strings.get(a);
        }
        return out;
    }

    /**
     * Collects single- and dual-stat WarframeMod entries in stored order, without sorting.
     */
    public static Mod[] getWarframeMods() {
        ArrayList<Mod> mods = new ArrayList<>();
        for (Mod m : Data.mods) {
            if (m instanceof WarframeMod || m instanceof DualStatWarframeMod) {
                mods.add(m);
            }
        }
        return mods.toArray(new Mod[mods.size()]);
    }

    /**
     * Fills the image_or_button container. If the file exists, an ImageView loads it, centred when
     * layout params are given; otherwise a button offers the download screen.
     */
    public static void imageOrButton(String path, View root, LinearLayout.LayoutParams lp) {
        final Context ctx = root.getContext();
        ViewGroup v = (ViewGroup) root.findViewById(R.id.image_or_button);
        File f = new File(path);
        if (f.exists()) {
            ImageView iv = new ImageView(ctx);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                iv.setLayoutParams(lp);
            }
            v.addView(iv);
            displayImage(path, iv);
        } else {
            Button b = new Button(ctx);
            b.setText(Strings.get("download_image"));
            b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home is pushed beneath the image screen, so pressing back from it returns to
                    // Home rather than to the current screen.
                    TaskStackBuilder.create(ctx)
                            .addNextIntent(new Intent(ctx, Home.class))
                            .addNextIntent(new Intent(ctx, Images2.class))
                            .startActivities();
                }
            });
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.addView(b);
        }
    }

    /**
     * Each entry pairs a preference key that holds a last-updated time, a display name, an XML tag
     * and a download type with the array loaded from the database. These keys match the ones
     * loadFromDB removes for empty tables. The language entry uses the stored language code as its
     * tag.
     */
    public static void initUpdateableData(SharedPreferences prefs) {
        updateableData = new UpdateableData[]{
                new UpdateableData("archwingsLastUpdated", "Archwings", "archwings", Update.Type.ARCHWINGS_DOWNLOAD, archwings),
                new UpdateableData("damageTableLastUpdated", "Damage Table", "damage_table", Update.Type.DAMAGE_TABLE_DOWNLOAD, damageTable.getNO()),
                new UpdateableData("enemiesLastUpdated", "Enemies", "enemies", Update.Type.ENEMIES_DOWNLOAD, enemies),
                new UpdateableData("kubrowLastUpdated", "Kubrow", "kubrow", Update.Type.KUBROW_DOWNLOAD, kubrow),
                new UpdateableData("languageLastUpdated", "Language Pack for " + prefs.getString("language", "English"), langCode, Update.Type.LANGUAGE_DOWNLOAD, Strings.getNO()),
                new UpdateableData("mods3LastUpdated", "Mods", "mods", Update.Type.MODS_DOWNLOAD, mods),
                new UpdateableData("planetsLastUpdated", "Planets", "planets", Update.Type.PLANETS_DOWNLOAD, planets),
                new UpdateableData("resourcesLastUpdated", "Resources", "resources", Update.Type.RESOURCES_DOWNLOAD, resources),
                new UpdateableData("sentinelsLastUpdated", "Sentinels", "sentinels", Update.Type.SENTINELS_DOWNLOAD, sentinels),
                new UpdateableData("stancesLastUpdated", "Stances", "stances", Update.Type.STANCES_DOWNLOAD, stances),
                new UpdateableData("warframesLastUpdated", "Warframes", "warframes", Update.Type.WARFRAMES_DOWNLOAD, warframes),
                new UpdateableData("weapons2LastUpdated", "Weapons", "weapons", Update.Type.WEAPONS_DOWNLOAD, toOneDim(Data.weapons)),
        };
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Loads the language strings first, then each table that has rows. An empty table keeps its
     * previous array and has its last-updated key removed. All removals are committed together at
     * the end.
     */
    public static void loadFromDB(DBManager dbm, SharedPreferences prefs) {
        SharedPreferences.Editor e = prefs.edit();
        Strings.init(dbm.loadLanguage(prefs.getString("lang", "English")));
        if (dbm.dbPopulated(DBManager.weaponTableName)) {
            weaponCategories = dbm.getWeaponCategories();
            weapons = dbm.loadWeapons(weaponCategories);
        } else {
            e.remove("weapons2LastUpdated");
        }
        if (dbm.dbPopulated(DBManager.modTableName)) {
            mods = dbm.loadMods();
        } else {
            e.remove("mods3LastUpdated");
        }
        if (dbm.dbPopulated(DBManager.enemyTableName)) {
            enemies = dbm.loadEnemies();
        } else {
            e.remove("enemiesLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.damageTableName)) {
            damageTable = dbm.loadDamageTable();
        } else {
            e.remove("damageTableLastUpdated");
        }
        if (dbm.dbPopulated("planets")) {
            planets = dbm.loadPlanets();
        } else {
            e.remove("planetsLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.warframeTableName)) {
            warframes = dbm.loadWarframes();
        } else {
            e.remove("warframesLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.sentinelsTableName)) {
            sentinels = dbm.loadSentinels();
        } else {
            e.remove("sentinelsLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.stancesTableName)) {
            stances = dbm.loadStances();
        } else {
            e.remove("stancesLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.resourcesTableName)) {
            resources = dbm.loadResources();
        } else {
            e.remove("resourcesLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.kubrowTableName)) {
            kubrow = dbm.loadKubrow();
        } else {
            e.remove("kubrowLastUpdated");
        }
        if (dbm.dbPopulated(DBManager.archwingTableName)) {
            archwings = dbm.loadArchwings();
        } else {
            e.remove("archwingsLastUpdated");
        }
        e.commit();
    }

    public static void log(String text) {
    }

    /**
     * Copies the first array's elements, then the second's, into a new array of the combined
     * length.
     */
    public static NamedObject[] mergeNamedObjectArrays(NamedObject[] array1, NamedObject[] array2) {
        NamedObject[] array3 = new NamedObject[array1.length + array2.length];
        int count = 0;
        for (NamedObject no : array1) {
            array3[count++] = no;
        }
        for (NamedObject no : array2) {
            array3[count++] = no;
        }
        return array3;
    }

    /**
     * NaN returns 0. Otherwise a pattern with decimalPlaces hash marks is built, so 2 gives "#.##"
     * and 0 gives "#". A comma decimal separator in the formatted text is swapped for a dot so
     * Double.valueOf can parse it: 3.14159 with 2 becomes "3.14" and then 3.14.
     */
    public static double round(Double value, int decimalPlaces) {
        if (value.toString().equals("NaN")) {
            return 0;
        }
        String format = "#" + (decimalPlaces > 0 ? "." : "");
        for (int i = 0; i < decimalPlaces; i++) {
            format += "#";
        }
        return Double.valueOf(new DecimalFormat(format).format(value).replace(',', '.'));
    }

    /**
     * Fetches and parses the XML at url and returns the document, or null when the address, the
     * connection or the parsing fails.
     */
    public static Document read(String url, Context ctx, AlertDialog ad) {
        Data.ad = ad;
        try {
            InputStream is = new URL(url).openStream();
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded during parsing.
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(is);
            is.close();
            if (ctx != null) {
                try {
                    // When a requiresappversion element asks for a higher version code than the
                    // installed one, a dialog is posted and the document is dropped, so the caller
                    // gets null.
                    if (doc.getElementsByTagName("requiresappversion").getLength() > 0 && ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode < Integer.parseInt(doc.getElementsByTagName("requiresappversion").item(0).getTextContent())) {
                        // Dialogs must be created on the main thread, hence the main-looper
                        // Handler; any dialog held in the shared field is cancelled first.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (Data.ad != null) {
                                    Data.ad.cancel();
                                }
                                Data.ad = new AlertDialog.Builder(ctx)
                                        .setTitle("Error - update needed")
                                        .setMessage("You need to update this app to the latest version to be able to access the latest damage table update - you might need to wait an hour or 2 it to be published by the Google Play Store where you are")
                                        .create();
                                Data.ad.show();
                            }
                        });
                        doc = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return doc;
        } catch (MalformedURLException e) {
        } catch (IOException | ParserConfigurationException | SAXException e) {
        }
        return null;
    }

    /**
     * Asks whether to download missing data. The dialog cannot be dismissed without a choice, and
     * both answers finish the activity, the positive one after opening the update screen.
     */
    public static void showMissingCodexData(final android.app.Activity a) {
        AlertDialog ad = new AlertDialog.Builder(a)
                .setTitle("Missing data")
                .setMessage("Some data needs to be downloaded for this part of the app to work - download it now?")
                .setCancelable(false)
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a.startActivity(new Intent(a, Update.class));
                        a.finish();
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a.finish();
                    }
                })
                .create();
        ad.show();
    }

    /**
     * Cancels any dialog already held in the shared field so only one notice is visible, then
     * shows the locked-section notice.
     */
    public static void showSectionLocked(Context ctx) {
        if (ad != null) {
            ad.cancel();
        }
        ad = new AlertDialog.Builder(ctx)
                .setTitle("Section Locked")
                .setMessage("This section of the app is locked whilst its data is being updated - please see the notification bar for progress")
                .create();
        ad.show();
    }

    /**
     * Flattens row by row and keeps the order, so [[a,b],[c]] becomes [a,b,c].
     */
    public static NamedObject[] toOneDim(NamedObject[][] array) {
        ArrayList<NamedObject> result = new ArrayList<>();
        for (NamedObject[] noa : array) {
            Collections.addAll(result, noa);
        }
        return result.toArray(new NamedObject[result.size()]);
    }

    /**
     * Returns the name of each object, in the same order.
     */
    public static String[] toStringArray(NamedObject[] no) {
        String[] result = new String[no.length];
        for (int i = 0; i < no.length; i++) {
            result[i] = no[i].name;
        }
        return result;
    }

    /**
     * The regex splits at a lowercase-to-uppercase boundary and before an uppercase letter that is
     * followed by a lowercase one, never at the start. So "damageTable" gives "damage Table" and
     * "HTMLParser" gives "HTML Parser". The space added after the last word is cut off.
     */
    public static String camelCaseToWords(String camelCase) {
        String result = "";
        String[] split = camelCase.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");
        for (String s : split) {
            result += s + " ";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Lowercases the whole string, then capitalises each space-separated word and rejoins the
     * words with single spaces. "ICE STORM" becomes "Ice Storm", and "PC ALERT" becomes "PC Alert"
     * because capitaliseFirst uppercases words containing pc. The input must not have leading or
     * doubled spaces, since each word has to be non-empty.
     */
    public static String capitaliseAllFirsts(String s) {
        String[] ss = s.toLowerCase(Locale.UK).split(" ");
        String out = "";
        for (int i = 0; i < ss.length; i++) {
            String s1 = ss[i];
            s1 = capitaliseFirst(s1);
            out += s1 + (i == ss.length - 1 ? "" : " ");
        }
        return out;
    }

    /**
     * Words containing the lowercase substrings pc, ps4 or xb1 are uppercased whole. Any other
     * word gets its first letter uppercased and the rest lowercased, so the input must be
     * non-empty.
     */
    public static String capitaliseFirst(String in) {
        return in.contains("pc") || in.contains("ps4") || in.contains("xb1") ? in.toUpperCase(Locale.UK) : Character.toUpperCase(in.charAt(0)) + in.substring(1).toLowerCase(Locale.getDefault());
    }

    public enum Rarity {
        COMMON, UNCOMMON, RARE, RESEARCH
    }

    public enum Faction {
        GRINEER, CORPUS, INFESTATION, CORRUPTED, WILD
    }

    /**
     * Describes one downloadable data set; clone returns a new wrapper that shares the same items
     * array.
     */
    public static class UpdateableData implements Cloneable {
        public final String prefName;
        public final Update.Type type;
        public final NamedObject[] items;
        public String niceName;
        public String xmlTag;

        public UpdateableData(String prefName, String niceName, String xmlTag, Update.Type type, NamedObject[] items) {
            this.prefName = prefName;
            this.niceName = niceName;
            this.xmlTag = xmlTag;
            this.type = type;
            this.items = items;
        }

        @Override
        public UpdateableData clone() {
            return new UpdateableData(prefName, niceName, xmlTag, type, items);
        }
    }

    /**
     * Downloads one image on its own thread into images/<path>/<name>.png under external storage.
     */
    public static class DownloadImage extends Thread {
        final String name;
        final String path;
        final Context ctx;
        String imageURL = "";

        public DownloadImage(String name, String path, Context ctx) {
            this.name = name;
            this.path = path;
            this.ctx = ctx;
        }

        @Override
        public void run() {
            try {
                File file = new File(Data.getDir() + "/Warframe Utility/images/" + path + "/" + name + ".png");
                // The query sends the local file's modification time in seconds, or 0 when no file
                // exists, so the server can reply Not Modified; a file changed at 5,000,123 ms
                // sends 5000. Spaces in the name become underscores, and quotes and backslashes
                // are dropped.
                imageURL = getBaseURL(ctx) + "warframe/get_image.php?name=" + name.replace(' ', '_').replace("'", "").replace("\\", "") + "&path=" + path + "&modified=" + (file.exists() ? file.lastModified() / 1000 : 0);
                Bitmap b = null;
                HttpURLConnection con = (HttpURLConnection) new URL(imageURL).openConnection();
                con.setAllowUserInteraction(false);
                con.setInstanceFollowRedirects(true);
                con.setConnectTimeout(2000);
                con.setReadTimeout(10000);
                con.setRequestMethod("GET");
                con.connect();
                // 304 and 404 leave any existing file untouched. Any other code besides 200 also
                // writes nothing, because the bitmap stays null.
                if (con.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED && con.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = con.getInputStream();
                        b = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                    if (b != null) {
                        File dir = getDir();
                        if (dir == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Application.ctx.getApplicationContext(), "No SD card detected", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        String fullDir = dir + "/Warframe Utility/images/" + path + "/";
                        File f = new File(fullDir + name + ".png");
                        // The first download of a name creates the folder and its .nomedia marker
                        // before the file itself.
                        if (!f.exists()) {
                            f.getParentFile().mkdirs();
                            new File(fullDir + ".nomedia").createNewFile();
                            f.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(f);
                        // PNG is lossless, so the quality argument has no effect. Rewriting the
                        // file also advances the modification time that the next request sends.
                        b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                        fos.close();
                    }
                } else {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks connectivity off the main thread and keeps the result in okay for subclasses to read
     * after run. On failure it cancels any shared dialog and shows a toast through the main
     * looper, since toasts need a UI thread.
     */
    public static class NetworkThread extends Thread {
        protected final Context ctx;
        protected boolean okay = false;

        public NetworkThread(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            okay = isNetworkAvailable();
            if (!okay) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ad != null) {
                            ad.cancel();
                        }
                        Toast.makeText(ctx, "Error - you are not connected to the internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
