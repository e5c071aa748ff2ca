/*
 * Holds one damage type's modifier against each enemy class in one field per column, which
 * DamageTable.getModifiers reads. A status text is kept too, but only toString uses it.
 */
package com.caltelix.warframe.damagecalc;

public class DamageTableRow {
	private String status;
	public Damage.DamageType type;
	/**
	 * Package-private so DamageTable can read each column directly; the switch in getModifiers
	 * names every one of these twelve fields.
	 */
	double clonedFlesh, ferriteArmour, alloyArmour, machinery, flesh, shield, protoShield, robotic, infested,
			infestedFlesh, fossilised, infestedSinew;

	/**
	 * Modifiers are taken by position in the order clonedFlesh through infestedSinew, with type
	 * first and status last. Two swapped doubles still compile, so callers must match this list
	 * exactly.
	 */
	public DamageTableRow(Damage.DamageType type, double clonedFlesh, double ferriteArmour,
	                      double alloyArmour, double machinery, double flesh, double shield,
	                      double protoShield, double robotic, double infested, double infestedFlesh,
	                      double fossilised, double infestedSinew, String status) {
		this.type = type;
		this.clonedFlesh = clonedFlesh;
		this.ferriteArmour = ferriteArmour;
		this.alloyArmour = alloyArmour;
		this.machinery = machinery;
		this.flesh = flesh;
		this.shield = shield;
		this.protoShield = protoShield;
		this.robotic = robotic;
		this.infested = infested;
		this.infestedFlesh = infestedFlesh;
		this.fossilised = fossilised;
		this.infestedSinew = infestedSinew;
		this.status = status;
	}

	@Override
	public String toString() {
		return "DamageRow(type: " + type + ", clonedFlesh: " + clonedFlesh + ", ferriteArmour: " +
				ferriteArmour + ", alloyArmour: " + alloyArmour + ", machinery: " + machinery +
				", flesh: " + flesh + ", shield: " + shield + ", protoShield: " + protoShield +
				", robotic: " + robotic + ", infested: " + infested + ", infestedFlesh: " +
				infestedFlesh + ", fossilised: " + fossilised + ", infestedSinew: " + infestedSinew +
				", status: " + status;
	}
}
