/*
 * Holds one foundry timer: display name, end time in epoch milliseconds, and id.
 */
package com.caltelix.warframe.foundry;

public class FoundryItem {
	public String name;
	public long end;
	public int id;

	public FoundryItem(String n, long e, int i) {
		name = n;
		end = e;
		id = i;
	}
}
