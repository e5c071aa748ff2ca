/*
 * Extends the side arm with a second, charged damage profile and a charge time. Shot-type indices
 * 0 to 7 alternate between normal (even) and charged (odd), and getDamage, getRate, getShotType
 * and getShotTypes all use that same index scheme, so changing one means changing all four.
 * getStats takes the parent's map and appends the charged figures after it.
 */
package com.caltelix.warframe.weapons;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

import java.util.LinkedHashMap;

public class ChargedSideArm extends SideArm {
	private static final long serialVersionUID = 1L;

	private Damage chargeDamage;
	private double chargeTime;

	public ChargedSideArm(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, Damage chargeDamage, double chargeTime, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, videoLink, mogamuVideo);
		this.chargeDamage = chargeDamage;
		this.chargeTime = chargeTime;
	}

	// Reported as a plain side arm so it is compared against other side arms
	@Override
	public String getClassName() {
		return "class com.caltelix.warframe.weapons.SideArm";
	}

	/**
	 * An even index gives a clone of the normal damage and an odd one gives a clone of the charged
	 * damage, so callers can alter the result freely; any other index gives a clone of
	 * Damage.EMPTY.
	 */
	@Override
	public Damage getDamage(int shotType) {
		switch (shotType) {
			case 0:
			case 2:
			case 4:
			case 6:
				return damage.clone();
			case 1:
			case 3:
			case 5:
			case 7:
				return chargeDamage.clone();
			default:
				return Damage.EMPTY.clone();
		}
	}

	/**
	 * Charged shots fire once per charge, so the rate is 1 / chargeTime; a chargeTime of 0.5 gives
	 * 2 shots per second, and a chargeTime of 0 gives infinity rather than an error.
	 */
	@Override
	public double getRate(int shotType) {
		switch (shotType) {
			case 0:
			case 2:
			case 4:
			case 6:
				return rate;
			case 1:
			case 3:
			case 5:
			case 7:
				return 1 / chargeTime;
			default:
				return 0;
		}
	}

	/**
	 * Each normal/charged pair shares one ShotType, so the charge only changes the damage and rate
	 * used, not the kind of figure computed.
	 */
	@Override
	public ShotType getShotType(int shotType) {
		switch (shotType) {
			case 0:
				return ShotType.SINGLE;
			case 1:
				return ShotType.SINGLE;
			case 2:
				return ShotType.CLIP;
			case 3:
				return ShotType.CLIP;
			case 4:
				return ShotType.DPS_RAW;
			case 5:
				return ShotType.DPS_RAW;
			case 6:
				return ShotType.DPS_TRUE;
			case 7:
				return ShotType.DPS_TRUE;
			default:
				return ShotType.NONE;
		}
	}

	@Override
	public String[] getShotTypes() {
		return new String[]{
				"Damage Per Shot (normal)",
				"Damage Per Shot (charged)",
				"Damage Per Clip (normal)",
				"Damage Per Clip (charged)",
				"Raw Damage Per Second (normal)",
				"Raw Damage Per Second (charged)",
				"True Damage Per Second (normal)",
				"True Damage Per Second (charged)"
		};
	}

	@Override
	public LinkedHashMap<String, Double> getStats() {
		LinkedHashMap<String, Double> m = super.getStats();
		// The " (c)" suffix keeps these keys from overwriting the parent's normal damage entries
		// in the same map.
		for (int i = 0; i < Damage.getCount(); i++) {
			m.put(Data.makeReadable(Damage.DamageType.values()[i].toString()) + " (c)", chargeDamage.get(i));
		}
		m.put("Σ Damage (c)", chargeDamage.getTotal());
		m.put("Charge Time", chargeTime);

		m.put("Raw DPS (c)", Data.round(chargeDamage.getTotal() / chargeTime, 2));
		// magSize / (1 / chargeTime) is the time spent emptying a magazine, and dividing it by
		// that time plus reloadTime gives the share of time spent firing. For example, magSize 10,
		// chargeTime 0.5 and reloadTime 1.5 give 5 / 6.5 ≈ 0.769, times a rate of 2, so a total of
		// 100 yields 153.85.
		m.put("True DPS (c)", Data.round(chargeDamage.getTotal() *
				((magSize / (1.0 / chargeTime) / (magSize / (1.0 / chargeTime) + reloadTime)) * (1.0 / chargeTime)), 2));

		return m;
	}

}
