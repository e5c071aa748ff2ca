/*
 * Holds one invasion as flat strings and numbers, built either from a parsed JSON invasion or from
 * separate field values. The JSON constructor looks up names through Strings, splits node text
 * into node and region, and reduces faction and mission codes to enum values and readable text. It
 * also formats each reward as a credit or item string and maps progress onto a 0–100 scale.
 * getContentValues writes the fields out under keys equal to the field names.
 */
package com.caltelix.warframe.alerts;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.alerts.gson.invasions.JsonInvasion;
import com.caltelix.warframe.core.NamedObject;

public class Invasion extends NamedObject {
	private static final long serialVersionUID = 1L;
	public final String id;
	public final String node, region;
	public final Data.Faction iFaction;
	public final String iMission, desc;
	public final Data.Faction dFaction;
	public final String dMission;
	public final float percentage;
	public String iReward, dReward;
	public boolean completed = false;
	private final long startTime;

	public Invasion(String id, String node, String region, Data.Faction iFaction, String iMission, String iReward,
	                Data.Faction dFaction, String dMission, String dReward, long startTime, float percentage, String desc) {
		this.id = id;
		this.node = node;
		this.region = region;
		this.iFaction = iFaction;
		this.iMission = iMission;
		this.iReward = iReward;
		this.dFaction = dFaction;
		this.dMission = dMission;
		this.dReward = dReward;
		this.startTime = startTime;
		this.percentage = percentage;
		this.desc = desc;
	}

	/**
	 * Node text is expected as "Name (Region)": splitting on " (" gives "Name" and "Region)", and
	 * the ")" is then stripped; text without " (" throws ArrayIndexOutOfBoundsException. Faction
	 * and mission codes keep only their second "_"-separated token, and valueOf throws if that
	 * token matches no Faction constant. A reward with credits above 0 becomes e.g. "1500cr",
	 * otherwise "<count>x <item name>". Activation seconds become milliseconds, and percentage is
	 * 50 + count/goal·50, so count 10 of goal 20 gives 75 and count -10 gives 25.
	 */
	public Invasion(JsonInvasion ji) {
		this(ji.get_id().get$id(),
		     Strings.get(ji.getNode()).split(" \\(")[0],
		     Strings.get(ji.getNode()).split(" \\(")[1].replace(")", ""),
		     Data.Faction.valueOf(ji.getDefenderMissionInfo().getFaction().split("_")[1]),
		     Data.makeReadable(ji.getAttackerMissionInfo().getMissionType().split("_")[1]),
		     "" + (ji.getAttackerReward().getCredits() > 0
		           ? ji.getAttackerReward().getCredits() + "cr"
		           : ji.getAttackerReward().getCountedItems().getItemCount() + "x " +
				     Strings.get(ji.getAttackerReward().getCountedItems().getItemType())),
		     Data.Faction.valueOf(ji.getAttackerMissionInfo().getFaction().split("_")[1]),
		     Data.makeReadable(ji.getDefenderMissionInfo().getMissionType().split("_")[1]),
		     "" + (ji.getDefenderReward().getCredits() > 0
		           ? ji.getDefenderReward().getCredits() + "cr"
		           : ji.getDefenderReward().getCountedItems().getItemCount() + "x " +
				     Strings.get(ji.getDefenderReward().getCountedItems().getItemType())),
		     ji.getActivation().getSec() * 1000L, 50 + (((float) ji.getCount() / (float) ji.getGoal()) * 50),
		     Strings.get(ji.getLocTag()));
		// String concatenation turns a null item name into "null", so an item reward with no count
		// and no name prints as "0x null"; such rewards are blanked instead.
		if (iReward.equals("0x null")) iReward = "";
		if (dReward.equals("0x null")) dReward = "";
	}

	/**
	 * Same as the main constructor but also sets completed, which the other constructors leave
	 * false.
	 */
	public Invasion(String id, String node, String region, Data.Faction iFaction, String iMission, String iReward,
	                Data.Faction dFaction, String dMission, String dReward, long startTime, float percentage, String desc,
	                boolean completed) {
		this(id, node, region, iFaction, iMission, iReward, dFaction, dMission, dReward, startTime, percentage, desc);
		this.completed = completed;
	}

	/**
	 * Keys match the field names, and completed is stored as 1 or 0 rather than as a boolean.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues(19);
		cv.put("id", id);
		cv.put("node", node);
		cv.put("region", region);
		cv.put("iFaction", iFaction.toString());
		cv.put("iMission", iMission);
		cv.put("iReward", iReward);
		cv.put("dFaction", dFaction.toString());
		cv.put("dMission", dMission);
		cv.put("dReward", dReward);
		cv.put("startTime", startTime);
		cv.put("percentage", percentage);
		cv.put("desc", desc);
		cv.put("completed", completed ? 1 : 0);
		return cv;
	}

	@Override
	public String toString() {
		return "Invasion(" +
		       "id: " + id +
		       ", node: " + node +
		       ", region: " + region +
		       ", iFaction: " + iFaction +
		       ", iReward: " + iReward +
		       ", dFaction: " + dFaction +
		       ", dMission: " + dMission +
		       ", dReward: " + dReward +
		       ", dLevel: " +
		       ", startTime: " + startTime +
		       ", percentage: " + percentage +
		       ", desc: " + desc +
		       ", completed: " + completed +
		       ")";
	}

	@Override
	public View getView(Activity activity, ViewGroup root) {
		return null;
	}
}
