/*
 * Lists mods in a searchable screen filtered by category: auras, warframe mods, kubrow mods, or
 * the mods that fit one weapon type. Weapon-type filtering asks Data.getMods for a sample weapon's
 * mods and keeps the listed entries whose names match.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Aura;
import com.caltelix.warframe.core.DualStatKubrowMod;
import com.caltelix.warframe.core.DualStatWarframeMod;
import com.caltelix.warframe.core.KubrowMod;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.WarframeMod;
import com.caltelix.warframe.weapons.AssaultRifle;
import com.caltelix.warframe.weapons.Bow;
import com.caltelix.warframe.weapons.Glaive;
import com.caltelix.warframe.weapons.Launcher;
import com.caltelix.warframe.weapons.MeleeWeapon;
import com.caltelix.warframe.weapons.Rifle;
import com.caltelix.warframe.weapons.Shotgun;
import com.caltelix.warframe.weapons.SideArm;
import com.caltelix.warframe.weapons.Sniper;
import com.caltelix.warframe.weapons.Weapon;

import java.util.ArrayList;

public class Mods extends Searchable<Mod> {
	/**
	 * Sample weapons for the weapon-type categories, in order from category 3: 3 uses AssaultRifle
	 * and 11 uses Sniper. The order must match the branch that indexes this array with category -
	 * 3.
	 */
	Weapon[] catWeps = {new AssaultRifle(), new Bow(), new Glaive(), new Launcher(), new MeleeWeapon(), new Rifle(), new Shotgun(), new SideArm(), new Sniper()};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		objects = Data.mods;
		
		String[] cats = {"All", "Auras", "Warframes", "Kubrow", "Assault Rifles", "Bows", "Glaives", "Launchers", "Melee",  "Rifles", "Shotguns", "Side Arms", "Sniper Rifles"};
		
		super.onCreate(savedInstanceState);
		setCategories(cats);
		
		// The notice appears when the mod list is null or empty.
		if (Data.mods == null || Data.mods.length == 0) Data.showMissingCodexData(this);
	}
	
	@Override
	public ArrayList<NamedObject> categorySearch(ArrayList<NamedObject> objects, int category) {
		ArrayList<NamedObject> okay = new ArrayList<NamedObject>();
		
		// Every category filters only the passed list, which the search text has already narrowed.
		if (category == 0) {
			for (NamedObject m : objects) if (m instanceof Aura) okay.add(m);
		}
		
		else if (category == 1) {
			for (NamedObject m : objects) if (m instanceof WarframeMod || m instanceof DualStatWarframeMod) okay.add(m);
		}
		
		else if (category == 2) {
			for (NamedObject m : objects) if (m instanceof KubrowMod || m instanceof DualStatKubrowMod) okay.add(m);
		}
		
		else {
			// For example, category 5 picks catWeps[2], a Glaive, and fetches the mods that
			// Data.getMods gives for it.
			Mod[] mods = Data.getMods(catWeps[category - 3]);
			
			// Mods are matched by name; the break stops at the first match, so each listed object
			// is added at most once.
			for (NamedObject no : objects) for (Mod m : mods) if (no.name.equals(m.name)) {okay.add(no); break;}
		}
		
		return okay;
	}
}
