/*
 * A charged rifle whose getView builds the parent's view and then passes it through
 * addLauncherSection. That step returns the view it is given, so the result matches the parent's.
 */
package com.caltelix.warframe.weapons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

public class Launcher extends ChargedRifle {
	private static final long serialVersionUID = 1L;

	public Launcher() {
	}

	public Launcher(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double status, double critChance, double critDamage, Mod.Polarity[] polarities, Damage chargeDamage, double chargeTime, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, accuracy, magSize, ammoSize, reloadTime, triggerType, status, critChance, critDamage, polarities, chargeDamage, chargeTime, videoLink, mogamuVideo);
	}

	/**
	 * Package-private step, run after the parent's view has been built, that receives the activity
	 * and returns the view that getView hands back.
	 */
	View addLauncherSection(View v, final Activity a) {
		return v;
	}

	@Override
	public View getView(Activity a, ViewGroup root, boolean showCompare) {
		return addLauncherSection(super.getView(a, root, showCompare), a);
	}

}
