/*
 * Lists ten image folders as settings rows, each showing how much disk space it uses, and lets the
 * user download or delete images for one folder or for all of them. Downloads run on one Download
 * thread that works through a queue of folder indexes in order. For each folder it posts the
 * folder's names and local file times to the update-check service, fetches each returned path and
 * saves it as a PNG. Progress goes to the folder's row, posted to the main looper, and to an
 * ongoing notification. The arrays names, paths, items and prefs share one index per folder, and
 * onCreate must fill items and prefs before any download starts.
 */
package com.caltelix.warframe.settings;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.caltelix.warframe.Application;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.Ability;
import com.caltelix.warframe.core.Archwing;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.Warframe;
import com.caltelix.warframe.views.ProgressPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Images2 extends SherlockPreferenceActivity {
	private ActionMode am;
	private NamedObject[][] items;
	private ProgressPreference[] prefs;
	/**
	 * Lets the inner classes and dialog builders reach the activity as a Context.
	 */
	private Context ctx = this;
	/**
	 * Index of the folder the user last tapped; it stays -1 until a row is clicked, and the
	 * action-mode menu acts on it.
	 */
	private int current = -1;
	/**
	 * Starts as an idle thread that is never started, so addAll can read its queue and running
	 * flag before any download exists.
	 */
	private Download d = new Download();
	private String[] names = {
			Strings.get("abilities"), Strings.get("archwings"), Strings.get("enemies"), Strings.get("kubrow"),
			Strings.get("mods"), Strings.get("planets"), Strings.get("resources"), Strings.get("sentinels"),
			Strings.get("warframes"), Strings.get("weapons")
	};
	private String[] paths = {
			"abilities", "archwings", "enemies", "kubrow", "mods", "planets", "resources", "sentinels", "warframes",
			"weapons"
	};
	/**
	 * Total image count of the folder being downloaded; the notification uses it as its progress
	 * maximum.
	 */
	private int progressMax = 0;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(Strings.get("images"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(R.xml.preference_screen);
		
		// Index 0 is sized for four abilities for every warframe and every archwing, and the two
		// loops below fill it in that order.
		items = new NamedObject[][] {
				new NamedObject[Data.warframes.length * 4 + Data.archwings.length * 4],
				Data.archwings,
				Data.enemies,
				Data.kubrow,
				Data.mergeNamedObjectArrays(Data.mods, Data.stances),
				Data.planets,
				Data.resources,
				Data.sentinels,
				Data.warframes,
				Data.toOneDim(Data.weapons)
		};
		int count = 0;
		for(Warframe w : Data.warframes) {
			for(Ability a : w.abilities) {
				items[0][count++] = a;
			}
		}
		for(Archwing aw : Data.archwings) {
			for(Ability a : aw.abilities) {
				items[0][count++] = a;
			}
		}
		
		prefs = new ProgressPreference[names.length];
		for(int i = 0; i < names.length; i++) {
			prefs[i] = new ProgressPreference(this);
			prefs[i].setTitle(names[i]);
			prefs[i].setKey(paths[i]);
			// The summary shows the folder's current size, for example 1536 bytes shows as 1.5KB.
			prefs[i].setSummary(toNiceFileSize(dirSize(new File(Data.getDir() + "/Warframe Utility/images/" + paths[i] + "/"))) + " used");
			// Copies the loop index into a final so the click listener can set current to this
			// row's folder.
			final int j = i;
			prefs[i].setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference) {
					current = j;
					am = startActionMode(new ActionModeCallback());
					return false;
				}
			});
			getPreferenceScreen().addPreference(prefs[i]);
		}
	}
	
	/**
	 * Queues one folder for download; if the index is already queued, nothing changes.
	 */
	private void addAll(final int index) {
		if(!d.queue.contains(index)) {
			prefs[index].setProgressVisible(true);
			prefs[index].setIndeterminate(true);
			// A Thread can be started only once, so an idle downloader is replaced by a new one
			// before the folder is queued.
			if(!d.running) {
				d = new Download();
				// Set before the thread starts, so that the next folders join this queue and not a thread of their own.
				d.running = true;
				d.queue.add(index);
				d.start();
			}
			else {
				d.queue.add(index);
			}
		}
	}

	/**
	 * Empties one image folder and then refreshes its row's size; without a storage directory it
	 * only shows a toast.
	 */
	private void deleteAll(int index) {
		Log.i("", "Deleting: "+index);
		File dir = Data.getDir();
		if(dir == null) {
			Toast.makeText(ctx, "No SD card found", Toast.LENGTH_SHORT).show();
		}
		else {
			File fullDir = new File(dir + "/Warframe Utility/images/" + paths[index] + "/");
			if(fullDir.exists()) {
				for(File f : fullDir.listFiles()) {
					// Each file is first renamed with the current millisecond time appended and
					// then deleted under that new name.
					File to = new File(f.getAbsolutePath()+System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				}
			}
			updateSummary(index);
		}
	}
	
	/**
	 * Adds up file lengths recursively through subfolders; a folder that does not exist counts as
	 * 0 bytes.
	 */
	long dirSize(File dir) {
		if(dir.exists()) {
			long size = 0;
			for(File f : dir.listFiles()) {
				if(f.isDirectory()) {
					size += dirSize(f);
				}
				else size += f.length();
			}
			return size;
		}
		return 0;
	}

	@SuppressWarnings("deprecation")
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Strings.get("download")).setAlphabeticShortcut('a').setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Strings.get("delete")).setAlphabeticShortcut('b').setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Strings.get("stop_all_downloads")).setAlphabeticShortcut('c').setIcon(android.R.drawable.ic_menu_close_clear_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// The toolbar items are told apart by their alphabetic shortcuts: a downloads every
		// folder, b asks before deleting every folder, c stops the queue.
		switch(item.getAlphabeticShortcut()) {
		case 'a':
			for(int i = 0; i < names.length; i++) {
				addAll(i);
			}
			break;
		case 'b':
			new AlertDialog.Builder(ctx)
			.setTitle("Delete all images?")
			.setMessage("Are you sure you want to delete all images that this app has downloaded?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for(int i = 0; i < names.length; i++) {
						deleteAll(i);
					}
				}
			})
			.setNegativeButton("No", null)
			.show();
			break;
		case 'c':
			// The folder in progress stays at the head of the queue, as run removes it when done.
			while(d.queue.size() > 1) {
				// Drops each waiting folder from the queue and hides its progress bar.
				prefs[d.queue.remove(1)].setProgressVisible(false);
			}
			break;
		}
		return true;
	}
	
	/**
	 * Divides by 1024 while the quotient stays above 1, then formats the value with Data.df2. For
	 * example, 1536 becomes 1.5 with unit KB, and exactly 1024 stays 1024 with unit B because
	 * 1024/1024 is not above 1.
	 */
	String toNiceFileSize(long bytes) {
		double doubleBytes = bytes;
		String[] sizes = {
				"B", "KB", "MB", "GB", "TB"
		};
		int size = 0;
		while(doubleBytes / 1024 > 1) {
			doubleBytes /= 1024;
			size++;
		}
		return Data.df2.format(doubleBytes) + sizes[size];
	}
	
	/**
	 * Recomputes the size of one folder and writes it into that row's summary; the row index
	 * matches the folder index.
	 */
	private void updateSummary(final int index) {
		getPreferenceScreen().getPreference(index).setSummary(toNiceFileSize(dirSize(new File(Data.getDir() + "/Warframe Utility/images/" + paths[index] + "/"))) + " used");
	}
	
	class Download extends Thread {
		/**
		 * One notification id is shared by every progress update and by the final cancel, so each
		 * update replaces the last one.
		 */
		private final int id = 8282;
		boolean running = false;
		/**
		 * Folder indexes waiting to be downloaded; the head is the folder in progress.
		 */
		ArrayList<Integer> queue = new ArrayList<Integer>();
		// The folder being downloaded, apart from current, the folder that the user has selected.
		private int folder;
		public void run() {
			running = true;
			while(queue.size() > 0) {
				final int i = queue.get(0);
				folder = i;
				showNotification(0, true);
				// Each entry is [name, seconds since the file was last modified or 0 if it is
				// absent, folder]. Spaces in the name become underscores, and apostrophes and
				// backslashes are removed, so "Big Rock" with no file gives
				// ["Big_Rock",0,"resources"].
				String data = "[";
				// Maps the server's cleaned path to the local file name, which keeps the name's
				// original spelling.
				HashMap<String, String> map = new HashMap<String, String>();
				for(final NamedObject no : items[i]) {
					File file = new File(Data.getDir() + "/Warframe Utility/images/" + paths[i] + "/" + no.getName() + ".png");
					data += "[\"" + no.getName().replace(' ', '_').replace("'", "").replace("\\", "") + "\"," + (file.exists() ? file.lastModified() / 1000 : 0) + ",\"" + paths[i] + "\"],";
					map.put("images/" + paths[i] + "/" + no.getName().replace(' ', '_').replace("'", "").replace("\\", "") + ".png", no.getName() + ".png");
				}
				// Replaces the trailing comma with the closing bracket; with no items, the string
				// becomes just "]".
				data = data.substring(0, data.length() - 1) + "]";
	
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://updates.example/warframe/images_update_check.php");
				try {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
					pairs.add(new BasicNameValuePair("data", data));
					httppost.setEntity(new UrlEncodedFormEntity(pairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					data = EntityUtils.toString(entity, HTTP.UTF_8);
					// The reply must be an object whose "images" array lists the paths to fetch,
					// relative to the image host.
					final JSONObject json = new JSONObject(data);
					final JSONArray images = json.getJSONArray("images");
					// UI changes must run on the main thread, so this thread posts the bar's
					// maximum there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							prefs[i].setMax(images.length());
							prefs[i].setIndeterminate(false);
						}
					});
					progressMax = images.length();
					for(int k = 0;k<images.length();k++) {
						final int progress = k;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								prefs[i].setProgress(progress);
								updateSummary(i);
							}
						});
						showNotification(progress, false);
						Bitmap b = null;
						HttpURLConnection con = (HttpURLConnection) new URL("http://cdn.updates.example/warframe/" + images.get(k).toString()).openConnection();
						con.setAllowUserInteraction(false);
						con.setInstanceFollowRedirects(true);
						con.setConnectTimeout(2000);
						con.setReadTimeout(10000);
						con.setRequestMethod("GET");
						con.connect();
						// 304 and 404 replies are skipped. Any other status besides 200 leaves the
						// bitmap null and is only logged.
						if((con.getResponseCode()!=HttpURLConnection.HTTP_NOT_MODIFIED)&&(con.getResponseCode()!=HttpURLConnection.HTTP_NOT_FOUND)) {
							if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
								InputStream in = con.getInputStream();
								b = BitmapFactory.decodeStream(in);
								in.close();
							}
							if(b == null) {
								Log.i("", images.get(k).toString()+" returned null");
							}
							else {
								File dir = Data.getDir();
								if(dir == null) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										Toast.makeText(Application.ctx.getApplicationContext(), "No SD card detected", Toast.LENGTH_SHORT).show();
									}});
								}
								else {
									String fullDir = dir+ "/Warframe Utility/images/" + paths[i] + "/";
									// The server path is translated back through the map, so the
									// file keeps the object's original name.
									File f = new File(fullDir+map.get(images.get(k).toString()));
									if(!f.exists()) {
										f.getParentFile().mkdirs();
										// Creates an empty .nomedia file in the folder, which
										// tells the Android media scanner to skip it.
										new File(fullDir + ".nomedia").createNewFile();
										f.createNewFile();
									}
									FileOutputStream fos = new FileOutputStream(f);
									// Re-encodes the decoded bitmap as PNG; for this lossless
									// format the quality value is ignored.
									b.compress(Bitmap.CompressFormat.PNG, 90, fos);
									fos.flush();
									fos.close();
								}
							}
						}
						else {
							con.disconnect();
						}
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							prefs[i].setProgressVisible(false);
						}
					});
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
				queue.remove(0);
			}
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(id);
			// Once the queue is empty, the notification is cancelled and the image loader's memory
			// cache is cleared, so bitmaps cached before the download are dropped.
			ImageLoader.getInstance().clearMemoryCache();
			running = false;
		}
		/**
		 * Shows or updates the ongoing progress notification for the current folder. Tapping it
		 * opens this screen with Home and Settings placed below it on the back stack.
		 */
		public void showNotification(int progress, boolean indeterminate) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
					.setOngoing(true)
					.setSmallIcon(R.drawable.download_animation)
					.setContentTitle("Warframe Utility")
					.setContentText("Downloading images: "+names[folder])
					.setProgress(progressMax, progress, indeterminate);
			
			Intent resultIntent = new Intent(ctx, Images2.class);
	
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
			stackBuilder.addNextIntent(new Intent(ctx, Home.class));
			stackBuilder.addNextIntent(new Intent(ctx, Settings.class));
			stackBuilder.addNextIntent(resultIntent);
			
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, mBuilder.build());
		}
	}
	
	/**
	 * Contextual menu for the single folder stored in current; it offers download and delete only.
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@SuppressWarnings("deprecation")
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(Strings.get("download")).setAlphabeticShortcut('a').setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Strings.get("delete")).setAlphabeticShortcut('b').setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu is not changed after it is created.
			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getAlphabeticShortcut()) {
			case 'a':
				addAll(current);
				break;
			case 'b':
				deleteAll(current);
				break;
			}
			// Closes the action mode after either action.
			am.finish();
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {
			
		}
	}
}
