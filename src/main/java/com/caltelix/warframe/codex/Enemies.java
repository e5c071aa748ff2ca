/*
 * Lists enemies in a searchable screen with an All entry plus one category per faction, and shows
 * the missing-data notice when enemy or damage-table data are absent.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Enemy;
import com.caltelix.warframe.core.NamedObject;

import java.util.ArrayList;

public class Enemies extends Searchable<Enemy> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		objects = Data.enemies;
		
		// One more slot than there are factions: index 0 is "All", and faction i sits at index i +
		// 1 with its readable name.
		String[] cats = new String[Data.Faction.values().length + 1];
		cats[0] = "All";
		for (int i = 0; i < (cats.length - 1); i++) {
			cats[i + 1] = Data.makeReadable(Data.Faction.values()[i].toString());
		}
		
		super.onCreate(savedInstanceState);
		setCategories(cats);
		
		// The notice appears if the enemy list or the damage table, or its rows, is null or empty.
		if (Data.enemies == null || Data.enemies.length == 0 || Data.damageTable == null || Data.damageTable.rows == null || Data.damageTable.rows.length == 0) Data.showMissingCodexData(this);
	}
	
	@Override
	ArrayList<NamedObject> categorySearch(ArrayList<NamedObject> objects, int category) {
		ArrayList<NamedObject> okay = new ArrayList<NamedObject>();
		for (NamedObject no : objects) {
			Enemy e = (Enemy) no;
			
			// The number given is compared directly with the faction ordinal; for example,
			// category 2 keeps the enemies of the third Faction value.
			if (e.faction.ordinal() == category) okay.add(no);
		}
		
		return okay;
	}
}
