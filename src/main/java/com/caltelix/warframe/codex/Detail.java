/*
 * Shows a swipeable page for each object passed in the launching Intent, opening at the given
 * index, with each object's name as its page title. The objects arrive as a serialized array, and
 * the pager adapter builds a DetailFragment for each page on demand. When the isWeapon extra is
 * true, a Compare action lists the other weapons of the same class and opens WeaponsComparison
 * with the two chosen names.
 */
package com.caltelix.warframe.codex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.FragmentActivity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.weapons.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Detail extends FragmentActivity {
	private PagerAdapter adapter;
	private int index;
	private NamedObject[] objects;
	private boolean isWeapon = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		index = getIntent().getExtras().getInt("index");
		
		// The serialized array comes back as Object[], so each element is cast to NamedObject one
		// by one rather than casting the array itself.
		Object[] tmp = (Object[]) getIntent().getExtras().getSerializable("objects");
		objects = new NamedObject[tmp.length];
		for (int i = 0; i < tmp.length; i++) objects[i] = (NamedObject) tmp[i];
		
		// Without this extra, isWeapon stays false and no Compare action is added.
		if (getIntent().hasExtra("isWeapon")) isWeapon = getIntent().getExtras().getBoolean("isWeapon", false);
		
		setContentView(R.layout.detail);
		
		adapter = new PagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index, true);
		
		getSupportActionBar().hide();
		
		((PagerTitleStrip) findViewById(R.id.titles)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the pages whenever the screen comes back to the foreground.
		adapter.notifyDataSetChanged();
	}
	
	class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return objects.length;
		}

		@Override
		public Fragment getItem(int position) {
			DetailFragment df = new DetailFragment();
			Bundle b = new Bundle();
			// Each page gets its own object plus the weapon flag, which DetailFragment reads to
			// choose how to build its view.
			b.putSerializable("object", objects[position]);
			b.putBoolean("isWeapon", isWeapon);
			df.setArguments(b);
			return df;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// A fixed UK locale keeps the uppercasing the same whatever the device language.
			return objects[position].name.toUpperCase(Locale.UK);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isWeapon) {
			final Detail detail = this;
			
			menu.add("Compare").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The weapon on screen, which the pager may have moved away from the first one.
					index = ((ViewPager) findViewById(R.id.pager)).getCurrentItem();
					ArrayList<String> list = new ArrayList<String>();
					String thisClass = "";
					
					// Takes the runtime class of the weapon whose name matches the current page;
					// if several match, the last one wins. If none match, thisClass stays empty
					// and the list ends up empty.
					for (Weapon[] ws : Data.weapons) for (Weapon w : ws) if (w.name.equals(objects[index].name)) thisClass = w.getClass().toString();
					
					// Only weapons of exactly the same runtime class qualify, not subclasses or
					// parents, and the current weapon is left out by name.
					for (Weapon[] ws : Data.weapons) for (Weapon w : ws) if ((!w.name.equals(objects[index].name)) && (w.getClass().toString().equals(thisClass))) list.add(w.name);
					
					final String[] names = list.toArray(new String[list.size()]);
					// Sorted alphabetically, and the dialog's which index refers to this sorted
					// array.
					Arrays.sort(names);
					
					new AlertDialogBuilder(detail).setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(detail, WeaponsComparison.class);
							i.putExtra("weapon1", objects[index].name);
							i.putExtra("weapon2", names[which]);
							startActivity(i);
						}
					}).create().show();
					
					return true;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
}
