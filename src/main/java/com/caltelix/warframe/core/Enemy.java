/*
 * Models one enemy: its faction, the types of its health, armour and shield layers, their values
 * and a colon-separated list of drops. getView builds the detail screen from these fields: image,
 * faction icon, stats, a damage-modifier table and the drop list. A spinner lists only the layers
 * the enemy has, and picking one makes showModifiers redraw the table from that layer's row in
 * Data.damageTable. Drops are resolved to Mod objects by name, grouped by rarity and shown as
 * links.
 */
package com.caltelix.warframe.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.damagecalc.Damage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Enemy extends NamedObject {
	private static final long serialVersionUID = 1L;
	public Data.Faction faction;
	private Type type, armourType, shieldType;
	private int health, armour, shields;
	/**
	 * Colon-separated drop names; each part may be a raw mod name or a key that is looked up with
	 * Strings.get after lowercasing.
	 */
	private String drops;

	public Enemy(String name, Data.Faction faction, Type type, Type armourType, Type shieldType, int health, int armour, int shields, String drops) {
		this.name = name;
		this.faction = faction;
		this.type = type;
		this.armourType = armourType;
		this.shieldType = shieldType;
		this.health = health;
		this.armour = armour;
		this.shields = shields;
		this.drops = drops;
	}

	/**
	 * @param d the damage to pass into the method
	 * @return the damage instance with each damage value multiplied by the modifier for the enemy's type
	 */
	public Damage applyResistancesAndArmour(Damage d) {
		// Only the modifiers for the health type are used, and d itself is changed and returned,
		// so callers holding d see the scaled values. The modifiers array must have at least
		// Damage.getCount() entries.
		double[] modifiers = Data.damageTable.getModifiers(type);
		for (int i = 0; i < Damage.getCount(); i++)
			d.multiply(i, modifiers[i]);
		return d;
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings("AccessStaticViaInstance")
	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	public View getView(final Activity activity, ViewGroup root) {
		final View v = activity.getLayoutInflater().inflate(R.layout.enemy_view, root, false);

		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/enemies/" + name + ".png",
				v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Data.dpToPixels(200)));
		((TextView) v.findViewById(R.id.faction)).setText(Data.makeReadable(faction.toString()));
		// A faction with no case here falls to default and keeps the title without a drawable.
		switch (faction) {
			case CORPUS: {
				((TextView) v.findViewById(R.id.factiontitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.corpus_icon, 0, 0, 0);
				break;
			}
			case CORRUPTED: {
				((TextView) v.findViewById(R.id.factiontitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.corrupted_icon, 0, 0, 0);
				break;
			}
			case GRINEER: {
				((TextView) v.findViewById(R.id.factiontitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.grineer_icon, 0, 0, 0);
				break;
			}
			case INFESTATION: {
				((TextView) v.findViewById(R.id.factiontitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.infestation_icon, 0, 0, 0);
				break;
			}
			case WILD: {
				((TextView) v.findViewById(R.id.factiontitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.wild_icon, 0, 0, 0);
				break;
			}
			default:
				break;
		}

		((TextView) v.findViewById(R.id.health)).setText(health + "");
		// Type NONE means the layer is absent, so the whole parent row is hidden rather than
		// showing a value.
		if (armourType == Type.NONE) {
			((View) v.findViewById(R.id.armour).getParent()).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.armour)).setText(armour + "");
		}
		if (shieldType == Type.NONE) {
			((View) v.findViewById(R.id.shields).getParent()).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.shields)).setText(shields + "");
		}
		final Spinner damageAgainst = (Spinner) v.findViewById(R.id.damageagainst);
		ArrayAdapter<CharSequence> adapter = null;
		// Each branch lists only the layers that are present, and its listener maps spinner
		// position to the type in that same order; for example, with armour but no shields,
		// position 1 is armourType. A list entry without a matching case does nothing when it is
		// picked.
		if (armourType == Type.NONE && shieldType == Type.NONE) {
			adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, new String[]{"Health"});
			// The listener is registered in a posted Runnable, so it is attached after getView
			// returns; the first fill of the table comes from the direct showModifiers call below.
			damageAgainst.post(new Runnable() {
				@Override
				public void run() {
					damageAgainst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
						                           long id) {
							showModifiers(v, type);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});
		} else if (armourType != Type.NONE && shieldType == Type.NONE) {
			adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, new String[]{"Health", "Armour"});
			damageAgainst.post(new Runnable() {
				@Override
				public void run() {
					damageAgainst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
						                           long id) {
							switch (position) {
								case 0: {
									showModifiers(v, type);
									break;
								}
								case 1: {
									showModifiers(v, armourType);
									break;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});
		} else if (armourType == Type.NONE && shieldType != Type.NONE) {
			adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, new String[]{"Health", "Shields"});
			damageAgainst.post(new Runnable() {
				@Override
				public void run() {
					damageAgainst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
						                           long id) {
							switch (position) {
								case 0: {
									showModifiers(v, type);
									break;
								}
								case 1: {
									showModifiers(v, shieldType);
									break;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});
		} else {
			adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, new String[]{"Health", "Armour", "Shields"});
			damageAgainst.post(new Runnable() {
				@Override
				public void run() {
					damageAgainst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
						                           long id) {
							switch (position) {
								case 0: {
									showModifiers(v, type);
									break;
								}
								case 1: {
									showModifiers(v, armourType);
									break;
								}
								case 2: {
									showModifiers(v, shieldType);
									break;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
			});
		}
		// Every branch above assigns adapter, so it is not null here.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		damageAgainst.setAdapter(adapter);

		// Fills the table for position 0, Health, which is the spinner's first entry.
		showModifiers(v, type);

		ViewGroup dropsView = (ViewGroup) v.findViewById(R.id.drops);
		// Drops come back grouped common, uncommon, rare; names with no matching mod or stance are
		// left out.
		for (Mod m : sortMods(drops.split(":"))) {
			TextView tv = new TextView(activity);
			tv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			// getSpan receives the unescaped name, an intent for the Detail screen and the mod,
			// stance, resource and flattened weapon arrays to look it up in.
			tv.setText(Data.getSpan(m.name.replace("\\'", "'"),
					activity, new Intent(activity, Detail.class),
					Data.mods, Data.stances, Data.resources, Data.toOneDim(Data.weapons)));
			// Link colour marks rarity; any other rarity keeps the default link colour.
			switch (m.rarity) {
				case COMMON:
					tv.setLinkTextColor(0xff968b8b);
					break;
				case UNCOMMON:
					tv.setLinkTextColor(0xffd3d3d3);
					break;
				case RARE:
					tv.setLinkTextColor(0xffe5cd9e);
					break;
			}
			tv.setGravity(Gravity.RIGHT);
			// LinkMovementMethod is what lets taps on the span's link be handled.
			tv.setMovementMethod(new LinkMovementMethod());
			dropsView.addView(tv);
		}

		return v;
	}

	/**
	 * Row i of the damages table shows modifier i in its second cell as a rounded percentage:
	 * green above 100, red below and white at exactly 100. For example, 1.5 shows as 150% in green
	 * and 0.75 as 75% in red. The table needs at least as many rows as there are modifiers.
	 */
	void showModifiers(View v, Type type) {
		TableLayout table = (TableLayout) v.findViewById(R.id.damages);

		double[] modifiers = Data.damageTable.getModifiers(type);

		for (int i = 0; i < modifiers.length; i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);

			int mod = (int) Math.round(modifiers[i] * 100);

			((TextView) row.getChildAt(1)).setText(mod + "%");
			if (mod > 100) {
				((TextView) row.getChildAt(1)).setTextColor(Color.GREEN);
			} else if (mod < 100) {
				((TextView) row.getChildAt(1)).setTextColor(Color.RED);
			} else {
				((TextView) row.getChildAt(1)).setTextColor(Color.WHITE);
			}
		}
	}

	Mod[] sortMods(String[] mods) {
		// Every entry of the merged array is cast to Mod, so both mods and stances must hold Mod
		// instances.
		NamedObject[] all = Data.mergeNamedObjectArrays(Data.mods, Data.stances);
		ArrayList<Mod> common = new ArrayList<>(), uncommon = new ArrayList<>(), rare = new ArrayList<>();
		for (String s : mods) {
			modloop:
			for (NamedObject no : all) {
				// A drop matches either through the Strings lookup of its UK-lowercased text or by
				// its exact name; the fixed locale keeps lookup keys the same on any device
				// locale.
				if (Strings.get(s.toLowerCase(Locale.UK)).equals(no.name) || s.equals(no.name)) {
					switch (((Mod) no).rarity) {
						case COMMON: {
							common.add((Mod) no);
							break modloop;
						}
						case UNCOMMON: {
							uncommon.add((Mod) no);
							break modloop;
						}
						case RARE: {
							rare.add((Mod) no);
							break modloop;
						}
					}
					// only the first matching mod is considered
					break modloop;
				}
			}
		}
		// Each bucket is sorted by Mod's natural order before the three are joined, so the result
		// is ordered by rarity first; a drop listed twice appears twice.
		Collections.sort(common);
		Collections.sort(uncommon);
		Collections.sort(rare);
		common.addAll(uncommon);
		common.addAll(rare);
		return common.toArray(new Mod[common.size()]);
	}

	/**
	 * Surface classes used as keys for Data.damageTable.getModifiers; an enemy has one each for
	 * health, armour and shields, and NONE marks a missing armour or shield layer.
	 */
	public enum Type {
		CLONED_FLESH,
		FERRITE_ARMOUR,
		ALLOY_ARMOUR,
		MACHINERY,
		FLESH,
		SHIELD,
		PROTO_SHIELD,
		ROBOTIC,
		INFESTED,
		INFESTED_FLESH,
		FOSSILISED,
		INFESTED_SINEW,
		NONE
	}
}
