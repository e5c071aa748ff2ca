/*
 * Hosts the flappy minigame by showing the flappy layout.
 */
package com.caltelix.warframe.minigames.flappy;

import android.os.Bundle;

import com.caltelix.warframe.Activity;
import com.caltelix.warframe.R;

public class Flappy extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flappy);
	}
}
