/*
 * Holds one puzzle piece: its fixed centre, its image index, its current and target rotation in 60
 * degree steps, and whether it currently matches the target. The constructor picks a random start,
 * and rotate updates complete after every turn.
 */
package com.caltelix.warframe.minigames.hacking;

class Hex {
	final int x;
	final int y;
	int arrayID = 0;
	boolean complete = false;
	int rotation = 0;
	int tapsNeeded = 0;
	private int targetRotation = 0;

	public Hex(int x, int y, int arrayID, int targetRotation) {
		this.x = x;
		this.y = y;
		this.arrayID = arrayID;
		// A random multiple of 60 from 0 to 300, so a piece may start already solved.
		rotation = (int) (Math.random() * 6) * 60;
		this.targetRotation = targetRotation;
		// Fewest turns in either direction. For example, rotation 300 and target 60 differ by 240
		// one way and 120 the other, so 2 taps.
		tapsNeeded = Math.min(Math.abs(targetRotation - rotation), 360 - Math.abs(rotation -
				targetRotation)) / 60;
		// Applies the normalisation and completion check to the starting angle without turning it.
		rotate(0);
	}

	public void rotate(int rotation) {
		this.rotation += rotation;
		// A single wrap is enough only when each turn is at most one full circle, which brings the
		// angle back into 0 to 359.
		if (this.rotation >= 360) this.rotation -= 360;
		if (this.rotation < 0) this.rotation += 360;
		// piece 5 looks the same when turned by 180 degrees
		if (arrayID != 5) complete = this.rotation == targetRotation;
		else
			complete = this.rotation == targetRotation || this.rotation + 180 == targetRotation ||
					this.rotation - 180 == targetRotation;
	}
}
