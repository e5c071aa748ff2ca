/*
 * Sniper extends Rifle without changes, yet getClassName uses the runtime class, so snipers are
 * compared with other snipers rather than with rifles.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Sniper extends Rifle {
	private static final long serialVersionUID = 1L;

	public Sniper() {
	}

	public Sniper(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
	}

}
