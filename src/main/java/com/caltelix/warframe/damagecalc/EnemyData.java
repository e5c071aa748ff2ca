/*
 * Pairs an enemy name with a faction string; toString returns the name alone.
 */
package com.caltelix.warframe.damagecalc;

public class EnemyData {
	String name;
	String faction;
	
	public EnemyData(String name, String faction) {
		this.name = name;
		this.faction = faction;
	}

	@Override
	public String toString() {
		return name;
	}
}
