/*
 * Android screen that compares a weapon's damage before and after mods, optionally against one
 * chosen enemy. onCreate checks that the shared Data tables are loaded, then wires three spinners,
 * a weapon picker button and the mod view emv. weaponTypeId and weaponId index Data.weapons and
 * are the shared selection every method reads. Changing the weapon button's text resets shot
 * types, polarities, mods and stat rows. Spinner changes and menu toggles rerun calculate(), which
 * folds the mods into a copy of the weapon's damage and fills the table through showDamage.
 */
package com.caltelix.warframe.damagecalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Calculator;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.Data.Faction;
import com.caltelix.warframe.Data.Rarity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.Mod.Polarity;
import com.caltelix.warframe.core.Mod.Type;
import com.caltelix.warframe.damagecalc.Damage.DamageType;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.views.Button;
import com.caltelix.warframe.views.EditText;
import com.caltelix.warframe.views.EightModView2;
import com.caltelix.warframe.views.ModView;
import com.caltelix.warframe.views.OnTextChangedListener;
import com.caltelix.warframe.views.TextView;
import com.caltelix.warframe.weapons.BaseMeleeWeapon;
import com.caltelix.warframe.weapons.BaseRangedWeapon;
import com.caltelix.warframe.weapons.Weapon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DamageCalc extends Calculator {

	/**
	 * Column index into Data.weapons[weaponTypeId]; reset to 0 whenever the category spinner
	 * changes.
	 */
	public int weaponId = 0;
	/**
	 * Row index into Data.weapons, matching the position in the weapon category spinner.
	 */
	public int weaponTypeId = 0;

	private Spinner weaponType, shotType, enemies;
	private Button weapon;

	private SpeechRecognizer sr;
	private TextToSpeech tts;
	/**
	 * Parameter map passed with every speak() call.
	 */
	private HashMap<String, String> ttsMap = new HashMap<String, String>();
	private Intent srIntent;

	/**
	 * One-shot flag: showLoadoutItem clears it before selecting a category, so the category
	 * listener skips its reset of weaponId once and then sets the flag back to true.
	 */
	private boolean callOnItemSelected = true;

	/**
	 * Group 1 captures the mod name after "add mod".
	 */
	private Pattern addMod = Pattern.compile("add mod (.+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches phrases such as "polarise slot 3 d" or "polarized slot 8 none"; group 3 holds the
	 * slot digit 1 to 8 and group 4 the polarity word.
	 */
	private Pattern polariseSlot = Pattern.compile("polari(s|z)e(d)? slot ([1-8]) (bar|d|v|non(e)?)", Pattern.CASE_INSENSITIVE);
	private Pattern removeMod = Pattern.compile("remove mod (.+)", Pattern.CASE_INSENSITIVE);
	private Pattern removeAll = Pattern.compile("remove(d)? all mods", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the current mod name and group 2 the replacement.
	 */
	private Pattern changeMod = Pattern.compile("change mod (.+) to (.+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Any of the five words after "change" is accepted; group 2 captures the mod name and group 3
	 * a possibly negative integer.
	 */
	private Pattern changeRank = Pattern.compile("change (rank|range|bank|right|rate) of (.+) (-?[0-9]+)", Pattern.CASE_INSENSITIVE);
	private Pattern swapMods = Pattern.compile("swap mod(s)? (.+) and (.+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Reference to the activity for use inside anonymous listener classes, where "this" is the
	 * inner object.
	 */
	private DamageCalc dc;

	private boolean showAllStats = false;
	private boolean includeCrits = true;
	private boolean includeMultishot = true;
	private boolean includeChannelling = false;

	/**
	 * Set to false when required data is missing.
	 */
	private boolean okay = true;

	/**
	 * -1 stands for the "General" entry (no enemy); otherwise an index into Data.enemies, one less
	 * than the spinner position.
	 */
	private int enemyId = -1;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(Strings.get("damagecalc"));

		dc = this;

		// If any required table is empty, the layout is never inflated. A non-cancelable dialog is
		// shown, and both of its buttons finish the activity; one of them opens the Update screen
		// first.
		if (Data.weapons.length == 0 || Data.weaponCategories.length == 0 || Data.mods.length == 0 || Data.enemies.length == 0 || Data.damageTable.rows.length == 0) {
			okay = false;
			new AlertDialogBuilder(this)
					.setTitle("Missing data")
					.setMessage(
							"You have not yet downloaded all of the data required for the damage calculator to function - you must download this data in order to be able to use the damage calculator")
					.setCancelable(false)
					.setPositiveButton("Download now", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							startActivity(new Intent(dc, Update.class));
						}
					}).setNegativeButton("Don't download", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		} else {
			setContentView(R.layout.damagecalc);

			emv = (EightModView2) findViewById(R.id.mods);
			emv.calc = this;

			shotType = (Spinner) findViewById(R.id.shottype);

			// The listener is attached from a posted runnable, so it is not yet set while onCreate
			// is running and selections made during setup do not reach it.
			shotType.post(new Runnable() {
				@Override
				public void run() {
					shotType.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							calculate();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});

			@SuppressWarnings("rawtypes")
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.weaponCategories);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			weaponType = (Spinner) findViewById(R.id.weapontypes);
			weaponType.setAdapter(adapter);
			weaponType.post(new Runnable() {
				@Override
				public void run() {
					weaponType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// A skipped call only re-arms the flag, keeping weaponId as set by
							// showLoadoutItem.
							if (!callOnItemSelected) {
								callOnItemSelected = true;
							} else {
								// Picking a category jumps to its first weapon. The recalculation
								// happens in the button's text-changed listener, not here.
								weaponId = 0;
								weaponTypeId = position;
								weapon.setText(Data.weapons[weaponTypeId][0].name);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});

			weapon = (Button) findViewById(R.id.weapons);
			// Single place where switching weapon resets the screen. The shot type spinner is
			// rebuilt before calculate() because calculate reads its selected position. The forma
			// count is reset to 0 and the weapon's mods are loaded from Data.getMods.
			weapon.setOnTextChangedListener(new OnTextChangedListener() {
				@Override
				public void onTextChanged(Button button, CharSequence text) {
					updateShotTypeSpinner(Data.weapons[weaponTypeId][weaponId]);
					showHideStats();
					changePolarities();
					updateModEnergy(emv.getTotalEnergy());
					((TextView) findViewById(R.id.formaused)).setText(Strings.get("formaused") + ": 0");
					emv.setMods(Data.getMods(Data.weapons[weaponTypeId][weaponId]));
					calculate();
					if (showAllStats) {
						if (Data.weapons[weaponTypeId][weaponId] instanceof BaseRangedWeapon) {
							findViewById(R.id.rangedstats).setVisibility(View.VISIBLE);
							findViewById(R.id.meleestats).setVisibility(View.GONE);
						} else if (Data.weapons[weaponTypeId][weaponId] instanceof BaseMeleeWeapon) {
							findViewById(R.id.rangedstats).setVisibility(View.GONE);
							findViewById(R.id.meleestats).setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.rangedstats).setVisibility(View.GONE);
						findViewById(R.id.meleestats).setVisibility(View.GONE);
					}
				}
			});
			// With both indices at 0, this is the first weapon of the first category.
			weapon.setText(Data.weapons[0][0].name);
			weapon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker lists only weapons in the current category, so a chosen position
					// maps directly to weaponId.
					String[] items = new String[Data.weapons[weaponTypeId].length];
					for (int i = 0; i < Data.weapons[weaponTypeId].length; i++) {
						items[i] = Data.weapons[weaponTypeId][i].name;
					}
					// The dialog is kept in the ad field so the long-press info dialog can reopen
					// it when dismissed. which is assigned to weaponId inside the index
					// expression, before the name is looked up.
					ad = new AlertDialogBuilder(dc).setTitle("Select a weapon (long press weapon for info)").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							weapon.setText(Data.weapons[weaponTypeId][(weaponId = which)].name);
						}
					}).create();
					ad.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
							// The long-pressed weapon's detail view is reused with its
							// image_or_button view hidden.
							View v = Data.weapons[weaponTypeId][position].getView(dc, null, false);
							v.findViewById(R.id.image_or_button).setVisibility(View.GONE);
							AlertDialog ad = new AlertDialogBuilder(dc).setTitle(Data.weapons[weaponTypeId][position].name).setView(v).create();
							ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									DamageCalc.this.ad.show();
								}
							});
							ad.show();
							return true;
						}
					});
					ad.show();
				}
			});

			// The enemy list has one extra leading "General" entry with an empty faction, so
			// spinner position p maps to Data.enemies[p - 1].
			EnemyData[] enemyData = new EnemyData[Data.enemies.length + 1];
			enemyData[0] = new EnemyData("General", "");
			for (int i = 0; i < Data.enemies.length; i++) {
				enemyData[i + 1] = new EnemyData(Data.enemies[i].name, Data.enemies[i].faction.toString());
			}
			EnemyArrayAdapter enemyAdapter = new EnemyArrayAdapter(this, android.R.layout.simple_spinner_item,
					enemyData);
			enemyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			enemies = (Spinner) findViewById(R.id.enemies);
			enemies.setAdapter(enemyAdapter);
			enemies.post(new Runnable() {
				@Override
				public void run() {
					enemies.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Position 0 ("General") gives -1, which disables faction mods and
							// resistances in calculate().
							enemyId = position - 1;
							calculate();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});

			// Damage for shot type 0 of the initial weapon, shown as both before and after until
			// calculate() runs.
			Damage d = Data.weapons[weaponTypeId][weaponId].getDamage(0);

			TableLayout stats = (TableLayout) findViewById(R.id.stats);
			TableRow tr;
			// Table children from index 2 up to the last 8 are damage-type rows. Row i is labelled
			// with Data.damageTable.rows[i - 2] and gets a drawable whose resource name is the
			// lowercase type name. showDamage relies on the same index 2 offset.
			for (int i = 2; i < stats.getChildCount() - 8; i++) {
				tr = (TableRow) stats.getChildAt(i);
				((TextView) tr.findViewById(R.id.name)).setText(Data.makeReadable(Data.damageTable.rows[i - 2].type
						.toString()));
				((TextView) tr.findViewById(R.id.name))
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										getResources().getIdentifier(
												Data.damageTable.rows[i - 2].type.toString().toLowerCase(
														Locale.ENGLISH), "drawable", "com.caltelix.warframe")), null, null,
								null);
				((TextView) tr.findViewById(R.id.name)).setCompoundDrawablePadding(10);
			}

			((TextView) findViewById(R.id.formaused)).setText(Strings.get("formaused") + ": 0");

			showDamage(d, d);

			// When the activity is opened with a data URI, its content is read and passed to
			// parseModsString.
			Uri uri = getIntent().getData();

			if (uri != null) {
				try {
					ContentResolver cr = this.getContentResolver();
					InputStream is = cr.openInputStream(uri);

					if (is != null) {
						String data = "";
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						String line;
						// readLine strips line endings and lines are joined with no separator, so
						// the parsed string contains no newlines.
						while ((line = reader.readLine()) != null) {
							data = data + line;
						}
						is.close();
						reader.close();

						parseModsString(data);
					}
				} catch (Exception e) {
				}
			}

			// Run after the optional URI import, so energy and damage reflect any imported mods.
			updateModEnergy(emv.getTotalEnergy());
			calculate();

			LinearLayout general = (LinearLayout) findViewById(R.id.general);
			LayoutParams lp1 = (LayoutParams) general.getLayoutParams();
			LayoutParams lp2 = (LayoutParams) stats.getLayoutParams();

			// In landscape the root lays out side by side, and each panel gets width 0 with weight
			// 1 so the two share the width equally.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((LinearLayout) findViewById(R.id.root)).setOrientation(LinearLayout.HORIZONTAL);
				lp1.width = 0;
				lp1.weight = 1;
				general.setLayoutParams(lp1);
				lp2.width = 0;
				lp2.weight = 1;
				stats.setLayoutParams(lp2);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Speech objects are released only if they were created.
		if (sr != null) sr.destroy();
		if (tts != null) tts.shutdown();
	}

	@Override
	public void calculate() {
		// Works on a clone of the selected weapon. before and after come from two separate
		// getDamage calls, and only after receives mod effects.
		Weapon w = (Weapon) Data.weapons[weaponTypeId][weaponId].clone();
		int shotType = this.shotType.getSelectedItemPosition();
		Damage before = w.getDamage(shotType);
		Damage after = w.getDamage(shotType);

		ArrayList<Mod> mods = new ArrayList<Mod>();
		ArrayList<Mod> elementals = new ArrayList<Mod>();

		// Get all mods on weapon
		for (ModView mv : emv.modViews) {
			if (mv.mod != null) {
				// A slot can yield several mods. Each is cloned, so the merging below can change
				// effects and ranks without touching the mods shown in emv.
				for (Mod m : mv.mod.getMods()) {
					if (m.isElemental()) {
						elementals.add(m.clone());
					} else {
						mods.add(m.clone());
					}
				}
			}
		}

		// A weapon with innate elemental damage gets a mod of its own element type added, so that
		// element takes part in the merging and combining below. If that element is cold,
		// electric, heat or toxin, its amount in after is zeroed here and set again by the combine
		// steps.
		if (w.getDamage().isElemental()) {
			elementals.add(new Mod(null, Polarity.NONE, 0, 1, Type.valueOf(w.getDamage().getElementalDamageType()
					+ "_DAMAGE"), 0, 0, Rarity.COMMON, null, null, null, null));

			if (after.getElementalDamageType() == DamageType.COLD
					|| after.getElementalDamageType() == DamageType.ELECTRIC
					|| after.getElementalDamageType() == DamageType.HEAT
					|| after.getElementalDamageType() == DamageType.TOXIN) {
				after.set(after.getElementalDamageType().ordinal(), 0);
			}
		}

		// Merges duplicate element types into the first occurrence by summing effects and
		// resetting rank to 0. --j rechecks the index that the removal shifted into. Example: heat
		// 0.9 and heat 0.6 become one heat mod with effect 1.5.
		for (int i = 0; i < elementals.size(); i++) {
			for (int j = i; j < elementals.size(); j++) {
				if (i != j && elementals.get(i).type == elementals.get(j).type) {
					Mod m = elementals.get(i);
					m.setEffect(m.getEffect() + elementals.get(j).getEffect());
					m.rank = 0;
					elementals.set(i, m);
					elementals.remove(j);
					--j;
				}
			}
		}

		// Elemental mods go after all other mods, so the later loops see them last.
		if (elementals.size() > 0) mods.addAll(elementals);

		// Get combined base damage bonus
		float damageMult = 1f;
		for (Mod m : mods) {
			if (m.type == Type.DAMAGE) {
				damageMult += m.getEffect();
			}
		}

		// Apply damage mult to the weapon's damage, then to its base damage
		if (after.isElemental()) {
			after.multiply(after.getElementalDamageType().ordinal(), damageMult);
		} else {
			after.impact *= damageMult;
			after.puncture *= damageMult;
			after.slash *= damageMult;
		}
		after.setBaseDamage(after.getBaseDamage() * damageMult);

		// Apply faction mods
		for (Mod m : mods) {
			switch (m.type) {
				case ANTI_CORPUS:
					if (enemyId != -1 && Data.enemies[enemyId].faction == Faction.CORPUS)
						after.multiplyAll((1 + m.getEffect()));
					break;
				case ANTI_GRINEER:
					if (enemyId != -1 && Data.enemies[enemyId].faction == Faction.GRINEER)
						after.multiplyAll((1 + m.getEffect()));
					break;
				case ANTI_INFESTED:
					if (enemyId != -1 && Data.enemies[enemyId].faction == Faction.INFESTATION)
						after.multiplyAll((1 + m.getEffect()));
					break;
				default:
					break;
			}
		}

		// critChance and critDamage start at 1 and collect bonuses. They are multiplied by the
		// weapon's base values later, so +0.6 on a 0.1 base gives 1.6 × 0.1 = 0.16.
		double multishot = 1;
		double critChance = 1;
		double critDamage = 1;
		double statusChance = w.status;
		double fireRate = w.getRate(shotType);
		double magSize = 0;
		// Collects reload bonuses as a divisor, starting at 1.
		double reload = 1;
		double channellingDamage = 0;
		double channellingEfficiency = 1;

		if (w instanceof BaseRangedWeapon) {
			magSize = ((BaseRangedWeapon) w).magSize;
		}

		for (Mod m : mods) {
			switch (m.type) {
				case CHANNELING_DAMAGE:
					channellingDamage += m.getEffect();
					break;
				case CHANNELING_EFFICIENCY:
					channellingEfficiency -= m.getEffect();
					break;
				case CRITICAL_CHANCE:
					critChance += m.getEffect();
					break;
				case CRITICAL_DAMAGE:
					critDamage += m.getEffect();
					break;
				case FIRE_RATE:
					// Each fire rate mod multiplies the current rate, so two +0.5 mods give ×2.25,
					// not ×2.
					fireRate *= 1 + m.getEffect();
					break;
				case IMPACT_DAMAGE:
					after.impact *= 1 + m.getEffect();
					break;
				case MAGAZINE_CAPACITY:
					magSize *= 1 + m.getEffect();
					break;
				case MULTISHOT:
					multishot += m.getEffect();
					break;
				case PUNCTURE_DAMAGE:
					after.puncture *= 1 + m.getEffect();
					break;
				case RELOAD_SPEED:
					reload += m.getEffect();
					break;
				case SLASH_DAMAGE:
					after.slash *= 1 + m.getEffect();
					break;
				case STATUS_CHANCE:
					statusChance *= (1 + m.getEffect());
					break;
				default:
					break;
			}
		}

		// Reload time is divided by the summed bonus: 2.0 s with +0.3 gives 2.0 / 1.3 ≈ 1.54 s.
		if (w instanceof BaseRangedWeapon) reload = ((BaseRangedWeapon) w).reloadTime / reload;
		// Channelling multiplier is 1.5 × (1 + bonuses), so no mods gives 1.5x.
		channellingDamage = 1.5 * (1 + channellingDamage);
		// Cost is 5 × the remaining efficiency, floored at 0.2: no mods gives 5, and +0.9
		// efficiency clamps 0.1 to 0.2, giving 1.
		if (channellingEfficiency < .2) channellingEfficiency = .2;
		channellingEfficiency *= 5;

		// Rebuilds the merged elemental list from mods. mods is then cleared and refilled only
		// with the combined results for the application loop.
		elementals.clear();
		for (Mod m : mods) {
			if (m.isElemental()) {
				elementals.add(m);
			}
		}

		mods.clear();
		// Elementals are consumed from the front in pairs: each pair becomes one mod of
		// Mod.getCombinedType with summed effect, and --i keeps i at 0. A last unpaired element
		// either converts the weapon's base element to its own type and multiplies it, or, if the
		// weapon has no base element, is queued like the others. Example: cold, toxin, heat gives
		// one combined cold+toxin mod, then heat handled alone.
		for (int i = 0; i < elementals.size(); i++) {
			if (elementals.size() == 1) {
				if (after.isElemental()
						&& (after.getElementalDamageType() == DamageType.COLD
								|| after.getElementalDamageType() == DamageType.ELECTRIC
								|| after.getElementalDamageType() == DamageType.HEAT || after.getElementalDamageType() == DamageType.TOXIN)) {
					after.changeDamageType(elementals.get(i).type);
					after.multiply(after.getElementalDamageType().ordinal(), 1 + elementals.get(i).getEffect());
					elementals.remove(0);
				} else {
					mods.add(elementals.get(i));
				}
			} else {
				Mod m = elementals.get(i);
				Mod m2 = elementals.get(i + 1);
				m.type = Mod.getCombinedType(m.type, m2.type);
				m.setEffect(m.getEffect() + m2.getEffect());
				m.rank = 0;
				mods.add(m);
				elementals.remove(0);
				elementals.remove(0);
				--i;
			}
		}

		// Apply elemental damage mods
		for (Mod m : mods) {
			if (after.isElemental() && m.type.toString().equals(after.getElementalDamageType() + "_DAMAGE")) {
				after.multiply(after.getElementalDamageType().ordinal(), 1 + m.getEffect());
			} else {
				after.set(DamageType.valueOf(m.type.toString().split("_")[0]).ordinal(), m.getEffect()
						* after.getBaseDamage());
			}
		}

		if (enemyId != -1) {
			// Resistances and armour return new Damage objects, so the results must be reassigned.
			before = Data.enemies[enemyId].applyResistancesAndArmour(before);
			after = Data.enemies[enemyId].applyResistancesAndArmour(after);
		}

		critChance *= w.critChance;
		critDamage *= w.critDamage;

		// before uses the weapon's own crit values, after the modded ones.
		if (includeCrits) {
			before.applyCrits(w.critChance, w.critDamage);
			after.applyCrits(critChance, critDamage);
		}

		// Multishot scales only after, and scales status chance by the same factor.
		if (includeMultishot) {
			after.multiplyAll(multishot);
			statusChance *= multishot;
		}

		// Channelling applies only to melee. before always uses the unmodded 1.5x.
		if (includeChannelling && w instanceof BaseMeleeWeapon) {
			before.multiplyAll(1.5);
			after.multiplyAll(channellingDamage);
		}

		BaseRangedWeapon rw = null;
		if (w instanceof BaseRangedWeapon) {
			rw = (BaseRangedWeapon) w;
		}

		// Scales per-shot damage by the shot type. CLIP multiplies by magazine size and DPS_RAW by
		// fire rate. DPS_TRUE multiplies by fire rate times the fraction of a cycle spent firing:
		// magazine 30, rate 10 and reload 2 give 3 / (3 + 2) × 10 = 6. CLIP and DPS_TRUE read rw,
		// which is set only for ranged weapons.
		switch (w.getShotType(shotType)) {
			case CLIP:
				before.multiplyAll(rw.magSize);
				after.multiplyAll(magSize);
				break;
			case DPS_RAW:
				before.multiplyAll(w.getRate(shotType));
				after.multiplyAll(fireRate);
				break;
			case DPS_TRUE:
				before.multiplyAll(rw.magSize / rw.getRate(shotType)
						/ (rw.magSize / rw.getRate(shotType) + rw.reloadTime) * rw.getRate(shotType));
				after.multiplyAll(magSize / fireRate / (magSize / fireRate + reload) * fireRate);
				break;
			default:
				break;
		}

		showDamage(before, after);

		// Only the stat rows for the weapon's kind, ranged or melee, are filled.
		if (Data.weapons[weaponTypeId][weaponId] instanceof BaseRangedWeapon) {
			((TextView) findViewById(R.id.fireRateBefore)).setText(Data.formatNumber(w.getRate(this.shotType
					.getSelectedItemPosition())));
			((TextView) findViewById(R.id.fireRateAfter)).setText(Data.formatNumber(fireRate));
			((TextView) findViewById(R.id.reloadSpeedBefore)).setText(Data.formatNumber(((BaseRangedWeapon) w).reloadTime));
			((TextView) findViewById(R.id.reloadSpeedAfter)).setText(Data.formatNumber(reload));
		} else if (Data.weapons[weaponTypeId][weaponId] instanceof BaseMeleeWeapon) {
			((TextView) findViewById(R.id.attackRateBefore)).setText(Data.formatNumber(w.getRate(this.shotType
					.getSelectedItemPosition())));
			((TextView) findViewById(R.id.attackRateAfter)).setText(Data.formatNumber(fireRate));
		}

		((TextView) findViewById(R.id.critChanceBefore)).setText(includeCrits ? Data.df1.format(w.critChance * 100)
				+ "%" : "n/a");
		((TextView) findViewById(R.id.critChanceAfter)).setText(includeCrits ? Data.df1.format(critChance * 100) + "%"
				: "n/a");
		((TextView) findViewById(R.id.critDamageBefore)).setText(includeCrits ? Data.df1.format(w.critDamage) + "x"
				: "n/a");
		((TextView) findViewById(R.id.critDamageAfter)).setText(includeCrits ? Data.df1.format(critDamage) + "x" : "n/a");
		((TextView) findViewById(R.id.statusChanceBefore)).setText(Data.df1.format(w.status * 100) + "%");
		((TextView) findViewById(R.id.statusChanceAfter)).setText(Data.df1.format(statusChance * 100) + "%");
		((TextView) findViewById(R.id.channellingDamageBefore)).setText(includeChannelling ? "1.5x" : "n/a");
		((TextView) findViewById(R.id.channellingDamageAfter)).setText(includeChannelling ? Data.formatNumber(channellingDamage) + "x"
				: "n/a");
		((TextView) findViewById(R.id.channellingCostBefore)).setText(includeChannelling ? "5" : "n/a");
		((TextView) findViewById(R.id.channellingCostAfter)).setText(includeChannelling ? ((int) channellingEfficiency)
				+ "" : "n/a");
	}

	void changePolarities() {
		emv.setPolarities(Data.weapons[weaponTypeId][weaponId].polarities);
	}

	/**
	 * QUEUE_FLUSH drops any speech still queued, and the same text is also shown as a toast.
	 */
	private void speak(String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsMap);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public void setOptionsMenuItems(Menu menu) {
		menu.add(Strings.get("include_crits")).setCheckable(true).setChecked(true)
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						item.setChecked(!item.isChecked());
						includeCrits = item.isChecked();
						calculate();
						return true;
					}
				}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(Strings.get("include_multishot")).setCheckable(true).setChecked(true)
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						item.setChecked(!item.isChecked());
						includeMultishot = item.isChecked();
						calculate();
						return true;
					}
				}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(Strings.get("include_channelling")).setCheckable(true).setChecked(false)
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						item.setChecked(!item.isChecked());
						includeChannelling = item.isChecked();
						calculate();
						return true;
					}
				}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(Strings.get("show_all_stats")).setCheckable(true)
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						item.setChecked(!item.isChecked());
						showAllStats = item.isChecked();
						showHideStats();
						return true;
					}
				}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * Table row i shows damage type i - 2. Rows where both values are 0 are hidden, and totals are
	 * always shown.
	 */
	void showDamage(Damage before, Damage after) {
		TableLayout stats = (TableLayout) findViewById(R.id.stats);
		TableRow tr;
		for (int i = 2; i < Damage.getCount() + 2; i++) {
			tr = (TableRow) stats.getChildAt(i);
			if (before.get(i - 2) == 0 && after.get(i - 2) == 0) {
				tr.setVisibility(View.GONE);
			} else {
				tr.setVisibility(View.VISIBLE);
				((TextView) tr.findViewById(R.id.before)).setText(Data.df2.format(before.get(i - 2)));
				((TextView) tr.findViewById(R.id.after)).setText(Data.df2.format(after.get(i - 2)));
			}
		}
		((TextView) stats.findViewById(R.id.totalBefore)).setText(Data.df2.format(before.getTotal()));
		((TextView) stats.findViewById(R.id.totalAfter)).setText(Data.df2.format(after.getTotal()));
	}

	/**
	 * Hidden rows stay hidden even when shown stats are toggled back on. The channelling rows
	 * appear only for melee weapons with channelling included.
	 */
	void showHideStats() {
		if (showAllStats) {
			if (Data.weapons[weaponTypeId][weaponId] instanceof BaseRangedWeapon) {
				findViewById(R.id.rangedstats).setVisibility(View.VISIBLE);
				findViewById(R.id.meleestats).setVisibility(View.GONE);
			} else if (Data.weapons[weaponTypeId][weaponId] instanceof BaseMeleeWeapon) {
				findViewById(R.id.rangedstats).setVisibility(View.GONE);
				findViewById(R.id.meleestats).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.critChance).setVisibility(View.VISIBLE);
			findViewById(R.id.critChance).setVisibility(View.VISIBLE);
			findViewById(R.id.critDamage).setVisibility(View.VISIBLE);
			findViewById(R.id.statusChance).setVisibility(View.VISIBLE);
			if (Data.weapons[weaponTypeId][weaponId] instanceof BaseMeleeWeapon && includeChannelling) {
				findViewById(R.id.channellingDamage).setVisibility(View.VISIBLE);
				findViewById(R.id.channellingCost).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.channellingDamage).setVisibility(View.GONE);
				findViewById(R.id.channellingCost).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.rangedstats).setVisibility(View.GONE);
			findViewById(R.id.meleestats).setVisibility(View.GONE);
			findViewById(R.id.critChance).setVisibility(View.GONE);
			findViewById(R.id.critDamage).setVisibility(View.GONE);
			findViewById(R.id.statusChance).setVisibility(View.GONE);
			findViewById(R.id.channellingDamage).setVisibility(View.GONE);
			findViewById(R.id.channellingCost).setVisibility(View.GONE);
		}
	}

	/**
	 * Forma count is computed by emv from its current polarities.
	 */
	public void updateFormaUsed() {
		((TextView) findViewById(R.id.formaused)).setText(Strings.get("formaused")
				+ ": "
				+ emv.getTotalPolarisations(emv.getPolarities()));
	}

	/**
	 * Replacing the adapter resets the shot type list to the new weapon's types.
	 */
	void updateShotTypeSpinner(Weapon w) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(dc, android.R.layout.simple_spinner_item,
				w.getShotTypes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shotType.setAdapter(adapter);
	}

	@Override
	protected String loadoutTag() {
		return "weapon";
	}

	@Override
	protected String loadoutName() {
		// Names the saved loadout after the selected weapon.
		return Data.weapons[weaponTypeId][weaponId].name;
	}

	/**
	 * Searches every category for the weapon name and skips entries with a null name. There is no
	 * break, so the last match wins. The category spinner is moved without animation, and
	 * callOnItemSelected is cleared first so its listener keeps this weaponId.
	 */
	@Override
	protected void showLoadoutItem(String weaponName) {
		for (int i = 0; i < Data.weapons.length; i++) {
			for (int j = 0; j < Data.weapons[i].length; j++) {
				if (Data.weapons[i][j].name != null && Data.weapons[i][j].name.equals(weaponName)) {
					weaponTypeId = i;
					weaponId = j;
					weapon.setText(Data.weapons[weaponTypeId][weaponId].name);
					callOnItemSelected = false;
					weaponType.setSelection(weaponTypeId, false);
				}
			}
		}
	}
}
