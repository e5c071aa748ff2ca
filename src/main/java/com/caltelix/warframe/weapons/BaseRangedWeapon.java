/*
 * Ranged weapon type that adds accuracy, magazine size, ammo, reload time and trigger type to
 * Weapon and treats rate as fire rate. It offers four shot types, extends the base stat map with
 * raw and sustained DPS figures, and appends a ranged info section to the base view built by
 * Weapon.
 */
package com.caltelix.warframe.weapons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

import java.util.LinkedHashMap;

public class BaseRangedWeapon extends Weapon {
	private static final long serialVersionUID = 1L;

	public double accuracy;
	public double magSize;
	public double ammoSize;
	public double reloadTime;
	public String triggerType;

    public BaseRangedWeapon() {
        super();
    }
	
	public BaseRangedWeapon(String name, Damage damage, double fireRate, double accuracy, double magSize, double ammoSize, double reloadTime, String triggerType, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
		super(name, damage, fireRate, critChance, critDamage, statusChance, polarities, videoLink, mogamuVideo);
        this.accuracy = accuracy;
		this.magSize = magSize;
		this.ammoSize = ammoSize;
		this.reloadTime = reloadTime;
		this.triggerType = triggerType;
	}

	/**
	 * Inflating replaces the stub, so this needs a freshly built view; values are shown as plain
	 * doubles, with an s suffix on the reload time.
	 */
	private View addRangedSection(View v) {
		ViewStub rangedStub = (ViewStub) v.findViewById(R.id.ranged);
		View rangedView = rangedStub.inflate();
		
		((TextView) rangedView.findViewById(R.id.fireRate)).setText(""+rate);
		((TextView) rangedView.findViewById(R.id.accuracy)).setText(""+accuracy);
		((TextView) rangedView.findViewById(R.id.clipSize)).setText(""+magSize);
		((TextView) rangedView.findViewById(R.id.ammoSize)).setText(""+ammoSize);
		((TextView) rangedView.findViewById(R.id.reloadSpeed)).setText(""+reloadTime+"s");
		((TextView) rangedView.findViewById(R.id.triggerType)).setText(triggerType);
		return v;
	}

    /**
     * Indices 0 to 3 follow the labels in getShotTypes; any other index gives NONE.
     */
    @Override
	public ShotType getShotType(int shotType) {
		ShotType type;
		switch(shotType) {
			case 0:
				type = ShotType.SINGLE;
				break;
			case 1:
				type = ShotType.CLIP;
				break;
			case 2:
				type = ShotType.DPS_RAW;
				break;
			case 3:
				type = ShotType.DPS_TRUE;
				break;
			default:
				type = ShotType.NONE;
		}
		return type;
	}

    @Override
    public String[] getShotTypes() {
        return new String[] {"Damage Per Shot", "Damage Per Clip", "Raw Damage Per Second", "True Damage Per Second"};
    }

    @Override
	public LinkedHashMap<String, Double> getStats() {
		LinkedHashMap<String, Double> map = super.getStats();

		map.put("Raw DPS", Data.round(super.damage.getTotal()*rate, 2));
        // magSize/rate is the time to empty a magazine; dividing it by that time plus reloadTime
        // gives the share of time spent firing, and multiplying by rate gives the sustained rate.
        // Mag 30, rate 10, reload 2: 3/(3+2)×10 = 6 shots per second, so 20 damage gives 120
        // against a Raw DPS of 200.
        map.put("True DPS", Data.round(damage.getTotal()*(magSize/rate/(magSize/rate+reloadTime)*rate), 2));

		map.put("Fire Rate", rate);
		map.put("Accuracy", accuracy);
		map.put("Mag Size", magSize);
		map.put("Ammo Size", ammoSize);
		map.put("Reload Time", reloadTime);

		return map;
	}
	
	@Override
	public View getView(Activity activity, ViewGroup parent, boolean showCompare) {
		View v = super.getView(activity, parent, showCompare);
		
		return addRangedSection(v);
	}

}
