/*
 * Stores an array of DamageTableRow and reads it in two ways. getModifiers takes one enemy-type
 * column across all rows, and getRow finds the row for a damage type.
 */
package com.caltelix.warframe.damagecalc;

import com.caltelix.warframe.core.Enemy;
import com.caltelix.warframe.core.NamedObject;

public class DamageTable {
	public DamageTableRow[] rows;

	public DamageTable(DamageTableRow[] rows) {
		this.rows = rows;
	}

	/**
	 * Returns one value per row in row order, so index i matches rows[i]; an enemy type with no
	 * case leaves 0.0.
	 */
	public double[] getModifiers(Enemy.Type type) {
		double[] values = new double[rows.length];
		for (int i = 0; i < rows.length; i++) {
			switch (type) {
				case ALLOY_ARMOUR:
					values[i] = rows[i].alloyArmour;
					break;
				case CLONED_FLESH:
					values[i] = rows[i].clonedFlesh;
					break;
				case FERRITE_ARMOUR:
					values[i] = rows[i].ferriteArmour;
					break;
				case FLESH:
					values[i] = rows[i].flesh;
					break;
				case FOSSILISED:
					values[i] = rows[i].fossilised;
					break;
				case INFESTED:
					values[i] = rows[i].infested;
					break;
				case INFESTED_FLESH:
					values[i] = rows[i].infestedFlesh;
					break;
				case INFESTED_SINEW:
					values[i] = rows[i].infestedSinew;
					break;
				case MACHINERY:
					values[i] = rows[i].machinery;
					break;
				case PROTO_SHIELD:
					values[i] = rows[i].protoShield;
					break;
				case ROBOTIC:
					values[i] = rows[i].robotic;
					break;
				case SHIELD:
					values[i] = rows[i].shield;
					break;
			}
		}
		return values;
	}
	
	/**
	 * Returns a new array sized to rows with every entry null.
	 */
	public NamedObject[] getNO() {
		return new NamedObject[rows.length];
	}

	/**
	 * Linear search that returns the first row of that type, or null if none matches.
	 */
	DamageTableRow getRow(Damage.DamageType type) {
		for (DamageTableRow row : rows) {
			if (row.type == type) return row;
		}
		return null;
	}
}
