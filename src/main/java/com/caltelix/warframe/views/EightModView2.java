/*
 * Draws eight mod slots as a 4×2 grid and lets the user pick one by touch, which starts an action
 * mode whose menu edits that slot. Creating the action mode starts an Animate thread that enlarges
 * the slot. Finishing the mode starts a shrink, which waits for the growth, restores the cell and
 * then clears currentIndex. currentIndex is shared by touch handling, the dialogs, the animation
 * threads and onDraw. Most mod and polarity changes report getTotalEnergy back to the Calculator
 * host, and many also call calc.calculate.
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
import com.caltelix.warframe.Calculator;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.damagecalc.ModAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EightModView2 extends View implements View.OnTouchListener {
    /**
     * The host context cast to Calculator in init, so this view only works inside that activity.
     */
    public Calculator calc;

    /**
     * Slot i is drawn in rects[i], so both arrays share the same index order.
     */
    public final ModView[] modViews = new ModView[8];

    /**
     * Scratch rect reused by onDraw to round each float rect to ints, so drawing allocates
     * nothing.
     */
    private final Rect empty = new Rect();
    /**
     * Filled in onSizeChanged with index y*4+x (top row 0–3, bottom row 4–7), and null until then;
     * Animate resizes these rects in place.
     */
    private final RectF[] rects = new RectF[8];

    private boolean animating = false;
    /** The last growth, which a shrink waits for. */
    private Animate grow;
    /**
     * -1 means no slot is selected; onTouch sets it, the end of a shrink resets it, and every
     * dialog and menu action acts on this slot.
     */
    private int currentIndex = -1;
    /**
     * Set just before the action mode is finished only to be restarted, so onDestroyActionMode
     * skips the shrink.
     */
    private boolean rebuilding = false;

    /**
     * The polarities given to setPolarities; getTotalPolarisations counts changes against them.
     */
    private Mod.Polarity[] basePolarities;
    /**
     * Sorted copy from setMods, the pool changeMod offers.
     */
    private Mod[] mods;

    /**
     * The mod selection dialog, kept so the info dialog's dismiss listener can show it again.
     */
    AlertDialog ad;

    public EightModView2(Context context) {
        super(context);
        init();
    }

    public EightModView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EightModView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Fills modViews before anything else touches them; the view handles its own touches.
     */
    private void init() {
        calc = (Calculator) getContext();
        for (int i = 0; i < modViews.length; i++) {
            modViews[i] = new ModView(getContext());
        }
        setOnTouchListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ModView mv : modViews) {
            mv.onAttachedToWindow();
        }
    }

    @Override
    public void onDraw(Canvas c) {
        // Unselected slots are drawn first so the enlarged selected slot is painted over its
        // neighbours. currentIndex is read once, as the shrink animation may reset it meanwhile.
        final int index = currentIndex;
        for (int i = 0; i < modViews.length; i++) {
            if (i != index) {
                rects[i].round(empty);
                modViews[i].draw(c, empty);
            }
        }
        if (index != -1) {
            rects[index].round(empty);
            modViews[index].draw(c, empty);
        }
    }

    /**
     * Offers every mod not held by another slot; the current slot's own mod is still offered
     * because getNotNullMods skips currentIndex.
     */
    void changeMod() {
        AlertDialog.Builder builder = new AlertDialogBuilder(new ContextThemeWrapper(calc, R.style.DialogTheme));
        builder.setTitle("Select a mod (long press mod for info)");
        final HashMap<String, Integer> notNullMods = getNotNullMods();
        final ArrayList<Mod> allowedMods = new ArrayList<Mod>();
        for (Mod m : mods) {
            if (!notNullMods.containsKey(m.name)) {
                allowedMods.add(m);
            }
        }
        builder.setAdapter(new ModAdapter(calc, R.layout.list_item_mod, allowedMods.toArray(new Mod[allowedMods.size()])), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setMod(allowedMods.get(which), currentIndex);
                calc.updateModEnergy(getTotalEnergy());
                // Must be set before finish(), because finish runs onDestroyActionMode, which
                // reads and clears this flag.
                rebuilding = true;
                calc.am.finish();
                // A fresh action mode rebuilds the menu for the new state, e.g. Add becomes Change
                // and Rank and Remove appear.
                calc.am = calc.startActionMode(new ActionModeCallback());
            }
        });
        //noinspection ConstantConditions
        ad = builder.create();
        // The list view exists only after create(), so the long-press handler is attached here.
        ListView lv = ad.getListView();
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Vibrator v = (Vibrator) calc.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
                // This local dialog shadows the field; its dismiss listener reopens the selection
                // list held in the field.
                AlertDialog ad = new AlertDialogBuilder(calc).setTitle(allowedMods.get(position).name).create();
                ad.setView(allowedMods.get(position).getView(calc, null));
                //noinspection ConstantConditions
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Return to the mod selection list
                        EightModView2.this.ad.show();
                    }
                });
                ad.show();
                return true;
            }
        });
        ad.show();
    }

    /**
     * Offers ranks 0 to maxRank, so the clicked position is the rank itself; maxRank 5 gives six
     * entries, "0" to "5". An empty slot shows nothing.
     */
    void changeModRank() {
        AlertDialog.Builder builder = new AlertDialogBuilder(calc);
        if (modViews[currentIndex].mod != null) {
            String[] ranks = new String[modViews[currentIndex].mod.maxRank + 1];
            for (int i = 0; i < ranks.length; i++) {
                ranks[i] = i + "";
            }
            builder.setTitle("Select a rank");
            builder.setItems(ranks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    modViews[currentIndex].mod.rank = which;
                    invalidate();
                    calc.updateModEnergy(getTotalEnergy());
                    calc.calculate();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Matches names with Data.compare, while setMod's duplicate check uses String.equals.
     */
    public boolean contains(String name) {
        for (ModView mv : modViews) {
            if (mv.mod != null) {
                if (Data.compare(mv.mod.name, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getNotNullModCount() {
        int count = 0;
        for (ModView mv : modViews) {
            if (mv.mod != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps each filled slot's mod name to its index, skipping the selected slot; changeMod uses it
     * to exclude mods and swapMods uses it as the swap targets.
     */
    private HashMap<String, Integer> getNotNullMods() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < 8; i++) {
            if (modViews[i].mod != null) {
                if (i != currentIndex) {
                    map.put(modViews[i].mod.name, i);
                }
            }
        }
        return map;
    }

    /**
     * Always has length 8, in slot order.
     */
    public Mod.Polarity[] getPolarities() {
        Mod.Polarity[] polarities = new Mod.Polarity[8];
        for (int i = 0; i < 8; i++) {
            polarities[i] = modViews[i].polarity;
        }
        return polarities;
    }

    /**
     * Keeps the given array as the baseline and applies it; slots past its end get NONE, e.g. a
     * length-5 array leaves slots 5–7 unpolarised.
     */
    public void setPolarities(Mod.Polarity[] polarities) {
        basePolarities = polarities;
        for (int i = 0; i < 8; i++) {
            if (i < polarities.length) {
                modViews[i].setPolarity(polarities[i]);
            } else {
                modViews[i].setPolarity(Mod.Polarity.NONE);
            }
        }
        calc.updateModEnergy(getTotalEnergy());
        invalidate();
    }

    /**
     * Sums Mod.getEnergy for each filled slot under that slot's polarity; empty slots add nothing.
     */
    public int getTotalEnergy() {
        int total = 0;
        for (ModView mv : modViews) {
            if (mv.mod != null) {
                total += mv.mod.getEnergy(mv.polarity);
            }
        }
        return total;
    }

    /**
     * Compares p with the baseline over their shared prefix, then counts every non-NONE entry
     * after it up to index 7. Example: base [BAR, V] and p [BAR, D, NONE, V, NONE…] give 1 for
     * slot 1 plus 1 for slot 3, total 2. p is read up to index 7.
     */
    public int getTotalPolarisations(Mod.Polarity[] p) {
        if (modViews[0] == null) {
            onAttachedToWindow();
        }
        int count = 0;
        int index;
        if (p.length > basePolarities.length) {
            for (index = 0; index < basePolarities.length; index++) {
                if (p[index] != basePolarities[index]) {
                    count++;
                }
            }
            for (int i = index; i < 8; i++) {
                if (p[i] != Mod.Polarity.NONE) {
                    count++;
                }
            }
        } else {
            for (index = 0; index < p.length; index++) {
                if (p[index] != basePolarities[index]) {
                    count++;
                }
            }
            for (int i = index; i < 8; i++) {
                if (p[i] != Mod.Polarity.NONE) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width at a fixed ratio, e.g. width 400 gives (int)(200 × 1.3790323) =
        // 275.
        int height = (int) (((width / 2f) * 1.3790323f));
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each cell is a quarter of the width and half the height, e.g. 400×275 gives 100×137
        // cells, using integer division.
        int width = (w / 4);
        int height = (h / 2);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                rects[y * 4 + x] = new RectF(x * width, y * height, (x + 1) * width, (y + 1) * height);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentIndex == -1) {
                for (int i = 0; i < 8; i++) {
                    if (rects[i].contains((int) event.getX(), (int) event.getY())) {
                        currentIndex = i;
                        calc.am = calc.startActionMode(new ActionModeCallback());
                        break;
                    }
                }
            } else if (!rects[currentIndex].contains((int) event.getX(), (int) event.getY())) {
                calc.am.finish();
            }
        }
        return true;
    }

    /**
     * List positions 0–3 map to BAR, D, V and NONE in that order. After the change, the forma
     * count is recomputed against the baseline.
     */
    void polariseSlot() {
        AlertDialog.Builder builder = new AlertDialogBuilder(calc);
        String[] items = {"Bar Polarity", "D Polarity", "V Polarity", "No Polarity"};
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
                calc.updateFormaUsed(getTotalPolarisations(getPolarities()));
            }
        });
        builder.create().show();
    }

    /**
     * Clears every slot but leaves any open action mode alone, unlike removeMod(int).
     */
    public void removeAllMods() {
        for (ModView mv : modViews) {
            mv.removeMod();
        }
        invalidate();
        calc.calculate();
        calc.updateModEnergy(getTotalEnergy());
    }

    void removeMod() {
        removeMod(currentIndex);
    }

    /**
     * Also finishes any open action mode, which shrinks the selected slot.
     */
    public void removeMod(int index) {
        modViews[index].removeMod();
        calc.updateModEnergy(getTotalEnergy());
        calc.calculate();
        if (calc.am != null) {
            calc.am.finish();
        }
        invalidate();
    }

    /**
     * Null is ignored. If any slot, the target included, already holds a mod with the same name,
     * nothing changes. Otherwise the outgoing mod's rank is reset to 0 first, since rank is stored
     * on the Mod object shared with the mods pool.
     */
    public void setMod(Mod mod, int index) {
        if (mod != null) {
            for (ModView mv : modViews) {
                if (mv.mod != null) {
                    if (mv.mod.name.equals(mod.name)) {
                        return;
                    }
                }
            }
            if (modViews[index].mod != null) {
                modViews[index].mod.rank = 0;
            }
            modViews[index].setMod(mod);
            calc.updateModEnergy(getTotalEnergy());
            calc.calculate();
            invalidate();
        }
    }

    public void setMods(Mod[] mods) {
        // Array clone is shallow: the sort reorders only this copy, and the Mod objects stay
        // shared with the caller.
        this.mods = mods.clone();
        Arrays.sort(this.mods);
    }

    void setPolarity(Mod.Polarity p) {
        setPolarity(p, currentIndex);
    }

    /**
     * A null polarity is stored as NONE. Only a non-null value updates the energy and redraws.
     */
    void setPolarity(Mod.Polarity p, int index) {
        if (p == null) {
            modViews[index].polarity = Mod.Polarity.NONE;
        } else {
            modViews[index].polarity = p;
            calc.updateModEnergy(getTotalEnergy());
            invalidate();
        }
    }

    /**
     * Targets come from HashMap key order, not slot order. The swap calls ModView.setMod directly,
     * skipping setMod's duplicate check, which an exchange cannot break.
     */
    void swapMods() {
        final HashMap<String, Integer> map = getNotNullMods();
        final String[] names = map.keySet().toArray(new String[map.keySet().size()]);
        new AlertDialogBuilder(calc).setTitle("Swap with...").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int intValue = map.get(names[which]);
                Mod temp = modViews[currentIndex].mod;
                modViews[currentIndex].setMod(modViews[intValue].mod);
                modViews[intValue].setMod(temp);
                calc.updateModEnergy(getTotalEnergy());
                invalidate();
                calc.calculate();
            }
        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Resizes rects[index] toward maxWidth×maxHeight on its own thread: +1 grows and -1 shrinks.
     * Top-row slots extend downward and bottom-row slots upward. Slots 3 and 7 extend leftward and
     * the rest rightward, so the enlarged slot stays inside the view.
     */
    class Animate extends Thread {
        final int index;
        final int direction;
        final float maxWidth;
        final float maxHeight;
        final ModView mvh;

        public Animate(int index, int direction, float maxWidth, float maxHeight) {
            this.index = index;
            this.direction = direction;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.mvh = modViews[index];
        }

        @Override
        public void run() {
            // A shrink joins the last growth so it starts from the full size and the two threads
            // never move the same edges at once.
            if (direction == -1 && grow != null) try { grow.join(); } catch (InterruptedException ignored) {}
            animating = true;
            // Step sizes are fixed at one hundredth of the gap, e.g. cell width 100 and target 200
            // give 1px per step, about 100 steps with a 2ms sleep each.
            float xDiff = (maxWidth - rects[index].width()) / 100f;
            float yDiff = (maxHeight - rects[index].height()) / 100f;
            // Only the width is tested; the height moves by the same number of steps.
            while ((direction == 1 && rects[index].width() < maxWidth) || (direction == -1 && rects[index].width() > maxWidth)) {
                if (index < 4) {
                    rects[index].bottom += yDiff;
                } else {
                    rects[index].top -= yDiff;
                }
                if (index == 3 || index == 7) {
                    rects[index].left -= xDiff;
                } else {
                    rects[index].right += xDiff;
                }
                // postInvalidate, because this runs off the UI thread; only the rect's current
                // bounds are redrawn.
                postInvalidate((int) rects[index].left, (int) rects[index].top, (int) rects[index].right, (int) rects[index].bottom);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                }
            }
            animating = false;
            if (direction == -1) {
                // Cleared only after the shrink, so onDraw keeps painting this slot on top while
                // it returns to cell size.
                currentIndex = -1;
            }
        }
    }

    /**
     * Menu items are identified by their alphabetic shortcut ('a'–'e'), which onActionItemClicked
     * switches on.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getAlphabeticShortcut()) {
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

        /**
         * Builds the menu from the slot's state: Add for an empty slot; Change, Rank and Remove
         * for a filled one. Polarise is always shown. The menu is built before the growth to half
         * width and full height starts and is stored in grow.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (modViews[currentIndex].mod == null) {
                menu.add("Add").setAlphabeticShortcut('a').setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add("Change").setAlphabeticShortcut('a').
                        setIcon(R.drawable.ic_menu_settings_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (modViews[currentIndex].mod != null) {
                menu.add("Change Rank").setAlphabeticShortcut('b').
                        setIcon(getResources().getDrawable(R.drawable.changerank)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.add("Polarise").setAlphabeticShortcut('c').setIcon(R.drawable.ic_menu_forma).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (modViews[currentIndex].mod != null) {
                // The count includes this slot, so Swap needs at least one other filled slot.
                if (getNotNullModCount() > 1) {
                    menu.add("Swap").setAlphabeticShortcut('d').setIcon(R.drawable.ic_menu_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
            if (modViews[currentIndex].mod != null) {
                menu.add("Remove").setAlphabeticShortcut('e').setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            (grow = new Animate(currentIndex, +1, (getWidth() / 2f), getHeight())).start();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A rebuild keeps the slot enlarged for the new action mode, and a shrink that starts
            // while the slot still grows waits for the growth to end. The flag is consumed here.
            if (!rebuilding) {
                // The target is one grid cell, the size onSizeChanged gave each rect.
                new Animate(currentIndex, -1, (getWidth() / 4f), (getHeight() / 2f)).start();
            }
            if (rebuilding) {
                rebuilding = false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu as created; a changed state needs a new action mode,
            // as changeMod does.
            return false;
        }
    }
}
