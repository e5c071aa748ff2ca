/*
 * Models a kubrow pet with a name, a birth value, and happiness, health and hygiene stats that
 * each start at 70.
 */
package com.caltelix.warframe.minigames.kubragotchi;

public class Kubrow {
	String name;
	long born;
	
	int happiness = 70;
	int health = 70;
	int hygiene = 70;
	
	void sleep() {
		
	}
	
	void eat(FoodType foodType) {
		switch (foodType) {
		case NANO_SPORES:
			
			break;

		case PLASTIDS:
			
			break;
		}
	}
	
	void clean() {
		// From the starting 70, one clean reaches 120, which is then clipped to 100.
		hygiene += 50;
		if (hygiene > 100) hygiene = 100;
	}
	
	void play() {
		
	}
	
	public Kubrow(String name, long born) {
		this.name = name;
		this.born = born;
	}
	
	enum FoodType {NANO_SPORES, PLASTIDS}
}
