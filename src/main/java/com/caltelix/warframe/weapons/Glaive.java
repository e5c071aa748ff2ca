/*
 * Glaive adds nothing to MeleeWeapon; the full constructor passes every stat straight up, and the
 * no-argument one leaves all fields at their defaults.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Glaive extends MeleeWeapon {
	private static final long serialVersionUID = 1L;

	public Glaive() {
	}

	public Glaive(String name, Damage damage, double attackRate, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, attackRate, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
