/*
 * Builds the codex menu: ten buttons, each pairing a localised label, an icon and the screen class
 * for one kind of entry, then sets the codex title.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.menu.MainMenu;

public class Codex extends MainMenu {
	boolean customisable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each label is looked up by key through Data.getString when the screen is created, so it
		// follows the current strings.
		buttons = new Button[] { new Button(Data.getString("archwings"), R.drawable.archwings, Archwings.class),
								 new Button(Data.getString("enemies"), R.drawable.enemies, Enemies.class),
								 new Button(Data.getString("kubrow"), R.drawable.kubrow, Kubrow.class),
								 new Button(Data.getString("mods"), R.drawable.mods, Mods.class),
								 new Button(Data.getString("planets"), R.drawable.planets, Planets.class),
								 new Button(Data.getString("resources"), R.drawable.resources, Resources.class),
								 new Button(Data.getString("sentinels"), R.drawable.sentinels, Sentinels.class),
								 new Button(Data.getString("stances"), R.drawable.stances, Stances.class),
								 new Button(Data.getString("warframes"), R.drawable.warframes, Warframes.class),
								 new Button(Data.getString("weapons"), R.drawable.weapons, Weapons.class)
		};
		
		super.onCreate(savedInstanceState);
		
		setTitle(Strings.get("codex"));
	}
}
