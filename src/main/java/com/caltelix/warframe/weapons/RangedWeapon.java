/*
 * The ranged base that Rifle, Shotgun and SideArm extend; it only forwards fire rate, accuracy,
 * magazine, ammo, reload, trigger and the shared stats to BaseRangedWeapon.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class RangedWeapon extends BaseRangedWeapon {
	public RangedWeapon() {
	}

	public RangedWeapon(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
