/*
 * Robolectric tests that drive the damage and warframe calculators as a user would. Each test
 * builds Home, taps a home button to start a calculator, then works spinners, dialog items, menu
 * entries and mod-slot action modes, and reads the results back from TextViews. Data is static and
 * shared between tests, and saved loadout files stay on storage, so setUp empties the loadout
 * folder and any test that changes Data puts it back. Wait helpers pause or poll so the UI work an
 * action triggers has finished before each assertion. Inside a test the order of steps matters,
 * for example a mod slot must finish growing before its action mode is closed.
 */
package com.caltelix.warframe.damagecalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.views.EightModView2;
import com.caltelix.warframe.views.ScreenText;
import com.caltelix.warframe.warframecalc.WarframeCalc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CalcTest {

	@Before
	public void setUp() throws Exception {
		// Runs before anything reads Data; the next line also finds the loadout folder through
		// Data.getDir().
		Fixtures.data();
		// Storage outlives each test: start with no saved loadouts.
		File[] saved = new File(Data.getDir() + "/Warframe Utility/mods").listFiles();
		// File.listFiles returns null when the folder does not exist yet, so a first run deletes
		// nothing.
		if (saved != null) for (File f : saved) f.delete();
	}

	/** Home's calculator button at this position opens it. */
	static Activity open(int button) {
		// Home is fully set up, so its buttons are laid out before one is tapped; open(2) reaches
		// DamageCalc and open(3) WarframeCalc, as the callers' casts show.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), button);
		return Wait.next(home);
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A damage row's before or after value, by damage type index. */
	static String cell(Activity a, int type, int column) {
		// The stats table's first two children are skipped, so damage type 0 reads child 2; column
		// is a view id inside that row, such as R.id.after.
		return ((TextView) ((ViewGroup) ((TableLayout) a.findViewById(R.id.stats)).getChildAt(type + 2)).findViewById(column)).getText().toString();
	}

	static void pick(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// The 50 ms pause lets the spinner's selection listener act before the caller reads any
		// values.
		Wait.pause(50);
	}

	/** The text field of the loadout name dialog. */
	static EditText nameField() {
		// Relies on the name dialog being the most recently shown dialog.
		return ScreenText.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
	}

	static AlertDialog latest() {
		// Whatever dialog opened last, cast to AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theDamageCalculatorsPickersTableAndToggles() {
		// The damage calculator starts on Boltor, with four weapon types to choose from.
		DamageCalc dc = (DamageCalc) open(2);
		assertEquals(4, ((Spinner) dc.findViewById(R.id.weapontypes)).getCount());
		assertEquals("Boltor", text(dc, R.id.weapons));

		// The weapon list, where a long press shows a weapon's page.
		dc.findViewById(R.id.weapons).performClick();
		// The weapon list is kept in a local because the long press below opens another dialog,
		// after which latest() no longer returns this one.
		AlertDialog weapons = dc.ad;
		ListView list = weapons.getListView();
		// The long press is consumed, so the weapon is not picked as well.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		assertEquals("Braton", shadowOf(latest()).getTitle().toString());
		latest().dismiss();
		// Item 1 is Braton both here and in the long press above.
		shadowOf(weapons).clickOnItem(1);
		assertEquals("Braton", text(dc, R.id.weapons));
		assertEquals(4, ((Spinner) dc.findViewById(R.id.shottype)).getCount());
		// With no mods equipped, the before and after totals must match.
		assertEquals(text(dc, R.id.totalBefore), text(dc, R.id.totalAfter));

		// An enemy's health type scales each damage type: cloned flesh takes 75% impact.
		double general = Double.parseDouble(cell(dc, 0, R.id.after));
		// Enemy spinner positions run one ahead of their index in Data.enemies, so an enemy at
		// index 4 sits at position 5.
		pick(dc, R.id.enemies, 1 + Arrays.asList(Data.enemies).indexOf(find("Lancer")));
		assertEquals(general * 0.75, Double.parseDouble(cell(dc, 0, R.id.after)), 0.01);

		Wait.menu(dc, "Include crits");
		assertEquals("n/a", text(dc, R.id.critChanceAfter));
		Wait.menu(dc, "Show all stats");
		assertEquals(View.VISIBLE, dc.findViewById(R.id.rangedstats).getVisibility());
		assertEquals("8.8", text(dc, R.id.fireRateBefore));

		// A charged weapon has charged variants of each shot type; melee has per hit and per second.
		dc.findViewById(R.id.weapons).performClick();
		shadowOf(dc.ad).clickOnItem(2);
		assertEquals("Paris", text(dc, R.id.weapons));
		// Paris is charged, so its four shot types become eight.
		assertEquals(8, ((Spinner) dc.findViewById(R.id.shottype)).getCount());
		pick(dc, R.id.weapontypes, 2);
		assertEquals("Skana", text(dc, R.id.weapons));
		// A melee weapon has only per hit and per second.
		assertEquals(2, ((Spinner) dc.findViewById(R.id.shottype)).getCount());
		assertEquals(View.VISIBLE, dc.findViewById(R.id.meleestats).getVisibility());
		Wait.menu(dc, "Include channelling");
		assertEquals("1.5x", text(dc, R.id.channellingDamageAfter));
	}

	static com.caltelix.warframe.core.Enemy find(String name) {
		// Linear search by exact name; the AssertionError names the enemy that is missing.
		for (com.caltelix.warframe.core.Enemy e : Data.enemies) if (e.name.equals(name)) return e;
		throw new AssertionError(name);
	}

	/**
	 * Rank-0 Braton loadout in the same XML form that parseModsString reads and Save loadout
	 * writes; two tests share it, so both expect a total of 39.24.
	 */
	static final String LOADOUT = "<xml version=\"1.0\"><weapon>Braton</weapon><mod name=\"Serration\" rank=\"0\" polarity=\"V\" />"
			+ "<mod name=\"Infected Clip\" rank=\"0\" polarity=\"NONE\" /><mod name=\"Hellfire\" rank=\"0\" polarity=\"D\" /></xml>";

	@Test
	public void aCalculationMatchesTheHandWorkedFigures() throws Exception {
		DamageCalc dc = (DamageCalc) open(2);
		// Parsing the string both sets the weapon and fills the mod slots, so nothing has to be
		// picked by hand.
		dc.parseModsString(LOADOUT);
		// Serration +15%; toxin and heat, 15% each, combine into gas: 0.3 of 25 x 1.15. Crits
		// add 10% x (1.5 - 1).
		assertEquals("26.25", text(dc, R.id.totalBefore));
		assertEquals("9.54", cell(dc, 0, R.id.after));
		assertEquals("11.11", cell(dc, 2, R.id.after));
		// The crit term from the comment is a factor of 1 + 0.1 × 0.5 = 1.05, and the gas term is
		// 0.3 × 25 × 1.15 = 8.625.
		assertEquals("9.06", cell(dc, 9, R.id.after));
		assertEquals("39.24", text(dc, R.id.totalAfter));
		// True DPS: magazine 45 at 8.8 a second with a 2 s reload.
		pick(dc, R.id.shottype, 3);
		assertEquals("166.05", text(dc, R.id.totalBefore));
		assertEquals("248.25", text(dc, R.id.totalAfter));
		// The slot polarised D counts one forma once the loadout is open.
		assertEquals("Forma Used: 1", text(dc, R.id.formaused));
	}

	/** Taps the mod slot at this position, as a finger would. */
	static void tapSlot(Activity calc, int slot) {
		EightModView2 emv = (EightModView2) calc.findViewById(R.id.mods);
		// rects is the view's private array of slot bounds, read by reflection; r is read again on
		// every poll below.
		RectF r = ((RectF[]) ReflectionHelpers.getField(emv, "rects"))[slot];
		// Only ACTION_DOWN is sent, which is enough to open the slot and start its action mode.
		emv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The slot grows to half the view's width before a person picks an action.
		Wait.until(() -> r.width() >= emv.getWidth() / 2f - 1 && !(boolean) ReflectionHelpers.getField(emv, "animating"));
	}

	static void closeSlot(DamageCalc dc) {
		// Leaves no slot open, so the next tapSlot starts from the closed state.
		EightModView2 emv = (EightModView2) dc.findViewById(R.id.mods);
		// A slot shrinks back only once it has finished growing.
		Wait.until(() -> !(boolean) ReflectionHelpers.getField(emv, "animating"));
		dc.am.finish();
		// currentIndex returns to -1 once the slot has shrunk back, which is the same check the
		// last test uses.
		Wait.until(() -> (int) ReflectionHelpers.getField(emv, "currentIndex") == -1);
	}

	static int item(AlertDialog dialog, String text) {
		ListView lv = dialog.getListView();
		// An entry matches either by its String.valueOf text or, for a Mod entry, by its name; the
		// first match wins.
		for (int i = 0; i < lv.getCount(); i++) if (String.valueOf(lv.getItemAtPosition(i)).equals(text)
				|| (lv.getItemAtPosition(i) instanceof Mod && ((Mod) lv.getItemAtPosition(i)).name.equals(text))) return i;
		throw new AssertionError("no item " + text);
	}

	@Test
	public void modSlotsAddRankPolariseSwapAndRemove() {
		DamageCalc dc = (DamageCalc) open(2);
		dc.findViewById(R.id.weapons).performClick();
		shadowOf(dc.ad).clickOnItem(1);
		EightModView2 emv = (EightModView2) dc.findViewById(R.id.mods);

		tapSlot(dc, 0);
		Wait.actionMode(dc.am, "Add");
		// The mod list belongs to EightModView2's own private ad field, not to dc.ad.
		AlertDialog mods = ReflectionHelpers.getField(emv, "ad");
		ListView list = mods.getListView();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, item(mods, "Serration"), 0));
		assertEquals("Serration", shadowOf(latest()).getTitle().toString());
		latest().dismiss();
		shadowOf(mods).clickOnItem(item(mods, "Serration"));
		assertEquals("Serration", emv.modViews[0].mod.name);
		// Slot 0 carries the Braton's V polarity, which halves the cost.
		assertEquals("Energy Used: 2", text(dc, R.id.modenergyused));
		closeSlot(dc);
		tapSlot(dc, 0);

		Wait.actionMode(dc.am, "Change Rank");
		// List position 5 is the rank chosen in the dialog, and the energy shown then reads 5.
		shadowOf(latest()).clickOnItem(5);
		assertEquals("Energy Used: 5", text(dc, R.id.modenergyused));
		Wait.actionMode(dc.am, "Polarise");
		// The slot is polarised while it is still open, so a rank change and a polarity change
		// share one action mode.
		shadowOf(latest()).clickOnItem(1);
		assertEquals("Energy Used: 11", text(dc, R.id.modenergyused));
		assertEquals("Forma Used: 1", text(dc, R.id.formaused));
		closeSlot(dc);

		tapSlot(dc, 1);
		Wait.actionMode(dc.am, "Add");
		mods = ReflectionHelpers.getField(emv, "ad");
		// The list position is found by name, so it does not depend on how the mod list is
		// ordered.
		shadowOf(mods).clickOnItem(item(mods, "Hammer Shot"));
		closeSlot(dc);
		tapSlot(dc, 1);
		Wait.actionMode(dc.am, "Change Rank");
		shadowOf(latest()).clickOnItem(2);
		Wait.actionMode(dc.am, "Swap");
		// Swapping slot 1 with slot 0 moves the mods together with their ranks: Hammer Shot keeps
		// rank 2, and Serration keeps rank 5 in slot 1.
		shadowOf(latest()).clickOnItem(0);
		assertEquals("Hammer Shot", emv.modViews[0].mod.name);
		assertEquals(2, emv.modViews[0].mod.rank);
		assertEquals(5, emv.modViews[1].mod.rank);

		// The action mode is still on slot 1 after the swap, so Remove clears the Serration there.
		Wait.actionMode(dc.am, "Remove");
		assertNull(emv.modViews[1].mod);
		closeSlot(dc);
		// Remove All clears the remaining slot 0 through the menu, with no slot open.
		Wait.menu(dc, "Remove All");
		assertNull(emv.modViews[0].mod);

		// A slot closed while it still grows shrinks back all the same.
		RectF r = ((RectF[]) ReflectionHelpers.getField(emv, "rects"))[2];
		float width = r.width();
		emv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		dc.am.finish();
		Wait.until(() -> (int) ReflectionHelpers.getField(emv, "currentIndex") == -1);
		// A 2-pixel tolerance allows for animation rounding when the slot returns to its first
		// width.
		assertEquals(width, r.width(), 2);
	}

	@Test
	public void loadoutsSaveOpenDeleteAndArriveFromOtherApps() throws Exception {
		DamageCalc dc = (DamageCalc) open(2);
		Wait.menu(dc, "Open loadout");
		// setUp emptied the folder, so there is nothing to list and a toast appears instead of a
		// dialog.
		assertEquals("No saved loadouts", ShadowToast.getTextOfLatestToast());

		dc.parseModsString(LOADOUT);
		Wait.menu(dc, "Save loadout");
		nameField().setText("mine");
		// The positive button writes the file under the typed name with a .mods ending, as the
		// next lines check.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		File saved = new File(Data.getDir() + "/Warframe Utility/mods/mine.mods");
		assertTrue(saved.exists());

		// Switching to melee first proves that opening the loadout restores Braton rather than
		// leaving it in place.
		pick(dc, R.id.weapontypes, 2);
		assertEquals("Skana", text(dc, R.id.weapons));
		Wait.menu(dc, "Open loadout");
		AlertDialog files = dc.ad;
		// The one file saved above is the only entry.
		assertEquals(1, files.getListView().getCount());
		shadowOf(files).clickOnItem(0);
		assertEquals("Braton", text(dc, R.id.weapons));
		EightModView2 emv = (EightModView2) dc.findViewById(R.id.mods);
		assertEquals("Hellfire", emv.modViews[2].mod.name);
		assertEquals(Mod.Polarity.D, emv.modViews[2].polarity);
		// The same figure as the hand-worked test, so the stored ranks and polarities survive the
		// file round trip.
		assertEquals("39.24", text(dc, R.id.totalAfter));

		// From another app: the manifest offers DamageCalc for .mods files, and it opens them.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(saved));
		// The manifest must resolve ACTION_VIEW on the file's URI to DamageCalc before any other
		// activity.
		assertEquals(DamageCalc.class.getName(), dc.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
		// A fresh activity started with the file's intent reads the loadout from its data URI.
		DamageCalc other = Robolectric.buildActivity(DamageCalc.class, view).setup().get();
		assertEquals("Braton", text(other, R.id.weapons));
		assertEquals("39.24", text(other, R.id.totalAfter));

		Wait.menu(dc, "Open loadout");
		// The row is built straight from the adapter so that its delete image can be clicked
		// without laying out the list.
		View row = dc.ad.getListView().getAdapter().getView(0, null, dc.ad.getListView());
		assertEquals("mine", ((TextView) row.findViewById(R.id.text)).getText().toString());
		row.findViewById(R.id.deleteImage).performClick();
		assertEquals("Delete mod loadout?", shadowOf(latest()).getTitle().toString());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		assertFalse(saved.exists());
	}

	@Test
	public void missingDataOffersTheDownload() {
		// Data is static, so the real rows are held here and restored in finally, or every later
		// test would see an empty damage table.
		DamageTableRow[] rows = Data.damageTable.rows;
		try {
			Data.damageTable.rows = new DamageTableRow[0];
			DamageCalc dc = (DamageCalc) open(2);
			assertEquals("Missing data", shadowOf(latest()).getTitle().toString());
			latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Wait.pause(50);
			// Confirming starts Update and closes the calculator.
			assertEquals(Update.class.getName(), shadowOf(dc).getNextStartedActivity().getComponent().getClassName());
			assertTrue(dc.isFinishing());

			DamageCalc again = (DamageCalc) open(2);
			// Declining also closes the calculator, without starting another screen.
			latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Wait.pause(50);
			assertTrue(again.isFinishing());
		} finally {
			Data.damageTable.rows = rows;
		}
	}

	@Test
	public void archwingWeaponsAreRangedAndMeleeToo() throws Exception {
		DamageCalc dc = (DamageCalc) open(2);
		// Weapon type 3 starts on Imperator.
		pick(dc, R.id.weapontypes, 3);
		assertEquals("Imperator", text(dc, R.id.weapons));
		String perShot = text(dc, R.id.totalBefore);
		pick(dc, R.id.shottype, 1);
		// Shot type 1 is compared against 90 times the per-shot total, to a tolerance of 0.1.
		assertEquals(Double.parseDouble(perShot) * 90, Double.parseDouble(text(dc, R.id.totalBefore)), 0.1);
		pick(dc, R.id.shottype, 3);
		assertFalse(text(dc, R.id.totalAfter).isEmpty());

		dc.findViewById(R.id.weapons).performClick();
		shadowOf(dc.ad).clickOnItem(1);
		assertEquals("Veritux", text(dc, R.id.weapons));
		Wait.menu(dc, "Include channelling");
		assertEquals("1.5x", text(dc, R.id.channellingDamageAfter));

		// The channelling multiplier reads as the other values do.
		dc.parseModsString("<xml version=\"1.0\"><weapon>Skana</weapon><mod name=\"Killing Blow\" rank=\"1\" polarity=\"NONE\" /></xml>");
		assertEquals("2.1x", text(dc, R.id.channellingDamageAfter));
	}

	@Test
	public void theWarframeCalculatorFromHome() throws Exception {
		// The warframe calculator shares the loadout menu entries and the ad dialog field with
		// DamageCalc.
		WarframeCalc wc = (WarframeCalc) open(3);
		assertEquals("Excalibur", text(wc, R.id.warframes));
		assertEquals("300", text(wc, R.id.healthBefore));
		wc.parseModsString("<xml version=\"1.0\"><warframe>Excalibur</warframe><mod name=\"Vitality\" rank=\"10\" polarity=\"NONE\" /></xml>");
		// 100 x (1 + 4.4) + (300 - 100)
		assertEquals("740", text(wc, R.id.healthAfter));
		Wait.menu(wc, "Show power stats");
		assertEquals(View.VISIBLE, wc.findViewById(R.id.powerStats).getVisibility());

		Wait.menu(wc, "Save loadout");
		nameField().setText("frame");
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.pause(50);
		wc.findViewById(R.id.warframes).performClick();
		shadowOf(wc.ad).clickOnItem(1);
		assertEquals("Mag", text(wc, R.id.warframes));
		// Changing to Mag and removing all mods means that only reopening the file can bring back
		// 740.
		Wait.menu(wc, "Remove All");
		Wait.menu(wc, "Open loadout");
		// Entry 0 is taken to be the loadout saved as "frame" just above.
		shadowOf(wc.ad).clickOnItem(0);
		assertEquals("Excalibur", text(wc, R.id.warframes));
		assertEquals("740", text(wc, R.id.healthAfter));

		// The action bar's home item closes the calculator.
		wc.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		assertTrue(wc.isFinishing());
	}
}
