/*
 * A mod that also carries a weapon class and an ordered map from combo name to combo string. clone
 * rebuilds it from its fields and carries the rank over. getView starts from Mod's view, reveals a
 * help button that opens a combos dialog, then appends one row per combo.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.views.ComboView;

import java.util.LinkedHashMap;

public class Stance extends Mod {
	private static final long serialVersionUID = 1L;

	public enum WeaponClass {CLAWS, DAGGERS, DUAL_DAGGERS, DUAL_SWORDS, FISTS, GLAIVES, GUNBLADE, HAMMERS, HEAVY_SWORDS_AXES, KATANAS, MACHETES,
		NIKANAS, POLEARMS, SCYTHES, SPARRING, SPARRING_FISTS, SPARRING_HANDS_FEET, STAVES, SWORD_AND_SHIELD, SWORDS, TONFAS, WHIPS}

	/**
	 * A LinkedHashMap keeps the rows in insertion order. The constructor replaces this empty map
	 * with the caller's map.
	 */
	public LinkedHashMap<String, String> combos = new LinkedHashMap<>();
	public WeaponClass weaponClass;

	public Stance(String name, WeaponClass weaponClass, Mod.Polarity polarity, int energy, int maxRank, Data.Rarity rarity, String desc,
			String droppedBy, LinkedHashMap<String, String> combos) {
		this.name = name;
		this.polarity = polarity;
		this.energy = energy;
		this.maxRank = maxRank;
		this.rarity = rarity;
		this.desc = desc;
		this.weaponClass = weaponClass;
		this.droppedBy = droppedBy;
		this.combos = combos;
	}

	@Override
	public Stance clone() {
		// combos is passed as the same map object, so the clone and the original share one map.
		Stance clone = new Stance(name, weaponClass, polarity, energy, maxRank, rarity, desc, droppedBy, combos);
		// rank is not a constructor argument, so it is copied afterwards; without this the clone
		// would lose its current rank.
		clone.rank = rank;
		return clone;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		// The inherited layout must contain the comboshelp and combos views used below.
		View v = super.getView(activity, root);
		v.findViewById(R.id.comboshelp).setVisibility(View.VISIBLE);
		v.findViewById(R.id.comboshelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialogBuilder(activity)
						.setTitle("Combos Help")
						.setView(activity.getLayoutInflater().inflate(R.layout.combos_help, null))
						.create()
						.show();
			}
		});
		ViewGroup table = (ViewGroup) v.findViewById(R.id.combos);
		// Each key becomes the row label with escaped \' turned into a plain apostrophe. Its value
		// goes to ComboView.
		for (String s : combos.keySet()) {
			View v2 = activity.getLayoutInflater().inflate(R.layout.combo_row, table, false);
			((TextView) v2.findViewById(R.id.text)).setText(s.replace("\\'", "'"));
			((ComboView) v2.findViewById(R.id.combo)).setCombo(combos.get(s));
			// The row was inflated without attaching, so it is added here after being filled.
			table.addView(v2);
		}
		return v;
	}
}
