/*
 * Mod variant for kubrows that passes null for the weapon list. Mod.getView recognises it by its
 * class and shows KUBROW without reading that list.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;

public class KubrowMod extends Mod {

	public KubrowMod(String name, Polarity polarity, int energy, double effect, Type type, int maxRank, Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect, type, maxRank, rarity, droppedBy, null, desc, english);
	}

	public KubrowMod(String name, Polarity polarity, int energy, double effect, Type type, int maxRank, int rank, Data.Rarity rarity, String droppedBy, String desc, String english) {
		super(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, null, desc, english);
	}

	/**
	 * Copies every field, including the current rank, so a ranked mod clones at the same rank.
	 */
	@Override
	public KubrowMod clone() {
		return new KubrowMod(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, desc, english);
	}

}
