/*
 * Models one alert as mostly fixed data: name, location, reward credits and item, faction, and a
 * start and end time in milliseconds, plus a mutable completed flag. getContentValues flattens it
 * into named columns, with completed stored as 1 or 0. The two time-left methods measure from now
 * to start or end and render the gap as text such as "2hrs 5m 3s". getTimeLeft returns that text,
 * and setTimeLeft writes it into a TextView.
 */
package com.caltelix.warframe.alerts;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.alerts.gson.alerts.JsonAlert;
import com.caltelix.warframe.core.NamedObject;

public class Alert extends NamedObject {
	private static final long serialVersionUID = 1L;

	public final String location,
			item,
			faction;
	public final int credits;
	public final long start,
			end;
	public boolean completed;

	public Alert(String name, String location, int credits, String item, String faction, long start, long end) {
		this.name = name;
		this.location = location;
		this.credits = credits;
		this.item = item;
		this.faction = faction;
		this.start = start;
		this.end = end;
	}

	public Alert(String name, String location, int credits, String item, String faction, long start, long end, boolean completed) {
		this(name, location, credits, item, faction, start, end);
		this.completed = completed;
	}

    /**
     * Joins every reward item, each translated through Strings.getFromGameStrings, with ", " and
     * then cuts the trailing separator, so items A and B build "A, B, " and return "A, B". An
     * empty item list leaves item null and returns null.
     */
    private static String getItemString(final JsonAlert ja) {
        String item = null;

        for (String s : ja.getMissionInfo().getMissionReward().getItems()) {
            item = ((item == null) ? "" : item) + Strings.getFromGameStrings(s) + ", ";
        }

        return (item == null) ? null : item.substring(0, item.length() - 2);
    }

	@Override
	public boolean equals(Object o) {
		if (o instanceof Alert) {
			Alert a = (Alert) o;
			// Two alerts match on start, end, credits and faction only, so name, location, item
			// and completed are ignored. A null faction on the other alert throws here.
			return a.start == start && a.end == end && a.credits == credits && a.faction.equals(faction);
		}
		return false;
	}

	@Override
	public View getView(Activity a, ViewGroup root) {
		return null;
	}

	public ContentValues getContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("location", location);
		cv.put("credits", credits);
		cv.put("item", item);
		cv.put("faction", faction);
		cv.put("start", start);
		cv.put("end", end);
		cv.put("completed", completed ? 1 : 0);
		return cv;
	}

    public String getTimeLeft() {
        long diff;
        boolean negative = false;

        // Before the start, diff is the negative time left until start and the negative branch
        // formats it. From the start on, diff counts down to end.
        if (System.currentTimeMillis() < start) {
            diff = System.currentTimeMillis() - start;
            negative = true;
        } else {
            diff = end - System.currentTimeMillis();
        }

        final long hours = Data.millsToHours(diff);
        // Minutes and seconds subtract the larger units already counted. If the helpers return
        // whole units, 5,430,000 ms gives 1 hour, then 90 - 60 = 30 minutes and 5430 - 1800 - 3600
        // = 30 seconds, shown as "1hr 30m 30s".
        final long mins = Data.millsToMins(diff) - 60 * hours;
        final long secs = Data.millsToSecs(diff) - 60 * mins - 3600 * hours;

        // Units that are zero are left out.
        return ((negative) ? (((hours < 0) ? (hours + "hr" + ((hours == -1) ? " " : "s ")) : "") + ((mins < 0) ? mins + "m ":"") + ((secs < 0) ? secs + "s" : ""))
                : (((hours > 0) ? (hours + "hr" + ((hours == 1) ? " " : "s ")) : "") + ((mins > 0) ? mins + "m ":"") + ((secs > 0) ? secs + "s" : "")));
    }

    public void setTimeLeft(TextView tv) {
		long diff;
		boolean negative = false;

		if (System.currentTimeMillis() < start) {
			diff = System.currentTimeMillis() - start;
			negative = true;
		} else {
			diff = end - System.currentTimeMillis();
		}

		final long hours = Data.millsToHours(diff);
		final long mins = Data.millsToMins(diff) - 60 * hours;
		final long secs = Data.millsToSecs(diff) - 60 * mins - 3600 * hours;

		if (negative) {
			tv.setText(((hours < 0) ? (hours + "hr" + ((hours == -1) ? " " : "s ")) : "") + ((mins < 0) ? mins + "m " : "") + ((secs < 0) ? secs + "s" : ""));
		} else {
			tv.setText(((hours > 0) ? (hours + "hr" + ((hours == 1) ? " " : "s ")) : "") + ((mins > 0) ? mins + "m " : "") + ((secs > 0) ? secs + "s" : ""));
		}

		// Red is applied only once the alert has started and less than a whole minute remains.
		if (hours == 0 && mins == 0 && !negative) {
			tv.setTextColor(Color.RED);
		}
	}

	@Override
	public String toString() {
		return "Alert: " + name + ", " + location + ", " + credits + ", " + item + ", " + faction + ", " + end + ", " + completed;
	}
}
