/*
 * An aura is a Mod with no weapon list whose cost depends on the polarity of the slot it sits in.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;

public class Aura extends Mod {
	private static final long serialVersionUID = 1L;

	public Aura(String name, Mod.Polarity polarity, int energy, double effect, Type type, int maxRank,
	            Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect, type, maxRank, rarity, droppedBy, null, desc, english);
	}

	public Aura(String name, Mod.Polarity polarity, int energy, double effect, Type type, int maxRank, int rank,
	            Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, null, desc, english);
	}

	@Override
	public Aura clone() {
		return new Aura(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, desc, english);
	}

	@Override
	public int getEnergy(Polarity modSlotPolarity) {
		// Cost is energy minus rank: unchanged in an unpolarised slot, halved in a matching slot
		// and raised by a quarter otherwise, with +0.5 before the int cast rounding half up.
		// Example with energy 7 and rank 0: a matching slot gives 3.5, which rounds to 4, and a
		// mismatched slot gives 8.75, which becomes 9.
		return modSlotPolarity == Polarity.NONE ? energy - rank
				: modSlotPolarity == polarity ? (int) ((energy - rank) / 2d + 0.5) : (int) ((energy - rank) * 1.25 + 0.5);
	}
}
