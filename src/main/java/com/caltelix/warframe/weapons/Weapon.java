/*
 * Holds the stats common to every weapon (damage, rate, crit, status, polarities and video ids)
 * and presents them as ordered label-to-value maps and an Android view. The indexed shot-type
 * methods getShotType, getShotTypes, getDamage(int) and getRate(int) give meaning to the same
 * indices, so subclasses override them together. getView inflates the layout, fills in values and
 * damage rows, and wires up an optional compare button and the video buttons.
 */
package com.caltelix.warframe.weapons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.codex.WeaponsComparison;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.ModableNamedObject;
import com.caltelix.warframe.damagecalc.Damage;
import com.caltelix.warframe.views.PolaritiesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Weapon extends ModableNamedObject implements Cloneable {
	private static final long serialVersionUID = 1L;
	public double critChance;
	public double critDamage;
	public double status;
	/**
	 * Set only by the one-argument constructor; the full constructor leaves it null.
	 */
	public String worksOnSpecial;
	public String videoLink;
	public String mogamuVideo;
	protected Damage damage;
	public double rate;

	public Weapon() {
	}

	public Weapon(String worksOnSpecial) {
		this.worksOnSpecial = worksOnSpecial;
	}

	public Weapon(String name, Damage damage, double rate, double critChance, double critDamage, double status, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		this.name = name;
		this.damage = damage;
		this.rate = rate;
		this.critChance = critChance;
		this.critDamage = critDamage;
		this.status = status;
		this.polarities = polarities;
		this.videoLink = videoLink;
		this.mogamuVideo = mogamuVideo;
	}

	/**
	 * If the parent's clone throws CloneNotSupportedException, the exception is swallowed and null
	 * is returned.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ignored) {
		}
		return o;
	}

	/**
	 * Equality depends only on name, so two weapons with the same name are equal whatever their
	 * stats or class.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Weapon)) return false;
		Weapon w = (Weapon) o;
		return name.equals(w.name);
	}

	/**
	 * The compare button groups weapons by this string, so a subclass can override it to join
	 * another group.
	 */
	public String getClassName() {
		return getClass().toString();
	}

	/**
	 * Returns a clone so callers can modify the result without touching the stored damage.
	 */
	public Damage getDamage() {
		return damage.clone();
	}

	/**
	 * The base class ignores the index; subclasses with several profiles choose by it.
	 */
	public Damage getDamage(int shotType) {
		return damage.clone();
	}

	public LinkedHashMap<String, Double> getLastStats() {
		LinkedHashMap<String, Double> m = new LinkedHashMap<>();
		m.put("Crit Chance", this.critChance);
		m.put("Crit Damage", this.critDamage);
		m.put("Status", this.status);
		return m;
	}

	public double getRate(int shotType) {
		return rate;
	}

	/**
	 * Indices 0 to 2 match the labels from getShotTypes in the same order; any other index gives
	 * NONE.
	 */
	public ShotType getShotType(int shotType) {
		switch (shotType) {
			case 0:
				return ShotType.SINGLE;
			case 1:
				return ShotType.DPS_RAW;
			case 2:
				return ShotType.DPS_TRUE;
			default:
				return ShotType.NONE;
		}
	}

	public String[] getShotTypes() {
		return new String[]{
				"Damage Per Shot",
				"Raw Damage Per Second",
				"True Damage Per Second"
		};
	}

	/**
	 * There is one entry per damage type, in DamageType order, followed by the total;
	 * LinkedHashMap keeps that insertion order for display.
	 */
	public LinkedHashMap<String, Double> getStats() {
		LinkedHashMap<String, Double> m = new LinkedHashMap<>();
		for (int i = 0; i < Damage.getCount(); i++) {
			m.put(Data.makeReadable(Damage.DamageType.values()[i].toString()), this.damage.get(i));
		}
		m.put("Σ Damage", this.damage.getTotal());
		return m;
	}

	@Override
	public View getView(final Activity a, ViewGroup root) {
		return getView(a, root, false);
	}

	public View getView(final Activity a, ViewGroup root, boolean showCompare) {
		View v = a.getLayoutInflater().inflate(R.layout.weapon_view, root, false);
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/weapons/" + name + ".png", v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Data.dpToPixels(200)));
		((TextView) v.findViewById(R.id.critChance)).setText(critChance * 100 + "%");
		((TextView) v.findViewById(R.id.critDamage)).setText(critDamage * 100 + "%");
		((TextView) v.findViewById(R.id.status)).setText(Data.df2.format(status * 100) + "%");
		TableLayout infoTable = (TableLayout) v.findViewById(R.id.infoTable);
		// Counting down from 12 and inserting each row at index 0 leaves the rows in ascending
		// type order, above any rows already in the table. Only types with damage above 0 get a
		// row.
		for (int i = 12; i >= 0; i--) {
			if (this.damage.get(i) > 0) {
				TableRow tr = (TableRow) a.getLayoutInflater().inflate(R.layout.damage_desc, infoTable, false);
				((TextView) tr.findViewById(R.id.name)).setText(Strings.get(Data.damageTable.rows[i].type.toString().toLowerCase(Locale.UK)));
				((TextView) tr.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(a.getResources().getDrawable(a.getResources().getIdentifier(Data.damageTable.rows[i].type.toString().toLowerCase(Locale.ENGLISH), "drawable", "com.caltelix.warframe")), null, null, null);
				((TextView) tr.findViewById(R.id.value)).setText(String.valueOf(Data.round(this.damage.get(i), 2)));
				infoTable.addView(tr, 0);
			}
		}
		PolaritiesView polarities = (PolaritiesView) v.findViewById(R.id.polarities);
		polarities.setPolarities(this.polarities);
		polarities.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
		if (showCompare) {
			Button b = (Button) v.findViewById(R.id.compare);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ArrayList<String> list = new ArrayList<>();
					// The first pass finds the group of the entry in Data.weapons with this
					// weapon's name; if none matches, thisClass stays "".
					String thisClass = "";
					for (Weapon[] row : Data.weapons)
						for (Weapon w : row)
							if (w.name.equals(Weapon.this.name))
								thisClass = w.getClassName();
					// The second pass collects every other weapon in the same group, leaving this
					// one out by name.
					for (Weapon[] row : Data.weapons)
						for (Weapon w : row)
							if (!w.name.equals(Weapon.this.name) && w.getClassName().equals(thisClass))
								list.add(w.name);
					final String[] array = list.toArray(new String[list.size()]);
					// The dialog is built from this sorted array, so `which` indexes the sorted
					// names.
					Arrays.sort(array);
					new AlertDialogBuilder(a).setItems(array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(a, WeaponsComparison.class);
							i.putExtra("weapon1", name);
							i.putExtra("weapon2", array[which]);
							a.startActivity(i);
						}
					}).create().show();
				}
			});
		}
		// The button shows only when the id is non-null and non-empty; the id is appended to a
		// YouTube watch address.
		if (this.videoLink != null && this.videoLink.length() > 0) {
			v.findViewById(R.id.videobutton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoLink)));
				}
			});
		} else v.findViewById(R.id.videobutton).setVisibility(View.GONE);
		if (this.mogamuVideo != null && this.mogamuVideo.length() > 0) {
			v.findViewById(R.id.mogamuvideobutton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + mogamuVideo)));
				}
			});
		} else v.findViewById(R.id.mogamuvideobutton).setVisibility(View.GONE);
		return v;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * NONE is returned for shot-type indices that are out of range.
	 */
	public enum ShotType {SINGLE, CLIP, DPS_RAW, DPS_TRUE, NONE}

}
