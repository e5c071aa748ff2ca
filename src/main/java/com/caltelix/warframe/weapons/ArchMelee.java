/*
 * Arch-melee weapon type: a BaseMeleeWeapon adding nothing; both constructors forward every
 * argument unchanged.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class ArchMelee extends BaseMeleeWeapon {

    public ArchMelee() {
        super();
    }

    public ArchMelee(String name, Damage damage, double attackRate, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
        super(name, damage, attackRate, statusChance, critChance, critDamage, polarities, videoLink, mogamuVideo);
    }
}
