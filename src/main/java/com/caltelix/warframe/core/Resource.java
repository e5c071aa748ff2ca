/*
 * Holds a resource's display name, translated location list and market price, and builds its
 * detail view. The constructor looks up each colon-separated location through Strings and joins
 * the results back with colons. getView then fills the layout with the image, the description and
 * a location span, and shows or hides the market rows according to platAmount.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.codex.Detail;

import java.util.Locale;

public class Resource extends NamedObject {
	private static final long serialVersionUID = 1L;
	/**
	 * locations holds the translated place names joined by ':'. english drives getName, the image
	 * file name and the description key.
	 */
	String locations, english;
	int platCost, platAmount;

	public Resource(String name, int platCost, int platAmount, String locations, String english) {
		this.name = name;
		this.platCost = platCost;
		this.platAmount = platAmount;
		// For example, "Earth:Void Relic" becomes two pieces that are looked up as "earth" and
		// "void_relic": each piece is lowercased and its spaces become underscores.
		String[] split = locations.split(":");
		this.locations = "";
		for (String p : split) {
			this.locations += Strings.get(p.toLowerCase(Locale.UK).replace(' ', '_')) + ":";
		}
		// Drops the ':' left after the last piece. An empty input still splits into one piece, so
		// the string ends in ':' here and the cut cannot go negative.
		this.locations = this.locations.substring(0, this.locations.length() - 1);
		this.english = english;
	}

	@Override
	public String getName() {
		return english;
	}

	@Override
	public View getView(Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.resource_view, root, false);
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/resources/" + getName() + ".png", v,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Data.dpToPixels(200.0F)));
		((TextView) v.findViewById(R.id.igd)).setText(Strings.get(english.toLowerCase(Locale.UK).replace(' ', '_') + "_desc"));
		((TextView) v.findViewById(R.id.location)).setText(
				Data.getSpan(locations, activity, new Intent(activity, Detail.class), Data.planets, Data.enemies));
		((TextView) v.findViewById(R.id.location)).setMovementMethod(new LinkMovementMethod());
		// A platAmount of zero or less counts as not sold on the market, and both market rows are
		// hidden. Otherwise cost and amount are filled in and the not-available note is hidden
		// instead.
		if (platAmount > 0) {
			TextView mc = ((TextView) v.findViewById(R.id.marketcost));
			mc.setText(String.valueOf(platCost));
			mc.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.platinum), null);
			((TextView) v.findViewById(R.id.marketamount)).setText(String.valueOf(platAmount));
			v.findViewById(R.id.not_available_market).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.marketcostrow).setVisibility(View.GONE);
			v.findViewById(R.id.marketamountrow).setVisibility(View.GONE);
		}
		return v;
	}
}
