/*
 * Lists kubrows in a searchable screen, passing Data.kubrow to Searchable before its onCreate
 * runs.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;

public class Kubrows extends Searchable<com.caltelix.warframe.core.Kubrow> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		objects = Data.kubrow;
		
		super.onCreate(savedInstanceState);
	}
}
