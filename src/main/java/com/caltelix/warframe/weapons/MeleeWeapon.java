/*
 * A melee weapon that only passes its constructor arguments on to BaseMeleeWeapon, or uses the
 * no-argument form to leave fields at defaults.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class MeleeWeapon extends BaseMeleeWeapon {
	public MeleeWeapon() {
	}

	public MeleeWeapon(String name, Damage damage, double attackRate, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, attackRate, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
