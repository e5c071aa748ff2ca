/*
 * Shows a two-tab screen of bugs and planned features fetched from a server, and lets the user
 * vote on a feature. A Download thread reads an XML document and parses its bug and item elements
 * into the bugs and features arrays. It then re-selects the current tab on the main thread, so
 * setItems rebuilds the list. The refresh menu item starts another Download, and the first menu
 * creation starts one when nothing has loaded yet. A Vote thread posts the chosen item's name and
 * then reloads through Download.
 */
package com.caltelix.warframe.development;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Development extends Activity implements ActionBar.TabListener {
	/**
	 * Indexed by the selected tab position, so its order must match the tab order built in
	 * onCreate; only the empty-list message reads it.
	 */
	private final String[] niceNames = new String[] {"bugs", "planned features"};
	/**
	 * Both arrays stay null until the first Download finishes; Download replaces them with empty
	 * arrays, never null, when the server lists none.
	 */
	private Item[] bugs;
	private Item[] features;
	private Context ctx;
	/**
	 * Holds the dialog most recently built by a list click, so the No button can cancel it;
	 * Download also passes it to Data.read.
	 */
	private AlertDialog ad = null;
	private MenuItem refresh;
	/**
	 * Position of the selected tab, kept so a finished Download can redraw the same tab and
	 * setItems can pick the matching empty message.
	 */
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress-spinner window feature has to be requested before setContentView, or
		// setSupportProgressBarIndeterminateVisibility has nothing to show.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.development);
		ctx = this;
		getSupportActionBar().setTitle(Strings.get("development"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setText(Strings.get("bugs"));
		tab.setTabListener(this);
		getSupportActionBar().addTab(tab);
		tab = getSupportActionBar().newTab();
		tab.setText(Strings.get("features"));
		tab.setTabListener(this);
		getSupportActionBar().addTab(tab);
	}

	/**
	 * Called from the Download thread, so the UI changes are posted to the main looper; it shows
	 * the refresh item again and stops the spinner, undoing showWaiting.
	 */
	void hideWaiting() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				refresh.setVisible(true);
				setSupportProgressBarIndeterminateVisibility(false);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		refresh = menu.add(Strings.get("refresh"))
		.setIcon(R.drawable.ic_menu_refresh)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new Download(Development.this).start();
				return true;
			}
		});
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Loads automatically only when neither list has been fetched, so recreating the menu
		// after a load does not download again.
		if (bugs == null && features == null) new Download(this).start();
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home (up) button is handled, and it closes the screen; every selection returns
		// true, marking it as consumed.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		index = tab.getPosition();
		// Tab 0 shows bugs without voting and tab 1 shows features with voting; either array may
		// still be null before the first download, which setItems treats as empty.
		switch (index) {
			case 0: setItems(bugs, false); break;
			case 1: setItems(features, true); break;
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	/**
	 * Fills the shared ListView with the given items and turns voting on or off; the explanatory
	 * text view is shown only when there is nothing to list.
	 */
	void setItems(final Item[] items, final boolean voteable) {
		final ListView lv = (ListView) findViewById(R.id.listView);
		// A null array and a zero-length array both fall to the else branch.
		if (items != null && items.length != 0) {
			findViewById(R.id.text).setVisibility(View.GONE);
			final ItemAdapter ia = new ItemAdapter(this, R.layout.development_item, items);
			lv.setAdapter(ia);
			if (voteable) {
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// Only items that are PLANNED or NONE can be voted on, and the confirm
						// dialog's Yes starts a Vote carrying that item's name; COMPLETED and
						// IN_PROGRESS items get an explanatory dialog instead.
						switch (ia.getItem(position).status) {
							case PLANNED:
							case NONE:
								ad = new AlertDialogBuilder(ctx)
								.setTitle("Confirm")
								.setMessage("Do you want to vote for this to be added to the app next more than any other item?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Vote(Development.this, ia.getItem(position).name).start();
									}
								})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ad.cancel();
									}
								})
								.create();
							break;
							case COMPLETED:
							case IN_PROGRESS:
								ad = new AlertDialogBuilder(ctx)
								.setMessage("Features that have been completed, or that are in progress, cannot be voted on")
								.create();
							break;
						}
						// Every Status case assigns ad above, so the dialog shown here is the one
						// just built for this click.
						ad.show();
					}
				});
			}
			else lv.setOnItemClickListener(null);
		}
		else {
			findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text)).setText("There are no "+niceNames[index]+" at the moment");
			// An empty adapter clears rows left over from the previous tab or the previous
			// download.
			ItemAdapter ia = new ItemAdapter(this, R.layout.development_item, new Item[0]);
			lv.setAdapter(ia);
		}
	}

	/**
	 * Mirror of hideWaiting: hides refresh while a download runs so it cannot be pressed again,
	 * and starts the spinner, posted to the main looper.
	 */
	void showWaiting() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				refresh.setVisible(false);
				setSupportProgressBarIndeterminateVisibility(true);
			}
		});
	}

	/**
	 * Background fetch that rebuilds both arrays from the server document and then redraws the
	 * visible tab.
	 */
	class Download extends Data.NetworkThread {
		public Download(Activity activity) {
			super(activity);
		}
		
		@Override
		public void run() {
			super.run();
			// Stops before any network work when the okay flag inherited from the base thread is
			// false after super.run().
			if (!okay) return;
			showWaiting();
			Document doc = Data.read(Data.getBaseURL(ctx)+"warframe/get.php?query=wund", null, ad);
			// A null document counts as a failed download: the toast and hideWaiting run on the
			// main thread, and both arrays keep their previous contents.
			if (doc == null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ctx, "Couldn't download data - please check your internet connection", Toast.LENGTH_SHORT).show();
						hideWaiting();
					}
				});
				return;
			}
			// The vote total goes into a static field on ItemAdapter, so every adapter shares it;
			// when the element is missing, the previous value stays.
			if (doc.getElementsByTagName("votesforplanned") != null && doc.getElementsByTagName("votesforplanned").getLength() > 0)
				ItemAdapter.votesForPlanned = Integer.parseInt(doc.getElementsByTagName("votesforplanned").item(0).getTextContent());
			// Each item element becomes a feature; the name, status and votes attributes are read
			// unconditionally, and an absent progress attribute is stored as -1.
			if (doc.getElementsByTagName("item") != null && doc.getElementsByTagName("item").getLength() != 0) {
				NodeList items = doc.getElementsByTagName("item");
				features = new Item[items.getLength()];
				for (int i = 0; i < features.length; i++) {
					NamedNodeMap attributes = items.item(i).getAttributes();
					Node progress = attributes.getNamedItem("progress");
					if (progress == null) {
						features[i] = new Item(attributes.getNamedItem("name").getTextContent(),
						attributes.getNamedItem("status").getTextContent(),
						-1, Integer.parseInt(attributes.getNamedItem("votes").getTextContent()));
					}
					else {
						features[i] = new Item(attributes.getNamedItem("name").getTextContent(),
						attributes.getNamedItem("status").getTextContent(),
						Integer.parseInt(progress.getTextContent()), Integer.parseInt(attributes.getNamedItem("votes").getTextContent()));
					}
				}
			}
			else features = new Item[0];
			// Bug elements carry no vote count, so the shorter Item constructors set votes to -1.
			if (doc.getElementsByTagName("bug") != null && doc.getElementsByTagName("bug").getLength() != 0) {
				NodeList items = doc.getElementsByTagName("bug");
				bugs = new Item[items.getLength()];
				for (int i = 0; i < bugs.length; i++) {
					NamedNodeMap attributes = items.item(i).getAttributes();
					Node progress = attributes.getNamedItem("progress");
					if (progress == null) {
						bugs[i] = new Item(attributes.getNamedItem("name").getTextContent(),
						attributes.getNamedItem("status").getTextContent());
					}
					else {
						bugs[i] = new Item(attributes.getNamedItem("name").getTextContent(),
						attributes.getNamedItem("status").getTextContent(),
						Integer.parseInt(progress.getTextContent()));
					}
				}
			}
			else bugs = new Item[0];
			// The arrays were filled on this background thread; the list is rebuilt on the main
			// thread by re-running onTabSelected for whichever tab is showing now, which may
			// differ from the one showing when the download began.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onTabSelected(getSupportActionBar().getTabAt(index), null);
				}
			});
			hideWaiting();
		}
	}

	/**
	 * Background thread that submits one vote for the named item and then refreshes the lists.
	 */
	class Vote extends Data.NetworkThread {
		final String choice;

		public Vote(Activity activity, String choice) {
			super(activity);
			this.choice = choice;
		}
		
		@Override
		public void run() {
			super.run();
			if (!okay) return;
			List<NameValuePair> arguments = new ArrayList<NameValuePair>();
			// The device's ANDROID_ID is sent under the imei key, together with the chosen item
			// name, as a URL-encoded form body.
			arguments.add(new BasicNameValuePair("imei",
			Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			arguments.add(new BasicNameValuePair("choice", choice));
			HttpPost post = new HttpPost();
			try {
				post.setURI(new URI("https://vote-server.example/warframe/vote.php"));
				post.setEntity(new UrlEncodedFormEntity(arguments));
				new DefaultHttpClient().execute(post);
			}
			catch (URISyntaxException e) {}
			catch (UnsupportedEncodingException e) {}
			catch (ClientProtocolException e) {}
			catch (IOException e) {}
			// Runs whatever the outcome of the POST, so the lists and vote counts are reloaded
			// from the server either way.
			new Download(Development.this).start();
		}
	}
}
