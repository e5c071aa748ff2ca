/*
 * Stores the app's game data in a private SQLite database named Data. The update methods copy XML
 * documents into tables, and the load methods read those tables back into model objects such as
 * weapons, mods, warframes and enemies. Each update method empties its table, then inserts one row
 * per XML element inside a transaction, posting progress to Update.pd on the main thread.
 * Abilities, helmets, combos and archwing abilities point to their parent by the parent's 1-based
 * position in the XML. Alerts, invasions and foundry items are live rows that callers insert and
 * flag directly. The constructor must run first because it opens the database and creates every
 * table.
 */
package com.caltelix.warframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltelix.warframe.alerts.Alert;
import com.caltelix.warframe.alerts.Invasion;
import com.caltelix.warframe.core.Ability;
import com.caltelix.warframe.core.Archwing;
import com.caltelix.warframe.core.Aura;
import com.caltelix.warframe.core.DualStatKubrowMod;
import com.caltelix.warframe.core.DualStatMod;
import com.caltelix.warframe.core.DualStatWarframeMod;
import com.caltelix.warframe.core.Enemy;
import com.caltelix.warframe.core.Helmet;
import com.caltelix.warframe.core.Kubrow;
import com.caltelix.warframe.core.KubrowMod;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.Planet;
import com.caltelix.warframe.core.Resource;
import com.caltelix.warframe.core.Sentinel;
import com.caltelix.warframe.core.Stance;
import com.caltelix.warframe.core.Warframe;
import com.caltelix.warframe.core.WarframeMod;
import com.caltelix.warframe.damagecalc.Damage;
import com.caltelix.warframe.damagecalc.DamageTable;
import com.caltelix.warframe.damagecalc.DamageTableRow;
import com.caltelix.warframe.foundry.FoundryItem;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.weapons.ArchGun;
import com.caltelix.warframe.weapons.ArchMelee;
import com.caltelix.warframe.weapons.AssaultRifle;
import com.caltelix.warframe.weapons.Bow;
import com.caltelix.warframe.weapons.ChargedSideArm;
import com.caltelix.warframe.weapons.Glaive;
import com.caltelix.warframe.weapons.Launcher;
import com.caltelix.warframe.weapons.MeleeWeapon;
import com.caltelix.warframe.weapons.Shotgun;
import com.caltelix.warframe.weapons.SideArm;
import com.caltelix.warframe.weapons.Sniper;
import com.caltelix.warframe.weapons.Weapon;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class DBManager {
	/**
	 * Opened once in the constructor and never reassigned or closed here; every method below works
	 * through this one connection.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Used only to reach the default shared preferences in updateLanguage.
	 */
	private Context ctx;

	private static final String combosTableName = "combos";

	/**
	 * CREATE TABLE IF NOT EXISTS never changes a table that already exists. A schema change
	 * therefore needs a new table name, and the old name must be added to the drop list in the
	 * constructor.
	 */
	private static final String alertsTableName = "alerts4";
	private static final String invasionsTableName = "invasions3";

	public static final String kubrowTableName = "kubrow";
	public static final String damageTableName = "damage_table2";
	public static final String archwingTableName = "archwings";
	public static final String warframeTableName = "warframes4";
	public static final String sentinelsTableName = "sentinels";
	public static final String enemyTableName = "enemies3";
	public static final String stancesTableName = "stances2";
	public static final String resourcesTableName = "resources2";
	/**
	 * Constant names must equal the text stored in the weapon table's type column, because
	 * loadWeapons resolves that text with valueOf. Any other text ends up as a default Weapon.
	 */
	enum WeaponType {
		ARCH_GUN,
		ARCH_MELEE,
		ASSAULT_RIFLE,
		BOW,
		GLAIVE,
		LAUNCHER,
		MELEE,
		SHOTGUN,
		SIDE_ARM,
		SNIPER
	}
	public static final String weaponTableName = "weapons7";
	public static final String modTableName = "mods6";

	/**
	 * Opens or creates the database file, then drops retired tables and creates the current ones
	 * in a single transaction. Every statement is conditional, so it can run each time a DBManager
	 * is built.
	 */
	public DBManager(Context ctx) {
		this.ctx = ctx;
		db = ctx.openOrCreateDatabase("Data", Context.MODE_PRIVATE, null);
		db.beginTransaction();
		// drop old tables
		String[] tables = {
				"weapons", "mods", "warframes", "enemies",
				"damage_table", "mods2", "alerts", "warframes2", "weapons2", "invasions", "enemies2",
				"stances", "mods3", "alerts2", "invasions2", "weapons3", "warframes3", "weapons4",
				"weapons5", "mods4", "weapons6", "resources", "mods5", "alerts3"
		};
		// IF EXISTS lets the drop succeed on a fresh database where these tables were never made.
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}

		// Columns declared without a type keep each value's own type. A number written by
		// getAttribute is stored as a real such as 5.0, while bound text stays text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + weaponTableName + " (name, damage, firerate, accuracy, magsize, maxammo, reload, triggertype, status, critchance, critdamage, chargedamage, chargetime, polarities, category, type, videolink, mogamuvideo, PRIMARY KEY(name))");
		db.execSQL("CREATE TABLE IF NOT EXISTS weaponcategories (name VARCHAR, id INT, PRIMARY KEY (name));");
		// Alerts are keyed by name, location and credits. Inserts made with CONFLICT_IGNORE rely
		// on this key to leave an already stored alert, and its completed and notified flags,
		// untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + alertsTableName + " (name, location, credits, item, faction, start, end, completed, notified, PRIMARY KEY(name, location, credits))");
		db.execSQL("CREATE TABLE IF NOT EXISTS foundry (name, end BIGINT, id INT(8), PRIMARY KEY(name))");
		// Keyed by name and workson, so the same mod name can be stored once for each distinct
		// target list.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + modTableName + " (name, effects TINYINT, polarity, energy, effect1, type1, effect2, type2, maxrank, droppedby, rarity, workson, desc, PRIMARY KEY(name, workson))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + damageTableName + " (name VARCHAR, type VARCHAR, clonedflesh DOUBLE, ferritearmour DOUBLE, alloyarmour DOUBLE, machinery DOUBLE, flesh DOUBLE, shield DOUBLE, protoshield DOUBLE, robotic DOUBLE, infested DOUBLE, infestedflesh DOUBLE, fossilised DOUBLE, infestedsinew DOUBLE, status VARCHAR, PRIMARY KEY(name))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + enemyTableName + " (name VARCHAR, faction VARCHAR, type VARCHAR, armourtype VARCHAR, shieldtype VARCHAR, health INT, armour INT, shields INT, drops TEXT, PRIMARY KEY(name))");
		db.execSQL("CREATE TABLE IF NOT EXISTS planets (name VARCHAR, minlevel INT, maxlevel INT, bossname VARCHAR, bosslocation VARCHAR, bossdrops VARCHAR, faction VARCHAR, res1 VARCHAR, res2 VARCHAR, res3 VARCHAR, res4 VARCHAR)");
		// id is an alias for the rowid; abilities.warframe and helmets.warframe hold these ids.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + warframeTableName + " (id INTEGER PRIMARY KEY, name VARCHAR, minhealth INT, maxhealth INT, minshield INT, maxshield INT, minenergy INT, maxenergy INT, armour INT, sprintspeed DOUBLE, stamina INT, polarities VARCHAR, aura VARCHAR, desc TEXT, videolink VARCHAR, mogamuvideo VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS abilities (name VARCHAR, energy INT, desc TEXT, warframe INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS helmets (name VARCHAR, boosttype VARCHAR, boostamount INT, losstype VARCHAR, lossamount INT, warframe INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS languages (name VARCHAR, value VARCHAR, lang VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + sentinelsTableName + " (name VARCHAR, health INT, shield INT, armour INT, power INT, stamina INT, polarities VARCHAR, default_weapon VARCHAR)");
		// Invasions are keyed by id, which updateInvasions and setInvasionCompleted depend on to
		// skip duplicates and to find a row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + invasionsTableName + " (id VARCHAR, node VARCHAR, region VARCHAR, iFaction VARCHAR, iMission VARCHAR, iReward VARCHAR, dFaction VARCHAR, dMission VARCHAR, dReward VARCHAR, startTime LONG, percentage FLOAT, desc VARCHAR, completed TINYINT, PRIMARY KEY(id))");
		// id is matched by combos.stance.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + stancesTableName + " (id INTEGER PRIMARY KEY, name VARCHAR, weaponclass VARCHAR, polarity VARCHAR, energy INT, maxrank INT, rarity VARCHAR, desc TEXT, droppedby TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + combosTableName + " (name VARCHAR, buttons VARCHAR, stance INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + resourcesTableName + " (name, platcost, platamount, locations, PRIMARY KEY(name))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + kubrowTableName + " (name, minhealth, maxhealth, minshield, maxshield, armour, power, stamina, damage, critchance, critdamage, statuschance, polarities, desc, PRIMARY KEY(name))");
		// id is matched by archwing_abilities.archwing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + archwingTableName + " (id INTEGER PRIMARY KEY, name, minhealth, maxhealth, minshield, maxshield, minenergy, maxenergy, armour, flightspeed, stamina, polarities, desc, videolink, mogamuvideo)");
		db.execSQL("CREATE TABLE IF NOT EXISTS archwing_abilities (name, energy, desc, archwing)");

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void addFoundryItem(FoundryItem fi) {
		// INSERT OR IGNORE on the name key means a second item with an existing name keeps the
		// stored end and id. The name is bound as an argument, while end and id are concatenated
		// as numbers.
		db.execSQL("INSERT OR IGNORE INTO foundry (name, end, id) VALUES(?, " + fi.end + ", " + fi.id + ")", new Object[]{fi.name});
	}

	void cleanAlerts() {
		// end holds epoch milliseconds, so this removes alerts whose end time has passed. An alert
		// whose end equals the current instant is kept.
		db.execSQL("DELETE FROM " + alertsTableName + " WHERE end < " + System.currentTimeMillis());
	}

	/**
	 * Empties the content tables, then resets the matching cached arrays in Data so readers see no
	 * stale entries. Foundry and invasion rows are left as they are.
	 */
	public void clearDBs() {
		// All deletes commit together, so the tables are either all emptied or none are.
		db.beginTransaction();

		db.execSQL("DELETE FROM " + damageTableName);
		db.execSQL("DELETE FROM " + enemyTableName);
		db.execSQL("DELETE FROM " + modTableName);
		db.execSQL("DELETE FROM planets");
		db.execSQL("DELETE FROM " + warframeTableName);
		db.execSQL("DELETE FROM abilities");
		db.execSQL("DELETE FROM helmets");
		db.execSQL("DELETE FROM " + weaponTableName);
		db.execSQL("DELETE FROM weaponcategories");
		db.execSQL("DELETE FROM languages");
		db.execSQL("DELETE FROM " + sentinelsTableName);
		db.execSQL("DELETE FROM " + stancesTableName);
		db.execSQL("DELETE FROM " + combosTableName);
		db.execSQL("DELETE FROM " + alertsTableName);
		db.execSQL("DELETE FROM " + kubrowTableName);
		db.execSQL("DELETE FROM " + resourcesTableName);

		db.setTransactionSuccessful();
		db.endTransaction();

		// damageTable is an object rather than an array, so only its rows are emptied, and only
		// when it has been loaded.
		if (Data.damageTable != null) {
			Data.damageTable.rows = new DamageTableRow[0];
		}
		Data.enemies = new Enemy[0];
		Data.mods = new Mod[0];
		Data.planets = new Planet[0];
		Data.warframes = new Warframe[0];
		// Weapons are grouped per category, so the empty value has zero categories.
		Data.weapons = new Weapon[0][0];
		Data.weaponCategories = new String[0];
		Data.stances = new Stance[0];
		Data.kubrow = new Kubrow[0];
		Data.resources = new Resource[0];
	}

	/**
	 * Returns true when tableName holds at least one row. The table must have a name column, or
	 * rawQuery throws while compiling the query.
	 */
	boolean dbPopulated(String tableName) {
		Cursor c = db.rawQuery("SELECT name FROM " + tableName, null);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	public void deleteAlerts() {
		// Removes every alert whatever its end time or completed flag, unlike cleanAlerts, which
		// removes only expired ones.
		db.execSQL("DELETE FROM " + alertsTableName);
	}

	public void deleteInvasions() {
		// Removes every invasion, completed ones included.
		db.execSQL("DELETE FROM " + invasionsTableName);
	}

	/**
	 * Returns only alerts not marked completed, soonest end first. Unlike getAllAlerts, it does
	 * not purge expired rows beforehand.
	 */
	public ArrayList<Alert> getAlerts() {
		ArrayList<Alert> alerts = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM " + alertsTableName + " WHERE completed=0 ORDER BY end", null);
		while (c.moveToNext()) {
			// Positions follow the alerts table order: name, location, credits, item, faction,
			// start, end, completed. A completed value of 1 means true, and the notified column at
			// index 8 is not read.
			alerts.add(
					new Alert(
							c.getString(0),
							c.getString(1),
							c.getInt(2),
							c.getString(3),
							c.getString(4),
							c.getLong(5),
							c.getLong(6),
							c.getInt(7) == 1
					)
			);
		}
		c.close();
		return alerts;
	}

	/**
	 * Purges expired alerts first, then returns all that remain, including completed ones, ordered
	 * by end time.
	 */
	public ArrayList<Alert> getAllAlerts() {
		cleanAlerts();
		ArrayList<Alert> alerts = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM " + alertsTableName + " ORDER BY end", null);
		while (c.moveToNext()) {
			alerts.add(
					new Alert(
							c.getString(0),
							c.getString(1),
							c.getInt(2),
							c.getString(3),
							c.getString(4),
							c.getLong(5),
							c.getLong(6),
							c.getInt(7) == 1
					)
			);
		}
		c.close();
		return alerts;
	}

	/**
	 * Returns every stored invasion ordered by id. Both faction columns go through
	 * Data.Faction.valueOf, so a stored name outside that enum throws IllegalArgumentException.
	 */
	public ArrayList<Invasion> getAllInvasions() {
		ArrayList<Invasion> invasions = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM " + invasionsTableName + " ORDER BY id", null);
		while (c.moveToNext()) {
			// Positions follow the invasions table order: id, node, region, the three i columns,
			// the three d columns, startTime, percentage, desc and completed.
			invasions.add(
					new Invasion(
							c.getString(0),
							c.getString(1),
							c.getString(2),
							Data.Faction.valueOf(c.getString(3)),
							c.getString(4),
							c.getString(5),
							Data.Faction.valueOf((c.getString(6))),
							c.getString(7),
							c.getString(8),
							c.getLong(9),
							c.getFloat(10),
							c.getString(11),
							c.getInt(12) == 1
					)
			);
		}
		c.close();
		return invasions;
	}

	/**
	 * Shorthand for the quoted form, which every update method here calls.
	 */
	String getAttribute(String name, NamedNodeMap m) {
		return getAttribute(name, m, true);
	}

	// Returns the attribute as an SQL literal: numbers as-is, text optionally quoted, and a default when absent
	String getAttribute(String name, NamedNodeMap m, boolean includeQuotes) {
		String s;
		// A number is detected by trying Double.parseDouble, so integer text gains a fraction: 300
		// becomes 300.0 and is stored as a real in untyped columns.
		if (m.getNamedItem(name) != null) {
			try {
				s = Double.parseDouble(m.getNamedItem(name).getTextContent()) + "";
			} catch (Exception e) {
				// Text such as don't first becomes don\'t, then don\''t. Quoted as 'don\''t',
				// SQLite reads it as don\'t, and loadLanguage strips backslashes from keys to get
				// don't back.
				String text = m.getNamedItem(name).getTextContent().replace("'", "\\'");
				// Without quotes, the text keeps only the backslash replacement and is not made
				// into an SQL literal.
				s = includeQuotes ? "'" + text.replace("'", "''") + "'" : text;
			}
		} else {
			// A missing attribute becomes an empty string literal for polarities and for any name
			// containing video, and 0 otherwise. getPolarities turns the empty polarities string
			// into an empty array.
			s = (name.equals("polarities") || name.contains("video")) ? "''" : "0";
		}
		return s;
	}

	public FoundryItem[] getFoundryItems() {
		Cursor c = db.rawQuery("SELECT * FROM foundry", null);
		// The array is sized from the row count, so each row fills one slot in table order: name,
		// end, id.
		FoundryItem[] data = new FoundryItem[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			data[count++] = new FoundryItem(c.getString(0), c.getLong(1), c.getInt(2));
		}
		c.close();
		return data;
	}

	/**
	 * Like getAllInvasions but limited to invasions not marked completed.
	 */
	public ArrayList<Invasion> getInvasions() {
		ArrayList<Invasion> invasions = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT * FROM " + invasionsTableName + " WHERE completed=0 ORDER BY id",
				null);
		while (c.moveToNext()) {
			invasions.add(
					new Invasion(
							c.getString(0),
							c.getString(1),
							c.getString(2),
							Data.Faction.valueOf(c.getString(3)),
							c.getString(4),
							c.getString(5),
							Data.Faction.valueOf((c.getString(6))),
							c.getString(7),
							c.getString(8),
							c.getLong(9),
							c.getFloat(10),
							c.getString(11),
							c.getInt(12) == 1
					)
			);
		}
		c.close();
		return invasions;
	}

	/**
	 * Splits a colon-separated list of Mod.Polarity names. Splitting an empty string yields one
	 * empty element, which is mapped to an empty array instead of being passed to valueOf. Two
	 * names joined by one colon give a two-element array in the same order. An unknown name throws
	 * IllegalArgumentException.
	 */
	Mod.Polarity[] getPolarities(String polarities) {
		String[] split = polarities.split(":");
		Mod.Polarity[] temp;
		if (split.length == 1 && split[0].length() == 0) {
			temp = new Mod.Polarity[0];
		} else {
			temp = new Mod.Polarity[split.length];
			for (int k = 0; k < split.length; k++) {
				temp[k] = Mod.Polarity.valueOf(split[k]);
			}
		}
		return temp;
	}

	/**
	 * Returns category names in ROWID order. updateWeapons empties the table and reinserts
	 * categories, so this matches the order of category elements in the last weapons document.
	 */
	public String[] getWeaponCategories() {
		Cursor c = db.rawQuery("SELECT name FROM weaponcategories" + " ORDER BY ROWID", null);
		String[] result = new String[c.getCount()];
		int i = 0;
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), i++) {
			result[i] = c.getString(0);
		}
		c.close();
		return result;
	}

	/**
	 * Builds archwings sorted by name, each with exactly four abilities. Ability rows after the
	 * fourth are ignored, and missing ones are filled with blank Ability objects.
	 */
	public Archwing[] loadArchwings() {
		Cursor c = db.rawQuery("SELECT id, name, minhealth, maxhealth, minshield, maxshield, minenergy, maxenergy, armour, flightspeed, stamina, polarities, desc, videolink, mogamuvideo FROM " +
						archwingTableName + " ORDER BY name", null);
		Archwing[] archwings = new Archwing[c.getCount()];
		int count = 0;

		while (c.moveToNext() ) {
			Ability[] abilities = new Ability[4];
			int i = 0;
			// Abilities are matched by the archwing's id, which updateArchwings stored as the
			// 1-based position of the archwing element.
			Cursor d = db.rawQuery("SELECT name, energy, desc FROM archwing_abilities a WHERE a.archwing=" + c.getInt(0), null);
			while (d.moveToNext() && i < 4) {
				abilities[i++] = new Ability(d.getString(0), d.getInt(1), d.getString(2));
			}
			// Example: two ability rows fill slots 0 and 1, and this loop fills slots 2 and 3 with
			// blank abilities, so callers can always index 0 to 3.
			if (i < 4) {
				for (int j = i; j < 4; j++) {
					abilities[j] = new Ability("", 0, "");
				}
			}
			d.close();
			// Polarities are kept as one colon-separated string and expanded by getPolarities
			// here.
			archwings[count++] = new Archwing(c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(11)), c.getString(12), abilities, c.getString(13), c.getString(14)
			);
		}
		c.close();
		return archwings;
	}

	/**
	 * Each row's name must be a Damage.DamageType constant. Column 1, the type, is skipped, and
	 * the twelve multiplier columns plus status are passed in table order.
	 */
	public DamageTable loadDamageTable() {
		Cursor c = db.rawQuery("SELECT * FROM " + damageTableName, null);
		DamageTableRow[] rows = new DamageTableRow[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			rows[count++] = new DamageTableRow
					(
							Damage.DamageType.valueOf(c.getString(0)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getDouble(13), c.getString(14)
					);
		}
		c.close();
		return new DamageTable(rows);
	}

	public Enemy[] loadEnemies() {
		// Sorts by faction in a fixed order (Grineer, Corpus, Infestation, Corrupted, then any
		// other value), then by name within a faction. The match is case-sensitive against the
		// stored text.
		Cursor c = db.rawQuery("SELECT * FROM " + enemyTableName + " ORDER BY " +
				"(CASE " +
				"WHEN faction='GRINEER' THEN 0 " +
				"WHEN faction='CORPUS' THEN 1 " +
				"WHEN faction='INFESTATION' THEN 2 " +
				"WHEN faction='CORRUPTED' THEN 3 " +
				"ELSE 4 END" +
				"), name", null);
		Enemy[] enemies = new Enemy[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			// type, armourtype and shieldtype all resolve through Enemy.Type, so their stored text
			// must name constants of that enum.
			enemies[count++] = new Enemy
					(
							c.getString(0), Data.Faction.valueOf(c.getString(1)), Enemy.Type.valueOf(c.getString(2)), Enemy.Type.valueOf(c.getString(3)), Enemy.Type.valueOf(c.getString(4)), c.getInt(5), c.getInt(6), c.getInt(7), c.getString(8)
					);
		}
		c.close();
		return enemies;
	}

	/**
	 * Rows come in table order. Damage is kept as text and parsed by Damage.parse, while crit
	 * chance, crit damage and status chance are read as floats.
	 */
	public Kubrow[] loadKubrow() {
		Cursor c = db.rawQuery("SELECT * FROM " + kubrowTableName, null);
		Kubrow[] kubrow = new Kubrow[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			kubrow[count++] = new Kubrow
					(
							c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c
					.getInt(5), c.getInt(6), c.getInt(7), Damage.parse(c.getString(8)), c.getFloat
					(9), c.getFloat(10), c.getFloat(11), getPolarities(c.getString(12)), c.getString
					(13)
					);
		}
		c.close();
		return kubrow;
	}

	/**
	 * Returns null, not an empty map, when no rows carry lang, so callers must check for null.
	 */
	public HashMap<String, String> loadLanguage(String lang) {
		Cursor c = db.rawQuery("SELECT name, value FROM languages WHERE lang=? ORDER BY name", new String[]{lang});
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		HashMap<String, String> map = new HashMap<>();
		while (c.moveToNext()) {
			try {
				// Only keys lose their backslashes, which undoes the escape getAttribute puts
				// before apostrophes; values keep theirs. Rows come in name order, and a repeated
				// key keeps the value read last.
				map.put(c.getString(0).replace("\\", ""), c.getString(1));
			} catch (IllegalArgumentException e) {
				Log.e("Warframe Utility",
						"Failed to enter key-value set {" + c.getString(0).replace("\\", "") + " : " +
								c.getString(1) + "} into BiMap: " + e.getMessage());
			}
		}
		c.close();
		return map;
	}

	/**
	 * Chooses the Mod subclass from workson and the effects count. workson equal to Aura gives an
	 * Aura, text containing Warframe or Kubrow gives the matching mod type, and anything else is a
	 * weapon mod. effects 1 selects the single-stat class; any other value selects the dual-stat
	 * class, which also reads effect2 and type2.
	 */
	public Mod[] loadMods() {
		Cursor c = db.rawQuery("SELECT * FROM " + modTableName, null);
		Mod[] mods = new Mod[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			if (c.getString(11).equals("Aura")) {
				// Display names come from Strings.get with a key made by replacing spaces with
				// underscores and lowercasing. The raw name is passed as the last argument.
				mods[count++] = new Aura(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), c.getString(12), c.getString(0));
			} else if (c.getString(11).contains("Warframe")) {
				if (c.getInt(1) == 1) {
					mods[count++] = new WarframeMod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), c.getString(12), c.getString(0));
				} else {
					mods[count++] = new DualStatWarframeMod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Double.parseDouble(c.getString(6)), Mod.Type.valueOf(c.getString(7)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), c.getString(12), c.getString(0));
				}
			} else if (c.getString(11).contains("Kubrow")) {
				if (c.getInt(1) == 1) {
					mods[count++] = new KubrowMod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), c.getString(12), c.getString(0));
				} else {
					mods[count++] = new DualStatKubrowMod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Double.parseDouble(c.getString(6)), Mod.Type.valueOf(c.getString(7)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), c.getString(12), c.getString(0));
				}
			} else {
				// Weapon mod targets are colon-separated simple class names in the weapons
				// package. Each one is built through its public no-argument constructor.
				String[] workson = c.getString(11).split(":");
				ArrayList<Weapon> w = new ArrayList<>();
				for (String s : workson) {
					try {
						Class<?> clazz = Class.forName("com.caltelix.warframe.weapons." + s);
						Constructor<?> ctor = clazz.getConstructor();
						w.add((Weapon) ctor.newInstance());
					} catch (ClassNotFoundException e) {
						// A name that is not a class still becomes a plain Weapon carrying that
						// name, so the target is kept.
						w.add(new Weapon(s));
					} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						// Other reflection failures only print a stack trace, and that target is
						// left out of the list.
						e.printStackTrace();
					}
				}
				Weapon[] worksOn = new Weapon[w.size()];
				for (int i = 0; i < worksOn.length; i++) {
					worksOn[i] = w.get(i);
				}
				// IllegalArgumentException here covers unknown enum names from valueOf and also
				// NumberFormatException from parseInt or parseDouble, which extends it. The trace
				// is printed and the loop continues with the next row.
				try {
					if (c.getInt(1) == 1) {
						mods[count++] = new Mod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf(c.getString(5)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), worksOn, c.getString(12), c.getString(0));
					} else {
						mods[count++] = new DualStatMod(Strings.get(c.getString(0).replace(" ", "_").toLowerCase(Locale.UK)), Mod.Polarity.valueOf(c.getString(2)), Integer.parseInt(c.getString(3)), Double.parseDouble(c.getString(4)), Mod.Type.valueOf((c.getString(5))), Double.parseDouble(c.getString(6)), Mod.Type.valueOf(c.getString(7)), Integer.parseInt(c.getString(8)), Data.Rarity.valueOf(c.getString(10)), c.getString(9), worksOn, c.getString(12), c.getString(0));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		c.close();
		return mods;
	}

	/**
	 * The planet name and its four resource names are resolved through Strings.get using
	 * lowercase, underscore-separated keys. The raw planet name is also passed last.
	 */
	public Planet[] loadPlanets() {
		Cursor c = db.rawQuery("SELECT * FROM planets", null);
		Planet[] planets = new Planet[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			planets[count++] = new Planet
					(
							Strings.get(c.getString(0).toLowerCase(Locale.UK).replace(' ', '_')), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5), Data.Faction.valueOf(c.getString(6)), new String[]{
								Strings.get(c.getString(7).toLowerCase(Locale.UK).replace(' ', '_')),
								Strings.get(c.getString(8).toLowerCase(Locale.UK).replace(' ', '_')),
								Strings.get(c.getString(9).toLowerCase(Locale.UK).replace(' ', '_')),
								Strings.get(c.getString(10).toLowerCase(Locale.UK).replace(' ', '_'))
							}, c.getString(0)
					);
		}
		c.close();
		return planets;
	}

	/**
	 * Sorted by name. platcost and platamount are read as ints, and the raw name is passed after
	 * the localized one.
	 */
	public Resource[] loadResources() {
		Cursor c = db.rawQuery("SELECT * FROM " + resourcesTableName + " ORDER BY name", null);
		Resource[] resources = new Resource[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			resources[count++] = new Resource
					(
							Strings.get(c.getString(0).toLowerCase(Locale.UK).replace(' ', '_')), c.getInt(1), c.getInt(2), c.getString(3), c.getString(0)
					);
		}
		c.close();
		return resources;
	}

	/**
	 * Rows come in table order, with polarities expanded from their colon-separated text.
	 */
	public Sentinel[] loadSentinels() {
		Cursor c = db.rawQuery("SELECT name, health, shield, armour, power, stamina, polarities, default_weapon FROM " + sentinelsTableName, null);
		Sentinel[] sentinels = new Sentinel[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			sentinels[count++] = new Sentinel(
					c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c
					.getInt(5), getPolarities(c.getString(6)), c.getString(7));
		}
		c.close();
		return sentinels;
	}

	/**
	 * Each stance gets its combos from the combos table by stance id. A LinkedHashMap keeps them
	 * in query order, and a repeated combo name keeps only its last buttons.
	 */
	public Stance[] loadStances() {
		Cursor c = db.rawQuery("SELECT * FROM " + stancesTableName, null);
		Stance[] stances = new Stance[c.getCount()];
		int count = 0;
		Cursor d;
		while (c.moveToNext()) {
			LinkedHashMap<String, String> combos = new LinkedHashMap<>();
			// The combos' stance values were written by updateStances as the 1-based position of
			// each stance element. This matches the ids given to a freshly emptied stances table.
			d = db.rawQuery("SELECT name, buttons FROM " + combosTableName + " WHERE stance=" + c.getInt(0), null);
			while (d.moveToNext()) {
				combos.put(d.getString(0), d.getString(1));
			}
			d.close();
			stances[count++] = new Stance
					(
							c.getString(1), Stance.WeaponClass.valueOf(c.getString(2)), Mod.Polarity.valueOf(c.getString(3)), c.getInt(4), c.getInt(5), Data.Rarity.valueOf(c.getString(6)), c.getString(7), c.getString(8), combos
					);
		}
		c.close();
		return stances;
	}

	/**
	 * Builds warframes sorted by name. Each gets exactly four abilities, padded as in
	 * loadArchwings, and every helmet linked to its id, sorted by helmet name.
	 */
	public Warframe[] loadWarframes() {
		Cursor c = db.rawQuery("SELECT id, name, minhealth, maxhealth, minshield, maxshield, minenergy, maxenergy, armour, sprintspeed, stamina, polarities, aura, desc, videolink, mogamuvideo FROM " +
			warframeTableName + " ORDER BY name", null);
		Warframe[] warframes = new Warframe[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			// Read once because both child queries key on it.
			int id = c.getInt(0);
			Ability[] abilities = new Ability[4];
			int i = 0;
			Cursor d = db.rawQuery("SELECT name, energy, desc FROM abilities a WHERE a.warframe=" + id, null);
			while (d.moveToNext() && i < 4) {
				abilities[i++] = new Ability(d.getString(0), d.getInt(1), d.getString(2));
			}
			if (i < 4) {
				for (int j = i; j < 4; j++) {
					abilities[j] = new Ability("", 0, "");
				}
			}
			d.close();
			d = db.rawQuery("SELECT name, boosttype, boostamount, losstype, lossamount FROM helmets h WHERE h.warframe=" + id + " ORDER BY name", null);
			// Unlike abilities, helmets have no fixed count; the array is sized from the query's
			// row count.
			Helmet[] helmets = new Helmet[d.getCount()];
			int m = 0;
			while (d.moveToNext()) {
				helmets[m++] = new Helmet(d.getString(0), d.getString(1), d.getInt(2), d.getString(3), d.getInt(4));
			}
			d.close();
			// The aura column must name a Mod.Polarity constant, or valueOf throws.
			warframes[count++] = new Warframe(c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4),
						c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getDouble
					(9), c.getDouble(10), getPolarities(c.getString(11)), Mod.Polarity.valueOf(c
					.getString(12)), helmets, c.getString(13), abilities, c.getString(14), c.getString(15)
			);
		}
		c.close();
		return warframes;
	}

	/**
	 * Returns one array per entry of cats, in the same order. Each holds that category's weapons,
	 * joined through weaponcategories.id and sorted by name. The join appends the category's name
	 * and id after the weapon columns, so indexes 0 to 17 still follow the weapon table order.
	 */
	public Weapon[][] loadWeapons(String[] cats) {
		Weapon[][] result = new Weapon[cats.length][];
		for (int i = 0; i < cats.length; i++) {
			Cursor c = db.rawQuery("SELECT * FROM " + weaponTableName + ", weaponcategories WHERE weaponcategories.name=? AND " + weaponTableName + ".category=weaponcategories.id ORDER BY name", new String[]{cats[i]});
			result[i] = new Weapon[c.getCount()];
			int j = 0;
			while (c.moveToNext()) {
				try {
					// Ranged types read firerate through reload at indexes 2 to 6 plus the trigger
					// type at 7. Melee, glaive and arch-melee read only firerate, then status,
					// crit chance and crit damage at 8 to 10.
					switch (WeaponType.valueOf(c.getString(15))) {
						case ARCH_GUN:
							result[i][j] = new ArchGun(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case ARCH_MELEE:
							result[i][j] = new ArchMelee(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case ASSAULT_RIFLE:
							result[i][j] = new AssaultRifle(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case BOW:
							// Bows and launchers also take charge damage from index 11 and charge
							// time from index 12.
							result[i][j] = new Bow(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), Damage.parse(c.getString(11)), c.getDouble(12), c.getString(16), c.getString(17));
							break;
						case GLAIVE:
							result[i][j] = new Glaive(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case LAUNCHER:
							result[i][j] = new Launcher(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), Damage.parse(c.getString(11)), c.getDouble(12), c.getString(16), c.getString(17));
							break;
						case MELEE:
							result[i][j] = new MeleeWeapon(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case SHOTGUN:
							result[i][j] = new Shotgun(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
						case SIDE_ARM:
							// A side arm with null or empty chargedamage text becomes a plain
							// SideArm. Any other text makes it a ChargedSideArm that parses that
							// text as charge damage.
							if (c.getString(11) == null || c.getString(11).length() <= 0) {
								result[i][j] = new SideArm(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							} else {
								result[i][j] = new ChargedSideArm(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), Damage.parse(c.getString(11)), c.getDouble(12), c.getString(16), c.getString(17));
							}
							break;
						case SNIPER:
							result[i][j] = new Sniper(c.getString(0), Damage.parse(c.getString(1)), c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), getPolarities(c.getString(13)), c.getString(16), c.getString(17));
							break;
					}
				} catch (IllegalArgumentException e) {
					result[i][j] = new Weapon();
				}
				// j advances after the catch as well, so every slot of the array gets a value.
				j++;
			}
			c.close();
		}
		return result;
	}

	public void removeFoundryItem(FoundryItem fi) {
		// Name is the foundry key, so this removes at most one row.
		db.execSQL("DELETE FROM foundry WHERE name=?", new Object[]{fi.name});
	}

	public void setAlertCompleted(Alert a, boolean completed) {
		// Inserts the alert first, ignoring a key conflict, so the update has a row to change even
		// for an alert never stored. The update matches by name alone, so every stored alert with
		// that name gets the same flag.
		db.insertWithOnConflict(alertsTableName, null, a.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
		// Apostrophes are doubled because the name is inlined as an SQL string literal.
		db.execSQL("UPDATE " + alertsTableName + " SET completed=" + (completed ? 1 : 0) + " WHERE name='" + a.name.replace("'", "''") + "'");
	}

	/**
	 * Marks the alert as notified and tells whether it had not been before.
	 */
	public boolean setAlertNotified(Alert a) {
		ContentValues cv = new ContentValues();
		cv.put("notified", 1);
		// The clause skips rows already notified. Only the first call for an alert updates a row
		// and returns true; a repeat call updates nothing and returns false.
		String where = "name=? AND credits=? AND (notified IS NULL OR notified=0) AND location";
		// SQL = never matches NULL, so a null location is tested with IS NULL and its argument is
		// left out. The argument count must match the placeholders.
		String[] args = a.location == null ? new String[]{a.name, String.valueOf(a.credits)}
				: new String[]{a.name, String.valueOf(a.credits), a.location};
		return db.update(alertsTableName, cv, where + (a.location == null ? " IS NULL" : "=?"), args) > 0;
	}

	public void setAllAlertsCompleted() {
		// Flags every stored alert, including expired ones not yet purged.
		db.execSQL("UPDATE " + alertsTableName + " SET completed=1");
	}

	public void setInvasionCompleted(Invasion i, boolean completed) {
		// Same pattern as setAlertCompleted: insert if absent, then update. The update matches the
		// id key, so it changes at most one row.
		db.insertWithOnConflict(invasionsTableName, null, i.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
		ContentValues cv = new ContentValues(1);
		cv.put("completed", completed ? 1 : 0);
		db.update(invasionsTableName, cv, "id=?", new String[]{String.valueOf(i.id)});
	}

	public void setAllInvasionsCompleted() {
		// Flags every stored invasion; updateInvasions later keeps the flag for invasions that
		// reappear.
		db.execSQL("UPDATE " + invasionsTableName + " SET completed=1");
	}

	/**
	 * Merges a fetched list. New alerts are inserted, stored ones keep their row and flags because
	 * conflicts are ignored, and expired alerts are purged afterwards. A null or empty list only
	 * purges.
	 */
	public void updateAlerts(ArrayList<Alert> alerts) {
		if (alerts == null || alerts.size() == 0) {
			cleanAlerts();
			return;
		}
		for (Alert a : alerts.toArray(new Alert[alerts.size()])) {
			db.insertWithOnConflict(alertsTableName, null, a.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
		}
		cleanAlerts();
	}

	/**
	 * Unlike the other update methods, copies every attribute of each archwing and ability element
	 * into a column of the same name. Each attribute name must therefore be a column of archwings
	 * or archwing_abilities. db.insert reports a failed row by returning -1 rather than throwing.
	 */
	public void updateArchwings(final Document doc) {
		// Emptying archwings lets new ids start again from 1, which the ability links below depend
		// on.
		db.execSQL("DELETE FROM " + archwingTableName);
		db.execSQL("DELETE FROM archwing_abilities");
		final NodeList archwings = doc.getElementsByTagName("archwing");

		// Update.pd is touched only through the main Looper, as Android requires for UI objects.
		// setMax is posted before any increment, so the main thread applies them in that order.
		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(archwings.getLength());
				}
			});
		}
		db.beginTransaction();

		for (int i = 0; i < archwings.getLength(); i++) {
			NamedNodeMap m = archwings.item(i).getAttributes();
			ContentValues cv = new ContentValues(m.getLength());
			for (int j = 0; j < m.getLength(); j++) {
				// An attribute node's value is its text, stored as-is rather than as a
				// getAttribute literal.
				cv.put(m.item(j).getNodeName(), m.item(j).getNodeValue());
			}
			db.insert("archwings", null, cv);

			NodeList abilities = archwings.item(i).getChildNodes();
			for (int j = 0; j < abilities.getLength(); j++) {
				// Only child elements named ability are read, so whitespace between them is skipped.
				if (!abilities.item(j).getNodeName().equals("ability")) continue;
				NamedNodeMap am = abilities.item(j).getAttributes();
				ContentValues acv = new ContentValues(am.getLength());
				for (int k = 0; k < am.getLength(); k++) {
					acv.put(am.item(k).getNodeName(), am.item(k).getNodeValue());
				}
				// The 1-based position of this archwing element. It equals the id the insert above
				// received in the emptied table, as long as every earlier insert succeeded.
				acv.put("archwing", i + 1);
				db.insert("archwing_abilities", null, acv);
			}

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// One increment per archwing, so the bar reaches its maximum when the loop
						// ends.
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Builds each INSERT as text: column names joined by commas, then getAttribute literals in the
	 * same order. Dropping the last two characters cuts the trailing comma and space.
	 */
	public void updateDamageTable(final Document doc) {
		db.execSQL("DELETE FROM " + damageTableName);
		final NodeList damages = doc.getElementsByTagName("damage");
		String s;
		final String[] columns = {"name", "type", "clonedflesh",
				"ferritearmour", "alloyarmour", "machinery", "flesh",
				"shield", "protoshield", "robotic", "infested",
				"infestedflesh", "fossilised", "infestedsinew"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(damages.getLength());
				}
			});
		}

		db.beginTransaction();
		for (int i = 0; i < damages.getLength(); i++) {
			NamedNodeMap m = damages.item(i).getAttributes();
			s = "INSERT INTO " + damageTableName + " (";
			for (String column : columns) {
				s += column + ", ";
			}
			// With columns name and type, this turns INSERT INTO damage_table2 (name, type, into
			// INSERT INTO damage_table2 (name, type) VALUES (.
			s = s.substring(0, s.length() - 2) + ") VALUES (";
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";
			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Same text-built INSERT as updateDamageTable, one row per enemy element. faction, type,
	 * armourtype and shieldtype are stored as quoted text that loadEnemies resolves through enums.
	 */
	public void updateEnemies(final Document doc) {
		db.execSQL("DELETE FROM " + enemyTableName);
		final NodeList enemies = doc.getElementsByTagName("enemy");
		String s;
		final String[] columns = {"name", "faction", "type", "armourtype", "shieldtype", "health", "armour", "shields", "drops"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(enemies.getLength());
				}
			});
		}

		db.beginTransaction();
		for (int i = 0; i < enemies.getLength(); i++) {
			NamedNodeMap m = enemies.item(i).getAttributes();
			s = "INSERT INTO " + enemyTableName + " (";
			for (String column : columns) {
				s += column + ", ";
			}
			s = s.substring(0, s.length() - 2) + ") VALUES(";
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";
			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Inserts each invasion, keeping stored ones with their completed flag, then deletes every
	 * stored invasion whose id is not in the list. With ids a and b, the statement is DELETE FROM
	 * invasions3 WHERE id != ? AND id != ? with a and b bound. Cutting three characters removes
	 * the final AND and leaves a trailing space. A null or empty list returns before anything is
	 * deleted.
	 */
	public void updateInvasions(ArrayList<Invasion> invasions) {
		if (invasions == null || invasions.size() == 0) {
			return;
		}
		String s = "DELETE FROM " + invasionsTableName + " WHERE";
		ArrayList<Object> ids = new ArrayList<>();
		for (Invasion i : invasions.toArray(new Invasion[invasions.size()])) {
			s += " id != ? AND";
			ids.add(String.valueOf(i.id));
			// A failing insert is printed and skipped, but its id stays in the keep list.
			try {
				db.insertWithOnConflict(invasionsTableName, null, i.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		s = s.substring(0, s.length() - 3);
		// With at least one invasion, the check always passes.
		if (s.length() > ("DELETE FROM " + invasionsTableName + " WHERE").length()) {
			db.execSQL(s, ids.toArray());
		}
	}

	/**
	 * The column list is written out in the INSERT below and must stay in step with columns, which
	 * supplies the values in the same order.
	 */
	public void updateKubrow(final Document doc) {
		db.execSQL("DELETE FROM " + kubrowTableName);
		final NodeList kubrow = doc.getElementsByTagName("kubrow");
		String s;
		final String[] columns = {"name", "minhealth", "maxhealth", "minshield", "maxshield",
				"armour", "power", "stamina", "damage", "critchance", "critdamage", "statuschance",
				"polarities", "desc"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(kubrow.getLength());
				}
			});
		}

		db.beginTransaction();
		for (int i = 0; i < kubrow.getLength(); i++) {
			NamedNodeMap m = kubrow.item(i).getAttributes();
			s = "INSERT INTO " + kubrowTableName +
					"(name, minhealth, maxhealth, minshield, " +
					"maxshield, armour, power, stamina, " +
					"damage, critchance, critdamage, statuschance, " +
					"polarities, desc) VALUES(";

			// Missing numeric attributes become 0 and missing polarities become an empty string,
			// which loadKubrow reads as no polarities.
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";

			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Replaces all stored strings with one language. The first item whose key contains
	 * language_name names the language, defaulting to English, and every item is stored under that
	 * name. The name is then saved as the lang preference.
	 */
	public void updateLanguage(final Document doc) {
		db.execSQL("DELETE FROM languages");
		NamedNodeMap m;
		final NodeList items = doc.getElementsByTagName("item");
		String lang_name = "English";
		for (int i = 0; i < items.getLength(); i++) {
			m = items.item(i).getAttributes();
			// getAttribute wraps the key in quotes, which does not affect the contains test.
			if (getAttribute("key", m).contains("language_name")) {
				lang_name = m.getNamedItem("value").getTextContent();
				break;
			}
		}

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(items.getLength());
				}
			});
		}

		db.beginTransaction();
		for (int i = 0; i < items.getLength(); i++) {
			m = items.item(i).getAttributes();
			// Key and value are inlined as quoted literals, while the language name is bound as an
			// argument.
			db.execSQL("INSERT INTO languages(name, value, lang) VALUES(" + getAttribute("key", m) +
					", " + getAttribute("value", m) + ", ?)", new Object[]{lang_name}
			);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		// commit writes the preference synchronously, after the strings themselves are committed.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("lang", lang_name).commit();
	}

	/**
	 * Reads mod and aura elements into the same table, mods first; auras are later told apart by a
	 * workson value of Aura. Values are bound as raw attribute text, so numbers keep their written
	 * form. Integer.parseInt in loadMods needs that, since getAttribute would turn 10 into 10.0.
	 */
	public void updateMods(final Document doc) {
		db.execSQL("DELETE FROM " + modTableName);
		NamedNodeMap m;
		final NodeList mods = doc.getElementsByTagName("mod");
		final NodeList auras = doc.getElementsByTagName("aura");

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(mods.getLength() + auras.getLength());
				}
			});
		}

		db.beginTransaction();
		for (int i = 0; i < mods.getLength(); i++) {
			m = mods.item(i).getAttributes();
			int effects;

			// An effects value of 0 in the XML means one effect, and any other text means two. The
			// stored value is 1 or 2 as loadMods expects, and single-effect rows leave effect2 and
			// type2 NULL.
			if (m.getNamedItem("effects").getTextContent().equals("0")) {
				effects = 1;
			} else {
				effects = 2;
			}

			ArrayList<Object> values = new ArrayList<>();
			// Every attribute read here must be present. getNamedItem returns null for a missing
			// one, and getTextContent then throws.
			values.add(m.getNamedItem("name").getTextContent());
			values.add(effects);
			values.add(m.getNamedItem("polarity").getTextContent());
			values.add(m.getNamedItem("energy").getTextContent());
			values.add(m.getNamedItem("effect1").getTextContent());
			values.add(m.getNamedItem("type1").getTextContent());
			if (effects == 2) {
				values.add(m.getNamedItem("effect2").getTextContent());
				values.add(m.getNamedItem("type2").getTextContent());
			}
			values.add(m.getNamedItem("maxrank").getTextContent());
			values.add(m.getNamedItem("droppedby").getTextContent());
			values.add(m.getNamedItem("rarity").getTextContent());
			values.add(m.getNamedItem("workson").getTextContent());
			values.add(m.getNamedItem("desc").getTextContent());

			// The placeholder count tracks values: 11 for one effect, 13 for two.
			String statement = "INSERT INTO " + modTableName + " (name, effects, polarity, energy, effect1, type1" + ((effects == 2) ? ", effect2, type2" : "") + ", maxrank, droppedby, rarity, workson, desc) VALUES(?, ?, ?, ?, ?, ?" + ((effects == 2) ? ", ?, ?" : "") + ", ?, ?, ?, ?, ?)";

			db.execSQL(statement, values.toArray());

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		// Same steps as the mod loop above, applied to aura elements, and counted on the same
		// progress bar.
		for (int i = 0; i < auras.getLength(); i++) {
			m = auras.item(i).getAttributes();
			int effects;

			if (m.getNamedItem("effects").getTextContent().equals("0")) {
				effects = 1;
			} else {
				effects = 2;
			}

			ArrayList<Object> values = new ArrayList<>();
			values.add(m.getNamedItem("name").getTextContent());
			values.add(effects);
			values.add(m.getNamedItem("polarity").getTextContent());
			values.add(m.getNamedItem("energy").getTextContent());
			values.add(m.getNamedItem("effect1").getTextContent());
			values.add(m.getNamedItem("type1").getTextContent());
			if (effects == 2) {
				values.add(m.getNamedItem("effect2").getTextContent());
				values.add(m.getNamedItem("type2").getTextContent());
			}
			values.add(m.getNamedItem("maxrank").getTextContent());
			values.add(m.getNamedItem("droppedby").getTextContent());
			values.add(m.getNamedItem("rarity").getTextContent());
			values.add(m.getNamedItem("workson").getTextContent());
			values.add(m.getNamedItem("desc").getTextContent());

			String statement = "INSERT INTO " + modTableName + " (name, effects, polarity, energy, effect1, type1" + ((effects == 2) ? ", effect2, type2" : "") + ", maxrank, droppedby, rarity, workson, desc) VALUES(?, ?, ?, ?, ?, ?" + ((effects == 2) ? ", ?, ?" : "") + ", ?, ?, ?, ?, ?)";

			db.execSQL(statement, values.toArray());

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Same text-built INSERT as updateDamageTable, one row per planet element. The planets table
	 * has no key, so duplicate planet elements are all stored.
	 */
	public void updatePlanets(final Document doc) {
		db.execSQL("DELETE FROM planets");
		final NodeList planets = doc.getElementsByTagName("planet");
		String s;
		final String[] columns = {"name", "minlevel", "maxlevel", "bossname", "bosslocation", "bossdrops", "faction", "res1", "res2", "res3", "res4"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(planets.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < planets.getLength(); i++) {
			NamedNodeMap m = planets.item(i).getAttributes();
			s = "INSERT INTO planets(";
			for (String column : columns) {
				s += column + ", ";
			}
			s = s.substring(0, s.length() - 2) + ") VALUES(";
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";
			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * One row per resource element. The name is the key, so a repeated name makes execSQL throw.
	 */
	public void updateResources(final Document doc) {
		db.execSQL("DELETE FROM " + resourcesTableName);
		String s;
		final NodeList resources = doc.getElementsByTagName("resource");

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(resources.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < resources.getLength(); i++) {
			NamedNodeMap n = resources.item(i).getAttributes();
			// resources2 is written literally and must match resourcesTableName.
			s = "INSERT INTO resources2(name, platcost, platamount, locations)" +
					" VALUES(" + getAttribute("name", n) + ", " + getAttribute("platcost", n) + ", " + getAttribute("platamount", n) + ", " + getAttribute("locations", n) + ")";
			db.execSQL(s);
			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Same text-built INSERT as updateDamageTable, one row per sentinel element.
	 */
	public void updateSentinels(final Document doc) {
		db.execSQL("DELETE FROM " + sentinelsTableName);
		final NodeList sentinels = doc.getElementsByTagName("sentinel");
		String s;
		final String[] columns = {"name", "health", "shield", "armour", "power", "stamina", "polarities", "default_weapon"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(sentinels.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < sentinels.getLength(); i++) {
			NamedNodeMap m = sentinels.item(i).getAttributes();

			// The sentinels table name is written literally and must match sentinelsTableName.
			s = "INSERT INTO sentinels (";
			for (String column : columns) {
				s += column + ", ";
			}
			s = s.substring(0, s.length() - 2) + ") VALUES(";
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";
			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Combos are linked by i + 1, the 1-based position of the stance, which equals its id because
	 * stances2 was just emptied. Only child elements named combo are read, so text nodes between
	 * them are skipped.
	 */
	public void updateStances(final Document doc) {
		db.execSQL("DELETE FROM stances2");
		db.execSQL("DELETE FROM combos");
		final NodeList stances = doc.getElementsByTagName("stance");

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(stances.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < stances.getLength(); i++) {
			NamedNodeMap m = stances.item(i).getAttributes();
			// stances2 is written literally and must match stancesTableName.
			db.execSQL("INSERT INTO stances2(name, weaponclass, polarity, energy, maxrank, rarity, desc, droppedby)" + " VALUES(" + getAttribute("name", m) + ", " + getAttribute("weaponclass", m) + ", " + getAttribute("polarity", m) + ", " + getAttribute("energy", m) + ", " + getAttribute("maxrank", m) + ", " + getAttribute("rarity", m) + ", " + getAttribute("desc", m) + ", " + getAttribute("droppedby", m) + ")");
			NodeList children = stances.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				if (children.item(j).getNodeName().equals("combo")) {
					m = children.item(j).getAttributes();
					db.execSQL("INSERT INTO combos(name, buttons, stance) VALUES(" + getAttribute("name", m) + ", " + getAttribute("buttons", m) + ", " + (i + 1) + ")");
				}
			}

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Each warframe row is followed by its ability and helmet children. They are linked by the
	 * warframe's 1-based position, written as a quoted number that the INT column stores as an
	 * integer.
	 */
	public void updateWarframes(final Document doc) {
		db.execSQL("DELETE FROM " + warframeTableName);
		db.execSQL("DELETE FROM abilities");
		db.execSQL("DELETE FROM helmets");

		final NodeList warframes = doc.getElementsByTagName("warframe");
		String s;
		final String[] columns = {"name", "minhealth", "maxhealth", "minshield", "maxshield", "minenergy", "maxenergy", "armour", "sprintspeed", "stamina", "polarities", "aura", "desc", "videolink", "mogamuvideo"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(warframes.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < warframes.getLength(); i++) {
			NamedNodeMap m = warframes.item(i).getAttributes();
			// warframes4 is written literally and must match warframeTableName.
			s = "INSERT INTO warframes4 (name, minhealth, maxhealth, minshield, maxshield, minenergy, maxenergy, armour, sprintspeed, stamina, polarities, aura, desc, videolink, mogamuvideo) VALUES(";
			for (String column : columns) {
				s += getAttribute(column, m) + ", ";
			}
			s = s.substring(0, s.length() - 2) + ")";
			db.execSQL(s);

			NodeList children = warframes.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				// getAttributes returns null for non-element children such as text, but m is used
				// only inside the name checks, which those nodes fail.
				m = children.item(j).getAttributes();
				if (children.item(j).getNodeName().equals("ability")) {
					s = "INSERT INTO abilities (name, energy, desc, warframe) VALUES(" + getAttribute("name", m) + ", " +
							getAttribute("energy", m) + ", " +
							getAttribute("desc", m) + ", '" + (i + 1) + "')";
					db.execSQL(s);
				}
				if (children.item(j).getNodeName().equals("helmet")) {
					s = "INSERT INTO helmets (name, boosttype, boostamount, losstype, lossamount, warframe) VALUES(" + getAttribute("name", m) + ", " +
							getAttribute("boosttype", m) + ", " +
							getAttribute("boostamount", m) + ", " +
							getAttribute("losstype", m) + ", " +
							getAttribute("lossamount", m) + ", '" + (i + 1) + "')";
					db.execSQL(s);
				}
			}

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Categories are replaced first and outside the transaction. A weapon's category attribute
	 * must equal a category id for loadWeapons to find it.
	 */
	public void updateWeapons(final Document doc) {
		db.execSQL("DELETE FROM weaponcategories");
		NodeList cats = doc.getElementsByTagName("category");
		for (int i = 0; i < cats.getLength(); i++) {
			NamedNodeMap m = cats.item(i).getAttributes();
			db.execSQL("INSERT INTO weaponcategories(name, id) VALUES(" + getAttribute("name", m) + ", " + getAttribute("id", m) + ")");
		}

		db.execSQL("DELETE FROM " + weaponTableName);
		final NodeList weps = doc.getElementsByTagName("weapon");
		String s;
		final String[] columns = {"name", "damage", "firerate", "accuracy", "magsize", "maxammo", "reload", "triggertype", "status", "critchance", "critdamage", "chargedamage", "chargetime", "polarities", "category", "type", "videolink", "mogamuvideo"};

		if (Update.pd != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Update.pd.setMax(weps.getLength());
				}
			});
		}

		db.beginTransaction();

		for (int i = 0; i < weps.getLength(); i++) {
			NamedNodeMap m = weps.item(i).getAttributes();
			// weapons7 is written literally and must match weaponTableName. The values follow
			// columns in the same order.
			StringBuilder sb = new StringBuilder("INSERT INTO weapons7 (name, damage, firerate, accuracy, magsize, maxammo, reload, triggertype, status, critchance, critdamage, chargedamage, chargetime, polarities, category, type, videolink, mogamuvideo) VALUES(");
			for (String column : columns) {
				sb.append(getAttribute(column, m)).append(", ");
			}
			// Dropping the last two characters cuts the trailing comma and space before the
			// closing parenthesis.
			s = sb.toString().substring(0, sb.length() - 2) + ")";
			db.execSQL(s);

			if (Update.pd != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Update.pd.incrementProgressBy(1);
					}
				});
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
