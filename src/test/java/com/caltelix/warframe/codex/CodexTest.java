/*
 * Walks the Codex screens: the ten category lists opened from Codex's buttons, their search and
 * drawer filters, detail pages in a swipeable pager, links between pages, stored images, weapon
 * comparison and mod cards. The helpers chain: list() taps a Codex button and builds the
 * Searchable it started, open() clicks a named row and builds the Detail, page() finds the visible
 * fragment's view and tapLink() clicks a span by its text. Wait.next turns each recorded start
 * into a live activity. Each test begins from Fixtures.data(), and the one that empties
 * Data.planets restores it in a finally block.
 */
package com.caltelix.warframe.codex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.Fixtures;
import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Wait;
import com.caltelix.warframe.core.DualStatKubrowMod;
import com.caltelix.warframe.core.DualStatWarframeMod;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.Planet;
import com.caltelix.warframe.settings.Images2;
import com.caltelix.warframe.settings.Update;
import com.caltelix.warframe.views.ModView;
import com.caltelix.warframe.views.ScreenText;
import com.caltelix.warframe.weapons.ArchMelee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CodexTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.data();
	}

	/**
	 * codexButton indexes Codex's buttons; by the first test's order, 0 opens Archwings and 9
	 * opens Weapons.
	 */
	static Searchable<?> list(int codexButton) {
		Codex codex = Robolectric.buildActivity(Codex.class).setup().get();
		ScreenText.tapHomeButton(codex.getWindow().getDecorView(), codexButton);
		return (Searchable<?>) Wait.next(codex);
	}

	static List<String> names(Searchable<?> s) {
		List<String> names = new ArrayList<>();
		// Every adapter item is cast to NamedObject, so a list holding anything else fails here.
		for (int i = 0; i < s.lv.getAdapter().getCount(); i++) names.add(((NamedObject) s.lv.getAdapter().getItem(i)).name);
		return names;
	}

	/** Opens the detail page of the list's row with this name. */
	static Detail open(Searchable<?> s, String name) {
		// indexOf gives -1 for a missing name, which the assertion catches before a click; the row
		// index is passed as both position and id.
		int row = names(s).indexOf(name);
		assertTrue(name, row >= 0);
		s.lv.performItemClick(null, row, row);
		return (Detail) Wait.next(s);
	}

	/** The name of the item a detail screen opened on. */
	static String shown(Detail d) {
		// A Detail receives the whole array of objects plus an index into it, defaulting to 0, so
		// the name is read from that pair.
		Object[] objects = (Object[]) d.getIntent().getSerializableExtra("objects");
		return ((NamedObject) objects[d.getIntent().getIntExtra("index", 0)]).name;
	}

	/** The view of the page on screen. */
	static View page(Detail d) {
		// The pager keeps neighbouring pages alive, so the page on screen is the fragment with the
		// user-visible hint and a created view; null entries are skipped.
		for (Fragment f : d.getSupportFragmentManager().getFragments())
			if (f != null && f.getUserVisibleHint() && f.getView() != null) return f.getView();
		throw new AssertionError("no page");
	}

	/** Taps the first link in the text view with this id. */
	static void tapLink(View page, int id, String text) {
		TextView tv = (TextView) page.findViewById(id);
		Spanned spanned = (Spanned) tv.getText();
		// Only a span covering exactly the given text is clicked, and the first such span wins.
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
				span.onClick(tv);
				return;
			}
		}
		throw new AssertionError("no link " + text + " in " + spanned);
	}

	@Test
	public void eachOfTheTenListsShowsItsItemsWithIconAndName() {
		// Counts follow the order of the classes below, for example 13 mods and 10 weapons.
		int[] counts = {2, 5, 2, 13, 2, 6, 2, 2, 2, 10};
		Class<?>[] classes = {Archwings.class, Enemies.class, Kubrow.class, Mods.class, Planets.class, Resources.class,
				Sentinels.class, Stances.class, Warframes.class, Weapons.class};
		for (int i = 0; i < 10; i++) {
			Searchable<?> s = list(i);
			assertEquals(classes[i], s.getClass());
			assertEquals(classes[i].getSimpleName(), counts[i], s.lv.getAdapter().getCount());
			// Row 0 is built straight from the adapter, without laying out the list.
			View row = s.lv.getAdapter().getView(0, null, s.lv);
			assertEquals(names(s).get(0), ((TextView) row.findViewById(R.id.text)).getText().toString());
			assertNotNull(row.findViewById(R.id.image));
		}
	}

	@Test
	public void searchAndDrawerCategoriesFilterTheLists() {
		Weapons weapons = Robolectric.buildActivity(Weapons.class).setup().get();
		weapons.onQueryTextChange("s");
		assertEquals(Arrays.asList("Skana", "Staticor", "Strun"), names(weapons));
		// The query is cleared before the category is chosen, and "l" then narrows that category's
		// three weapons to two.
		weapons.onQueryTextChange("");
		weapons.selectItem(2);
		assertEquals(Arrays.asList("Lato", "Lex", "Staticor"), names(weapons));
		weapons.onQueryTextChange("l");
		assertEquals(Arrays.asList("Lato", "Lex"), names(weapons));

		Enemies enemies = Robolectric.buildActivity(Enemies.class).setup().get();
		enemies.selectItem(2);
		assertEquals(Arrays.asList("Crewman", "Jackal"), names(enemies));

		Mods mods = Robolectric.buildActivity(Mods.class).setup().get();
		mods.selectItem(1);
		assertEquals(Arrays.asList("Steel Charge"), names(mods));
		mods.selectItem(3);
		assertEquals(Arrays.asList("Link Health"), names(mods));
		mods.selectItem(4);
		assertEquals(Arrays.asList("Hammer Shot", "Hellfire", "Infected Clip", "Serration", "Split Chamber"), names(mods));
		// The search text narrows the Auras, Warframes and Kubrow categories too.
		mods.selectItem(3);
		mods.onQueryTextChange("v");
		assertTrue(names(mods).isEmpty());

		Stances stances = Robolectric.buildActivity(Stances.class).setup().get();
		// The Swords category is found by name rather than by a fixed index.
		stances.selectItem(Arrays.asList(stances.categories).indexOf("Swords"));
		assertEquals(Arrays.asList("Crimson Dervish"), names(stances));
	}

	@Test
	public void missingDataOffersTheUpdateScreen() {
		// Data.planets is static and shared with later tests, so it is saved here and put back in
		// the finally block.
		Planet[] planets = Data.planets;
		try {
			Data.planets = new Planet[0];
			Planets list = Robolectric.buildActivity(Planets.class).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Missing data", shadowOf(dialog).getTitle().toString());
			// The dialog's positive button leads to the Update screen, checked through the
			// recorded Intent after the pause.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Wait.pause(50);
			assertEquals(Update.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Data.planets = planets;
		}
	}

	@Test
	public void detailPagesShowEachKindsFields() {
		// List 8 is Warframes.
		List<String> excalibur = ScreenText.of(page(open(list(8), "Excalibur")));
		assertTrue(excalibur.toString(), excalibur.containsAll(Arrays.asList("A balanced fighter, master of the blade.",
				"Slash Dash", "Exalted Blade", "Avalon", "Shields: +5%", "No stats associated with this helmet")));

		Detail lancerPage = open(list(1), "Lancer");
		List<String> lancer = ScreenText.of(page(lancerPage));
		// Cloned flesh: 125% from slash, 75% from impact.
		assertTrue(lancer.toString(), lancer.containsAll(Arrays.asList("125%", "75%", "100")));

		Detail braton = open(list(9), "Braton");
		View bratonPage = page(braton);
		// The first row of the damage table is Impact, with a drawable at index 0, the left one of
		// its compound drawables.
		assertEquals("Impact", ((TextView) ((ViewGroup) bratonPage.findViewById(R.id.infoTable)).getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertNotNull(((TextView) ((ViewGroup) bratonPage.findViewById(R.id.infoTable)).getChildAt(0).findViewById(R.id.name)).getCompoundDrawables()[0]);
		assertEquals("8.8", ((TextView) bratonPage.findViewById(R.id.fireRate)).getText().toString());
		bratonPage.findViewById(R.id.videobutton).performClick();
		Intent video = shadowOf(braton).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("http://www.youtube.com/watch?v=dQw4w9WgXcQ"), video.getData());
		// Swiping moves to the next weapon of the list.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) braton.findViewById(R.id.pager);
		// Moving the pager by one and pausing lets the next weapon's fragment become the visible
		// page.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		Wait.pause(100);
		assertEquals("10.0", ((TextView) page(braton).findViewById(R.id.fireRate)).getText().toString());

		Detail serration = open(list(3), "Serration");
		View modPage = page(serration);
		AbstractWheel ranks = (AbstractWheel) modPage.findViewById(R.id.ranks);
		// Turning the rank wheel to 4 sets the rank of the mod shown in the card.
		ranks.setCurrentItem(4);
		assertEquals(4, ((ModView) modPage.findViewById(R.id.modView)).mod.rank);

		View stancePage = page(open(list(7), "Cleaving Whirlwind"));
		assertTrue(ScreenText.of(stancePage).containsAll(Arrays.asList("Gathering Storm", "Whirling Blades")));
		stancePage.findViewById(R.id.comboshelp).performClick();
		// The combos help button opens a dialog with this title.
		assertEquals("Combos Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		View morphics = page(open(list(5), "Morphics"));
		// Morphics shows a market cost and hides the not-available note; Ferrite shows the note
		// and hides the cost row.
		assertEquals("25", ((TextView) morphics.findViewById(R.id.marketcost)).getText().toString());
		assertEquals(View.GONE, morphics.findViewById(R.id.not_available_market).getVisibility());
		View ferrite = page(open(list(5), "Ferrite"));
		assertEquals(View.VISIBLE, ferrite.findViewById(R.id.not_available_market).getVisibility());
		assertEquals(View.GONE, ferrite.findViewById(R.id.marketcostrow).getVisibility());
	}

	@Test
	public void linksOpenTheLinkedPages() {
		// A planet's boss opens its enemy page.
		Detail mercury = open(list(4), "Mercury");
		tapLink(page(mercury), R.id.bossName, "Captain Vor");
		Detail vor = (Detail) Wait.next(mercury);
		assertEquals("Captain Vor", shown(vor));
		// An enemy's drops open their mod pages.
		ViewGroup drops = (ViewGroup) page(vor).findViewById(R.id.drops);
		TextView drop = (TextView) drops.getChildAt(ScreenText.of(drops).indexOf("Split Chamber"));
		// The drop row has no id that tapLink can search for, so it is given R.id.text and passed
		// as its own page, since findViewById matches the view itself.
		drop.setId(R.id.text);
		tapLink(drop, R.id.text, "Split Chamber");
		Detail splitChamber = (Detail) Wait.next(vor);
		assertEquals("Split Chamber", shown(splitChamber));
		// A mod usable on one weapon class links to that class's weapons.
		tapLink(page(splitChamber), R.id.usableOn, "Rifle");
		// The Rifle link only records an Intent for the Weapons list, so just its target class is
		// checked.
		assertEquals(Weapons.class.getName(), shadowOf(splitChamber).getNextStartedActivity().getComponent().getClassName());
		// A resource's locations link to their planets.
		Detail fieldron = open(list(5), "Fieldron");
		tapLink(page(fieldron), R.id.location, "Venus");
		Detail venus = (Detail) Wait.next(fieldron);
		assertEquals("Venus", shown(venus));
		// A sentinel's default weapon opens that weapon's page, sections and all.
		Detail carrier = open(list(6), "Carrier");
		tapLink(page(carrier), R.id.defaultweapon, "Lex");
		Detail lex = (Detail) Wait.next(carrier);
		assertEquals("Lex", shown(lex));
		assertEquals("1.08", ((TextView) page(lex).findViewById(R.id.fireRate)).getText().toString());
	}

	@Test
	public void linksLandOnTheirOwnNamesAfterAnUnknownName() {
		// Venus's boss drops "Frost:Excalibur": Frost is no warframe, and the link must still
		// cover "Excalibur".
		Detail venus = open(list(4), "Venus");
		// The link is searched for by the text "Excalibur" alone, so it passes only if its span
		// covers exactly that name.
		tapLink(page(venus), R.id.bossDrops, "Excalibur");
		Detail excalibur = (Detail) Wait.next(venus);
		assertEquals("Excalibur", shown(excalibur));
	}

	@Test
	public void aModsUsableOnLinkOpensAWeaponPageWithItsStats() {
		// Sure Shot works on Lex and Lato: the link opens the Secondary weapons' pages through the
		// two-argument getView, which shows the ranged section once.
		Detail sureShot = open(list(3), "Sure Shot");
		tapLink(page(sureShot), R.id.usableOn, "Lato");
		Detail lato = (Detail) Wait.next(sureShot);
		// The extra isWeapon must be false for a page opened from the usable-on link.
		assertFalse(lato.getIntent().getBooleanExtra("isWeapon", false));
		assertEquals("6.7", ((TextView) page(lato).findViewById(R.id.fireRate)).getText().toString());
	}

	@Test
	public void aStoredImageShowsElseAButtonOpensTheImageManagerOverHome() throws Exception {
		// A 4 by 4 PNG is written at Braton's image path under Data.getDir(); Boltor gets none, so
		// its page shows the download button.
		File image = new File(Data.getDir() + "/Warframe Utility/images/weapons/Braton.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Searchable<?> weapons = list(9);
		ViewGroup braton = (ViewGroup) page(open(weapons, "Braton")).findViewById(R.id.image_or_button);
		assertTrue(braton.getChildAt(0) instanceof ImageView);

		Detail boltor = open(weapons, "Boltor");
		ViewGroup button = (ViewGroup) page(boltor).findViewById(R.id.image_or_button);
		assertEquals("Download Image", ((TextView) button.getChildAt(0)).getText().toString());
		button.getChildAt(0).performClick();
		// One click records two starts; containsAll checks both without fixing their order.
		List<String> started = Arrays.asList(shadowOf(boltor).getNextStartedActivity().getComponent().getClassName(),
				shadowOf(boltor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(started.toString(), started.containsAll(Arrays.asList(Home.class.getName(), Images2.class.getName())));
	}

	@Test
	public void weaponsCompareWithAnotherOfTheirClass() {
		Detail braton = open(list(9), "Braton");
		page(braton).findViewById(R.id.compare).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The picker offers exactly one weapon, Boltor.
		assertEquals(1, pick.getListView().getCount());
		assertEquals("Boltor", pick.getListView().getAdapter().getItem(0));
		shadowOf(pick).clickOnItem(0);
		WeaponsComparison comparison = (WeaponsComparison) Wait.next(braton);
		ViewGroup names = (ViewGroup) comparison.findViewById(R.id.names);
		assertTrue(names.getChildCount() > 3);
		assertEquals(names.getChildCount(), ((ViewGroup) comparison.findViewById(R.id.value1)).getChildCount());
		assertEquals(names.getChildCount(), ((ViewGroup) comparison.findViewById(R.id.value2)).getChildCount());

		// The menu's Compare takes the weapon that the pager has moved to.
		List<Object> objects = Arrays.asList((Object[]) braton.getIntent().getSerializableExtra("objects"));
		// Boltor's index in the pager's objects array is found by name; the loop runs past the end
		// and throws if Boltor is absent.
		int boltor = 0;
		while (!((NamedObject) objects.get(boltor)).name.equals("Boltor")) boltor++;
		((ViewPager) braton.findViewById(R.id.pager)).setCurrentItem(boltor);
		// After paging to Boltor, Compare must offer Braton, the other weapon.
		Wait.menu(braton, "Compare");
		assertEquals("Braton", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}

	@Test
	public void aModsCardKeepsItsKindAndRank() {
		List<Mod> mods = new ArrayList<>(Arrays.asList(Data.mods));
		mods.addAll(Arrays.asList(Data.stances));
		mods.add(new DualStatWarframeMod("Vigor", Mod.Polarity.V, 6, 0.2, Mod.Type.HEALTH, 0.2, Mod.Type.SHIELD_CAPACITY, 5, Data.Rarity.RARE, "", "##% Health ##% Shields", "Vigor"));
		mods.add(new DualStatKubrowMod("Bite", Mod.Polarity.V, 6, 0.1, Mod.Type.CRITICAL_CHANCE, 0.2, Mod.Type.CRITICAL_DAMAGE, 5, Data.Rarity.RARE, "", "##% Crit ##% Damage", "Bite"));
		ModView view = new ModView(RuntimeEnvironment.getApplication());
		for (Mod m : mods) {
			// The rank is set to 2 before setMod and reset to 0 after, so the checks pass only if
			// the card keeps its own mod of the same class whose rank stays 2.
			m.rank = 2;
			view.setMod(m);
			m.rank = 0;
			assertEquals(m.name, m.getClass(), view.mod.getClass());
			assertEquals(m.name, 2, view.mod.rank);
		}
	}

	@Test
	public void aComparisonShowsTheStatsOnlyTheSecondWeaponHas() {
		// Staticor, a charged sidearm, has charge stats that Lex lacks, in either column.
		for (String[] pair : new String[][]{{"Lex", "Staticor"}, {"Staticor", "Lex"}}) {
			// Each order is tried, so the charge rows must appear whichever column holds Staticor.
			Intent intent = new Intent().putExtra("weapon1", pair[0]).putExtra("weapon2", pair[1]);
			WeaponsComparison comparison = Robolectric.buildActivity(WeaponsComparison.class, intent).setup().get();
			List<String> texts = ScreenText.of(comparison.findViewById(R.id.names));
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Fire Rate", "Charge Time", "Blast (c)")));
		}
	}

	@Test
	public void archMeleeKeepsStatusCritChanceAndCritDamageApart() {
		// The three numbers 0.1, 0.2 and 3 passed to the constructor must land in status,
		// critChance and critDamage respectively.
		ArchMelee w = new ArchMelee("Veritux", null, 1, 0.1, 0.2, 3, new com.caltelix.warframe.core.Mod.Polarity[0], "", "");
		assertEquals(0.1, w.status, 0);
		assertEquals(0.2, w.critChance, 0);
		assertEquals(3, w.critDamage, 0);
	}
}
