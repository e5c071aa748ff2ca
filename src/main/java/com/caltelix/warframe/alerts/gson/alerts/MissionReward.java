package com.caltelix.warframe.alerts.gson.alerts;

import com.google.gson.annotations.Expose;

/**
 * An alert's reward: credits and the game's names of the items it gives.
 */
public class MissionReward {
    @Expose
    private int credits;
    @Expose
    private String[] items = new String[0];

    public int getCredits() {
        return credits;
    }

    public String[] getItems() {
        return items;
    }
}
