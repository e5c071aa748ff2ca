/*
 * Codex list of sentinels, filled from Data.sentinels before the base onCreate runs its first
 * search.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.Sentinel;

public class Sentinels extends Searchable<Sentinel> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        objects = Data.sentinels;
        super.onCreate(savedInstanceState);
    }
}
