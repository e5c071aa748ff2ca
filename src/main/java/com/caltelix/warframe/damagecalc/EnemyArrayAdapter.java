/*
 * Lets the stock ArrayAdapter build each row, for both the closed view and the drop-down list, and
 * then puts the enemy's faction icon at the row's start.
 */
package com.caltelix.warframe.damagecalc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelix.warframe.R;

/**
 * Each row shows the enemy's name with its faction icon on the left. General has no faction and
 * no icon.
 */
public class EnemyArrayAdapter extends ArrayAdapter<EnemyData> {

	public EnemyArrayAdapter(Context context, int resource, EnemyData[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is built from the layout given to the constructor, so that layout must be a
		// TextView for the cast in withIcon.
		return withIcon(super.getView(position, convertView, parent), getItem(position));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withIcon(super.getDropDownView(position, convertView, parent), getItem(position));
	}

	private View withIcon(View row, EnemyData enemy) {
		// Zero clears the start drawable, so a recycled row that showed another faction's icon
		// loses it; General and any unlisted faction get zero.
		int icon = 0;
		// faction must not be null, because a switch on a null String throws NullPointerException.
		switch (enemy.faction) {
			case "GRINEER":
				icon = R.drawable.grineer_icon;
				break;
			case "CORPUS":
				icon = R.drawable.corpus_icon;
				break;
			case "INFESTATION":
				icon = R.drawable.infestation_icon;
				break;
			case "CORRUPTED":
				icon = R.drawable.corrupted_icon;
				break;
			case "WILD":
				icon = R.drawable.wild_icon;
				break;
		}
		((TextView) row).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return row;
	}
}
