package com.caltelix.warframe.foundry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

/**
 * Each row shows the item's name and the time left until it is built, or that it is complete.
 * Foundry rebuilds this adapter every second, so each row is computed afresh.
 */
public class FoundryAdapter extends ArrayAdapter<FoundryItem> {
	final int resId;

	public FoundryAdapter(Context context, int resource, FoundryItem[] objects) {
		super(context, resource, objects);
		resId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) row = LayoutInflater.from(getContext()).inflate(resId, parent, false);
		FoundryItem fi = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(fi.name);

		long diff = fi.end - System.currentTimeMillis();
		String timeLeft;
		if (diff <= 0) {
			timeLeft = "Complete";
		} else {
			// As in Alert.getTimeLeft, each unit is the total less the larger units.
			long hours = Data.millsToHours(diff);
			long mins = Data.millsToMins(diff) - 60 * hours;
			long secs = Data.millsToSecs(diff) - 60 * mins - 3600 * hours;
			timeLeft = hours + "h " + mins + "m " + secs + "s left";
		}
		((TextView) row.findViewById(R.id.timeLeft)).setText(timeLeft);
		return row;
	}
}
