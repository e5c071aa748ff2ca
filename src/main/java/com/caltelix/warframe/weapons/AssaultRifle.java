/*
 * Assault rifle type: a Rifle with no fields or overrides of its own; it fixes its
 * serialVersionUID, and both constructors pass all arguments through to Rifle unchanged.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class AssaultRifle extends Rifle {
	private static final long serialVersionUID = 1L;

    public AssaultRifle() {
        super();
    }

    public AssaultRifle(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
        super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, statusChance, critChance, critDamage, polarities, videoLink, mogamuVideo);
    }
}
