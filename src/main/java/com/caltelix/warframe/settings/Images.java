/*
 * Lets the user see, download and delete cached images for ten categories, each shown as a
 * preference whose summary gives the disk space used by its images folder. Tapping a category
 * opens an action mode whose buttons act on that category, while the options menu acts on every
 * category or empties the queue. Downloads go into two parallel lists of item names and folder
 * names, consumed head first by one Download thread that shows a notification and refreshes every
 * summary on the main thread after each image.
 */
package com.caltelix.warframe.settings;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.Ability;
import com.caltelix.warframe.core.Archwing;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.Warframe;
import com.caltelix.warframe.views.ProgressPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class Images extends SherlockPreferenceActivity {
	private Context ctx = this;
	/**
	 * Items per category, indexed like names and paths; each item's name is what gets queued for
	 * download.
	 */
	private NamedObject[][] items;
	private String[] names;
	private String[] paths;
	/**
	 * Category whose preference was tapped last, read by the action mode buttons; stays -1 until a
	 * tap.
	 */
	private int current = -1;
	private ActionMode am;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		switch (Data.theme) {
		case 0:
			setTheme(R.style.AppTheme);
			break;
		case 1:
			setTheme(R.style.DarkTheme);
			break;
		}
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(Strings.get("images"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.preference_screen);

		names = new String[] { Strings.get("abilities"), Strings.get("archwings"), Strings.get("enemies"),
				Strings.get("kubrow"), Strings.get("mods"), Strings.get("planets"), Strings.get("resources"),
				Strings.get("sentinels"), Strings.get("warframes"), Strings.get("weapons") };
		paths = new String[] { "abilities", "archwings", "enemies", "kubrow", "mods", "planets", "resources",
				"sentinels", "warframes", "weapons" };

		// Row 0 is a new array with room for four abilities per warframe and per archwing, filled
		// below; the other rows take Data's arrays, with mods and stances merged and weapons
		// flattened to one dimension.
		items = new NamedObject[][] {
				new NamedObject[(Data.warframes.length * 4) + (Data.archwings.length * 4)],
				Data.archwings,
				Data.enemies,
				Data.kubrow,
				Data.mergeNamedObjectArrays(Data.mods, Data.stances),
				Data.planets,
				Data.resources,
				Data.sentinels,
				Data.warframes,
				Data.toOneDim(Data.weapons) };

		// Fills row 0 in order: every warframe's abilities first, then every archwing's.
		int count = 0;
		for (Warframe w : Data.warframes)
			for (Ability a : w.abilities)
				items[0][count++] = a;
		for (Archwing aw : Data.archwings)
			for (Ability a : aw.abilities)
				items[0][count++] = a;

		for (int i = 0; i < names.length; i++) {
			// Copied into a final local so the anonymous listener can capture this loop's index.
			final int j = i;
			ProgressPreference p = new ProgressPreference(this);
			p.setTitle(names[i]);
			p.setKey(paths[i]);
			// The summary shows the bytes used under this category's folder in Data.getDir()'s
			// Warframe Utility/images directory.
			p.setSummary(toNiceFileSize(dirSize(new File(Data.getDir() + "/Warframe Utility/images/" + paths[i] + "/")))
					+ " used");
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					// Remembers the tapped category so the action mode's download and delete act
					// on it.
					current = j;
					am = Images.this.startActionMode(new ActionModeCallback());
					return false;
				}
			});
			getPreferenceScreen().addPreference(p);
		}
	}

	/**
	 * Queues every item of category x, adding one copy of the folder name per item so both lists
	 * stay the same length and index-aligned. A finished Thread can't be restarted, so a fresh
	 * Download is built whenever the current one is not running.
	 */
	private void addAll(int x) {
		for (NamedObject no : items[x])
			downloadNames.add(no.getName());
		for (int i = 0; i < items[x].length; i++)
			downloadPaths.add(paths[x]);
		if (!d.running) {
			d = new Download();
			// Set before the thread starts, so that the next calls add to this queue and start no thread of their own.
			d.running = true;
			d.start();
		}
	}

	/**
	 * Deletes each file directly inside category x's folder, then refreshes that category's
	 * summary; without a storage dir it only shows a toast.
	 */
	private void deleteAll(int x) {
		Log.i("", "Deleting: " + x);
		File dir = Data.getDir();
		if (dir == null) {
			Toast.makeText(ctx, "No SD card found", Toast.LENGTH_SHORT).show();
		} else {
			File fullDir = new File(dir + "/Warframe Utility/images/" + paths[x] + "/");
			if (fullDir.exists()) {
				for (File f : fullDir.listFiles()) {
					// rename to a unique name before deleting
					File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				}
			}
			updateSummary(x);
		}
	}

	/**
	 * Sums file lengths under dir, recursing into subfolders; a missing dir counts as 0 bytes.
	 */
	long dirSize(File dir) {
		long result = 0;
		if (dir.exists()) {
			File[] fileList = dir.listFiles();
			for (File f : fileList) {
				if (f.isDirectory())
					result += dirSize(f);
				else
					result += f.length();
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The alphabetic shortcuts a, b and c act as the items' ids, read back in
		// onMenuItemSelected.
		menu.add(Strings.get("download")).setAlphabeticShortcut('a').setIcon(R.drawable.ic_action_download)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Strings.get("delete")).setAlphabeticShortcut('b').setIcon(android.R.drawable.ic_menu_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Strings.get("stop_all_downloads")).setAlphabeticShortcut('c')
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Shortcut a queues every category and b deletes every category; c empties both queues, so
		// a running Download's loop ends after its current image.
		switch (item.getAlphabeticShortcut()) {
		case 'a':
			for (int i = 0; i < names.length; i++)
				addAll(i);
			break;
		case 'b':
			for (int i = 0; i < names.length; i++)
				deleteAll(i);
			break;
		case 'c':
			downloadNames.clear();
			downloadPaths.clear();
			break;
		}
		return true;
	}

	/**
	 * Divides by 1024 while the quotient stays above 1, stepping up one unit each time: 1536 bytes
	 * gives 1.5 and KB, while exactly 1024 stays 1024 and B because 1024/1024 is not above 1. The
	 * number is formatted by Data.df2 with no space before the unit.
	 */
	String toNiceFileSize(long bytes) {
		double filesize = bytes;
		String[] names = new String[] { "B", "KB", "MB", "GB", "TB" };
		int nameIndex = 0;
		while (filesize / 1024 > 1) {
			filesize /= 1024;
			nameIndex++;
		}
		return Data.df2.format(filesize) + names[nameIndex];
	}

	/**
	 * Finds the preference by position x, relying on onCreate having added them in category order.
	 */
	private void updateSummary(int x) {
		getPreferenceScreen().getPreference(x).setSummary(
				toNiceFileSize(dirSize(new File(Data.getDir() + "/Warframe Utility/images/" + paths[x] + "/")))
						+ " used");
	}

	/**
	 * The download thread in use; addAll replaces it whenever a new run is needed.
	 */
	private Download d = new Download();

	/**
	 * Works through the queues from the head, downloading one image at a time on this thread, then
	 * tidies up once they are empty.
	 */
	class Download extends Thread {
		/**
		 * One id for every notification, so each new one replaces the last and the final cancel
		 * removes it.
		 */
		private final int id = 8282;
		/**
		 * True from just before start until the end of run; addAll reads it to decide whether to
		 * start a new thread.
		 */
		boolean running = false;

		@Override
		public void run() {
			running = true;
			while (downloadNames.size() > 0 && downloadPaths.size() > 0) {
				showNotification(downloadNames.get(0));
				// run() is called directly, so the image downloads on this thread before the head
				// entry is removed.
				new Data.DownloadImage(downloadNames.get(0), downloadPaths.get(0), ctx).run();
				// The stop action may have cleared the queues during the download, so removal only
				// happens if entries remain.
				if (downloadNames.size() > 0) {
					downloadNames.remove(0);
					downloadPaths.remove(0);
				}
				// Summaries are views and must be updated on the main thread, hence the post to
				// the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						for (int x = 0; x < names.length; x++)
							updateSummary(x);
					}
				});
			}
			// Clears anything left if one list ran out before the other.
			downloadNames.clear();
			downloadPaths.clear();
			NotificationManager m = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			m.cancel(id);
			ImageLoader.getInstance().clearMemoryCache();
			running = false;
		}

		/**
		 * Posts an ongoing notification naming the item; tapping it opens Settings with its parent
		 * activities on the back stack.
		 */
		public void showNotification(String message) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setOngoing(true)
					.setSmallIcon(R.drawable.download_animation).setContentTitle("Warframe Utility")
					.setContentText(message + " image is being downloaded");
			Intent resultIntent = new Intent(ctx, Settings.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
			stackBuilder.addParentStack(Settings.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, mBuilder.build());
		}
	}

	/**
	 * Parallel download queues where entry i of each gives an item name and its category folder;
	 * the UI thread appends and clears them while Download reads and removes the head.
	 */
	private ArrayList<String> downloadNames = new ArrayList<String>();
	private ArrayList<String> downloadPaths = new ArrayList<String>();

	/**
	 * Action mode opened by a category tap; its download and delete buttons act on current only.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getAlphabeticShortcut()) {
			case 'a':
				addAll(current);
				break;
			case 'b':
				deleteAll(current);
				break;
			}
			// The action mode closes after either button is used.
			am.finish();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(Strings.get("download")).setAlphabeticShortcut('a').setIcon(R.drawable.ic_action_download)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Strings.get("delete")).setAlphabeticShortcut('b').setIcon(android.R.drawable.ic_menu_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}
	}
}
