/*
 * Describes a mod: its drain, polarity, per-rank effect and drop sources, plus the rules for
 * combining elements. Effects are stored per rank and scaled by rank + 1 when they are read or
 * written into the description. Energy cost grows with rank and depends on the slot's polarity.
 * getView builds the codex page: it resets rank to 0 and wires a rank wheel to the ModView
 * preview. getName returns the English name, which other views use for image file paths.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.codex.Weapons;
import com.caltelix.warframe.views.ModView;
import com.caltelix.warframe.weapons.Weapon;

import java.util.Arrays;

public class Mod extends NamedObject {

	private static final long serialVersionUID = 1L;

	public enum Polarity {
		BAR, D, SCRATCH, V, WARD, Y, NONE
	}

	public static enum Type {
		ACCURACY, AMMO_MAX, AMMO_MUTATION, AMMO_PICKUP, ANTI_CORPUS, ANTI_GRINEER, ANTI_INFESTED, ARMOUR, AUGMENT,
		AUTO_PARRY_CHANCE, BERSERKER, BLAST_DAMAGE, BLAST_RADIUS, BLEEDOUT_REDUCTION, BLIGHT, BOUNCES, CASTING_SPEED,
		CHANNELING_DAMAGE, CHANNELING_EFFICIENCY, CHARGE_DAMAGE, CHARGE_SPEED, COLD_DAMAGE, COLD_RESISTANCE, COOLANT_LEAK,
		CORROSIVE_DAMAGE, COUNTER_CHANCE, CRITICAL_CHANCE, CRITICAL_DAMAGE, DAMAGE, DAMAGE_REFLECTION,
		DAMAGE_RESISTANCE_ON_KNOCKDOWN, ELECTRIC_DAMAGE, ELECTRIC_RESISTANCE, ENEMY_RADAR, ENERGY_CHANNEL, ENTROPY,
		EQUILIBRIUM, EXTRA_DAMAGE_DURING_BLEEDOUT, EXPLOSION_CHANCE, FINISHER_DAMAGE, FIRE_RATE, FIRST_SHOT_BONUS,
		FLIGHT_SPEED, GAS_DAMAGE, HEALTH, HEAL_RATE, HEAT_DAMAGE, HEAT_RESISTANCE, HEAVY_IMPACT, HOLSTER_RATE,
		ICE_LEVEL_RESISTANCE, IMPACT_DAMAGE, JUSTICE, KNOCKDOWN_RECOVERY, KNOCKDOWN_RESIST, KUBROW_DIG, KUBROW_HOWL,
		KUBROW_HUNT, KUBROW_PROTECT, KUBROW_STALK, KUBROW_UNLEASHED, LASER_RESISTANCE, LIFE_STEAL, LINK_ARMOUR,
		LINK_BLEEDOUT, LINK_HEALTH, LINK_LIFESTEAL, LINK_SHIELDS, LONGER_HACKING, LOOT_RADAR, MAGAZINE_CAPACITY,
		MAGNETIC_DAMAGE, MASTER_THIEF, MELEE_DAMAGE, MELEE_KNOCKBACK, MULTISHOT, NOISE_REDUCTION, OVERHEAT_DAMAGE, PARRY,
		PARRY_DAMAGE_TO_STAMINA, POISON_RESISTANCE, POWER_DURATION, POWER_EFFICIENCY, POWER_MAX, POWER_RANGE,
		POWER_STRENGTH, PUNCH_THROUGH, PUNCTURE_DAMAGE, PURITY, QUICK_THINKING, RADIATION_DAMAGE, RADIATION_RESISTANCE,
		RAGE, RANGE, REDUCED_DAMAGE_IN_AIR, POWER_RATE, RECOIL, RELOAD_SPEED, RETRIBUTION, SEQUENCE, SHIELD_CAPACITY,
		SHIELD_RECHARGE, SHIELD_TO_STAMINA, SLASH_DAMAGE, SLIDE, SPEED, SPREAD, SPRINT_SPEED, STAMINA_MAX,
		STAMINA_ON_MELEE_KILL, STAMINA_RECHARGE, STATUS_CHANCE, STATUS_DURATION, TOXIN_DAMAGE, TRUTH, VIRAL_DAMAGE,
		WALLRUN_STAMINA_REDUCTION, ZOOM
	}

	/**
	 * Returns the type produced by combining two of the four base elements. The table is
	 * symmetric, so HEAT with COLD and COLD with HEAT both give BLAST_DAMAGE. Equal types return
	 * themselves, and any other pair, such as a base element with a non-elemental type, returns
	 * null.
	 */
	public static Type getCombinedType(Type type1, Type type2) {
		Type type = null;
		if (type1 == type2) {
			return type1;
		}
		switch (type1) {
			case ELECTRIC_DAMAGE:
				switch (type2) {
					case HEAT_DAMAGE:
						type = Type.RADIATION_DAMAGE;
						break;
					case TOXIN_DAMAGE:
						type = Type.CORROSIVE_DAMAGE;
						break;
					case COLD_DAMAGE:
						type = Type.MAGNETIC_DAMAGE;
						break;
				}
				break;
			case HEAT_DAMAGE:
				switch (type2) {
					case ELECTRIC_DAMAGE:
						type = Type.RADIATION_DAMAGE;
						break;
					case TOXIN_DAMAGE:
						type = Type.GAS_DAMAGE;
						break;
					case COLD_DAMAGE:
						type = Type.BLAST_DAMAGE;
						break;
				}
				break;
			case TOXIN_DAMAGE:
				switch (type2) {
					case ELECTRIC_DAMAGE:
						type = Type.CORROSIVE_DAMAGE;
						break;
					case HEAT_DAMAGE:
						type = Type.GAS_DAMAGE;
						break;
					case COLD_DAMAGE:
						type = Type.VIRAL_DAMAGE;
						break;
				}
				break;
			case COLD_DAMAGE:
				switch (type2) {
					case ELECTRIC_DAMAGE:
						type = Type.MAGNETIC_DAMAGE;
						break;
					case HEAT_DAMAGE:
						type = Type.BLAST_DAMAGE;
						break;
					case TOXIN_DAMAGE:
						type = Type.VIRAL_DAMAGE;
						break;
				}
				break;
		}
		return type;
	}

	public String desc, droppedBy, english;
	public int energy;
	public Polarity polarity;
	protected double effect; // can be % age or a value
	public Type type;
	public Data.Rarity rarity;
	/**
	 * Rank starts at 0, which still counts as one rank's worth of effect because readers multiply
	 * by rank + 1.
	 */
	public int rank = 0;
	public int maxRank;
	public Weapon[] worksOn;

	public Mod() {
	}

	/**
	 * effect is the effect per rank, not the total.
	 */
	public Mod(String name, Polarity polarity, int energy, double effect, Type type, int maxRank, Data.Rarity rarity, String droppedBy, Weapon[] worksOn, String desc, String english) {
		this.name = name;
		this.energy = energy;
		this.polarity = polarity;
		this.effect = effect;
		this.type = type;
		this.maxRank = maxRank;
		this.rarity = rarity;
		this.worksOn = worksOn;
		this.english = english;
		this.droppedBy = droppedBy;
		this.desc = desc;
	}

	/**
	 * Same as the main constructor but with a starting rank; clone uses it to keep the rank.
	 */
	public Mod(String name, Polarity polarity, int energy, double effect, Type type, int maxRank, int rank, Data.Rarity rarity, String droppedBy, Weapon[] worksOn, String desc, String english) {
		this(name, polarity, energy, effect, type, maxRank, rarity, droppedBy, worksOn, desc, english);
		this.rank = rank;
	}

	@Override
	public Mod clone() {
		return new Mod(name, polarity, energy, effect, type, maxRank, rank, rarity, droppedBy, worksOn, desc, english);
	}

	public String getDesc() {
		String desc;

		// Replaces the first "##" with the scaled effect, prefixed by "+" when positive. A '%'
		// right after the marker multiplies the value by 100 and stays in the text, because the
		// copy resumes at that character. For example, "##% Damage" with effect 0.15 at rank 2
		// gives 0.15 × 100 × 3 = 45, so "+45% Damage" after Data.df2 formatting. The marker must
		// not end the string, since the character after it is read.
		int index = this.desc.indexOf("##");
		if (index == -1) {
			desc = this.desc;
		}
		else {
			double value = effect;
			if (this.desc.charAt(index + 2) == '%') {
				value *= 100;
			}
			desc = this.desc.substring(0, index) + (value > 0 ? "+" : "") + Data.df2.format((value * (rank + 1)) * (this.desc.charAt(index + 1) == '%' ? 100f : 1f)) + this.desc.substring(index + 2, this.desc.length());
		}
		return desc;
	}

	/**
	 * The value is parsed back from its display text, so it keeps only the precision that
	 * Data.formatNumber keeps.
	 */
	public double getEffect() {
		// The formatted number may use a comma as its decimal separator
		return Double.parseDouble(getEffectAsString().replace(',', '.'));
	}

	public void setEffect(double effect) {
		this.effect = effect;
	}

	/**
	 * Syndicate effect types use the stored effect unchanged. All other types scale by rank + 1,
	 * so 0.15 at rank 3 becomes 0.6 before formatting.
	 */
	public String getEffectAsString() {
		String effect;
		if (isSyndicateEffect(type)) effect = Data.formatNumber(this.effect);
		else effect = Data.formatNumber(this.effect * (rank + 1));
		return effect;
	}

	public double getEffectPerRank() {
		return effect;
	}

	public int getEnergy() {
		return getEnergy(Polarity.NONE);
	}

	/**
	 * Base drain is energy plus rank. A slot of the same polarity halves it, and any other
	 * polarised slot raises it by a quarter; both results are rounded half up by adding 0.5 before
	 * truncation. For example, energy 4 at rank 5 costs 9, or 5 when matched (4.5 + 0.5), or 11
	 * when mismatched (11.25 + 0.5). A mod with polarity NONE in a polarised slot takes the higher
	 * cost.
	 */
	public int getEnergy(Polarity modSlotPolarity) {
		if (modSlotPolarity == Polarity.NONE) return energy + rank;
		else return modSlotPolarity == polarity ? (int) ((energy + rank) / 2.0 + 0.5) : (int) ((energy + rank) * 1.25 + 0.5);
	}

	public Mod[] getMods() {
		return new Mod[]{this};
	}

	/**
	 * Returns english rather than name. NamedObjectAdapter builds image paths from this value
	 * while labelling rows with name.
	 */
	@Override
	public String getName() {
		return english;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		View view = activity.getLayoutInflater().inflate(R.layout.mod_view, root, false);

		// Resetting rank changes this shared object, so the page opens at rank 0, which matches
		// the wheel's first value.
		rank = 0;

		final ModView mv = ((ModView) view.findViewById(R.id.modView));
		mv.setMod(this);

		// The subclass is checked first, so kubrow, stance and warframe mods never read worksOn;
		// only other mods fall through to the weapon branches.
		if (this instanceof Aura || this instanceof WarframeMod || this instanceof DualStatWarframeMod) {
			((TextView) view.findViewById(R.id.usableOn)).setText("WARFRAME");
		}
		else if (this instanceof Stance) ((TextView) view.findViewById(R.id.usableOn)).setText(Data.makeReadable(((Stance)this).weaponClass.toString()));
		else if (this instanceof KubrowMod || this instanceof DualStatKubrowMod) {
			((TextView) view.findViewById(R.id.usableOn)).setText("KUBROW");
		}
		else if (worksOn.length == 1) {
			// With one weapon, the label is that weapon's class name split into words and linked
			// to the Weapons list for that category.
			Intent i = new Intent(activity, Weapons.class).putExtra("folder", "weapons").putExtra("category", Data.camelCaseToWords(worksOn[0].getClass().getSimpleName()));
			((TextView) view.findViewById(R.id.usableOn)).setText(Data.getSpan(Data.camelCaseToWords(worksOn[0].getClass().getSimpleName()), activity, i, new String[][]{Data.weaponCategories}));
		}
		else {
			Intent i = new Intent(activity, Detail.class);
			// Several weapons are joined with ':' and the trailing separator is cut off, so
			// worksOn must not be empty here. Each part is linked against Data.weapons.
			String s = "";
			for (Weapon w : worksOn) {
				s += w.worksOnSpecial + ":";
			}
			s = s.substring(0, s.length() - 1);
			((TextView) view.findViewById(R.id.usableOn)).setText(Data.getSpan(s, activity, i, Data.weapons));
		}

		if (!(this instanceof Aura || this instanceof WarframeMod || this instanceof Stance))
			((TextView) view.findViewById(R.id.usableOn)).setMovementMethod(LinkMovementMethod.getInstance());

		final AbstractWheel ranks = (AbstractWheel) view.findViewById(R.id.ranks);
		// The wheel offers ranks 0 to maxRank, and turning it redraws the preview at the new rank.
		ranks.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				mv.setModRank(newValue);
				mv.invalidate();
			}
		});
		NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 0, maxRank, "%s");
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		ranks.setViewAdapter(adapter);

		ViewGroup d = (ViewGroup) view.findViewById(R.id.drops);

		// droppedBy holds ':'-separated sources. Each one gets its own right-aligned line linked
		// against Data.enemies, after a backslash-escaped apostrophe is turned back into a plain
		// one.
		for (String s : droppedBy.split(":")) {
			TextView tv = new TextView(activity);
			tv.setText(Data.getSpan(s.replace("\\'", "'"), activity, new Intent(activity, Detail.class), new NamedObject[][]{Data.enemies}));
			tv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			tv.setGravity(Gravity.RIGHT);
			tv.setMovementMethod(new LinkMovementMethod());
			d.addView(tv);
		}

		return view;
	}

	public String getWorksOn() {
		String s = "";

		for (int i = 0; i < worksOn.length; i++) {
			s += worksOn[i].getClass().getSimpleName() + (i == worksOn.length - 1 ? "" : ", ");
		}

		return s;
	}

	/**
	 * True only for the four base elements; combined types such as RADIATION_DAMAGE return false.
	 */
	public boolean isElemental() {
		switch (type) {
			case ELECTRIC_DAMAGE:
			case HEAT_DAMAGE:
			case TOXIN_DAMAGE:
			case COLD_DAMAGE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Checks the type passed in, not this mod's own field.
	 */
	public boolean isSyndicateEffect(Type type) {
		return type == Type.BLIGHT || type == Type.ENTROPY || type == Type.JUSTICE || type == Type.PURITY || type == Type.SEQUENCE || type == Type.TRUTH;
	}

	@Override
	public String toString() {
		return name + ", " + polarity + ", " + energy + ", " + effect + ", " + type + ", " + maxRank + ", " + rank + ", " + rarity + ", " + droppedBy + ", " + Arrays.toString(worksOn) + ", " + desc;
	}
}
