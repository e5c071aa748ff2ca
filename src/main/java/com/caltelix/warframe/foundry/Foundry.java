/*
 * Shows a live countdown list of foundry timers stored through the application's DBManager, and
 * lets the user add or remove them. Adding reads the item picked across up to three spinners and
 * an hours/minutes/seconds duration. It then saves a FoundryItem with an absolute end time and an
 * id built from the spinner positions, and schedules an AlarmManager wake-up to FoundryService
 * under that id. Removing cancels the alarm and any notification with that id before deleting the
 * row. setListView reloads the shared data array from the database, and a background thread
 * rebuilds the adapter from that array every second.
 */
package com.caltelix.warframe.foundry;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Application;
import com.caltelix.warframe.DBManager;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.Helmet;
import com.caltelix.warframe.core.Warframe;

import java.util.ArrayList;

public class Foundry extends Activity {
	private ListView lv;
	private FoundryAdapter fa;
	/**
	 * Last rows read from the database; Countdown rebuilds its adapter from this array each tick,
	 * and only setListView replaces it.
	 */
	private FoundryItem[] data;
	/**
	 * Holds the dialog created last; its listeners call cancel and findViewById on this field, so
	 * they act on that dialog.
	 */
	private AlertDialog ad;
	private DBManager dbm;
	private Context ctx;
	/**
	 * Set on the UI thread in onDestroy and polled by the Countdown thread, hence volatile.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Fixed choice lists for spinner1 positions 4 to 6.
	 */
	private String[] other = new String[]{"Derelict Key",
			"Forma",
			"Orokin Catalyst",
			"Orokin Reactor",
			"Titan Extractor",
			"Vault Key",
			"Void Key"};
	/**
	 * helmets, warframeComponents and warframeNames start empty and are filled in onCreate from
	 * Data.warframes.
	 */
	private String[] helmets = new String[]{};
	private String[] sentinels = new String[]{"Carrier",
			"Dethcube",
			"Djinn",
			"Shade",
			"Wyrm"};
	private String[] skins = new String[]{"Brokk",
			"Dagger Axe (Scindo)",
			"Dagger Axe (Zoren)",
			"Manticore"};
	private String[] warframeComponents = new String[]{};
	private String[] warframeNames = new String[]{};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundry);
		ctx = this;
		if (Data.warframes == null) Data.init();
		getSupportActionBar().setTitle(Strings.get("foundry"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		dbm = ((Application) getApplication()).getDBM();

		// Three entries per warframe in name order: a warframe named X yields "X Helmet", "X
		// Chassis", "X Systems" at indices 3k, 3k+1 and 3k+2.
		warframeComponents = new String[Data.warframes.length * 3];
		int i = 0;
		String[] comps = new String[]{" Helmet", " Chassis", " Systems"};
		warframeNames = Data.toStringArray(Data.warframes);
		for (String s : warframeNames) {
			for (String s2 : comps) {
				warframeComponents[i++] = s + s2;
			}
		}

		ArrayList<String> helms = new ArrayList<String>();
		for (Warframe w : Data.warframes) {
			// Names containing "Prime" add no helmet entries; every other warframe adds one "name:
			// helmet" line per helmet.
			if (w.name.contains("Prime")) continue;
			for (Helmet h : w.helmets) {
				helms.add(w.name + ": " + h.name);
			}
		}
		// helmets is still empty here, so toArray returns a new array sized to the list.
		helmets = helms.toArray(helmets);

		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		lv = (ListView) root.findViewById(R.id.listView);
		// The list view and data must be set before Countdown starts, since that thread reads both
		// lv and data.
		setListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ad = new AlertDialogBuilder(ctx)
						.setTitle("Remove Item")
						.setMessage("Do you want to remove this item?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The item is looked up when Yes is pressed, using the position
								// captured at the click and whichever adapter is attached at that
								// moment.
								FoundryItem fi = (FoundryItem) lv.getAdapter().getItem(position);
								// Alarm and notification are cancelled by the item's id before the
								// row is deleted, then the list reloads from the database.
								removeAlarm(fi.id);
								dbm.removeFoundryItem(fi);
								setListView();
								ad.cancel();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.cancel();
							}
						})
						.create();
				ad.show();
			}
		});

		new Countdown().start();

		new AlertDialogBuilder(this)
				.setTitle("Foundry Notice")
				.setView(getLayoutInflater().inflate(R.layout.foundry_dialog, null))
				.create()
				.show();
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Rebuilds the adapter once a second so the remaining times shown keep counting down, until
	 * the screen is destroyed.
	 */
	private class Countdown extends Thread {
		@Override
		public void run() {
			while (!destroyed) {
				// A fresh adapter each tick makes the rows recompute their remaining time; the
				// swap onto lv is posted to the main looper because views may only be changed
				// there.
				fa = new FoundryAdapter(ctx, R.layout.foundry_item, data);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						lv.setAdapter(fa);
					}
				});
				try {
					// An interrupt only cuts this wait short; the loop ends only once destroyed is
					// true.
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {}
			}
		}
	}

	/**
	 * Schedules FoundryService to run at the wall-clock time end, waking the device; the extras
	 * carry the display name (empty when null) and the id.
	 */
	void createAlarm(String name, long end, int id) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Context mycontext = null;
		try {
			mycontext = this.createPackageContext(this.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(mycontext, FoundryService.class);
		intent.putExtra("name", name == null ? "" : name);
		intent.putExtra("id", id);
		assert mycontext != null;
		// The id is the request code, so each item gets its own PendingIntent; cancelling first
		// drops any earlier alarm under the same id before the new one is set.
		PendingIntent pintent = PendingIntent.getService(mycontext,
				id,
				intent,
				0);
		alarm.cancel(pintent);
		alarm.set(AlarmManager.RTC_WAKEUP, end, pintent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Add new item").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final View view = getLayoutInflater().inflate(R.layout.add_foundry_item, null);
				final Spinner spinner1 = (Spinner) view.findViewById(R.id.spinner1);
				final Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);
				final Spinner spinner3 = (Spinner) view.findViewById(R.id.spinner3);

				// spinner1 starts at position 0 (weapons), so spinner2 is preset with weapon
				// categories to match.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Data.weaponCategories);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setAdapter(adapter);

				spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Positions 0 to 6 stand for weapon categories, warframes, warframe
						// components, helmets, sentinels, skins and other items, and spinner2 gets
						// the matching list.
						switch (position) {
							case 0:
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Data.weaponCategories);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter);
								break;
							case 1:
								ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, warframeNames);
								adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter2);
								break;
							case 2:
								ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, warframeComponents);
								adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter3);
								break;
							case 3:
								ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, helmets);
								adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter4);
								break;
							case 4:
								ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, sentinels);
								adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter5);
								break;
							case 5:
								ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, skins);
								adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter6);
								break;
							case 6:
								ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, other);
								adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner2.setAdapter(adapter7);
								break;
						}
						// spinner3 is shown only for weapons, where it lists the weapons of the
						// category picked in spinner2.
						spinner3.setSelection(0);
						if (position == 0) {
							spinner3.setVisibility(View.VISIBLE);
						} else {
							spinner3.setVisibility(View.GONE);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});

				spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// In weapon mode the spinner2 position indexes Data.weapons, so
						// Data.weaponCategories and Data.weapons must be in the same order.
						if (spinner1.getSelectedItemPosition() == 0) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Data.toStringArray(Data.weapons[position]));
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner3.setAdapter(adapter);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});

				ad = new AlertDialogBuilder(ctx)
						.setView(view)
						.setPositiveButton("Add", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name;
								// The name comes from the most specific spinner in use: spinner3
								// for weapons, spinner2 for everything else.
								if (spinner1.getSelectedItemPosition() == 0) {
									name = spinner3.getSelectedItem().toString();
								} else {
									name = spinner2.getSelectedItem().toString();
								}
								// Each position has its own three decimal digits, so positions 1, 4
								// and 0 give 1004000 and no two picks share an id.
								int id = spinner1.getSelectedItemPosition() * 1000000 + spinner2.getSelectedItemPosition() * 1000 + spinner3.getSelectedItemPosition();
								// A blank or non-numeric field leaves its part at zero, so
								// all-blank input gives an end time of now.
								int hours = 0;
								int mins = 0;
								int secs = 0;
								try {
									hours = Integer.parseInt(((EditText) ad.findViewById(R.id.hours)).getEditableText().toString());
								} catch (NumberFormatException ignored) {}
								try {
									mins = Integer.parseInt(((EditText) ad.findViewById(R.id.mins)).getEditableText().toString());
								} catch (NumberFormatException ignored) {}
								try {
									secs = Integer.parseInt(((EditText) ad.findViewById(R.id.secs)).getEditableText().toString());
								} catch (NumberFormatException ignored) {}
								// Example: 1 h 2 min 3 s adds 3000 + 120000 + 3600000 = 3723000 ms
								// to the current time.
								long end = System.currentTimeMillis() + (secs * 1000) + (mins * 60000) + (hours * 3600000);
								// The row is saved and the alarm is set with the same end and id;
								// the list then reloads so the new item appears.
								dbm.addFoundryItem(new FoundryItem(name, end, id));
								createAlarm(name, end, id);
								setListView();
							}
						})
						.create();
				ad.show();
				return true;
			}
		}).setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home/up button is handled, and it closes the screen; every item is still
		// reported as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	/**
	 * Rebuilds a PendingIntent that matches the one from createAlarm. Extras are ignored when
	 * PendingIntents are matched, so the same component and request code id find the scheduled
	 * alarm.
	 */
	void removeAlarm(int id) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Context mycontext = null;
		try {
			mycontext = this.createPackageContext(this.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException ignored) {}
		PendingIntent pintent = PendingIntent.getService(mycontext,
				id,
				new Intent(mycontext, FoundryService.class),
				0);
		alarm.cancel(pintent);
		// Also clears any notification posted under the same id.
		removeNotification(id);
	}

	/**
	 * Notification ids match foundry item ids, which removeAlarm relies on.
	 */
	void removeNotification(int id) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
	}

	/**
	 * Reloads every item from the database into data and attaches a new adapter; it sets the
	 * adapter directly, so it must run on the UI thread.
	 */
	void setListView() {
		data = dbm.getFoundryItems();
		fa = new FoundryAdapter(this, R.layout.foundry_item, data);
		lv.setAdapter(fa);
	}
}
