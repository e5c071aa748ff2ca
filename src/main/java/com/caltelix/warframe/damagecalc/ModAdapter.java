/*
 * Adapts an array of Mod to list rows. Each row is a single TextView showing the mod's name, with
 * its polarity icon drawn at the right edge. getView reuses recycled rows through a ViewHolder
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.caltelix.warframe.damagecalc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;

public class ModAdapter extends ArrayAdapter<Mod> {
	Context ctx;
	int resId;
	/**
	 * This is the same array passed to the superclass, and getView indexes it directly by
	 * position.
	 */
	Mod[] data;

	public ModAdapter(Context context, int resource, Mod[] objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.resId = resource;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// TextView is cached in the tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resId, parent, false);

			holder = new ViewHolder();
			holder.tv = (TextView) row.findViewById(R.id.text);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.tv.setText(data[position].name);
		switch (data[position].polarity) {
			case BAR:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bar, 0);
				break;
			case D:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.d, 0);
				break;
			// Clearing is needed because a recycled row may still carry another mod's icon.
			case NONE:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case SCRATCH:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.scratch, 0);
				break;
			case V:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v, 0);
				break;
			case WARD:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ward, 0);
				break;
			case Y:
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.polarity_y, 0);
				break;
		}

		return row;
	}

	class ViewHolder {
		TextView tv;
	}
}
