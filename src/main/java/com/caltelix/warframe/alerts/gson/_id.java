/*
 * Wraps one string id in its own object so JSON can nest it.
 */
package com.caltelix.warframe.alerts.gson;

import com.google.gson.annotations.Expose;

public class _id {
    @Expose
    private String id;

    public String get$id() {
        return id;
    }

    public void set$id(String id) {
        this.id = id;
    }
}
