/*
 * A two-stat mod with no weapon list, built from the same fields as DualStatMod.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;

public class DualStatKubrowMod extends DualStatMod {
	public DualStatKubrowMod(String name, Polarity polarity, int energy, double effect1, Type type1, double effect2,
			Type type2, int maxRank, Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect1, type1, effect2, type2, maxRank, rarity, droppedBy, null, desc, english);
	}

	@Override
	public DualStatKubrowMod clone() {
		DualStatKubrowMod clone = new DualStatKubrowMod(name, polarity, energy, effect, type, effect2, type2, maxRank, rarity, droppedBy, desc, english);
		// The constructor takes no rank, so the copy's rank is set afterwards to match.
		clone.rank = rank;
		return clone;
	}
}
