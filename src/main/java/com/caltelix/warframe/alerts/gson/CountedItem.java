/*
 * Plain holder pairing an item type string with an integer count; invasion mission rewards embed
 * one.
 */
package com.caltelix.warframe.alerts.gson;

public class CountedItem {
    private int ItemCount;
    private String ItemType;

    public int getItemCount() {
        return ItemCount;
    }

    public void setItemCount(int itemCount) {
        ItemCount = itemCount;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }
}
