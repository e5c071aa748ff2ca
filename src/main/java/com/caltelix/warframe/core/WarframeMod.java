/*
 * A Mod subtype that passes its fields to Mod with null in the one slot it does not take, and
 * clones itself with the rank kept.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;

public class WarframeMod extends Mod {
	public WarframeMod(String name, Mod.Polarity polarity, int energy, double effect, Mod.Type type, int maxRank, Data.Rarity rarity,
			String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect, type, maxRank, rarity, droppedBy, null, desc, english);
	}

	@Override
	public WarframeMod clone() {
		WarframeMod clone = new WarframeMod(name, polarity, energy, effect, type, maxRank, rarity, droppedBy, desc, english);
		// The constructor has no rank argument, so rank is copied afterwards to keep it.
		clone.rank = rank;
		return clone;
	}
}
