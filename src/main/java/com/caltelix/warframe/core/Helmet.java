/*
 * Holds a helmet's name, one stat it raises and one it lowers, and renders them as a small card.
 */
package com.caltelix.warframe.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.caltelix.warframe.R;
import com.caltelix.warframe.views.TextView;

public class Helmet extends NamedObject {
	private static final long serialVersionUID = 1L;
	/**
	 * An empty boostType marks a helmet without stats, in which case the loss row is hidden.
	 */
	String boostType, lossType;
	int boostAmount, lossAmount;

	public Helmet(String name, String boostType, int boostAmount, String lossType, int lossAmount) {
		this.name = name;
		this.boostType = boostType;
		this.boostAmount = boostAmount;
		this.lossType = lossType;
		this.lossAmount = lossAmount;
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.helmet, root, false);

		((TextView) v.findViewById(R.id.name)).setText(name);

		// The loss line adds no sign, so lossAmount carries its own; for example, a loss of -10
		// renders as the loss type followed by ": -10%", while a boost of 15 renders ": +15%".
		if (boostType.equals("")) {
			((TextView) v.findViewById(R.id.boost)).setText("No stats associated with this helmet");
			v.findViewById(R.id.loss).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.boost)).setText(boostType + ": +" + boostAmount + "%");
			((TextView) v.findViewById(R.id.loss)).setText(lossType + ": " + lossAmount + "%");
		}

		return v;
	}
}
