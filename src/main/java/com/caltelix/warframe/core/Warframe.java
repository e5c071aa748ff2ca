/*
 * Holds a warframe's stats, polarities, aura, helmets, abilities and two video ids, and builds its
 * detail view. getView fills the stat fields, writing health, energy and shields as "min (max)".
 * It then shows the aura polarity only when there is one and nests each helmet's and ability's own
 * view. Last, it wires each video button to open a watch page for its stored id, hiding any button
 * whose id is null or empty.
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

public class Warframe extends ModableNamedObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Shown as "min (max)", e.g. 100 and 300 render as "100 (300)".
	 */
	public int minHealth, maxHealth, minShield, maxShield;
	int minEnergy, maxEnergy;
	public int armour;
	public double sprintSpeed, stamina;
	Mod.Polarity aura;
	public Helmet[] helmets;
	/**
	 * The video fields hold ids that are appended to a watch address. A null or empty id hides its
	 * button.
	 */
	String description, videoLink, mogamuVideo;
	public Ability[] abilities;

	public Warframe(String name, int minHealth, int maxHealth, int minShield, int maxShield, int minEnergy, int maxEnergy, int armour,
			double sprintSpeed, double stamina, Mod.Polarity[] polarities, Mod.Polarity aura, Helmet[] helmets, String description,
			Ability[] abilities, String videoLink, String mogamuVideo) {
		this.name = name;
		this.minHealth = minHealth;
		this.maxHealth = maxHealth;
		this.minShield = minShield;
		this.maxShield = maxShield;
		this.minEnergy = minEnergy;
		this.maxEnergy = maxEnergy;
		this.armour = armour;
		this.sprintSpeed = sprintSpeed;
		this.stamina = stamina;
		this.polarities = polarities;
		this.aura = aura;
		this.helmets = helmets;
		this.description = description;
		this.abilities = abilities;
		this.videoLink = videoLink;
		this.mogamuVideo = mogamuVideo;
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.warframe_view, root, false);
		Data.imageOrButton(Data.getDir() + "/Warframe Utility/images/warframes/" + name + ".png", v,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Data.dpToPixels(300.0F)));
		((TextView) v.findViewById(R.id.igd)).setText(description.replace("\\'", "'"));
		((TextView) v.findViewById(R.id.health)).setText(minHealth + " (" + maxHealth + ")");
		((TextView) v.findViewById(R.id.power)).setText(minEnergy + " (" + maxEnergy + ")");
		((TextView) v.findViewById(R.id.armour)).setText(armour + "");
		((TextView) v.findViewById(R.id.shieldcapacity)).setText(minShield + " (" + maxShield + ")");
		((TextView) v.findViewById(R.id.sprintspeed)).setText(sprintSpeed + "");
		((TextView) v.findViewById(R.id.stamina)).setText(stamina + "");
		((PolaritiesView) v.findViewById(R.id.polarities)).setPolarities(polarities);
		((PolaritiesView) v.findViewById(R.id.polarities)).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
		// NONE means no aura slot, so both the polarity icon and its label are hidden.
		if (aura == Mod.Polarity.NONE) {
			v.findViewById(R.id.aurapolarity).setVisibility(View.GONE);
			v.findViewById(R.id.aurapolaritytext).setVisibility(View.GONE);
		} else {
			((PolaritiesView) v.findViewById(R.id.aurapolarity)).setPolarities(new Mod.Polarity[] {aura});
			((PolaritiesView) v.findViewById(R.id.aurapolarity)).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
		}
		// helmets must not be null. With an empty array the heading stays unset and the container
		// stays empty.
		if (helmets.length > 0) {
			((TextView) v.findViewById(R.id.alternatehelmet)).setText("Alternate Helmets");
			LinearLayout helmetsView = (LinearLayout) v.findViewById(R.id.helmets);
			for (Helmet h : helmets) {
				// root is passed along to the helmet's getView, but the result is added to
				// helmetsView.
				helmetsView.addView(h.getView(activity, root));
			}
		}
		LinearLayout abilitiesView = (LinearLayout) v.findViewById(R.id.abilities);
		// abilities must not be null. The array order is the display order.
		for (Ability ability : abilities) {
			abilitiesView.addView(ability.getView(activity, root));
		}
		// For an id such as "abc", the click fires ACTION_VIEW on the watch address ending in
		// v=abc, so any app that handles that URI may open it.
		if (videoLink != null && videoLink.length() > 0) {
			v.findViewById(R.id.videobutton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoLink)));
				}
			});
		} else
			v.findViewById(R.id.videobutton).setVisibility(View.GONE);
		// Handled the same way as the first video button, using mogamuVideo.
		if (mogamuVideo != null && mogamuVideo.length() > 0) {
			v.findViewById(R.id.mogamuvideobutton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.youtube.com/watch?v=" + mogamuVideo)));
				}
			});
		} else
			v.findViewById(R.id.mogamuvideobutton).setVisibility(View.GONE);
		return v;
	}
}
