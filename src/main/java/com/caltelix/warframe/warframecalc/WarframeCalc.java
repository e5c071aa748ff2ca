/*
 * Screen for picking a Warframe that shows its health, shields, armour, sprint speed, stamina and
 * power percentages before and after the mods placed in the mod view. onCreate sorts the shared
 * frame list, wires the picker button and its selection dialog, and selects the first frame. Each
 * later selection arrives as new button text; the text-changed listener sets the current frame w,
 * applies its polarities and calls calculate. calculate sums the mod effects into multipliers and
 * writes every result field, and the loadout hooks read or set the frame by name through the same
 * button.
 */
package com.caltelix.warframe.warframecalc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.Calculator;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.Warframe;
import com.caltelix.warframe.views.Button;
import com.caltelix.warframe.views.EightModView2;
import com.caltelix.warframe.views.ModView;
import com.caltelix.warframe.views.OnTextChangedListener;

import java.util.Arrays;

public class WarframeCalc extends Calculator {
	/**
	 * Currently selected frame; calculate and loadoutName read it, so onCreate assigns it before
	 * calculate first runs.
	 */
	Warframe w;

	/**
	 * When true, the before/after health and shields use the max-rank base values (see calculate).
	 */
	boolean maxRank = true;
	private boolean showPowerStats = false;
	private boolean showResistanceStats = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warframecalc);

		emv = (EightModView2) findViewById(R.id.mods);
        emv.onAttachedToWindow();
		emv.setMods(Data.getWarframeMods());

		// Sorts the shared array in place, so Warframe must be Comparable; this runs before the
		// names array is built so that dialog position i and Data.warframes[i] name the same
		// frame, which the long-press handler relies on.
		Arrays.sort(Data.warframes);

		WarframeAdapter spinnerArrayAdapter = new WarframeAdapter(this, android.R.layout.simple_spinner_item, Data.warframes);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		((Button) findViewById(R.id.warframes)).setOnTextChangedListener(new OnTextChangedListener() {

			@Override
			public void onTextChanged(Button button, CharSequence text) {
				// Matches by exact name; text that names no frame leaves w and the polarities
				// unchanged and skips the recalculation.
				for (Warframe w : Data.warframes) {
					if (w.name.equals(text)) {
						WarframeCalc.this.w = w;
						emv.setPolarities(w.polarities);
						calculate();
					}
				}
			}

		});
		((Button) findViewById(R.id.warframes)).setText(Data.warframes[0].name);
		// Assigned directly as well as through the button text, so w is set before the calculate
		// call at the end of onCreate.
		w = Data.warframes[0];
		emv.setPolarities(w.polarities);

		final String[] warframes = new String[Data.warframes.length];
		for (int i = 0; i < warframes.length; i++) {
			warframes[i] = Data.warframes[i].name;
		}

		findViewById(R.id.warframes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the ad field so the info dialog's dismiss listener can show this
				// selection dialog again.
				ad = new AlertDialog.Builder(WarframeCalc.this)
						.setTitle("Select a Warframe (long press Warframe for info)")
						.setItems(warframes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Button) findViewById(R.id.warframes)).setText(warframes[which]);
							}
						}).create();
				ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
												   int position, long id) {
						// This local ad shadows the field, which is why the dismiss listener uses
						// WarframeCalc.this.ad.
						AlertDialog ad = new AlertDialog.Builder(WarframeCalc.this)
								.setTitle(Data.warframes[position].name)
								.setView(Data.warframes[position].getView(WarframeCalc.this,
										null)).create();
						// Reopen the selection dialog once the info dialog is closed
						ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								WarframeCalc.this.ad.show();
							}
						});
						ad.show();
						// The long press is consumed, so the frame is not picked as well.
						return true;
					}
				});
				ad.show();
			}
		});

		calculate();
		updateFormaUsed(0);
	}

	/**
	 * With maxRank set, mods scale only the rank-0 health and shields, and the rank growth is
	 * added unscaled: minHealth 100, maxHealth 300 and a 1.4 multiplier give 100×1.4+200 = 340.
	 * Armour, sprint speed and stamina multiply their single base value. Power stats show 100%
	 * before and 100 × multiplier after.
	 */
	@Override
	public void calculate() {
		// Each multiplier starts at 1 (100%) and mod effects are added to it, so two +0.4 health
		// mods give 1.8, not 1.96.
		double armour = 1D;
		double health = 1D;
		double shields = 1D;
		double powerMax = 1D;
		double sprintSpeed = 1D;
		double stamina = 1D;

		double powerDuration = 1D;
		double powerEfficiency = 1D;
		double powerRange = 1D;
		double powerStrength = 1D;

		for (ModView mv : emv.modViews) {
			if (mv.mod != null) {
				// Mod types with no case here fall to default and change no multiplier.
				for (Mod m : mv.mod.getMods()) {
					switch (m.type) {
						case ARMOUR:
							armour += m.getEffect();
							break;
						case HEALTH:
							health += m.getEffect();
							break;
						case POWER_DURATION:
							powerDuration += m.getEffect();
							break;
						case POWER_EFFICIENCY:
							powerEfficiency += m.getEffect();
							break;
						case POWER_MAX:
							powerMax += m.getEffect();
							break;
						case POWER_RANGE:
							powerRange += m.getEffect();
							break;
						case POWER_STRENGTH:
							powerStrength += m.getEffect();
							break;
						case SHIELD_CAPACITY:
							shields += m.getEffect();
							break;
						case SPRINT_SPEED:
							sprintSpeed += m.getEffect();
							break;
						case STAMINA_MAX:
							stamina += m.getEffect();
							break;
						default:
					}
				}
			}
		}

		((TextView) findViewById(R.id.healthBefore)).setText(String.valueOf(maxRank ? w.maxHealth : w.minHealth));
		((TextView) findViewById(R.id.healthAfter)).setText(Data.formatNumber(maxRank ? w.minHealth * health + (w.maxHealth - w.minHealth) :
				w.minHealth * health));
		((TextView) findViewById(R.id.shieldsBefore)).setText(String.valueOf(maxRank ? w.maxShield : w.minShield));
		((TextView) findViewById(R.id.shieldsAfter)).setText(Data.formatNumber(maxRank ? w.minShield * shields + (w.maxShield - w.minShield) :
				w.minShield * shields));
		((TextView) findViewById(R.id.armourBefore)).setText(String.valueOf(w.armour));
		((TextView) findViewById(R.id.armourAfter)).setText(Data.formatNumber(w.armour * armour));
		((TextView) findViewById(R.id.sprintspeedBefore)).setText(String.valueOf(w.sprintSpeed));
		((TextView) findViewById(R.id.sprintspeedAfter)).setText(Data.formatNumber(w.sprintSpeed * sprintSpeed));
		((TextView) findViewById(R.id.staminaBefore)).setText(String.valueOf(w.stamina));
		((TextView) findViewById(R.id.staminaAfter)).setText(Data.formatNumber(w.stamina * stamina));

		((TextView) findViewById(R.id.powerDurationBefore)).setText(100 + "%");
		((TextView) findViewById(R.id.powerDurationAfter)).setText(Data.formatNumber(100 * powerDuration) + "%");
		((TextView) findViewById(R.id.powerEfficiencyBefore)).setText(100 + "%");
		((TextView) findViewById(R.id.powerEfficiencyAfter)).setText(Data.formatNumber(100 * powerEfficiency) + "%");
		((TextView) findViewById(R.id.powerRangeBefore)).setText(100 + "%");
		((TextView) findViewById(R.id.powerRangeAfter)).setText(Data.formatNumber(100 * powerRange) + "%");
		((TextView) findViewById(R.id.powerStrengthBefore)).setText(100 + "%");
		((TextView) findViewById(R.id.powerStrengthAfter)).setText(Data.formatNumber(100 * powerStrength) + "%");


	}

	/**
	 * Loadouts from this screen are filed under this fixed tag and named after the selected frame.
	 */
	@Override
	protected String loadoutTag() {
		return "warframe";
	}

	@Override
	protected String loadoutName() {
		return w.name;
	}

	/**
	 * Restoring a loadout only sets the picker text, which relies on the text-changed listener to
	 * select the matching frame and recalculate.
	 */
	@Override
	protected void showLoadoutItem(String name) {
		((Button) findViewById(R.id.warframes)).setText(name);
	}

	@Override
	public void setOptionsMenuItems(Menu menu) {
		// The click listener flips the checked state itself and then shows the power stats block
		// when checked or removes it from layout (GONE) when not.
		menu.add("Show power stats")
				.setCheckable(true)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								item.setChecked(!item.isChecked());
								showPowerStats = item.isChecked();
								findViewById(R.id.powerStats).setVisibility(showPowerStats ? LinearLayout.VISIBLE : LinearLayout.GONE);
								return true;
							}

						}).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * Shows each Warframe by name. The context must be a com.caltelix.warframe.Activity,
	 * otherwise the cast in getView fails.
	 */
	class WarframeAdapter extends ArrayAdapter<Warframe> {
		/**
		 * Kept because getView inflates resource itself and reads names from objects by position.
		 */
		private Context context;
		private int resource;
		private Warframe[] objects;

		public WarframeAdapter(Context context, int resource, Warframe[] objects) {
			super(context, resource, objects);
			this.context = context;
			this.resource = resource;
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in; attachToRoot false leaves attaching the
			// row to the list.
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(objects[position].name);
			return convertView;
		}

	}
}
