/*
 * Base screen for a searchable codex list. Subclasses fill objects before calling onCreate, which
 * builds the list, the search view and a drawer, then runs an empty search. Each query keeps the
 * objects whose name, or any word of it, starts with the query. It narrows them by the chosen
 * category through categorySearch, sorts them, stores them in okay and shows them through a
 * NamedObjectAdapter picked by folder. Subclasses with categories call setCategories after
 * onCreate, and drawer picks and onResume go through selectItem, which reruns the saved query.
 * Tapping a row opens Detail with the shown array.
 */
package com.caltelix.warframe.codex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.FragmentActivity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.NamedObjectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@SuppressLint("Registered")
public class Searchable<T extends NamedObject> extends FragmentActivity implements SearchView.OnQueryTextListener {

    /**
     * Starts empty, so search shows the no-data toast if a subclass sets nothing. Subclasses must
     * assign it before super.onCreate, because the first search runs there.
     */
    NamedObject[] objects = new NamedObject[0];
    Context ctx;
    SearchView searchView;
    ListView lv;
    /**
     * Kept so that a category change in selectItem reruns the last typed query.
     */
    String savedQuery = "";
    String[] categories;
    /**
     * The filtered, sorted array currently shown; list positions index into it, so the click
     * handler passes it to Detail together with the position.
     */
    NamedObject[] okay;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawer;
    ListView drawerList;

    private String folder;
    /**
     * category is -1 for no filter, otherwise a drawer position minus one; item is the last tapped
     * row, restored in onResume.
     */
    private int category = -1, item = -1;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsearch);

        ctx = this;
        lv = (ListView) findViewById(R.id.content_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so onResume can scroll back to this row.
                item = position;
                Intent intent = new Intent(ctx, Detail.class);
                intent.putExtra("index", position);
                intent.putExtra("objects", okay);
                // For a class in the weapons package, toString gives "class
                // com.caltelix.warframe.weapons.X". Splitting on dots puts "weapons" at index 3.
                if (okay[position].getClass().toString().split("\\.")[3].equals("weapons")) {
                    intent.putExtra("isWeapon", true);
                }
                startActivity(intent);
            }
        });
        // An intent extra overrides the folder worked out from the class name; Stances sets it to
        // mods.
        folder = getIntent().getStringExtra("folder");
        if (folder == null) {
            // "class com.caltelix.warframe.codex.Warframes" gives "warframes" at index 4. This
            // must equal some Data.updateableData xmlTag, or search never sets an adapter.
            folder = this.getClass().toString().split("\\.")[4].toLowerCase(Locale.UK);
        }
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(Strings.get("search"));
        searchView.setOnQueryTextListener(this);
        getSupportActionBar().setTitle(Strings.get(this.getClass().getSimpleName()
                .toLowerCase(Locale.UK)));

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Stays locked until setCategories unlocks it, so screens without categories get no usable
        // drawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerList = (ListView) findViewById(R.id.listView);
        drawer.setDrawerShadow(R.drawable.holo_dark_drawer_shadow, GravityCompat.START);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.drawable.holo_dark_ic_drawer,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        drawer.setDrawerListener(drawerToggle);

        // The empty query matches every name, since any string starts with the empty string, so
        // the full list shows first.
        search("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer position is category plus one because position 0 is All; with no category
        // picked this selects All, and either way the search reruns.
        if (categories != null && categories.length > 0) {
            if (category > -1) {
                selectItem(category + 1);
            } else {
                selectItem(0);
            }
        }
        lv.setSelection(item);
    }

    // Do category search
    ArrayList<NamedObject> categorySearch(ArrayList<NamedObject> objects, int category) {
        return objects;
    }

    // Check the match to the search
    boolean okay(String name, String query) {
        if (name.toLowerCase(Locale.UK).startsWith(query.toLowerCase(Locale.UK))) {
            return true;
        } else {
            for (String word : name.toLowerCase(Locale.UK).split(" ")) {
                if (word.startsWith(query.toLowerCase(Locale.UK))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Strings.get("search")).setIcon(android.R.drawable.ic_menu_search)
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawer.isDrawerOpen(drawerList)) {
            drawer.closeDrawer(drawerList);
        } else {
            drawer.openDrawer(drawerList);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    void search(String query) {
        // With null or empty objects nothing is filtered, the list keeps its adapter and
        // savedQuery is not updated.
        if (objects != null && objects.length != 0) {
            savedQuery = query;
            ArrayList<NamedObject> okay = new ArrayList<NamedObject>();
            for (NamedObject no : objects) {
                if (okay(no.name, query)) {
                    okay.add(no);
                }
            }
            // The category filter runs after the text filter, on the names already matched.
            if (category > -1) {
                okay = categorySearch(okay, category);
            }
            NamedObject[] okayArray = new NamedObject[okay.size()];
            for (int i = 0; i < okayArray.length; i++) {
                okayArray[i] = okay.get(i);
            }
            // Ordering comes from NamedObject's natural order, so the elements must be mutually
            // comparable.
            Arrays.sort(okayArray);
            this.okay = okayArray;
            // The index of the matching updateableData entry is passed to the adapter. If no
            // xmlTag equals folder, no adapter is set and the list keeps its old contents.
            for (int i = 0; i < Data.updateableData.length; i++) {
                if (Data.updateableData[i].xmlTag.equals(folder)) {
                    NamedObjectAdapter adapter = new NamedObjectAdapter
                            (this, R.layout.list_item, i, okayArray);
                    lv.setAdapter(adapter);
                    return;
                }
            }
        } else {
            Toast.makeText(this, "No data found for this section of the Codex - please " +
                    "download it via the main Settings screen", Toast.LENGTH_SHORT).show();
        }
    }

    void selectItem(int position) {
        // Position 0 gives category -1, which means no filter; position 3 gives category 2.
        category = position - 1;
        search(savedQuery);
        drawerList.setItemChecked(position, true);
        // The title becomes the localized screen name, a dash and the category label, so
        // categories must already be set.
        getSupportActionBar().setTitle(Strings.get(this.getClass().getSimpleName()
                .toLowerCase(Locale.UK)) + " - " + categories[position]);
        drawer.closeDrawer(drawerList);
    }

    @SuppressWarnings("deprecation")
    void setCategories(String[] categories) {
        // Only theme values 0 and 1 change the theme; any other value leaves it as is.
        switch (Data.theme) {
            case 0:
                setTheme(R.style.AppTheme);
                break;
            case 1:
                setTheme(R.style.DarkTheme);
                break;
        }
        this.categories = categories;
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, categories));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Searchable.this.category = position;
                selectItem(position);
            }
        });
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Starts on All, which also runs the first search with categories and sets the title.
        selectItem(0);
    }
}
