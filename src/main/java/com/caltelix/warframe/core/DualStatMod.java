/*
 * A mod carrying two effects, each with its own type. getDesc writes both effect values into the
 * description text. getMods splits the mod into two single-stat Mods that share its rank and other
 * fields, so each effect can be handled like an ordinary mod.
 */
package com.caltelix.warframe.core;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.weapons.Weapon;

public class DualStatMod extends Mod {
	private static final long serialVersionUID = 1L;
	protected double effect2;
	protected Type type2;

	public DualStatMod(String name, Polarity polarity, int energy, double effect1, Type type1, double effect2,
	                   Type type2, int maxRank, Data.Rarity rarity, String droppedBy, Weapon[] worksOn, String desc, String english) {
		super(name, polarity, energy, effect1, type1, maxRank, rarity, droppedBy, worksOn, desc, english);
		this.effect2 = effect2;
		this.type2 = type2;
	}

	@Override
	public Mod clone() {
		DualStatMod clone = new DualStatMod(name, polarity, energy, effect, type, effect2, type2, maxRank, rarity, droppedBy,
				worksOn, desc, english);
		clone.rank = rank;
		return clone;
	}

	@Override
	public String getDesc() {
		String desc;
		// The text needs two "##" markers; with fewer, it falls back to the single-value Mod
		// description. A '%' right after a marker scales that value by 100, and each value is
		// multiplied by rank + 1. Example: "##% damage, ##% speed" with effects 0.1 and 0.05 at
		// rank 2 inserts 30 and 15, each formatted by Data.df2, prefixed with '+' and followed by
		// the kept '%'.
		int index = this.desc.indexOf("##");
		int index2 = this.desc.indexOf("##", index + 2);
		if (index2 == -1) {
			desc = super.getDesc();
		} else {
			double value1 = effect;
			double value2 = effect2;
			if (this.desc.charAt(index + 2) == '%') {
				value1 *= 100;
			}
			// Guards charAt when the second marker ends the string.
			if (index2 + 2 < this.desc.length()) {
				if (this.desc.charAt(index2 + 2) == '%') {
					value2 *= 100;
				}
			}
			desc = this.desc.substring(0, index) + ((value1 > 0) ? "+" : "")
					+ Data.df2.format(value1 * (rank + 1) * (this.desc.charAt(index + 1) == '%' ? 100 : 1))
					+ this.desc.substring(index + 2, index2) + ((value2 > 0) ? "+" : "")
					+ Data.df2.format(value2 * (rank + 1) * (this.desc.charAt(index2 + 1) == '%' ? 100 : 1))
					+ this.desc.substring(index2 + 2, this.desc.length());
		}
		return desc;
	}

	@Override
	public Mod[] getMods() {
		return new Mod[]{
				new Mod(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, worksOn, desc, english),
				new Mod(name, polarity, energy, effect2, type2, maxRank, rank, rarity, droppedBy, worksOn, desc, english),
		};
	}

	@Override
	public String toString() {
		return name;
	}
}
