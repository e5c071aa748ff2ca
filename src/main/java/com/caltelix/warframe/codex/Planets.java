/*
 * Lists planets in a searchable screen, setting the list before Searchable's setup and showing the
 * missing-data notice when it is null or empty.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Planet;

public class Planets extends Searchable<Planet> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		objects = Data.planets;
		
		super.onCreate(savedInstanceState);
		
		if (Data.planets == null || Data.planets.length == 0) Data.showMissingCodexData(this);
	}
}
