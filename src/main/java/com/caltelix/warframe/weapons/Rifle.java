/*
 * Rifle only forwards its stats to RangedWeapon, but as its own class it gets its own getClassName
 * value, so it forms its own group when Weapon builds the comparison list.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Rifle extends RangedWeapon {
	private static final long serialVersionUID = 1L;

	public Rifle() {
	}

	public Rifle(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
