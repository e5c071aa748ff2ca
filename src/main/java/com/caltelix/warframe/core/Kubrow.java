/*
 * Builds the detail screen for one kubrow from stats fixed at construction. getView inflates the
 * kubrow layout, fills its text fields, adds a table row for each positive damage component and
 * passes the polarities to a PolaritiesView, returning a new view on every call.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.damagecalc.Damage;
import com.caltelix.warframe.views.PolaritiesView;

import java.util.Locale;

public class Kubrow extends NamedObject {

	private final int minHealth, maxHealth, minShield, maxShield, armour, power, stamina;
	private final float critChance, critDamage, statusChance;
	private final String desc;
	private final Mod.Polarity[] polarities;
	private final Damage damage;

	public Kubrow(String name, int minHealth, int maxHealth, int minShield, int maxShield, int armour, int power, int stamina, Damage damage, float critChance, float critDamage, float statusChance, Mod.Polarity[] polarities, String desc) {
		this.name = name;
		this.minHealth = minHealth;
		this.maxHealth = maxHealth;
		this.minShield = minShield;
		this.maxShield = maxShield;
		this.armour = armour;
		this.power = power;
		this.stamina = stamina;
		this.damage = damage;
		this.critChance = critChance;
		this.critDamage = critDamage;
		this.statusChance = statusChance;
		this.polarities = polarities;
		this.desc = desc;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.kubrow_view, root, false);

		// The image is found by the kubrow's name and given a full-width slot 200 dp high.
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/kubrow/" + name + ".png", view, new
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Data.dpToPixels(200f)));
		((TextView) view.findViewById(R.id.igd)).setText(desc);
		((TextView) view.findViewById(R.id.health)).setText(minHealth + "(" + maxHealth + ")");
		((TextView) view.findViewById(R.id.shields)).setText(minShield + "(" + maxShield + ")");
		((TextView) view.findViewById(R.id.armour)).setText(String.valueOf(armour));
		((TextView) view.findViewById(R.id.power)).setText(String.valueOf(power));
		((TextView) view.findViewById(R.id.stamina)).setText(String.valueOf(stamina));

		ViewGroup table = (ViewGroup) view.findViewById(R.id.infoTable);

		// Index i picks both the damage component and the Data.damageTable row that supplies its
		// label and icon, so the two must share one ordering. Each row is inserted at child
		// position 5, so walking down from 12 leaves the rows in ascending order: with entries at
		// 3 and 7, row 7 goes in first, then row 3 takes position 5 and pushes 7 to 6.
		for (int i = 12; i >= 0; i--) {
			if (damage.get(i) > 0) {
				// The label text comes from Strings and the icon from the drawable with the same
				// lowercase type name.
				TableRow tr = (TableRow) activity.getLayoutInflater().inflate(R.layout.damage_desc, view, false);
				((TextView) tr.findViewById(R.id.name)).setText(Strings.get(Data.damageTable.rows[i].type.toString().toLowerCase(Locale.UK)));
				((TextView) tr.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(activity.getResources().getIdentifier(Data.damageTable.rows[i].type.toString().toLowerCase(Locale.ENGLISH), "drawable", "com.caltelix.warframe")), null, null, null);
				((TextView) tr.findViewById(R.id.value)).setText(String.valueOf(Data.round(Double.valueOf(damage.get(i)), 2)));
				table.addView(tr, 5);
			}
		}

		((TextView) view.findViewById(R.id.critChance)).setText(String.valueOf(critChance));
		((TextView) view.findViewById(R.id.critDamage)).setText(String.valueOf(critDamage));
		((TextView) view.findViewById(R.id.statusChance)).setText(String.valueOf(statusChance));

		// The polarities are drawn against the opposite edge.
		PolaritiesView pv = (PolaritiesView) view.findViewById(R.id.polarities);
		pv.setPolarities(polarities);
		pv.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);

		return view;
	}

}
