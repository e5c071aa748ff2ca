/*
 * Shared behaviour for the loadout calculator screens: the save, open and clear actions, the
 * portrait or landscape relayout, and converting the slots in emv to and from a small XML file.
 * Saving runs saveLoadout, then saveFile, then getXML. Opening runs openLoadout and then
 * loadModFile, whose list passes the chosen file's text to parseModsString. That method refills
 * the slots, updates the totals and calls the subclass's calculate. The ad field holds whichever
 * dialog is open so that its handlers can close it.
 */
package com.caltelix.warframe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.Mod.Polarity;
import com.caltelix.warframe.views.EditText;
import com.caltelix.warframe.views.EightModView2;
import com.caltelix.warframe.views.ModView;
import com.caltelix.warframe.views.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Base screen for loadout calculators. Subclass layouts must provide the ids root, general, stats,
 * formaused and modenergyused. Subclasses calculate and name what the mods are on; saving and
 * opening loadouts is shared.
 */
public abstract class Calculator extends Activity {

	Mod.Polarity[] defaultPolarities;
	/**
	 * The slot view that every loadout method reads and fills; it must be set before the menu or
	 * the loadout methods are used.
	 */
	protected EightModView2 emv;
	/**
	 * An action mode opened elsewhere; it is finished on each orientation change.
	 */
	public ActionMode am;
	/**
	 * The dialog last built by saveLoadout or loadModFile; Cancel and delete handlers close it
	 * through this field.
	 */
	public AlertDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The casts need general and stats to sit directly in a LinearLayout, and root to be a
		// LinearLayout.
		LinearLayout general = (LinearLayout) findViewById(R.id.general);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) general.getLayoutParams();
		TableLayout damages = (TableLayout) findViewById(R.id.stats);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) damages.getLayoutParams();
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				LinearLayout root = (LinearLayout) findViewById(R.id.root);
				// Portrait stacks the two panels at full width; weight 0 keeps them from sharing
				// leftover space.
				root.setOrientation(LinearLayout.VERTICAL);
				lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp1.weight = 0;
				general.setLayoutParams(lp1);
				lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp2.weight = 0;
				damages.setLayoutParams(lp2);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				root = (LinearLayout) findViewById(R.id.root);
				// Landscape puts them side by side: width 0 with weight 1 each gives each panel
				// half of the row.
				root.setOrientation(LinearLayout.HORIZONTAL);
				lp1.width = 0;
				lp1.weight = 1;
				general.setLayoutParams(lp1);
				lp2.width = 0;
				lp2.weight = 1;
				damages.setLayoutParams(lp2);
				break;
		}
		if (am != null) am.finish();
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public final boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The three shared actions are added first and shown in the bar when there is room.
		// Subclasses add theirs through setOptionsMenuItems, since this method is final.
		menu.add(Strings.get("save_loadout"))
				.setIcon(android.R.drawable.ic_menu_save)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						saveLoadout();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Strings.get("open_loadout"))
				.setIcon(R.drawable.ic_menu_archive)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						openLoadout();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Strings.get("remove_all"))
				.setIcon(android.R.drawable.ic_menu_delete)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						emv.removeAllMods();
						return true;
					}
				})
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		setOptionsMenuItems(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		// The bar's home button closes the screen; every other id goes to the context-item
		// handler.
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Hook for subclasses to add menu items after the shared ones; it does nothing by default.
	 */
	public void setOptionsMenuItems(com.actionbarsherlock.view.Menu menu) {

	}

	/**
	 * Recomputes the stats from the current slots; parseModsString calls it last, after the totals
	 * are shown.
	 */
	public abstract void calculate();

	/**
	 * The loadout file's element that names what the mods are on ("weapon" or "warframe"), and the
	 * name of the one on screen.
	 */
	protected abstract String loadoutTag();

	protected abstract String loadoutName();

	/** Shows the named weapon or warframe, as picking it from its list does. */
	protected abstract void showLoadoutItem(String name);

	/**
	 * One weapon (or warframe) element, then one mod element per slot in slot order, with an empty
	 * name and rank for an empty slot. parseModsString fills slots by that position.
	 */
	String getXML() {
		// The root is an ordinary element named xml with a version attribute. For a weapon W with
		// a rank 3 mod A in slot 0 and slot 1 empty, the output is the weapon element, then one
		// mod element with name A and rank 3, then one mod element with empty name and rank.
		String out = "<xml version=\"1.0\"><" + loadoutTag() + ">" + loadoutName() + "</" + loadoutTag() + ">";

		for (ModView mv : emv.modViews) {
			if (mv.mod != null) {
				out = out + "<mod name=\"" + mv.mod.name + "\" rank=\"" + mv.mod.rank + "\" polarity=\"" + mv.polarity
						+ "\" />";
			} else {
				// An empty slot still gets an element, so later elements keep their slot index.
				out = out + "<mod name=\"\" rank=\"\" polarity=\"" + mv.polarity + "\" />";
			}
		}

		return out + "</xml>";
	}

	void loadModFile(Context c) {
		// The folder is stored in a field so the click handler can rebuild the chosen file's path;
		// with no storage folder, the filesystem root is listed.
		File dir = Data.getDir();
		if (dir == null) {
			folder = new File("/");
		} else {
			folder = new File(dir + "/Warframe Utility/mods/");
		}
		AlertDialog.Builder builder = new AlertDialogBuilder(c);
		builder.setTitle("Select a file to open:");

		final File[] files = folder.listFiles();
		// listFiles returns null for a missing or unreadable folder; that case and an empty folder
		// both show only a toast, and no dialog is built.
		if (files == null || files.length == 0) {
			Toast.makeText(c, "No saved loadouts", Toast.LENGTH_SHORT).show();
		} else {
			// Sorting by path puts files in one folder in name order.
			Arrays.sort(files);

			builder.setAdapter(new FileAdapter(this, 0, files), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Lines are joined with no separator; getXML writes everything on one
						// line, so files it wrote lose nothing.
						BufferedReader reader = new BufferedReader(new FileReader(new File(folder + "/"
								+ files[which].getName())));
						String data = "";
						String line;
						while ((line = reader.readLine()) != null) {
							data += line;
						}
						reader.close();

						// Read and parse errors are dropped without a message; one raised inside
						// parseModsString comes after the slots were cleared, so they stay empty.
						parseModsString(data);
					} catch (Exception e) {
					}
				}
			});

			// Kept in ad so a delete in the list can close this dialog before a fresh list is
			// opened.
			ad = builder.create();
			ad.show();
		}
	}

	private File folder;

	public void openLoadout() {
		loadModFile(this);
	}

	/**
	 * Clears every slot first. The weapon (or warframe) is matched by exact name, and each mod
	 * element fills the slot with the same index. An unknown or empty name leaves that slot empty.
	 */
	@SuppressLint("NewApi")
	public void parseModsString(String data) throws SAXException, IOException, ParserConfigurationException {

		emv.removeAllMods();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Loadouts may come from other apps, so refuse DTDs where the parser supports it
		try {
			// The catch lets a parser without this feature still be built.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(data));
		Document doc = builder.parse(is);

		// The first element named by loadoutTag must exist; its text picks the item before any mod
		// is placed.
		showLoadoutItem(doc.getElementsByTagName(loadoutTag()).item(0).getTextContent());
		Node n;
		NodeList mods = doc.getElementsByTagName("mod");
		// Element i fills slot i, and the first entry of Data.mods with that exact name is used.
		for (int i = 0; i < mods.getLength(); i++) {
			n = mods.item(i);
			for (int j = 0; j < Data.mods.length; j++) {
				if (n.getAttributes().getNamedItem("name").getTextContent().equals(Data.mods[j].name)) {
					emv.setMod(Data.mods[j], i);
					try {
						// A rank that is not a number is logged and replaced by 0.
						emv.modViews[i].setModRank(Integer.parseInt(n.getAttributes().getNamedItem("rank")
								.getTextContent()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						emv.modViews[i].setModRank(0);
					}
					try {
						emv.modViews[i].setPolarity(Polarity.valueOf(n.getAttributes().getNamedItem("polarity")
								.getTextContent()));
					} catch (NullPointerException e) {
						// Only happens when the saved file has no polarity attribute
					}
					break;
				}
			}
		}

		// The energy and forma labels are refreshed from the refilled slots before calculate runs.
		updateModEnergy(emv.getTotalEnergy());
		updateFormaUsed(emv.getTotalPolarisations(emv.getPolarities()));
		calculate();
	}

	void saveFile(Context c, String name) {
		File dir = Data.getDir();
		String data = getXML();
		if (dir == null) {
			// With no storage folder, the file goes to private app storage as name.mods;
			// MODE_PRIVATE replaces any file of that name.
			String filename = name + ".mods";
			FileOutputStream outputStream;
			try {
				outputStream = c.openFileOutput(filename, Context.MODE_PRIVATE);
				outputStream.write(data.getBytes());
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Otherwise the folder is created if needed. For the name MyBuild the file is
				// Warframe Utility/mods/MyBuild.mods under the storage folder, and an existing
				// file is overwritten.
				String folderName = dir + "/Warframe Utility/mods/";
				new File(folderName).mkdirs();
				String filename = folderName + name + ".mods";
				File f = new File(filename);
				if (!f.exists()) f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				OutputStreamWriter writer = new OutputStreamWriter(fos);
				writer.write(data);
				writer.close();
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveLoadout() {
		final EditText input = new EditText(this);
		// Prefilled with the current item's name, so saving without editing names the file after
		// it.
		input.setText(loadoutName());
		ad = new AlertDialogBuilder(this).setTitle("Choose a file name:").setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The typed text is used as the file name as typed; saveFile adds the
						// .mods extension.
						saveFile(Calculator.this, input.getText().toString());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ad.cancel();
					}
				}).create();
		ad.show();
	}

	/**
	 * Lists saved loadout files by name, each row with a delete icon.
	 */
	class FileAdapter extends ArrayAdapter<File> {

		File[] data;

		public FileAdapter(Context context, int resource, File[] objects) {
			// The resource id is not used for rows, since getView inflates list_item_file itself.
			super(context, resource, objects);
			this.data = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the views cached in its holder instead of finding them again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_file, parent, false);
				holder = new ViewHolder();
				holder.tv = (android.widget.TextView) convertView.findViewById(R.id.text);
				holder.v = convertView.findViewById(R.id.deleteImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// replace removes every .mods in the name, so a.mods shows as a.
			holder.tv.setText(data[position].getName().replace(".mods", ""));
			// Set on every call, because a recycled row may now stand for a different file.
			holder.v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Calculator.this).setTitle("Delete mod loadout?").setMessage("Are you sure you want to delete this mod loadout?").setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After deleting, the open list is closed and rebuilt so the
									// file disappears; if none remain, a toast shows instead of a
									// list.
									data[position].delete();
									ad.cancel();
									loadModFile(Calculator.this);
								}
							}).setNegativeButton("No", null).show();
				}
			});
			return convertView;
		}

		class ViewHolder {
			android.widget.TextView tv;
			View v;
		}
	}


	/**
	 * Shows the count after its label, such as the label, a colon and 2.
	 */
	public void updateFormaUsed(int formaUsed) {
		((TextView) findViewById(R.id.formaused)).setText(Strings.get("formaused") + ": " + formaUsed);
	}

	public void updateModEnergy(int energy) {
		((TextView) findViewById(R.id.modenergyused)).setText(Strings.get("modenergyused") + ": " + energy);
	}

}
