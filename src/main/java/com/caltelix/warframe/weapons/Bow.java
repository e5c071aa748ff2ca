/*
 * Bow: a ChargedRifle with no state or behaviour of its own; both constructors hand every
 * argument, charge damage and charge time included, to ChargedRifle, and it inherits
 * ChargedRifle's getClassName string.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Bow extends ChargedRifle {
    private static final long serialVersionUID = 1L;


    public Bow() {
        super();
    }

    public Bow(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, Damage chargeDamage, double chargeTime, String videoLink, String mogamuVideo) {
        super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, statusChance, critChance, critDamage, polarities, chargeDamage, chargeTime, videoLink, mogamuVideo);
    }
}
