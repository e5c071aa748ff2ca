/*
 * Holds one bug or feature entry: its name, a status parsed from text into the Status enum, a
 * display colour picked from that status, a vote count and a progress value. A value of -1 means
 * no votes or no progress was given.
 */
package com.caltelix.warframe.development;

import android.graphics.Color;

public class Item {
	public Item(String name, String status, int progress, int votes) {
		this.name = name;
		// valueOf needs the exact constant name, such as "IN_PROGRESS"; any other text throws
		// IllegalArgumentException.
		this.status = Status.valueOf(status);
		switch (this.status) {
			case COMPLETED:
				colour = Color.GREEN;
			break;
			case IN_PROGRESS:
				colour = Color.YELLOW;
			break;
			case PLANNED:
				colour = Color.rgb(255, 165, 0);
			break;
			case NONE:
				colour = Color.RED;
			break;
		}
		this.votes = votes;
		// A completed item always reports 100 progress, whatever value was passed in.
		if (this.status == Status.COMPLETED) this.progress = 100;
		else this.progress = progress;
	}
	public Item(String name, String status) {
		this(name, status, -1, -1);
	}
	public Item(String name, String status, int progress) {
		this(name, status, progress, -1);
	}
	final String name;
	int colour;
	final int votes;
	int progress = -1;
	final Status status;
	
	@Override
	public String toString() {
		return "Item(name: "+name+", status: "+status+", votes: "+votes+", colour: "+colour+", progress: "+progress+")";
	}

	enum Status {
		COMPLETED,
		IN_PROGRESS,
		PLANNED,
		NONE
	}
}
