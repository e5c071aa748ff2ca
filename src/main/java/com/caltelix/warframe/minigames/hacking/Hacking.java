/*
 * Hosts the hacking puzzle and wires the action bar, a hold-to-rotate-left button and three
 * difficulty toggles to the HackingView in the layout. HackingView reads the rotateLeft flag
 * whenever a hex is tapped. Each toggle writes into the view's allowed array and rebuilds the
 * puzzle through create.
 */
package com.caltelix.warframe.minigames.hacking;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

public class Hacking extends Activity {
	/**
	 * Static so HackingView can read it directly; true only while the rotate-left button is held
	 * down.
	 */
	static boolean rotateLeft = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hacking);
		getSupportActionBar().setTitle(Strings.get("hacking"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		findViewById(R.id.rotateLeft).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rotateLeft = true;
						break;
					case MotionEvent.ACTION_UP:
					// Cancel clears the flag too, so an interrupted touch does not leave rotation
					// stuck to the left.
					case MotionEvent.ACTION_CANCEL:
						rotateLeft = false;
						break;
				}
				return true;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		String[] difficulties = {Strings.get("easy"), Strings.get("medium"), Strings.get("hard")};
		final Hacking hacking = this;
		final HackingView hv = (HackingView) findViewById(R.id.hackingview);
		// Items are added in easy, medium, hard order, so j matches the difficulty index in
		// hv.allowed and in the view's puzzle table. All items start checked, matching allowed,
		// which also starts all true.
		for (int i = 0; i < 3; i++) {
			final int j = i;
			menu.add(difficulties[i]).setCheckable(true).setChecked(true).setOnMenuItemClickListener
					(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							item.setChecked(!item.isChecked());
							hv.allowed[j] = item.isChecked();
							// At least one difficulty must stay allowed, because create picks from
							// the combined puzzles of the allowed ones. Unchecking the last one is
							// undone, and the current puzzle is left as it is.
							if (!hv.allowed[0] && !hv.allowed[1] && !hv.allowed[2]) {
								hv.allowed[j] = true;
								item.setChecked(true);
								Toast.makeText(hacking, "You cannot uncheck all difficulties",
										Toast.LENGTH_SHORT).show();
							} else hv.create();
							return true;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	/**
	 * The up arrow closes the activity; every item, whatever its id, is reported as handled.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

}
