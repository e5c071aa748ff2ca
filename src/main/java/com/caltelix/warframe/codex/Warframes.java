/*
 * Codex screen for warframes: sets objects to Data.warframes before the base onCreate searches
 * them, then shows the missing-data notice if that array is null or empty.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Warframe;

public class Warframes extends Searchable<Warframe> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        objects = Data.warframes;
        super.onCreate(savedInstanceState);
        if (Data.warframes == null || Data.warframes.length == 0) {
            Data.showMissingCodexData(this);
        }
    }
}
