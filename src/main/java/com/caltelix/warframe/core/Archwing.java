/*
 * Holds an archwing's stat ranges, flight values, mod polarities, abilities and two optional video
 * ids, and turns them into one detail view. getView inflates the layout and fills in the header
 * image and stat fields. It then appends each Ability's own view into the abilities container and
 * wires the two video buttons, hiding any button whose id is empty. Min and max pairs are shown
 * together as "min (max)", for example "100 (300)" for health.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.views.PolaritiesView;
import com.caltelix.warframe.views.TextView;

public class Archwing extends ModableNamedObject {
	private final int minHealth;
	private final int maxHealth;
	private final int minShield;
	private final int maxShield;
	private final int minEnergy;
	private final int maxEnergy;
	private final int armour;
	private final double flightSpeed;
	private final double stamina;
	private final String description;
	/**
	 * Public, so it can be read outside the class; getView builds one child view per entry, in
	 * array order.
	 */
	public final Ability[] abilities;
	/**
	 * Both video fields are YouTube video ids rather than full URLs, because getView appends them
	 * to a watch URL; null or empty means that button is hidden.
	 */
	private final String videoLink;
	private final String mogamuVideo;

	public Archwing(String name, int minHealth, int maxHealth, int minShield, int maxShield,
	                           int minEnergy, int maxEnergy, int armour, double flightSpeed,
	                           double stamina, Mod.Polarity[] polarities, String description,
	                           Ability[] abilities, String videoLink, String mogamuVideo) {
		this.name = name;
		this.minHealth = minHealth;
		this.maxHealth = maxHealth;
		this.minShield = minShield;
		this.maxShield = maxShield;
		this.minEnergy = minEnergy;
		this.maxEnergy = maxEnergy;
		this.armour = armour;
		this.flightSpeed = flightSpeed;
		this.stamina = stamina;
		this.polarities = polarities;
		this.description = description;
		this.abilities = abilities;
		this.videoLink = videoLink;
		this.mogamuVideo = mogamuVideo;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.archwing_view, root, false);

		// The header image is full width and 300dp tall, and its file is found by the archwing
		// name under the images/archwings folder.
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/archwings/" + name + ".png",
				v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Data.dpToPixels(300)));

		((TextView) v.findViewById(R.id.igd)).setText(description.replace("\\'","'"));
		((TextView) v.findViewById(R.id.health)).setText(minHealth + " (" + maxHealth + ")");
		((TextView) v.findViewById(R.id.power)).setText(minEnergy + " (" + maxEnergy + ")");
		((TextView) v.findViewById(R.id.armour)).setText(armour + "");
		((TextView) v.findViewById(R.id.shieldcapacity)).setText(minShield + " (" + maxShield + ")");
		((TextView) v.findViewById(R.id.flightspeed)).setText(flightSpeed + "");
		((TextView) v.findViewById(R.id.stamina)).setText(stamina + "");

		((PolaritiesView) v.findViewById(R.id.polarities)).setPolarities(polarities);
		((PolaritiesView) v.findViewById(R.id.polarities)).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);

		// Each Ability inflates against root without attaching, so adding its view here is what
		// puts it into the tree.
		final LinearLayout abilitiesView = (LinearLayout) v.findViewById(R.id.abilities);

		for (Ability ability : abilities) {
			abilitiesView.addView(ability.getView(activity, root));
		}

		// A null or empty id sets the button to GONE, so it takes no space. Otherwise a tap sends
		// an ACTION_VIEW intent for the watch URL, which the system hands to an app that can open
		// it.
		if (videoLink != null && videoLink.length() > 0) {
			v.findViewById(R.id.videobutton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.youtube.com/watch?v=" + videoLink)));
				}
			});
		} else {
			v.findViewById(R.id.videobutton).setVisibility(View.GONE);
		}
		// The same rule applies to the second video id and its own button.
		if (mogamuVideo != null && mogamuVideo.length() > 0) {
			v.findViewById(R.id.mogamuvideobutton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.youtube.com/watch?v=" + mogamuVideo)));
				}
			});
		} else {
			v.findViewById(R.id.mogamuvideobutton).setVisibility(View.GONE);
		}

		return v;
	}
}
