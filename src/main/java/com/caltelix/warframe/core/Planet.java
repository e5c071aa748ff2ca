/*
 * Holds one planet's level range, boss, faction and resources, and builds its codex page. getView
 * fills the planet layout and turns the boss name, the boss drops and each resource into links
 * that open the Detail screen. Boss drops are matched against all weapon categories flattened into
 * one array plus the warframes. Resources are laid out as a row of images above a row of labels.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.ResourceImage;
import com.caltelix.warframe.codex.Detail;

import java.io.File;

public class Planet extends NamedObject {

	private static final long serialVersionUID = 1L;

	int minLevel, maxLevel;
	String bossName;
	String resources[];
	String bossLocation, bossDrops;
	public String english;

	Data.Faction faction;

	public Planet(String name, int minLevel, int maxLevel, String bossName, String bossLocation, String bossDrops, Data.Faction faction, String[] resources, String english) {
		this.name = name;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.bossName = bossName;
		this.bossLocation = bossLocation;
		this.bossDrops = bossDrops;
		this.faction = faction;
		this.resources = resources;
		this.english = english;
	}

	/**
	 * Returns english rather than name, so lookups through getName use the English text.
	 */
	@Override
	public String getName() {
		return english;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		View view = activity.getLayoutInflater().inflate(R.layout.planet_view, root, false);

		// The image path uses the English name.
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/planets/" + getName() + ".png", view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.enemyLevel)).setText(minLevel + " - " + maxLevel);
		((TextView) view.findViewById(R.id.bossName)).setText(Data.getSpan(bossName, activity, new Intent(activity, Detail.class), new NamedObject[][]{Data.enemies}));
		((TextView) view.findViewById(R.id.bossName)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) view.findViewById(R.id.bossLocation)).setText(bossLocation);
		((TextView) view.findViewById(R.id.bossDrops)).setText(Data.getSpan(bossDrops, activity, new Intent(activity, Detail.class), Data.toOneDim(Data.weapons), Data.warframes));
		((TextView) view.findViewById(R.id.bossDrops)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) view.findViewById(R.id.faction)).setText(Data.makeReadable(faction.toString()));

		TableRow tr1 = (TableRow) view.findViewById(R.id.resourceImageRow);
		TableRow tr2 = (TableRow) view.findViewById(R.id.resourceDescsRow);

		// Clears any children the layout already placed in the two rows, so only this planet's
		// resources appear.
		tr1.removeAllViews();
		tr2.removeAllViews();

		// Each resource adds one image cell and one label cell in the same column. Both cells
		// share one weight-1 layout, so the columns split the width equally.
		for (String r : resources) {
			ResourceImage iv = new ResourceImage(activity);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			lp.weight = 1f;
			iv.setLayoutParams(lp);
			String path = Data.getDir() + "/Warframe Utility/images/resources/" + r + ".png";
			// Without an image file the cell is made INVISIBLE rather than GONE, which keeps its
			// column in line with the label below.
			if (new File(path).exists()) {
				iv.setVisibility(View.VISIBLE);
				Data.displayImage(path, iv);
			}
			else iv.setVisibility(View.INVISIBLE);
			TextView tv = new TextView(activity);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			// The label is linked against Data.resources.
			tv.setText(Data.getSpan(r, activity, new Intent(activity, Detail.class), new NamedObject[][]{Data.resources}));
			tv.setMovementMethod(new LinkMovementMethod());
			tr1.addView(iv);
			tr2.addView(tv);
		}

		return view;
	}

}
