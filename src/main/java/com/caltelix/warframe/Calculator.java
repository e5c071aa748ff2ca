package com.caltelix.warframe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.views.EightModView2;
import com.caltelix.warframe.views.TextView;

/**
 * Base screen for loadout calculators. Subclass layouts must provide the ids root, general, stats,
 * formaused and modenergyused, and subclasses implement save, open and calculate.
 */
public abstract class Calculator extends Activity {

	Mod.Polarity[] defaultPolarities;
	protected EightModView2 emv;
	public ActionMode am;
	public AlertDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Handles rotation in place. Portrait stacks general and stats at full width with weight 0.
	 * Landscape sets each to width 0 and weight 1, so they split the row evenly.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout general = (LinearLayout) findViewById(R.id.general);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) general.getLayoutParams();
		TableLayout damages = (TableLayout) findViewById(R.id.stats);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) damages.getLayoutParams();
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				LinearLayout root = (LinearLayout) findViewById(R.id.root);
				root.setOrientation(LinearLayout.VERTICAL);
				lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp1.weight = 0;
				general.setLayoutParams(lp1);
				lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp2.weight = 0;
				damages.setLayoutParams(lp2);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				root = (LinearLayout) findViewById(R.id.root);
				root.setOrientation(LinearLayout.HORIZONTAL);
				lp1.width = 0;
				lp1.weight = 1;
				general.setLayoutParams(lp1);
				lp2.width = 0;
				lp2.weight = 1;
				damages.setLayoutParams(lp2);
				break;
		}
		// Any open action mode is ended after the relayout.
		if (am != null) am.finish();
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public final boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(Strings.get("save_loadout"))
				.setIcon(android.R.drawable.ic_menu_save)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						saveLoadout();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Strings.get("open_loadout"))
				.setIcon(R.drawable.ic_menu_archive)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						openLoadout();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Strings.get("remove_all"))
				.setIcon(android.R.drawable.ic_menu_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						emv.removeAllMods();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		setOptionsMenuItems(menu);
		return true;
	}

	/**
	 * Hook for extra menu items; it does nothing by default.
	 */
	public void setOptionsMenuItems(com.actionbarsherlock.view.Menu menu) {

	}

	public abstract void saveLoadout();

	public abstract void openLoadout();

	public abstract void calculate();

	/**
	 * With formaUsed 3 the label reads the localized "formaused" text followed by ": 3".
	 */
	public void updateFormaUsed(int formaUsed) {
		((TextView) findViewById(R.id.formaused)).setText(Strings.get("formaused") + ": " + formaUsed);
	}

	public void updateModEnergy(int energy) {
		((TextView) findViewById(R.id.modenergyused)).setText(Strings.get("modenergyused") + ": " + energy);
	}

}
