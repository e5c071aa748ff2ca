/*
 * Lists archwings in a searchable screen by handing Data.archwings to Searchable before its
 * onCreate runs.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Archwing;

public class Archwings extends Searchable<Archwing> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		objects = Data.archwings;
		
		super.onCreate(savedInstanceState);
	}
}
