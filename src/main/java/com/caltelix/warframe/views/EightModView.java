/*
 * Shows eight mod slots in a four-by-two grid, draws each through its own ModView and keeps the
 * damage calculator (dc) in step with every change. Touching an empty or filled slot selects it,
 * starts an action mode whose menu offers add or change, rank, polarise, swap and remove, and a
 * worker thread enlarges the slot. Each menu choice opens a dialog that changes the selected slot,
 * then pushes the new energy total and a recalculation back to dc. Touching outside the selected
 * slot finishes the action mode, which shrinks the slot and clears the selection. The public
 * String-based methods change slots by mod name without any dialog.
 */
package com.caltelix.warframe.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.DamageCalc;
import com.caltelix.warframe.damagecalc.ModAdapter;
import com.caltelix.warframe.weapons.Weapon;

import java.util.ArrayList;
import java.util.HashMap;

public class EightModView extends View implements View.OnTouchListener {
	/**
	 * Must be set before any method other than drawing and measuring runs, since lookups, dialogs
	 * and updates all go through it.
	 */
	public DamageCalc dc;
	/**
	 * Fixed eight slots; a slot is empty when its mod is null, and index i always pairs with
	 * rects[i].
	 */
	public final ModView[] mods = new ModView[8];
	/**
	 * Reused on every draw to hold the rounded bounds of a slot, so no object is allocated per
	 * frame.
	 */
	private final Rect empty = new Rect();
	/**
	 * Stays null until onSizeChanged fills it; the animation thread resizes the selected entry in
	 * place.
	 */
	private final RectF[] rects = new RectF[8];
	private boolean animating = false;
	/** The last growth, which a shrink waits for. */
	private Animate grow;
	/**
	 * Index of the selected slot, or -1 when no slot is selected; the menu dialogs all act on this
	 * slot.
	 */
	private int currentIndex = -1;
	/**
	 * Set just before the action mode is restarted after a mod change, so the destroy callback
	 * skips the shrink.
	 */
	private boolean rebuilding = false;

	public EightModView(Context context) {
		super(context);
		init();
	}
	
	public EightModView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EightModView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The slot views are drawn by this view rather than held as children, so their attach hook is
	 * called by hand.
	 */
	void init() {
		for (int i = 0; i < 8; i++) {
			mods[i] = new ModView(getContext());
			mods[i].onAttachedToWindow();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnTouchListener(this);
	}

	@Override
	public void onDraw(Canvas c) {
		// The selected slot is drawn last so that, while enlarged, it covers its neighbours. rects
		// must be filled by onSizeChanged before the first draw. currentIndex is read once, as the
		// shrink animation may reset it meanwhile.
		final int index = currentIndex;
		for (int i = 0; i < mods.length; i++) {
			if (i != index) {
				rects[i].round(empty);
				mods[i].draw(c, empty);
			}
		}
		if (index != -1) {
			rects[index].round(empty);
			mods[index].draw(c, empty);
		}
	}

	/**
	 * Puts a clone of the weapon's mod whose name matches into the first empty slot; returns false
	 * if there is no empty slot or no matching name. It neither checks for a duplicate nor updates
	 * energy.
	 */
	public boolean addMod(String modName) {
		for (ModView mv : mods) {
			if (mv.mod == null) { // We have an empty slot
				for (final Mod mod : Data.getMods(Data.weapons[dc.weaponTypeId][dc.weaponId])) { // Look through all the mods
					if (Data.compare(mod.name, modName) && mv.mod == null) { // We have found a mod with a matching
																				// name
						mv.setMod(mod.clone());
						invalidate();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Replaces the first slot holding modA with a clone of the weapon's mod named modB; returns
	 * true only when both names are found.
	 */
	public boolean changeMod(String modA, String modB) {
		boolean result = false;
		Mod mod = null;
		for (Mod m : Data.getMods(Data.weapons[dc.weaponTypeId][dc.weaponId])) { // Find the modB mod
			if (Data.compare(m.name, modB)) {
				mod = m.clone();
				break;
			}
		}
		if (mod != null) {
			for (ModView mv : mods) { // Find the modA mod
				if (mv.mod != null && Data.compare(mv.mod.name, modA)) {
					mv.setMod(mod); // Set modA to modB
					invalidate();
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Offers only the weapon's mods whose names match no filled slot, because the inner loop
	 * breaks as soon as one slot matches.
	 */
	void changeMod() {
		AlertDialog.Builder builder = new AlertDialogBuilder(new ContextThemeWrapper(dc, R.style.DialogTheme));
		builder.setTitle("Select a mod (long press mod for info)");
		final ArrayList<Mod> mods = new ArrayList<Mod>();
		for (Mod mod : Data.getMods(Data.weapons[dc.weaponTypeId][dc.weaponId])) {
			boolean okay = true;
			for (ModView mv : this.mods) {
				if (mv.mod != null && mv.mod.name != null)
					okay = !Data.compare(mod.name, mv.mod.name) ? true : false;
				if (!okay)
					break;
			}
			if (okay)
				mods.add(mod);
		}
		final String[] modNames = new String[mods.size()];
		for (int i = 0; i < modNames.length; i++) {
			modNames[i] = mods.get(i).name;
		}
		builder.setAdapter(new ModAdapter(dc, R.layout.list_item_mod, mods.toArray(new Mod[mods.size()])),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a mod finishes and restarts the action mode so the menu is
						// rebuilt, for example showing Change instead of Add.
						setMod(mods.get(which));
						dc.updateModEnergy(getTotalEnergy());
						rebuilding = true;
						dc.am.finish();
						dc.am = dc.startActionMode(new ActionModeCallback());
					}
				});
		dc.ad = builder.create();
		ListView lv = dc.ad.getListView();
		// A long press shows the mod's details in a second dialog, and dismissing it shows the
		// list dialog again.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				((Vibrator) dc.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				AlertDialog ad = new AlertDialogBuilder(dc).setTitle(modNames[position]).create();
				ad.setView(mods.get(position).getView(dc, null));
				ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dc.ad.show();
					}
				});
				ad.show();
				return true;
			}
		});
		dc.ad.show();
	}

	/**
	 * Sets the rank on the first slot whose mod matches by name, but only if the rank does not
	 * exceed that mod's maxRank.
	 */
	public boolean changeModRank(String name, int rank) {
		boolean result;
		for (ModView mv : mods) {
			if (mv.mod != null) {
				if (rank <= mv.mod.maxRank) {
					if (Data.compare(mv.mod.name, name)) {
						mv.mod.rank = rank;
						invalidate();
						result = true;
						return result;
					}
				}
			}
		}
		result = false;
		return result;
	}

	void changeModRank() {
		AlertDialog.Builder builder = new AlertDialogBuilder(dc);
		if (mods[currentIndex].mod != null) {
			// Ranks run from 0 to maxRank, so the chosen list position equals the rank; a maxRank
			// of 5 gives the items "0" to "5".
			String[] ranks = new String[mods[currentIndex].mod.maxRank + 1];
			for (int i = 0; i < ranks.length; i++) {
				ranks[i] = i + "";
			}
			builder.setTitle("Select a rank");
			builder.setItems(ranks, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mods[currentIndex].mod.rank = which;
					invalidate();
					dc.updateModEnergy(getTotalEnergy());
					dc.calculate();
				}
			});
			builder.create().show();
		}
	}

	public boolean contains(String name) {
		boolean result;
		for (ModView mv : mods) {
			if (mv.mod != null && Data.compare(mv.mod.name, name)) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	public int getNotNullModCount() {
		int count = 0;
		for (ModView mv : mods) {
			if (mv.mod != null)
				count++;
		}
		return count;
	}

	/**
	 * Maps each filled slot's mod name to its index, leaving out the selected slot so it cannot be
	 * swapped with itself.
	 */
	private HashMap<String, Integer> getNotNullMods() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < 8; i++) {
			if (mods[i].mod != null && i != currentIndex)
				map.put(mods[i].mod.name, i);
		}
		return map;
	}

	/**
	 * Each mod's cost is computed against the polarity of the slot it sits in.
	 */
	public int getTotalEnergy() {
		int total = 0;
		for (ModView mv : mods) {
			if (mv.mod != null)
				total += mv.mod.getEnergy(mv.polarity);
		}
		return total;
	}

	/**
	 * Counts slots whose polarity differs from the weapon's own polarity, plus every slot past the
	 * weapon's polarity list that is not NONE. With weapon polarities [V, D] and slots 0=V,
	 * 1=NONE, 2=BAR, the count is 1 + 1 = 2.
	 */
	public int getTotalPolarisations(Weapon w) {
		int count = 0;
		int i = 0;
		for (i = 0; i < w.polarities.length; i++) {
			if (w.polarities[i] != mods[i].polarity)
				count++;
		}
		for (int j = i; j < 8; j++) {
			if (mods[j].polarity != Mod.Polarity.NONE)
				count++;
		}
		return count;
	}

	public boolean hasSpace() {
		boolean result;
		for (ModView mv : mods) {
			if (mv.mod == null) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows from the width alone; a width of 800 gives 400 * 1.3790323, which
		// truncates to 551.
		int height = (int) (((width / 2f) * 1.3790323f));
		setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Slot index is y * 4 + x, so slots 0 to 3 form the top row; with w=800 and h=551, slot 5
		// spans (200, 275, 400, 550).
		final int width = w / 4;
		final int height = h / 2;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 2; y++) {
				rects[(y * 4) + x] = new RectF(x * width, y * height, (x + 1) * width, (y + 1) * height);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With nothing selected, a press inside a slot selects it; with a slot selected, a press
		// outside it finishes the action mode, and a press inside does nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (currentIndex == -1) {
				parent: for (int i = 0; i < 8; i++) {
					if (rects[i].contains((int) event.getX(), (int) event.getY())) {
						currentIndex = i;
						dc.am = dc.startActionMode(new ActionModeCallback());
						break parent;
					}
				}
			} else {
				if (!rects[currentIndex].contains((int) event.getX(), (int) event.getY()))
					dc.am.finish();
			}
		}
		// Every event is consumed, so the view receives the rest of each gesture.
		return true;
	}

	public void polariseSlot(final int slot, final Mod.Polarity polarity) {
		setPolarity(polarity, slot);
	}

	void polariseSlot() {
		AlertDialog.Builder builder = new AlertDialogBuilder(dc);
		String[] items = { "Bar Polarity", "D Polarity", "V Polarity", "No Polarity" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					setPolarity(Mod.Polarity.BAR);
					break;
				case 1:
					setPolarity(Mod.Polarity.D);
					break;
				case 2:
					setPolarity(Mod.Polarity.V);
					break;
				case 3:
					setPolarity(Mod.Polarity.NONE);
					break;
				}
				dc.updateFormaUsed();
			}
		});
		builder.create().show();
	}

	public void removeMod(String modName) {
		for (int i = 0; i < 8; i++) {
			if (mods[i].mod != null) {
				if (Data.compare(mods[i].mod.name, modName)) {
					removeMod(i);
					invalidate();
				}
			}
		}
	}

	void removeMod() {
		removeMod(currentIndex);
	}

	/**
	 * Resets the rank to 0 before clearing the slot, keeps the slot's own polarity, refreshes
	 * energy and damage and closes any open action mode.
	 */
	public void removeMod(int index) {
		if (mods[index].mod != null) {
			mods[index].mod.rank = 0;
			mods[index].removeMod();
			mods[index].setPolarity(mods[index].polarity);
			dc.updateModEnergy(getTotalEnergy());
			dc.calculate();
			if (dc.am != null)
				dc.am.finish();
			invalidate();
		}
	}

	/**
	 * Does nothing if any slot already holds a mod with exactly the same name; otherwise the
	 * replaced mod's rank is reset to 0 before the selected slot takes the new mod.
	 */
	void setMod(final Mod mod) {
		if (mod != null) {
			for (ModView mv : mods) {
				if (mv.mod != null && mv.mod.name.equals(mod.name)) {
					return;
				}
			}
			if (mods[currentIndex].mod != null)
				mods[currentIndex].mod.rank = 0;
			mods[currentIndex].setMod(mod);
			dc.updateModEnergy(getTotalEnergy());
			dc.calculate();
			invalidate();
		}
	}

	public void setMod(final Mod mod, final int index) {
		if (mod != null) {
			for (ModView mv : mods) {
				if (mv.mod != null && mv.mod.name.equals(mod.name)) {
					return;
				}
			}
			if (mods[index].mod != null)
				mods[index].mod.rank = 0;
			mods[index].setMod(mod);
			dc.updateModEnergy(getTotalEnergy());
			dc.calculate();
			invalidate();
		}
	}

	/**
	 * Slots beyond the given array are set to NONE.
	 */
	public void setPolarities(Mod.Polarity[] polarities) {
		int i = 0;
		for (i = 0; i < polarities.length; i++) {
			mods[i].setPolarity(polarities[i]);
		}
		for (i = polarities.length; i < 8; i++) {
			mods[i].setPolarity(Mod.Polarity.NONE);
		}
		dc.updateModEnergy(getTotalEnergy());
		invalidate();
	}

	void setPolarity(Mod.Polarity p) {
		setPolarity(p, currentIndex);
	}

	/**
	 * A null polarity becomes NONE, and on that path neither energy nor the drawing is refreshed.
	 */
	void setPolarity(Mod.Polarity p, int index) {
		if (p == null)
			mods[index].polarity = Mod.Polarity.NONE;
		else {
			mods[index].polarity = p;
			dc.updateModEnergy(getTotalEnergy());
			invalidate();
		}
	}

	public void swapMods(String modA, String modB) {
		for (ModView mv : mods) {
			if (mv.mod != null && Data.compare(mv.mod.name, modA)) {
				for (ModView mv2 : mods) {
					if (mv2.mod != null && Data.compare(mv2.mod.name, modB)) {
						Mod temp = mv.mod;
						mv.setMod(mv2.mod);
						mv2.setMod(temp);
						invalidate();
						return;
					}
				}
			}
		}
	}

	void swapMods() {
		final HashMap<String, Integer> map = getNotNullMods();
		final String[] names = map.keySet().toArray(new String[map.keySet().size()]);
		// Swaps the selected slot's mod with the chosen slot's mod, then refreshes energy and
		// damage.
		new AlertDialogBuilder(dc).setTitle("Swap with...").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int intValue = map.get(names[which]);
				Mod temp = mods[currentIndex].mod;
				mods[currentIndex].setMod(mods[intValue].mod);
				mods[intValue].setMod(temp);
				dc.updateModEnergy(getTotalEnergy());
				dc.calculate();
				invalidate();
			}
		}).setNegativeButton("Cancel", null).show();
	}

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem mi) {
			// Menu items are told apart by the alphabetic shortcut that onCreateActionMode gives
			// each one.
			switch (mi.getAlphabeticShortcut()) {
			case 'a':
				changeMod();
				break;
			case 'b':
				changeModRank();
				break;
			case 'c':
				polariseSlot();
				break;
			case 'd':
				swapMods();
				break;
			case 'e':
				removeMod();
				break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Items other than Add and Polarise need a filled slot, and Swap also needs at least
			// one other filled slot.
			if (mods[currentIndex].mod == null)
				menu.add("Add").setAlphabeticShortcut('a').setIcon(android.R.drawable.ic_menu_add)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			else
				menu.add("Change").setAlphabeticShortcut('a').setIcon(R.drawable.ic_menu_settings_holo_light)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (mods[currentIndex].mod != null) {
				menu.add("Change Rank").setAlphabeticShortcut('b')
						.setIcon(getResources().getDrawable(R.drawable.changerank))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			menu.add("Polarise").setAlphabeticShortcut('c').setIcon(R.drawable.ic_menu_forma)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (mods[currentIndex].mod != null && getNotNullModCount() > 1) {
				menu.add("Swap").setAlphabeticShortcut('d').setIcon(R.drawable.ic_menu_refresh)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (mods[currentIndex].mod != null) {
				menu.add("Remove").setAlphabeticShortcut('e').setIcon(android.R.drawable.ic_menu_delete)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			(grow = new Animate(currentIndex, 1, getWidth() / 2f, getHeight())).start();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// A shrink that starts while the slot still grows waits for the growth to end.
			if (!rebuilding)
				new Animate(currentIndex, -1, getWidth() / 4f, getHeight() / 2f).start();
			// The flag covers only one destroy, so a later ordinary finish shrinks the slot again.
			if (rebuilding)
				rebuilding = false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}

	/**
	 * Moves the selected slot's edges step by step on its own thread toward a target size, growing
	 * with direction 1 and shrinking with direction -1.
	 */
	class Animate extends Thread {
		final int index;
		final float maxWidth;
		final float maxHeight;
		final int direction;
		final ModView mvh;

		public Animate(int index, int direction, float maxWidth, float maxHeight) {
			super();
			this.index = index;
			this.direction = direction;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			mvh = mods[index];
		}

		@Override
		public void run() {
			// A shrink waits for the last growth to end, so both never change the same rect at
			// once.
			if (direction == -1 && grow != null) try { grow.join(); } catch (InterruptedException ignored) {}
			animating = true;
			// Each step covers a hundredth of the distance; growing a 200-pixel slot to 400 moves
			// the edge 2 pixels per step, taking about 100 steps with a 2 ms sleep each.
			float xDiff = (maxWidth - (rects[index].width())) / 100;
			float yDiff = (maxHeight - (rects[index].height())) / 100;
			// Only the width is tested, so the height stops when the width reaches its target.
			while ((direction == 1 && rects[index].width() < maxWidth)
					|| (direction == -1 && rects[index].width() > maxWidth)) {
				// Top-row slots grow downward and bottom-row slots upward, keeping the enlarged
				// slot inside the view.
				if (index < 4)
					rects[index].bottom += yDiff;
				else
					rects[index].top -= yDiff;

				// The rightmost column grows to the left; every other column grows to the right.
				if (index == 3 || index == 7)
					rects[index].left -= xDiff;
				else
					rects[index].right += xDiff;

				// Only the slot's area is redrawn, and postInvalidate is used because this runs
				// off the UI thread.
				postInvalidate((int) rects[index].left, (int) rects[index].top, (int) rects[index].right,
						(int) rects[index].bottom);

				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
			animating = false;
			// Clearing the selection only after the shrink ends keeps the slot drawn on top until
			// it is back to its cell size.
			if (direction == -1)
				currentIndex = -1;
		}
	}
}
