/*
 * Shows game alerts and invasions in one list screen, with a navigation drawer switching between
 * the two views. While the activity is resumed, the runnable r runs on the main-thread Handler h
 * about every 60 seconds and starts a Download thread. That thread fetches the enabled platform
 * feeds and then posts its callback to the main looper. The callback writes the fetched lists into
 * the DBManager and reloads the visible list. The lists on screen are always read back from the
 * database rather than taken straight from a download, so completion flags kept there survive each
 * refresh. onResume starts the polling chain and onPause cancels it; the Refresh menu item starts
 * a one-off download of only the visible kind.
 */
package com.caltelix.warframe.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.FragmentActivity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.alerts.gson.invasions.JsonInvasion;
import com.caltelix.warframe.core.Planet;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlertsInvasions extends FragmentActivity {
    public static final int NOTIFICATION_ID = 2828;
    /**
     * Holds this activity so the anonymous listeners and runnables can pass it as the Context for
     * downloads, adapters and intents.
     */
    private AlertsInvasions ai;
    private DBManager dbm;
    /**
     * Created during field initialisation on the UI thread, so r and the poll rescheduling run on
     * the main looper.
     */
    private final Handler h = new Handler();
    private DrawerLayout drawer;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ListView lv;
    /**
     * Drawer labels. Index 0 is alerts and 1 is invasions, matching the values of position;
     * selectItem uses items[position] as the action bar title.
     */
    private final String[] items = {Strings.get("alerts"), Strings.get("invasions")};
    /**
     * The poll step, built in onCreate; each run starts a download and posts itself again 60
     * seconds later.
     */
    private Runnable r;
    /**
     * Assigned only in onPrepareOptionsMenu, so it stays null until the menu is first prepared;
     * every use checks for null.
     */
    private MenuItem refresh;
    public ActionMode am = null;

    boolean doRefresh = false;

    /**
     * The alert list last shown; the reload methods replace it with whatever the database returns.
     */
    private ArrayList<Alert> alerts = new ArrayList<Alert>();
    /**
     * The most recently started Download; each poll or manual refresh overwrites it.
     */
    private Download d = null;

    private ArrayList<Invasion> invasions = new ArrayList<Invasion>();

    /**
     * Selected view: 0 for alerts, 1 for invasions. Download callbacks and menu actions use it to
     * decide which list to reload.
     */
    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 5 = indeterminate progress feature
        requestWindowFeature(5L);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalerts);
        ai = this;
        // Built here but first posted by onResume, which runs after onCreate, so polling starts
        // only once the activity is resumed.
        r = new Runnable() {
            @Override
            public void run() {
                // The callback reads its own Download, not the field d, which a refresh or the
                // next poll may have replaced while this one still runs.
                final Download[] download = new Download[1];
                // Type 2 makes the thread fetch both alerts and invasions, so one poll updates
                // both database tables.
                d = download[0] = new Download(ai, 2, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, because Download.run posts this runnable to the
                        // main looper after fetching.
                        alerts = download[0].alerts;
                        try {
                            // An IllegalStateException from the database is swallowed, so the list
                            // below is still reloaded from whatever the database returns.
                            dbm.updateAlerts(alerts);
                        } catch (IllegalStateException e) {
                        }
                        invasions = download[0].invasions;
                        try {
                            dbm.updateInvasions(invasions);
                        } catch (IllegalStateException e) {
                        }
                        // Only the visible list is redrawn; the other is read from the database
                        // when the user switches to it through selectItem.
                        switch (position) {
                            case 0:
                                reloadAlertList();
                                break;
                            case 1:
                                reloadInvasionList();
                                break;
                        }
                    }
                });
                d.start();
                // The next poll is timed from when this download starts, not from when it
                // finishes.
                h.postDelayed(this, 60000L);
            }
        };
        // The DBManager is owned by the Application object and shared, so this activity never
        // opens or closes it.
        dbm = ((Application) getApplication()).getDBM();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.listView);

        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, items));
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        drawer.setDrawerShadow(R.drawable.holo_dark_drawer_shadow, GravityCompat.START);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Invalidating the options menu on drawer open and close makes onPrepareOptionsMenu
        // rebuild the menu and reassign refresh.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.drawable.holo_dark_ic_drawer, R.string.image, R.string.image) {
            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };
        drawer.setDrawerListener(drawerToggle);

        lv = (ListView) findViewById(R.id.content_list);

        // Shows the stored alerts straight away, before any download has finished.
        selectItem(0);
        setProgressBarIndeterminate(true);

        // onReceive is called as a plain method rather than through a broadcast, so it runs
        // synchronously on the UI thread.
        new PollReceiver().onReceive(this, new Intent().putExtra("visualOnly", true));
    }

    /**
     * Background fetch thread. run first calls the inherited network check and acts only when the
     * inherited okay flag is set. type selects the work: 0 fetches alerts, 1 fetches invasions, 2
     * fetches both. The callback reads the public alerts and invasions lists after the thread
     * posts it to the main looper.
     */
    static class Download extends Data.NetworkThread {
        final boolean useNewFeed = false;
        final Runnable r;
        final int type;
        public ArrayList<Alert> alerts = new ArrayList<Alert>();
        public ArrayList<Invasion> invasions = new ArrayList<Invasion>();
        boolean updateDB = true;

        public Download(Context ctx, int type, Runnable r) {
            super(ctx);
            this.type = type;
            this.r = r;
        }

        public Download(Context ctx, int type, Runnable r, boolean updateDB) {
            super(ctx);
            this.type = type;
            this.r = r;
            this.updateDB = updateDB;
        }

        /**
         * Fetches one RSS document per platform switched on in the preferences; each switch
         * defaults to on. docs[i] pairs with tags[i], which is appended to each alert description
         * so entries from different platforms can be told apart.
         */
        void getAlerts() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            Document[] docs = new Document[3];
            if (prefs.getBoolean("alerts_pc", true))
                docs[0] = Data.read("http://content.warframe.com/dynamic/rss.php", Application.ctx, null);
            if (prefs.getBoolean("alerts_ps4", true))
                docs[1] = Data.read("http://content.ps4.warframe.com/dynamic/rss.php", Application.ctx, null);
            if (prefs.getBoolean("alerts_xb1", true))
                docs[2] = Data.read("http://content.xb1.warframe.com/dynamic/rss.php", Application.ctx, null);

            final String[] tags = new String[]{
                    " (PC)",
                    " (PS4)",
                    " (XB1)"
            };

            // When every enabled feed fails, or every platform is switched off, alerts is left as
            // it was and a toast is posted to the main looper, since a Toast can't be shown from
            // this thread.
            if (docs[0] == null && docs[1] == null && docs[2] == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, "Unable to retrieve alerts", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            alerts.clear();
            // Parses the RSS pubDate and wf:expiry values. The English-language locale lets day
            // and month names such as "Mon" and "Jan" parse whatever the device locale is.
            SimpleDateFormat sf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.CANADA);
            sf.setLenient(true);
            // Builds a regex alternation of the planets' English names. For names "X" and "Y" the
            // loop gives "X|Y|", and the substring drops the trailing pipe to give "X|Y". This
            // assumes Data.planets holds at least one planet.
            String planets = "";
            for (Planet p : Data.planets) {
                planets += p.english + "|";
            }
            planets = planets.substring(0, planets.length() - 1);
            for (int i = 0; i < docs.length; i++) {
                if (docs[i] == null)
                    continue;
                try {
                    // Runs through every item element of this feed; anything other than an item's
                    // direct children is ignored.
                    for (int j = 0; j < docs[i].getElementsByTagName("item").getLength(); j++) {
                        NodeList item = docs[i].getElementsByTagName("item").item(j).getChildNodes();
                        // skip items whose author is not "Alert"
                        boolean notAlert = false;
                        for (int k = 0; k < item.getLength(); k++) {
                            if (item.item(k).getNodeName().equals("author")) {
                                if (!item.item(k).getTextContent().equals("Alert")) {
                                    notAlert = true;
                                    break;
                                }
                            }
                        }
                        if (notAlert)
                            continue;

                        String location = null, desc = null;
                        int credits = 0;
                        long start = 0, end = 0;
                        String itemReward = null;
                        String faction = null;
                        for (int k = 0; k < item.getLength(); k++) {
                            Node node = item.item(k);
                            if (node.getNodeName().equals("guid"))
                                continue;
                            else if (node.getNodeName().equals("title")) {
                                // Classifies each " - " separated title part. Take the title
                                // "5000cr - Spy (X) - Reward - 40m" with X among the planet names.
                                // "5000cr" sets credits to 5000 and "Spy (X)" becomes location.
                                // Because the title has four parts, "Reward" becomes itemReward,
                                // while "40m" is skipped as a duration. A three-part title never
                                // yields an item reward.
                                String[] parts = node.getTextContent().split(" - ");
                                for (String part : parts) {
                                    if (part.matches("[0-9]+cr")) {
                                        credits = Integer.parseInt(part.substring(0, part.indexOf("cr")));
                                    } else if (part.matches("([a-zA-Z'\\s\\-]+\\s\\((" + planets + ")\\))"))
                                        location = part;
                                    else if (parts.length == 4) {
                                        if (!part.matches("([0-9]+h)|([0-9]+m)|([0-9]+h\\s[0-9]+m)")) {
                                            itemReward = part;
                                        }
                                    }
                                }
                            } else if (node.getNodeName().equals("description"))
                                desc = node.getTextContent();
                            else if (node.getNodeName().equals("pubDate"))
                                start = sf.parse(node.getTextContent()).getTime();
                            else if (node.getNodeName().equals("wf:faction"))
                                faction = node.getTextContent();
                            else if (node.getNodeName().equals("wf:expiry"))
                                end = sf.parse(node.getTextContent()).getTime();
                        }
                        // Any field the item lacked stays null, or 0 for credits and times.
                        alerts.add(new Alert(desc + tags[i], location, credits, itemReward, faction, start, end));
                    }
                } catch (ParseException e) {
                }
            }
        }

        /**
         * Chooses one feed from the invasionPlatform preference. Any value other than "PC" or
         * "PS4" selects the combined feed, and only then is a platform tag appended to each name.
         */
        void getInvasions() {
            boolean both = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String url;
            if (prefs.getString("invasionPlatform", "PC").equals("PC"))
                url = "http://invasions.example/warframe/get_invasions.php?platform=pc";
            else if (prefs.getString("invasionPlatform", "PC").equals("PS4"))
                url = "http://invasions.example/warframe/get_invasions.php?platform=ps4";
            else {
                url = "http://invasions.example/warframe/get_invasions.php?platform=both";
                both = true;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
                String line = in.readLine();
                // The first line is read only to check that the response isn't empty; it never
                // becomes an invasion.
                if (line == null || line.length() == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, "Unable to retrieve invasions", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Cleared only after a non-empty response, so a failed fetch keeps the previous
                // contents.
                invasions.clear();
                String tag = " (PC)";
                while (true) {
                    line = in.readLine();
                    if (line == null)
                        return;
                    // an empty line separates the PC block from the PS4 block
                    if (line.length() == 0) {
                        tag = " (PS4)";
                        continue;
                    }
                    // Only lines with exactly 19 pipe-separated fields are used; others are
                    // skipped. Fields 3 and 8 must upper-case to a Data.Faction constant, and
                    // fields 13 and 16 must parse as a long and a float. An
                    // IllegalArgumentException from these isn't caught by the IOException handler
                    // and leaves the method.
                    final String[] split = line.split("\\|");
                    if (split.length == 19)
                        invasions.add(new Invasion(split[0], split[1], split[2], Data.Faction.valueOf(split[3].toUpperCase(Locale.UK)), split[4], split[5], Data.Faction.valueOf(split[8].toUpperCase(Locale.UK)), split[9], split[10], Long.parseLong(split[13]), Float.parseFloat(split[16]), split[18] + (both ? tag : "")));
                }
            } catch (IOException e) {
            }
        }

        /**
         * Pulls invasions out of a world-state JSON text. A regex first cuts out the Invasions
         * array, then a streaming reader walks its tokens and fills one JsonInvasion at a time. ln
         * holds the key of the scalar about to be read, and lon is a stack of the keys of the
         * enclosing named objects and arrays. Each value is routed by ln together with the top,
         * and sometimes the second entry, of lon.
         */
        void getInvasionsFromJson(String data, String data2) {
            try {
                // The lazy group captures from the text after "Invasions": to the first "}}]"
                // (whitespace allowed) directly followed by ,"NodeOverrides; with no such match,
                // nothing is added.
                Pattern p = Pattern.compile("\"Invasions\":(.*?\\}\\s*\\}\\s*\\]),\"NodeOverrides");
                Matcher m = p.matcher(data);
                if (m.find()) {
                    JsonReader reader = new JsonReader(new StringReader(m.group(1)));
                    // Lenient mode lets the reader accept the extracted fragment even where it
                    // isn't strict JSON.
                    reader.setLenient(true);
                    JsonInvasion ji = new JsonInvasion();
                    String ln = "";
                    Stack<String> lon = new Stack<String>();
                    // "Base" stays at the bottom of the stack, because the pops below are skipped
                    // at size 1, so lon.peek() always has an element.
                    lon.push("Base");
                    try {
                        loop:
                        while (true) {
                            if (reader.hasNext()) {
                                JsonToken token = reader.peek();
                                switch (token) {
                                    case BEGIN_ARRAY:
                                        reader.beginArray();
                                        ln = "";
                                        break;
                                    case BEGIN_OBJECT:
                                        reader.beginObject();
                                        ln = "";
                                        break;
                                    case BOOLEAN:
                                        if (ln.equals("Completed"))
                                            ji.setCompleted(reader.nextBoolean());
                                        break;
                                    case END_ARRAY:
                                        reader.endArray();
                                        break;
                                    case END_DOCUMENT:
                                        break loop;
                                    case END_OBJECT:
                                        reader.endObject();
                                        break;
                                    case NAME:
                                        String name = reader.nextName();
                                        // A key whose value is an object or array is pushed, and
                                        // the scalars inside are then matched by that container
                                        // key. For "AttackerReward":{"credits":N}, the top of lon
                                        // is AttackerReward and ln is "credits", so N goes to the
                                        // attacker reward.
                                        if (reader.peek() == JsonToken.BEGIN_OBJECT || reader.peek() == JsonToken.BEGIN_ARRAY) {
                                            lon.push(name);
                                            ln = "";
                                        } else
                                            ln = name;
                                        break;
                                    case NULL:
                                        Log.i("", "NULL");
                                        break;
                                    case NUMBER:
                                        if (ln.equals("sec"))
                                            ji.getActivation().setSec(reader.nextInt());
                                        else if (ln.equals("usec"))
                                            ji.getActivation().setUsec(reader.nextInt());
                                        else if (ln.equals("seed") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setSeed(reader.nextInt());
                                        else if (ln.equals("difficulty") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("credits") && lon.peek().equals("missionReward") && lon.elementAt(lon.size() - 2).equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().getMissionReward().setCredits(reader.nextInt());
                                        else if (ln.equals("minEnemyLevel") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("maxEnemyLevel") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("credits") && lon.peek().equals("AttackerReward"))
                                            ji.getAttackerReward().setCredits(reader.nextInt());
                                        else if (ln.equals("ItemCount") && lon.peek().equals("countedItems") && lon.get(lon.size() - 2).equals("AttackerReward"))
                                            ji.getAttackerReward().getCountedItems().setItemCount(reader.nextInt());
                                        else if (ln.equals("Count"))
                                            ji.setCount(reader.nextInt());
                                        else if (ln.equals("seed") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setSeed(reader.nextInt());
                                        else if (ln.equals("difficulty") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("credits") && lon.peek().equals("missionReward") && lon.elementAt(lon.size() - 2).equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().getMissionReward().setCredits(reader.nextInt());
                                        else if (ln.equals("minEnemyLevel") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("maxEnemyLevel") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setDifficulty(reader.nextInt());
                                        else if (ln.equals("credits") && lon.peek().equals("DefenderReward"))
                                            ji.getDefenderReward().setCredits(reader.nextInt());
                                        else if (ln.equals("ItemCount") && lon.peek().equals("countedItems") && lon.get(lon.size() - 2).equals("DefenderReward"))
                                            ji.getDefenderReward().getCountedItems().setItemCount(reader.nextInt());
                                        else if (ln.equals("Goal"))
                                            ji.setGoal(reader.nextInt());
                                        break;
                                    case STRING:
                                        if (ln.equals("missionType") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setMissionType(reader.nextString());
                                        else if (lon.peek().equals("AttackerMissionInfo") && ln.equals("faction"))
                                            ji.getAttackerMissionInfo().setFaction(reader.nextString());
                                        else if (ln.equals("levelOverride") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setLevelOverride(reader.nextString());
                                        else if (ln.equals("enemySpec") && lon.peek().equals("AttackerMissionInfo"))
                                            ji.getAttackerMissionInfo().setEnemySpec(reader.nextString());
                                        else if (ln.equals("ItemType") && lon.peek().equals("countedItems") && lon.get(lon.size() - 2).equals("AttackerReward"))
                                            ji.getAttackerReward().getCountedItems().setItemType(reader.nextString());
                                        else if (ln.equals("missionType") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setMissionType(reader.nextString());
                                        else if (lon.peek().equals("DefenderMissionInfo") && ln.equals("faction"))
                                            ji.getDefenderMissionInfo().setFaction(reader.nextString());
                                        else if (ln.equals("levelOverride") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setLevelOverride(reader.nextString());
                                        else if (ln.equals("enemySpec") && lon.peek().equals("DefenderMissionInfo"))
                                            ji.getDefenderMissionInfo().setEnemySpec(reader.nextString());
                                        else if (ln.equals("ItemType") && lon.peek().equals("countedItems") && lon.get(lon.size() - 2).equals("DefenderReward"))
                                            ji.getDefenderReward().getCountedItems().setItemType(reader.nextString());
                                        else if (ln.equals("Faction"))
                                            ji.setFaction(reader.nextString());
                                        else if (ln.equals("LocTag"))
                                            ji.setLocTag(reader.nextString());
                                        else if (ln.equals("Node"))
                                            ji.setNode(reader.nextString());
                                        else if (ln.equals("$id")) {
                                            // The "$id" string ends the current invasion: it is
                                            // added unless marked completed, and a fresh
                                            // JsonInvasion collects whatever follows. Any fields
                                            // after "$id" in an object therefore go to the next
                                            // invasion.
                                            ji.get_id().set$id(reader.nextString());
                                            if (!ji.isCompleted())
                                                invasions.add(new Invasion(ji));
                                            ji = new JsonInvasion();
                                        } else
                                            Log.e("", "Not found: " + lon + " -> " + ln + ", " + reader.nextString());
                                        break;
                                }
                                continue;
                            }
                            // nothing left at this level: close the enclosing object or array
                            int i = 0;
                            try {
                                reader.endObject();
                                if (lon.size() > 1)
                                    lon.pop();
                                ln = "";
                            } catch (Exception e) {
                                i++;
                            }
                            try {
                                reader.endArray();
                                if (lon.size() > 1)
                                    lon.pop();
                                ln = "";
                            } catch (Exception e) {
                                i++;
                            }
                            if (i == 2)
                                throw new Exception("2 errors thrown");
                        }
                    } catch (Exception e) {
                    } finally {
                        reader.close();
                    }
                } else
                    Log.i("", "Not found");
            } catch (Exception e) {
            }
        }

        /**
         * Reads the raw invasion list of each enabled platform; each switch defaults to on.
         * urls[i] pairs with tags[i], and the tag is always appended to the invasion name.
         */
        void getPlatformInvasions() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String[] urls = new String[3];
            if (prefs.getBoolean("invasions_pc", true))
                urls[0] = "http://tracker.example/wf/data/invasion_raw.txt";
            if (prefs.getBoolean("invasions_ps4", true))
                urls[1] = "http://tracker.example/wf/data/ps4/invasion_raw.txt";
            if (prefs.getBoolean("invasions_xb1", true))
                urls[2] = "http://tracker.example/wf/data/xbox/invasion_raw.txt";

            final String[] tags = new String[]{
                    " (PC)",
                    " (PS4)",
                    " (XB1)"
            };
            // Cleared once before the loop, so lines from every enabled platform pile up in the
            // one list.
            invasions.clear();
            for (int i = 0; i < urls.length; i++) {
                if (urls[i] == null)
                    continue;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new URL(urls[i]).openStream()));
                    String line = in.readLine();
                    // An empty response toasts on the main thread and skips only this platform;
                    // the others are still read.
                    if (line == null || line.length() == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, "Unable to retrieve invasions", Toast.LENGTH_SHORT).show();
                            }
                        });
                        continue;
                    }
                    // The first line was consumed above and is not parsed; blank lines are
                    // skipped, and only 19-field lines become invasions, as in getInvasions.
                    while (true) {
                        line = in.readLine();
                        if (line == null)
                            break;
                        if (line.length() == 0)
                            continue;
                        final String[] split = line.split("\\|");
                        if (split.length == 19)
                            invasions.add(new Invasion(split[0], split[1], split[2], Data.Faction.valueOf(split[3].toUpperCase(Locale.UK)), split[4], split[5], Data.Faction.valueOf(split[8].toUpperCase(Locale.UK)), split[9], split[10], Long.parseLong(split[13]), Float.parseFloat(split[16]), split[18] + tags[i]));
                    }
                    in.close();
                } catch (IOException e) {
                    // An IOException is logged and the loop moves on to the next platform, keeping
                    // what was already read.
                    Log.e("", e.getMessage());
                }
            }
        }

        /**
         * super.run() performs the inherited network step and sets okay. When okay is false the
         * callback is never posted, so the activity's progress indicator stays showing and the
         * refresh item stays hidden until another download succeeds.
         */
        @Override
        public void run() {
            super.run();
            if (okay) {
                alerts.clear();
                invasions.clear();
                switch (type) {
                    case 0:
                        // Each fetch gets a fresh list. A type that skips a kind leaves that list
                        // empty, so type 0 yields no invasions and type 1 yields no alerts.
                        alerts = new ArrayList<Alert>();
                        getAlerts();
                        break;
                    case 1:
                        invasions = new ArrayList<Invasion>();
                        getPlatformInvasions();
                        break;
                    case 2:
                        alerts = new ArrayList<Alert>();
                        getAlerts();
                        invasions = new ArrayList<Invasion>();
                        getPlatformInvasions();
                        break;
                }
                // Posting to the main looper lets the callback touch views and read the result
                // lists after every fetch on this thread has finished.
                new Handler(Looper.getMainLooper()).post(r);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing any pending run first keeps only one polling chain alive when onResume repeats.
        h.removeCallbacks(r);
        if (refresh != null)
            refresh.setVisible(false);
        // The spinner shows and refresh hides until a reload method reverses them.
        setSupportProgressBarIndeterminateVisibility(true);
        // post rather than postDelayed, so a download starts right away on each resume.
        h.post(r);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops future polls only; a Download that is already running still posts its callback.
        h.removeCallbacks(r);
    }

    /**
     * Writes the flag to the database first, because reloadAlertList reads the list back from
     * there.
     */
    public void markCompleted(final Alert a, boolean completed) {
        dbm.setAlertCompleted(a, completed);
        reloadAlertList();
        new PollReceiver().onReceive(this, new Intent().putExtra("visualOnly", true));
    }

    public void markCompleted(final Invasion i, boolean completed) {
        dbm.setInvasionCompleted(i, completed);
        reloadInvasionList();
        new PollReceiver().onReceive(this, new Intent().putExtra("visualOnly", true));
    }

    /**
     * Each selection reaching this method toggles the drawer before the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawer.isDrawerOpen(drawerList))
            drawer.closeDrawer(drawerList);
        else
            drawer.openDrawer(drawerList);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after restoration so the drawer indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every prepare, and refresh always points at the
        // newest Refresh item.
        menu.clear();
        refresh = menu.add("Refresh")
                .setIcon(R.drawable.ic_menu_refresh)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        refresh.setVisible(false);
                        setSupportProgressBarIndeterminateVisibility(true);
                        final Download[] download = new Download[1];
                        // Downloads only the visible kind: type 0 for alerts, type 1 for
                        // invasions. The callback updates that table and reloads the list, which
                        // also hides the spinner and shows refresh again.
                        switch (position) {
                            case 0:
                                d = download[0] = new Download(ai, 0, new Runnable() {
                                    @Override
                                    public void run() {
                                        alerts = download[0].alerts;
                                        dbm.updateAlerts(alerts);
                                        reloadAlertList();
                                    }
                                });
                                d.start();
                                break;
                            case 1:
                                d = download[0] = new Download(ai, 1, new Runnable() {
                                    @Override
                                    public void run() {
                                        invasions = download[0].invasions;
                                        dbm.updateInvasions(invasions);
                                        reloadInvasionList();
                                    }
                                });
                                d.start();
                                break;
                        }
                        return true;
                    }
                });
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Settings")
                .setIcon(R.drawable.ic_menu_settings_holo_light)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(ai, AlertSettings.class));
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Marks every stored entry of the visible kind as completed, then redraws from the
        // database.
        menu.add("Mark all as completed").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (position) {
                    case 0:
                        ((Application) getApplication()).getDBM().setAllAlertsCompleted();
                        reloadAlertList();
                        break;
                    case 1:
                        ((Application) getApplication()).getDBM().setAllInvasionsCompleted();
                        reloadInvasionList();
                        break;
                }
                return true;
            }
        });
        return true;
    }

    /**
     * The database is the source of the list. If reading throws IllegalStateException, the
     * previous alerts list is shown instead.
     */
    void reloadAlertList() {
        try {
            alerts = dbm.getAllAlerts();
        } catch (IllegalStateException e) {
        }
        lv.setAdapter(new AlertsAdapter(ai, 0, alerts.toArray(new Alert[alerts.size()])));
        // Ends the busy state that onResume or the Refresh item began.
        setSupportProgressBarIndeterminateVisibility(false);
        if (refresh != null)
            refresh.setVisible(true);
    }

    /**
     * Same as reloadAlertList for invasions; a database IllegalStateException is logged and the
     * previous list is kept.
     */
    void reloadInvasionList() {
        try {
            invasions = dbm.getAllInvasions();
        } catch (IllegalStateException e) {
            Log.e("", e.getMessage());
        }
        lv.setAdapter(new InvasionsAdapter(ai, 0, invasions.toArray(new Invasion[invasions.size()])));
        setSupportProgressBarIndeterminateVisibility(false);
        if (refresh != null)
            refresh.setVisible(true);
    }

    /**
     * position must be 0 or 1, since it indexes items; the drawer only offers those two entries.
     */
    void selectItem(int position) {
        // Stored before reloading so later download callbacks and menu actions target the newly
        // selected view.
        this.position = position;
        switch (position) {
            case 0:
                reloadAlertList();
                break;
            case 1:
                reloadInvasionList();
                break;
        }
        drawerList.setItemChecked(position, true);
        getSupportActionBar().setTitle(items[position]);
        drawer.closeDrawer(drawerList);
    }
}
