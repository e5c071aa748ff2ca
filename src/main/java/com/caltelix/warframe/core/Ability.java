/*
 * Describes an ability by its name, energy cost and description, and builds the row view that
 * shows it inside an ability list, with its icon looked up by name under the app data directory.
 */
package com.caltelix.warframe.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.views.TextView;

public class Ability extends NamedObject {
	private static final long serialVersionUID = 1L;
	private int energy;
	private String desc;

	public Ability(String name, int energy, String desc) {
		this.name = name;
		this.energy = energy;
		this.desc = desc;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final Activity activity, ViewGroup root) {
		LinearLayout v = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.ability_view, root, false);

		((TextView) v.findViewById(R.id.name)).setText(name);
		((TextView) v.findViewById(R.id.energy)).setText("" + energy);
		((TextView) v.findViewById(R.id.desc)).setText(desc);

		// The icon file is named exactly after the ability, and the 50 by 50 dp size is passed as
		// the layout parameters for whatever Data.imageOrButton places in the view.
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/abilities/" + name + ".png",
				v, new LinearLayout.LayoutParams(Data.dpToPixels(50), Data.dpToPixels(50)));

		return v;
	}
}
