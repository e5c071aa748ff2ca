/*
 * Melee weapon type that treats rate as attack rate and adds the shot-type choices, stat list and
 * extra info section melee weapons use. getShotTypes and getShotType share the same index order,
 * and getView builds the base view before filling its melee stub.
 */
package com.caltelix.warframe.weapons;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.Damage;

import java.util.LinkedHashMap;

public class BaseMeleeWeapon extends Weapon {
	private static final long serialVersionUID = 1L;

    public BaseMeleeWeapon() {
        super();
    }

    public BaseMeleeWeapon(String name, Damage damage, double attackRate, double statusChance, double critChance, double critDamage, Mod.Polarity[] polarities, String videoLink, String mogamuVideo) {
        super(name, damage, attackRate, critChance, critDamage, statusChance, polarities, videoLink, mogamuVideo);
    }

    /**
     * Inflating replaces the stub, so this works only on a view freshly built by super.getView; it
     * returns the outer view, not the inflated section.
     */
    private View addMeleeSection(View v) {
		ViewStub meleeStub = (ViewStub) v.findViewById(R.id.melee);
		View meleeView = meleeStub.inflate();
		
		((TextView) meleeView.findViewById(R.id.attackRate)).setText(String.valueOf(rate));
		View attackRate = meleeView.findViewById(R.id.attackRate);
		Log.i("", attackRate + ", " + attackRate.getVisibility() + ", " + attackRate.getWidth() + ", " + attackRate.getHeight());
		return v;
	}

	/**
	 * Index 0 is per hit and 1 is raw per second, in the order of getShotTypes; any other index
	 * gives NONE.
	 */
	@Override
	public ShotType getShotType(int shotType) {
		ShotType type;
		switch(shotType) {
			case 0:
				type = ShotType.SINGLE;
				break;
			case 1:
				type = ShotType.DPS_RAW;
				break;
			default:
				type = ShotType.NONE;
		}
		return type;
	}

    @Override
    public String[] getShotTypes() {
        return new String[] {"Damage Per Hit", "Damage Per Second"};
    }

    @Override
	public LinkedHashMap<String, Double> getStats() {
		// Built fresh instead of from super.getStats; insertion order fixes the display order:
		// each damage type in enum order, then Raw DPS, then Attack Rate.
		LinkedHashMap<String, Double> stats = new LinkedHashMap<>();

		for (int i = 0; i < Damage.getCount(); i++)
			stats.put(Data.makeReadable(Damage.DamageType.values()[i].toString()), getDamage().get(i));

		// Total damage times attack rate, rounded to two places: 50 per hit at 1.2 attacks per
		// second gives 60.0.
		stats.put("Raw DPS", Data.round(damage.getTotal() * rate, 2));

		stats.put("Attack Rate", rate);

		return stats;
	}
	
	@Override
	public View getView(Activity activity, ViewGroup parent, boolean showCompare) {
		return addMeleeSection(super.getView(activity, parent, showCompare));
	}
}
