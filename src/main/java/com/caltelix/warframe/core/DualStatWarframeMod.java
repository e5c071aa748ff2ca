/*
 * A two-stat mod with no weapon list; it changes only the constructor arguments and the clone's
 * return type.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;

public class DualStatWarframeMod extends DualStatMod {
	private static final long serialVersionUID = 1L;

	public DualStatWarframeMod(String name, Polarity polarity, int energy, double effect1, Type type1, double effect2,
			Type type2, int maxRank, Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect1, type1, effect2, type2, maxRank, rarity, droppedBy, null, desc, english);
	}

	@Override
	public DualStatWarframeMod clone() {
		DualStatWarframeMod clone = new DualStatWarframeMod(name, polarity, energy, effect, type, effect2, type2, maxRank, rarity, droppedBy, desc, english);
		// Rank is set after construction because the constructor has no rank parameter.
		clone.rank = rank;
		return clone;
	}
}
