/*
 * Holds one amount per damage type in thirteen fields, addressed by DamageType ordinal through
 * get, set, add and multiply. Instances come from parse or clone, are scaled in place by
 * multiplyAll or applyCrits, and changeDamageType moves the elemental amount to another type.
 * baseDamage is recorded only when an instance is constructed or cloned, so later set, add and
 * multiply calls leave it unchanged.
 */
package com.caltelix.warframe.damagecalc;

import com.caltelix.warframe.core.Mod;

import java.io.Serializable;

@SuppressWarnings("SuspiciousNameCombination")
public class Damage implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared all-zero instance; parse returns this same object on any bad input rather than a new
     * one.
     */
    public static final Damage EMPTY = new Damage(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Ordinals 0 to 12 are the field indices used throughout. Indices from 3 up count as elemental
     * in getElementalDamageType, and NONE (ordinal 13) is left out of getCount.
     */
    public enum DamageType {
        IMPACT,
        PUNCTURE,
        SLASH,
        COLD,
        ELECTRIC,
        HEAT,
        TOXIN,
        BLAST,
        CORROSIVE,
        GAS,
        MAGNETIC,
        RADIATION,
        VIRAL,
        NONE
    }

    double impact, puncture, slash, cold, electric, heat, toxin, blast, corrosive, gas, magnetic,
            radiation, viral;
    private double baseDamage;

    private Damage() {
    }

    private Damage(double impact, double puncture, double slash, double cold, double electric, double heat, double toxin, double blast, double corrosive, double gas, double magnetic, double radiation, double viral) {
        this.impact = impact;
        this.puncture = puncture;
        this.slash = slash;
        this.cold = cold;
        this.electric = electric;
        this.heat = heat;
        this.toxin = toxin;
        this.blast = blast;
        this.corrosive = corrosive;
        this.gas = gas;
        this.magnetic = magnetic;
        this.radiation = radiation;
        this.viral = viral;
        // Records the starting total, e.g. impact 10 and slash 5 give baseDamage 15.
        setBaseDamage(getTotal());
    }


    public static Damage parse(String input) {
        Damage d;
        // The bar is escaped because split takes a regex; split drops trailing empty fields, so
        // input ending in bars comes out short and falls to EMPTY.
        String[] split = input.split("\\|");
        // Needs exactly thirteen fields in ordinal order, e.g. "10|5|0|0|0|0|0|0|0|0|0|0|0" gives
        // impact 10 and puncture 5.
        if (split.length == getCount()) {
            // Built from zeros, so baseDamage is 0 and stays 0, since set does not update it.
            d = new Damage(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            for (int i = 0; i < split.length; i++) {
                try {
                    d.set(i, Double.parseDouble(split[i]));
                } catch (NumberFormatException e) {
                    // One unparsable field rejects the whole input.
                    return EMPTY;
                }
            }
        } else {
            return EMPTY;
        }
        return d;
    }

    public static int getCount() {
        return DamageType.values().length - 1;
    }

    /**
     * Adds to one type by ordinal index. An index outside 0 to 12 matches no case and changes
     * nothing, as in multiply and set.
     */
    void add(int type, double amount) {
        switch (type) {
            case 0:
                impact += amount;
                break;
            case 1:
                puncture += amount;
                break;
            case 2:
                slash += amount;
                break;
            case 3:
                cold += amount;
                break;
            case 4:
                electric += amount;
                break;
            case 5:
                heat += amount;
                break;
            case 6:
                toxin += amount;
                break;
            case 7:
                blast += amount;
                break;
            case 8:
                corrosive += amount;
                break;
            case 9:
                gas += amount;
                break;
            case 10:
                magnetic += amount;
                break;
            case 11:
                radiation += amount;
                break;
            case 12:
                viral += amount;
                break;
        }
    }

    public void applyCrits(double critChance, double critDamage) {
        // The factor simplifies to 1 + critChance * (critDamage - 1). With chance 0.25 and
        // multiplier 2 it gives 1.75*2 + (-0.75)*3 = 1.25, and with chance 1.5 and multiplier 2 it
        // gives 2.5; baseDamage is not touched.
        multiplyAll((2 - critChance) * critDamage + (critChance - 1) * (2 * critDamage - 1));
    }

    public Damage changeDamageType(Mod.Type type) {
        // Only the first positive elemental field is moved; any other elemental amounts stay where
        // they are.
        DamageType current = getElementalDamageType();
        int original = current.ordinal();
        // Builds the Mod.Type name from the current type plus "_DAMAGE", e.g. HEAT becomes
        // HEAT_DAMAGE, and passes it with the given type to Mod.getCombinedType.
        Mod.Type newType = Mod.getCombinedType(type, Mod.Type.valueOf(current.toString() + "_DAMAGE"));
        // Maps the result back by the text before its first underscore, so the returned Mod.Type
        // name must start with a DamageType name.
        DamageType elementalDamageType = DamageType.valueOf(newType.toString().split("_")[0]);
        set(elementalDamageType.ordinal(), get(original));
        set(original, 0);
        // Mutates and returns this same instance.
        return this;
    }

    @Override
    public Damage clone() {
        // Builds a fresh object instead of calling super.clone and copies each of the 13 values
        // through set.
        Damage d = new Damage();
        for (int i = 0; i < getCount(); i++) {
            d.set(i, get(i));
        }
        // baseDamage becomes the copy's current total, not the source's stored baseDamage.
        d.setBaseDamage(d.getTotal());
        return d;
    }

    public double get(int i) {
        switch (i) {
            case 0:
                return impact;
            case 1:
                return puncture;
            case 2:
                return slash;
            case 3:
                return cold;
            case 4:
                return electric;
            case 5:
                return heat;
            case 6:
                return toxin;
            case 7:
                return blast;
            case 8:
                return corrosive;
            case 9:
                return gas;
            case 10:
                return magnetic;
            case 11:
                return radiation;
            case 12:
                return viral;
        }
        // Any index outside 0 to 12, including the ordinal of NONE, reads as 0.
        return 0;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public DamageType getElementalDamageType() {
        // Scans from cold (index 3) onward. The lowest index with a value above zero wins, and
        // zero or negative amounts count as absent.
        for (int i = 3; i < getCount(); i++) {
            if (get(i) > 0) return DamageType.values()[i];
        }
        return DamageType.NONE;
    }

    public double getTotal() {
        double t = 0;
        for (int i = 0; i < 13; i++) {
            t += get(i);
        }
        return t;
    }

    public boolean isElemental() {
        return getElementalDamageType() != DamageType.NONE;
    }

    public void multiply(int type, double amount) {
        switch (type) {
            case 0:
                impact *= amount;
                break;
            case 1:
                puncture *= amount;
                break;
            case 2:
                slash *= amount;
                break;
            case 3:
                cold *= amount;
                break;
            case 4:
                electric *= amount;
                break;
            case 5:
                heat *= amount;
                break;
            case 6:
                toxin *= amount;
                break;
            case 7:
                blast *= amount;
                break;
            case 8:
                corrosive *= amount;
                break;
            case 9:
                gas *= amount;
                break;
            case 10:
                magnetic *= amount;
                break;
            case 11:
                radiation *= amount;
                break;
            case 12:
                viral *= amount;
                break;
        }
    }

    /**
     * Scales every field and leaves baseDamage as it was.
     */
    public void multiplyAll(double amount) {
        for (int i = 0; i < getCount(); i++) {
            multiply(i, amount);
        }
    }

    public void set(int i, double amount) {
        switch (i) {
            case 0:
                impact = amount;
                break;
            case 1:
                puncture = amount;
                break;
            case 2:
                slash = amount;
                break;
            case 3:
                cold = amount;
                break;
            case 4:
                electric = amount;
                break;
            case 5:
                heat = amount;
                break;
            case 6:
                toxin = amount;
                break;
            case 7:
                blast = amount;
                break;
            case 8:
                corrosive = amount;
                break;
            case 9:
                gas = amount;
                break;
            case 10:
                magnetic = amount;
                break;
            case 11:
                radiation = amount;
                break;
            case 12:
                viral = amount;
                break;
        }
    }

    @Override
    public String toString() {
        // Lists all 13 types in ordinal order as NAME=value and ends with a trailing comma and
        // space.
        String s = "Damage: ";
        for (int i = 0; i < 13; i++) {
            s += DamageType.values()[i] + "=" + get(i) + ", ";
        }
        return s;
    }
}
