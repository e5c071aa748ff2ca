/*
 * Shows one alert row that the user can tap. The adapter hands it a view holder and the alert
 * through set. While the view is attached, a handler ticks once a second to refresh the countdown
 * text and redraw the emblem. A tap opens a contextual action bar on the hosting AlertsInvasions
 * activity, whose am field holds the current mode. Its actions toggle completion, turn the reward
 * off in shared preferences and rerun PollReceiver in visual-only mode, or share the alert as
 * plain text. set must be called before the view is attached, because the first tick runs right
 * away and reads both fields.
 */
package com.caltelix.warframe.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.alerts.Alert;
import com.caltelix.warframe.alerts.AlertsAdapter;
import com.caltelix.warframe.alerts.AlertsInvasions;
import com.caltelix.warframe.alerts.PollReceiver;
import com.caltelix.warframe.core.Mod;

public class AlertView extends LinearLayout {
	/**
	 * Row views filled in by the adapter; the timer writes the countdown into its timeLeft and
	 * redraws its image.
	 */
	private AlertsAdapter.ViewHolder holder;
	private Alert alert;
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the view, and
	 * ticks run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Each tick updates the time left and redraws the emblem's ring, then reposts itself. It runs
	 * until it is removed in onDetachedFromWindow.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			alert.setTimeLeft(holder.timeLeft);
			holder.image.invalidate();
			handler.postDelayed(this, 1000);
		}
	};

	public AlertView(Context context) {
		super(context);
	}

	public AlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public AlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Posting on attach and removing on detach ties the ticking to the time the view is in a
	 * window. The click listener casts the context, so the view must sit inside an AlertsInvasions
	 * activity.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(new ActionModeCallback());
			}
		});
		handler.post(timerRunnable);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(timerRunnable);
	}

	/**
	 * Overwrites both fields, so a reused view shows the new alert from its next tick on.
	 */
	public void set(AlertsAdapter.ViewHolder holder, Alert alert) {
		this.holder = holder;
		this.alert = alert;
	}

	private class ActionModeCallback implements ActionMode.Callback {

		/**
		 * The first button's label follows alert.completed. The alphabetic shortcuts a to d double
		 * as the ids that onActionItemClicked switches on. The block item appears only when the
		 * alert has a non-empty reward item.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (alert.completed) {
				menu.add("Mark as not completed").setAlphabeticShortcut('a').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("Mark as completed").setAlphabeticShortcut('b').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (alert.item != null && alert.item.length() > 0) {
				menu.add("I don't want this").setIcon(R.drawable.ic_menu_block).setAlphabeticShortcut('c').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			menu.add("Share").setIcon(android.R.drawable.ic_menu_share).setAlphabeticShortcut('d').setShowAsAction(MenuItem
					.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Intent i;
			switch (item.getAlphabeticShortcut()) {
				// Flip the stored state, then finish and restart the action mode so
				// onCreateActionMode rebuilds the menu with the opposite label.
				case 'a':
					alert.completed = false;
					((AlertsInvasions) getContext()).markCompleted(alert, false);
					((AlertsInvasions) getContext()).am.finish(); // Action picked, so close the CAB
					((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(new
							ActionModeCallback());
					break;
				case 'b':
					alert.completed = true;
					((AlertsInvasions) getContext()).markCompleted(alert, true);
					((AlertsInvasions) getContext()).am.finish(); // Action picked, so close the CAB
					((AlertsInvasions) getContext()).am = ((AlertsInvasions) getContext()).startActionMode(new
							ActionModeCallback());
					break;
				case 'c':
					// The bracketed tag in the item text picks which list of names to search. A
					// matching name is saved as false in the default preferences, and PollReceiver
					// redraws with visualOnly set. An item with none of these tags changes
					// nothing.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					if (alert.item.contains("(Blueprint)")) {
						// This loop has no break, unlike the other branches, so each blueprint
						// name found in the item is switched off and triggers its own refresh.
						for (String s : Data.getAlertBPs()) {
							if (alert.item.contains(s)) {
								prefs.edit().putBoolean(s, false).commit();
								new PollReceiver().onReceive(getContext(), new Intent().putExtra("visualOnly", true));
							}
						}
					} else if (alert.item.contains("(Resource)")) {
						for (String s : Data.getAlertResources()) {
							if (alert.item.contains(s)) {
								prefs.edit().putBoolean(s, false).commit();
								new PollReceiver().onReceive(getContext(), new Intent().putExtra("visualOnly", true));
								break;
							}
						}
					} else if (alert.item.contains("(Mod)")) {
						for (String s : Data.getNightmareMods()) {
							if (alert.item.contains(s)) {
								prefs.edit().putBoolean(s, false).commit();
								new PollReceiver().onReceive(getContext(), new Intent().putExtra("visualOnly", true));
								break;
							}
						}
					} else if (alert.item.contains("(Aura)")) {
						for (Mod m : Data.getAuras()) {
							if (alert.item.contains(m.name)) {
								prefs.edit().putBoolean(m.name, false).commit();
								new PollReceiver().onReceive(getContext(), new Intent().putExtra("visualOnly", true));
								break;
							}
						}
					}
					break;
				case 'd':
					i = new Intent();
					i.setAction(Intent.ACTION_SEND);
					// Example: name X, 5000 credits, no item and "12m" on screen give "Alert: X:
					// 5000cr - 12m left" plus the signature line. The item part is added only when
					// it is non-empty.
					i.putExtra(Intent.EXTRA_TEXT, "Alert: " + alert.name + ": " + alert.credits + "cr" + (alert.item != null &&
							alert.item.length() > 0 ? (", " + alert.item) : "") + " - " +
							holder.timeLeft.getText() + " left" +
							"\nSent via Warframe Utility for Android");
					i.setType("text/plain");
					getContext().startActivity(Intent.createChooser(i, "Share alert via..."));
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}
}
