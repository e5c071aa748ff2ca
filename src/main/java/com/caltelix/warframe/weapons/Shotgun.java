/*
 * Shotgun only forwards its stats to RangedWeapon; its distinct runtime class gives it a separate
 * getClassName value, so shotguns are offered for comparison only with each other.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Shotgun extends RangedWeapon {
	private static final long serialVersionUID = 1L;

	public Shotgun() {
	}

	public Shotgun(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
