/*
 * Arch-gun weapon type: a BaseRangedWeapon with nothing added, whose empty and full constructors
 * pass every argument straight to BaseRangedWeapon.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class ArchGun extends BaseRangedWeapon {

	public ArchGun() {
		super();
	}

	public ArchGun(String name, Damage damage, double rate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
        super(name, damage, rate, accuracy, magSize, ammoSize, reloadTime, triggerType, statusChance, critChance, critDamage, polarities, videoLink, mogamuVideo);
    }
}
