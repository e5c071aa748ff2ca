/*
 * Shows a grid of home-screen buttons that subclasses supply through the buttons array. onCreate
 * binds that array to the grid through ButtonAdapter, and onResume sets the column count from
 * preferences each time the activity comes back. Each Button carries a label and an image plus
 * either a target class or an int, and the adapter passes whichever one is set to
 * HomeScreenButton.setData. Subclasses must fill buttons before this onCreate runs, because the
 * adapter keeps the array it is given and never sees a later reassignment of the field.
 */
package com.caltelix.warframe.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.caltelix.warframe.Activity;
import com.caltelix.warframe.R;
import com.caltelix.warframe.views.HomeScreenButton;
import com.caltelix.warframe.views.TitleView;

@SuppressLint("Registered")
public class MainMenu extends Activity {

	/**
	 * Only one of clazz or other is set, depending on the constructor; getView treats a null clazz
	 * as meaning other should be used.
	 */
	public class Button {
		final String text;
		final int image;
		Class<?> clazz;
		int other;

		public Button(String text, int image, Class<?> clazz) {
			this.text = text;
			this.image = image;
			this.clazz = clazz;
		}

		public Button(String text, int image, int other) {
			this.text = text;
			this.image = image;
			this.other = other;
		}
	}

	/**
	 * Empty by default, so a subclass that never assigns it shows an empty grid.
	 */
	protected Button[] buttons = new Button[0];
	private GridView gv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		gv = (GridView) findViewById(R.id.grid);
		gv.setAdapter(new ButtonAdapter(this, buttons));
		getSupportActionBar().hide();
	}

	public void onResume() {
		super.onResume();
		// Portrait defaults to 2 columns and landscape to 5 when no preference is stored; any
		// other orientation value leaves the current column count as it was.
		if (getResources().getConfiguration().orientation == android.content.res.Configuration
				.ORIENTATION_PORTRAIT)
			gv.setNumColumns(PreferenceManager.getDefaultSharedPreferences(this).getInt(
					"portraitcolumns", 2));
		if (getResources().getConfiguration().orientation == android.content.res.Configuration
				.ORIENTATION_LANDSCAPE)
			gv.setNumColumns(PreferenceManager.getDefaultSharedPreferences(this).getInt(
					"landscapecolumns", 5));
	}

	protected void setTitle(String title) {
		((TitleView) findViewById(R.id.title)).setText(title);
	}

	class ButtonAdapter extends ArrayAdapter<Button> {
		final Context ctx;
		final Button[] data;

		public ButtonAdapter(Context context, Button[] objects) {
			super(context, 0, objects);
			ctx = context;
			data = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// On SDK 10 and below a recycled view is never reused, and a fresh button is inflated
			// for every position.
			if (convertView == null || Build.VERSION.SDK_INT <= 10)
				convertView = ((Activity) ctx).getLayoutInflater().inflate(
						R.layout.main_menu_homescreenbutton, parent, false);
			// Buttons built with the class constructor pass the class; buttons built with the int
			// constructor leave clazz null and pass other instead.
			if (data[position].clazz != null)
				((HomeScreenButton) convertView).setData(data[position].text, data[position].image,
						data[position].clazz);
			else
				((HomeScreenButton) convertView).setData(data[position].text, data[position].image,
						data[position].other);
			return convertView;
		}
	}
}
