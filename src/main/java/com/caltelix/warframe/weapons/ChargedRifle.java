/*
 * Rifle with a second, charged attack whose damage and charge time are kept beside the normal
 * damage and rate. Shot-type indices come in normal/charged pairs, and getDamage, getRate and
 * getShotType all decode the same index, so one choice selects damage, rate and kind together.
 * getStats appends charged versions of the damage and DPS figures, marked (c).
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

import java.util.LinkedHashMap;

public class ChargedRifle extends Rifle {
    private static final long serialVersionUID = 1L;
    /**
     * Charged-shot damage and seconds per charge; the charged rate used everywhere is
     * 1/chargeTime.
     */
    private Damage chargeDamage;
    private double chargeTime;

    /**
     * Package-private, so only classes in this package, such as Bow, can call these constructors.
     */
    ChargedRifle() {
        super();
    }

    ChargedRifle(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, Damage chargeDamage, double chargeTime, String videoLink, String mogamuVideo) {
        super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, statusChance, critChance, critDamage, polarities, videoLink, mogamuVideo);
        this.chargeDamage = chargeDamage;
        this.chargeTime = chargeTime;
    }

    /**
     * A fixed string in Class.toString form; Bow inherits it, so a Bow reports this name too.
     */
    @Override
    public String getClassName() {
        return "class com.caltelix.warframe.weapons.ChargedRifle";
    }

    // Even shot types use the normal shot, odd ones the charged shot
    @Override
    public Damage getDamage(int shotType) {
        // Indices outside 0 to 7 fall to Damage.EMPTY.
        Damage d;
        switch (shotType) {
            case 0:
            case 2:
            case 4:
            case 6:
                d = damage.clone();
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                d = chargeDamage.clone();
                break;
            default:
                d = Damage.EMPTY.clone();
        }
        return d;
    }

    /**
     * The charged rate is one shot per charge, so a chargeTime of 0.5 gives 2 per second; unknown
     * indices give 0.
     */
    @Override
    public double getRate(int shotType) {
        double r;
        switch (shotType) {
            case 0:
            case 2:
            case 4:
            case 6:
                r = super.rate;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                r = 1D / chargeTime;
                break;
            default:
                r = 0D;
        }
        return r;
    }

    /**
     * Each pair 2k and 2k+1 maps to the same kind, in the order of the labels in getShotTypes.
     */
    @Override
    public ShotType getShotType(int shotType) {
        ShotType type;
        switch(shotType) {
            case 0:
                type = ShotType.SINGLE;
                break;
            case 1:
                type = ShotType.SINGLE;
                break;
            case 2:
                type = ShotType.CLIP;
                break;
            case 3:
                type = ShotType.CLIP;
                break;
            case 4:
                type = ShotType.DPS_RAW;
                break;
            case 5:
                type = ShotType.DPS_RAW;
                break;
            case 6:
                type = ShotType.DPS_TRUE;
                break;
            case 7:
                type = ShotType.DPS_TRUE;
                break;
            default:
                type = ShotType.NONE;
        }
        return type;
    }

    @Override
    public String[] getShotTypes() {
        return new String[] {"Damage Per Shot (normal)", "Damage Per Shot (charged)", "Damage Per Clip (normal)", "Damage Per Clip (charged)", "Raw Damage Per Second (normal)", "Raw Damage Per Second (charged)", "True Damage Per Second (normal)", "True Damage Per Second (charged)"};
    }

    @Override
    public LinkedHashMap<String, Double> getStats() {
        LinkedHashMap<String, Double> m = super.getStats();

        for (int i = 0; i < Damage.getCount(); i++)
            m.put(Data.makeReadable(Damage.DamageType.values()[i].toString()) + " (c)", chargeDamage.get(i));
        // The sigma marks the total across all charged damage types.
        m.put("\u03a3 Damage (c)", chargeDamage.getTotal());

        m.put("Charge Time", chargeTime);
        // Dividing by chargeTime equals multiplying by the charged rate.
        m.put("Raw DPS (c)", Data.round(chargeDamage.getTotal()/(chargeTime), 2));
        // Same sustained formula as True DPS in BaseRangedWeapon, with 1/chargeTime as the rate:
        // damage 200, charge 0.5 s (rate 2), mag 10 and reload 2 give 5/(5+2)×2 ≈ 1.43 shots per
        // second, about 285.71.
        m.put("True DPS (c)", Data.round(chargeDamage.getTotal()*(magSize/(1D/chargeTime)/(magSize/(1D/chargeTime)+reloadTime)*(1D/chargeTime)), 2));

        return m;
    }
}
