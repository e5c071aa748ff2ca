/*
 * Pairs a credit amount with a single CountedItem, created up front so getCountedItems returns an
 * object when the key is absent; the JSON must hold an object there, not an array.
 */
package com.caltelix.warframe.alerts.gson.invasions;

import com.caltelix.warframe.alerts.gson.CountedItem;
import com.google.gson.annotations.Expose;

public class MissionReward {
    @Expose
    private int credits;
    @Expose
    private CountedItem countedItems = new CountedItem();

    public CountedItem getCountedItems() {
        return countedItems;
    }

    public void setCountedItems(CountedItem countedItems) {
        this.countedItems = countedItems;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
