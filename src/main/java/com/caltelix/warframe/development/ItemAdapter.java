package com.caltelix.warframe.development;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelix.warframe.R;
import com.caltelix.warframe.views.PieChartProgress;

/**
 * Each row shows the item's name, its status in the status colour and a pie of its progress, or
 * of its votes towards votesForPlanned when no progress is given.
 */
public class ItemAdapter extends ArrayAdapter<Item> {
	/**
	 * Votes a feature needs to become planned. The server may send another value.
	 */
	static int votesForPlanned = 100;

	final int resId;

	public ItemAdapter(Context context, int resource, Item[] objects) {
		super(context, resource, objects);
		resId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) row = LayoutInflater.from(getContext()).inflate(resId, parent, false);
		Item item = getItem(position);

		((TextView) row.findViewById(R.id.name)).setText(item.name);
		TextView status = (TextView) row.findViewById(R.id.status);
		status.setText(item.status.toString().replace('_', ' '));
		status.setTextColor(item.colour);

		TextView votes = (TextView) row.findViewById(R.id.votes);
		votes.setVisibility(item.votes >= 0 ? View.VISIBLE : View.GONE);
		votes.setText(item.votes + "/" + votesForPlanned + " votes");

		PieChartProgress pie = (PieChartProgress) row.findViewById(R.id.progress);
		if (item.progress >= 0) {
			pie.setVisibility(View.VISIBLE);
			pie.setPieColour(item.colour);
			pie.setTextColour(Color.WHITE).setValues(0, 100, item.progress);
		} else if (item.votes >= 0) {
			pie.setVisibility(View.VISIBLE);
			pie.setPieColour(item.colour);
			pie.setTextColour(Color.WHITE).setValues(0, votesForPlanned, item.votes);
		} else {
			pie.setVisibility(View.INVISIBLE);
		}
		return row;
	}
}
