/*
 * Shows either a forum listing or a thread's posts in one list, fetched as XML from a fixed
 * endpoint that takes the forum address as its url parameter. onCreate picks the address and
 * starts a Download thread. Download's run parses the document off the main thread, then posts
 * back to the main looper to set the title, hide the spinner and fill the list with PostAdapter or
 * ForumObjectAdapter. The url, page and lastPage fields are shared between the menu handlers and
 * Download: a page handler rewrites the trailing page-N of url and starts a new Download, which
 * reads page and lastPage back and rebuilds the menu.
 */
package com.caltelix.warframe.forum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Application;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Forums extends Activity {
	private MenuItem refresh;
	private ListView lv;
	private String url;
	/**
	 * Both stay 0 until a thread page's main element sets them, and the menu tests page != 0 to
	 * tell a thread from a listing.
	 */
	private int lastPage = 0, page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; this one backs the spinner
		// toggled by setProgressBarIndeterminateVisibility.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);
		getSupportActionBar().setTitle("Forums");
		lv = (ListView) findViewById(R.id.content_list);

		// The intent's data URI wins, then the url extra, then the forum root; only the url extra
		// enables the paging items in the menu.
		Uri data = getIntent().getData();
		if (data != null) {
			url = data.toString();
		} else if ((url = getIntent().getStringExtra("url")) == null) {
			url = "https://forums.warframe.com/";
		}
		// Html.fromHtml turns entities such as &amp; back into characters before the address is
		// appended unencoded, so url always ends with the forum address and any page-N suffix.
		url = "http://caltelix.example/warframe/get_forum.php?url=" + Html.fromHtml(url).toString();

		new Download(this).start();
		// The posted Runnable replaces this title; it runs on this same main thread, so it always
		// comes after onCreate returns.
		getSupportActionBar().setTitle("Loading...");

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		refresh = menu.add(Strings.get("refresh")).setIcon(R.drawable.ic_menu_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				refresh.setVisible(false);
				setProgressBarIndeterminateVisibility(true);
				new Download(Forums.this).start();
				return true;
			}
		});
		// A thread's page rebuilds this menu once it is shown, so Refresh shows from then on.
		refresh.setVisible(page != 0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Paging items depend on page and lastPage from the last Download, and exist only for
		// screens opened with a url extra.
		if (getIntent().getStringExtra("url") != null) {
			if (page > 1) {
				menu.add("Previous Page").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Replaces only a page-N at the very end of url, e.g. on page 3 a url
						// ending in page-3 now ends in page-2.
						url = url.replaceFirst("page-[0-9]+\\z", "page-" + (page - 1));
						refresh.setVisible(false);
						setProgressBarIndeterminateVisibility(true);
						new Download(Forums.this).start();
						return true;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			if (page != 0) {
				menu.add("Goto page...").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						View v = getLayoutInflater().inflate(R.layout.forum_page_selector, null);
						final AbstractWheel aw = (AbstractWheel) v.findViewById(R.id.numbers);
						// The wheel lists pages 1 to lastPage while its items are zero-based, so
						// page 4 is item 3 and item i maps back to page i + 1.
						NumericWheelAdapter adapter = new NumericWheelAdapter(Forums.this, 1, lastPage, "%s");
						adapter.setItemResource(R.layout.wheel_text_centered);
						adapter.setItemTextResource(R.id.text);
						aw.setViewAdapter(adapter);
						aw.setCurrentItem(page - 1);
						AlertDialog ad = new AlertDialogBuilder(Forums.this).setTitle("Select page number").setView(v).setPositiveButton("Go", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Pattern p = Pattern.compile("page-[0-9]+\\z");
								Matcher m = p.matcher(url);

								// A page-N suffix is appended when url does not yet end with one.
								if (m.find()) url = url.replaceFirst("page-[0-9]+\\z", "page-" + (aw.getCurrentItem() + 1));
								else url += "page-" + (aw.getCurrentItem() + 1);

								refresh.setVisible(false);
								setProgressBarIndeterminateVisibility(true);
								new Download(Forums.this).start();
							}
						}).create();
						ad.show();
						return true;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			if (page < lastPage) {
				menu.add("Next Page").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Pattern p = Pattern.compile("page-[0-9]+\\z");
						Matcher m = p.matcher(url);

						// E.g. on page 1 of 5 with no suffix, page-2 is appended, and the next
						// Download sets page to 2 from the document.
						if (m.find()) url = url.replaceFirst("page-[0-9]+\\z", "page-" + (page + 1));
						else url += "page-" + (page + 1);

						refresh.setVisible(false);
						setProgressBarIndeterminateVisibility(true);
						new Download(Forums.this).start();
						return true;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		boolean returnValue;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's home arrow closes this screen.
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onMenuItemSelected(featureId, item);
				break;
		}

		return returnValue;
	}

	class Download extends Data.NetworkThread {
		public Download(com.caltelix.warframe.Activity a) {
			super(a);
		}

		/**
		 * Builds a ForumObject tree depth-first, each node one level deeper than its parent; every
		 * node must carry title and url attributes, since getNamedItem returns null otherwise and
		 * getTextContent then throws.
		 */
		ForumObject parse(Node n, ForumObject parent) {
			ForumObject object;
			if (n.hasChildNodes()) {
				object = new ForumObject(n.getAttributes().getNamedItem("title").getTextContent(), n.getAttributes().getNamedItem("url").getTextContent(), parent.depth + 1);
				for (int i = 0; i < n.getChildNodes().getLength(); i++) {
					object.addChild(parse(n.getChildNodes().item(i), object));
				}
			} else {
				object = new ForumObject(n.getAttributes().getNamedItem("title").getTextContent(), n.getAttributes().getNamedItem("url").getTextContent(), parent.depth + 1);
			}
			return object;
		}

		@Override
		public void run() {
			super.run();
			// okay is set by the superclass run; nothing is shown when it is false or Data.read
			// returns null.
			if (okay) {
				final Document doc = Data.read(url, Application.ctx, null);
				if (doc != null) {
					final NamedNodeMap attrs = doc.getElementsByTagName("main").item(0).getAttributes();
					// Only thread pages carry page and lastpage, so a listing leaves both fields
					// as they were.
					if (attrs.getNamedItem("page") != null) {
						page = Integer.parseInt(attrs.getNamedItem("page").getTextContent());
						lastPage = Integer.parseInt(attrs.getNamedItem("lastpage").getTextContent());
					}
					// Any post element marks the document as a thread; otherwise the children of
					// main are read as a ForumObject tree.
					if (doc.getElementsByTagName("post").getLength() > 0) {
						final NodeList postNodes = doc.getElementsByTagName("post");
						final Post[] posts = new Post[postNodes.getLength()];
						for (int i = 0; i < posts.length; i++) {
							// The type attribute is optional and becomes null, which Post renders
							// as an ordinary name.
							posts[i] = new Post(postNodes.item(i).getAttributes().getNamedItem("author").getTextContent(), postNodes.item(i).getAttributes().getNamedItem("type") == null ? null : postNodes.item(i).getAttributes().getNamedItem("type").getTextContent(), postNodes.item(i).getTextContent());
						}
						// Views may only be touched on the main thread, so the parsed posts are
						// handed to it through a Handler.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								getSupportActionBar().setTitle(Html.fromHtml(doc.getElementsByTagName("title").item(0).getTextContent()));
								setProgressBarIndeterminateVisibility(false);
								refresh.setVisible(true);
								lv.setAdapter(new PostAdapter(Forums.this, 0, posts));
								// Rebuilds the options menu so Refresh and the paging items
								// reflect the new page and lastPage.
								if (page != 0) supportInvalidateOptionsMenu();
							}
						});
					} else {
						// The root only holds the rows; its children become the list items.
						final ForumObject root = new ForumObject();
						NodeList nodes = doc.getElementsByTagName("main").item(0).getChildNodes();
						for (int i = 0; i < nodes.getLength(); i++) {
							root.addChild(parse(nodes.item(i), root));
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								getSupportActionBar().setTitle(Html.fromHtml(doc.getElementsByTagName("title").item(0).getTextContent()));
								setProgressBarIndeterminateVisibility(false);
								refresh.setVisible(true);
								lv.setAdapter(new ForumObjectAdapter(Forums.this, 0, root.children.toArray(new ForumObject[root.children.size()])));
								if (page != 0) supportInvalidateOptionsMenu();
							}
						});
					}
				}
			}
		}

	}
}
