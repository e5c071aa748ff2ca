/*
 * Fills each row of the invasions list from an Invasion array and lets the user act on a tapped
 * row through a contextual action mode. getView binds a row through a cached ViewHolder and calls
 * formatTextViews for each side's mission and reward. Tapping a row stores its index in current
 * and starts an ActionModeCallback, which reads data[current] to mark that invasion completed or
 * not, or to share it. The context must be the AlertsInvasions activity, since the click and menu
 * handlers cast to it to reach am, startActionMode and markCompleted.
 */
package com.caltelix.warframe.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.views.InvasionBar;

class InvasionsAdapter extends ArrayAdapter<Invasion> {
	private final Context ctx;
	/**
	 * The array given to the constructor, indexed by position in getView and by current in the
	 * action menu.
	 */
	private final Invasion[] data;
	/**
	 * Index of the last tapped row, read by ActionModeCallback; it stays -1 until a click, and
	 * callbacks are only created after a click has set it.
	 */
	private int current = -1;

	public InvasionsAdapter(Context context, int textViewResourceId, Invasion[] objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		data = objects;
	}

	/**
	 * Credit rewards are recognized by containing "cr": "1500cr" shows "1500" with the credits
	 * drawable, while "0cr" clears the reward, its icon and the mission text. Any other reward
	 * becomes linked text through Data.getSpan against Data.resources, opening Detail. Its icon is
	 * removed because a recycled row may still carry the credits drawable.
	 */
	void formatTextViews(TextView iMission, TextView iReward, String missionType, String reward) {
		if (reward.contains("cr")) {
			if (reward.equals("0cr")) {
				iReward.setText("");
				iReward.setCompoundDrawables(null, null, null, null);
				iMission.setText("");
			} else {
				iReward.setText(reward.substring(0, reward.indexOf("cr")));
				iReward.setCompoundDrawablesWithIntrinsicBounds(null, null,
				                                                ctx.getResources()
				                                                   .getDrawable(R.drawable.credits),
				                                                null);
				iMission.setText(missionType);
			}
		} else {
			iReward.setText(Data.getSpan(reward, (Activity) getContext(), new Intent(getContext(),
			                                                                         Detail.class),
			                             new NamedObject[][]{Data.resources}));
			iReward.setCompoundDrawables(null, null, null, null);
			iMission.setText(missionType);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered, and its ViewHolder is kept as
		// the view's tag so later calls skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.invasion, parent, false);
			holder = new ViewHolder();
			holder.ib = (InvasionBar) convertView.findViewById(R.id.invasionBar);
			holder.iFaction = (TextView) convertView.findViewById(R.id.iFaction);
			holder.iMission = (TextView) convertView.findViewById(R.id.iMission);
			holder.iReward = (TextView) convertView.findViewById(R.id.iReward);
			holder.node = (TextView) convertView.findViewById(R.id.node);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.dFaction = (TextView) convertView.findViewById(R.id.dFaction);
			holder.dMission = (TextView) convertView.findViewById(R.id.dMission);
			holder.dReward = (TextView) convertView.findViewById(R.id.dReward);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call because a recycled row still shows the previous
		// invasion's values.
		holder.ib.setInvasion(data[position]);
		holder.iFaction.setText(Data.capitaliseAllFirsts(data[position].iFaction.toString()));
		formatTextViews(holder.iMission, holder.iReward, data[position].iMission, data[position].iReward);
		// Node and region are joined back as "Name (Region)" so getSpan can link the text against
		// Data.planets.
		holder.node.setText(Data.getSpan(data[position].node + " (" + data[position].region + ")",
		                            (Activity) ctx, new Intent(ctx, Detail.class),
		                            new NamedObject[][]{Data.planets}));
		holder.desc.setText(Data.capitaliseAllFirsts(data[position].desc));
		holder.dFaction.setText(Data.capitaliseAllFirsts(data[position].dFaction.toString()));
		formatTextViews(holder.dMission, holder.dReward, data[position].dMission, data[position].dReward);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mark current position as clicked and start the contextual ActionMenu
				current = position;
				((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(
						new ActionModeCallback());
			}
		});

		return convertView;
	}

	private class ActionModeCallback implements ActionMode.Callback {
		/**
		 * The alphabetic shortcuts double as item identifiers: onActionItemClicked dispatches on
		 * 'a', 'b' and 'c'.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Offer the opposite of the invasion's current completion state
			if (data[current].completed)
				menu.add("Mark as not completed").setAlphabeticShortcut('a').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			else
				menu.add("Mark as completed").setAlphabeticShortcut('b').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Share").setIcon(android.R.drawable.ic_menu_share).setAlphabeticShortcut('c').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports the menu as unchanged; the completion label is refreshed by
			// restarting the mode instead.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getAlphabeticShortcut()) {
				// After the flag is flipped and saved through markCompleted, the mode is finished
				// and restarted so onCreateActionMode rebuilds the menu with the opposite label.
				case 'a':
					data[current].completed = false;
					((AlertsInvasions) getContext()).markCompleted(data[current], false);
					((AlertsInvasions) getContext()).am.finish();
					((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(new ActionModeCallback());
					break;
				case 'b':
					data[current].completed = true;
					((AlertsInvasions) getContext()).markCompleted(data[current], true);
					((AlertsInvasions) getContext()).am.finish();
					((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(new ActionModeCallback());
					break;
				case 'c':
					// Shares one plain-text summary of factions, rewards, node, region and
					// percentage through the system chooser.
					Intent i = new Intent();
					i.setAction(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_TEXT, "Invasion: " + Data.capitaliseFirst(data[current].iFaction.toString()) +
					                              " vs. " + Data.capitaliseFirst(data[current].dFaction.toString()) + "(" +
					                              data[current].iReward + " vs. " + data[current].dReward + ") - " + data[current].node +
					                              " (" + data[current].region + ") - " + data[current].percentage + "%" +
					                              "\nSent via Warframe Utility for Android");
					i.setType("text/plain");
					getContext().startActivity(Intent.createChooser(i, "Share invasion via..."));
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}
	}

	class ViewHolder {
		InvasionBar ib;
		TextView iFaction, iMission, iReward;
		TextView node, desc;
		TextView dFaction, dMission, dReward;
		TextView percentage;
	}
}
