/*
 * SideArm only forwards its stats to RangedWeapon. Its class string is also what ChargedSideArm
 * returns from getClassName, so both kinds end up in one comparison group.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class SideArm extends RangedWeapon {
	private static final long serialVersionUID = 1L;

	public SideArm() {
	}

	public SideArm(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
