/*
 * Stores a sentinel's base stats, slot polarities and default weapon name, and renders them into
 * the sentinel layout. getView writes each stat as plain integer text and hands the polarities to
 * a PolaritiesView aligned to the opposite edge. It turns the default weapon name into a clickable
 * span that opens Detail with isWeapon set, matched against every weapon flattened into one array.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.views.PolaritiesView;

public class Sentinel extends NamedObject {

	/**
	 * Shown as raw integers with no min/max pair, unlike Warframe.
	 */
	int health, shield, armour, power, stamina;
	Mod.Polarity[] polarities;
	/**
	 * A weapon name; getSpan receives it together with the weapons list so it can be linked to
	 * that weapon's entry.
	 */
	String defaultWeapon;

	public Sentinel(String name, int health, int shield, int armour, int power, int stamina,
			Mod.Polarity[] polarities, String defaultWeapon) {
		this.name = name;
		this.health = health;
		this.shield = shield;
		this.armour = armour;
		this.power = power;
		this.stamina = stamina;
		this.polarities = polarities;
		this.defaultWeapon = defaultWeapon;
	}

	@Override
	public View getView(Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.sentinel_view, root, false);
		// The image path is built from name, whereas Resource uses its english value.
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/sentinels/" + name + ".png", v,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Data.dpToPixels(200.0F)));
		((TextView) v.findViewById(R.id.health)).setText(String.valueOf(health));
		((TextView) v.findViewById(R.id.shields)).setText(String.valueOf(shield));
		((TextView) v.findViewById(R.id.armour)).setText(String.valueOf(armour));
		((TextView) v.findViewById(R.id.power)).setText(String.valueOf(power));
		((TextView) v.findViewById(R.id.stamina)).setText(String.valueOf(stamina));
		((PolaritiesView) v.findViewById(R.id.polarities)).setPolarities(polarities);
		((PolaritiesView) v.findViewById(R.id.polarities)).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
		((TextView) v.findViewById(R.id.defaultweapon)).setText(
				Data.getSpan(defaultWeapon, activity,
						new Intent(activity, Detail.class).putExtra("isWeapon", true),
						new NamedObject[][] {Data.toOneDim(Data.weapons)}));
		((TextView) v.findViewById(R.id.defaultweapon)).setMovementMethod(LinkMovementMethod.getInstance());
		return v;
	}
}
