/*
 * Codex screen for resources: sets objects to Data.resources before the base onCreate searches
 * them, then shows the missing-data notice if that array is null or empty.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Resource;

public class Resources extends Searchable<Resource> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        objects = Data.resources;
        super.onCreate(savedInstanceState);
        if (Data.resources == null || Data.resources.length == 0) {
            Data.showMissingCodexData(this);
        }
    }
}
