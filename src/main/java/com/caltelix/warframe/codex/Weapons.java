/*
 * Codex list of all weapons, flattened from the per-category rows of Data.weapons, with a drawer
 * of All plus Data.weaponCategories; picking a category keeps only that row's weapons.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;
import android.util.Log;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.weapons.Weapon;

import java.util.ArrayList;
import java.util.Arrays;

public class Weapons extends Searchable<Weapon> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flattened before super.onCreate so the first search sees every weapon.
        objects = Data.toOneDim(Data.weapons);
        String[] cats = new String[Data.weaponCategories.length + 1];
        cats[0] = "All";
        // Labels shift by one, so drawer position p maps to category p-1, which is the matching
        // row of Data.weapons.
        System.arraycopy(Data.weaponCategories, 0, cats, 1, Data.weaponCategories.length);
        super.onCreate(savedInstanceState);
        setCategories(cats);

        Log.i("", Data.weaponCategories.length + ", " + Data.weapons.length + ", " + Data
                .damageTable.rows.length);

        // Missing categories, missing weapons or missing damage table rows all trigger the
        // missing-data notice.
        if (Data.weaponCategories == null || Data.weaponCategories.length == 0 ||
                Data.weapons == null || Data.weapons.length == 0 || Data.damageTable == null ||
                Data.damageTable.rows == null || Data.damageTable.rows.length == 0) {
            Data.showMissingCodexData(this);
        }
    }

    // Do secondary search based on category
    @Override
    ArrayList<NamedObject> categorySearch(ArrayList<NamedObject> objects, int category) {
        ArrayList<NamedObject> okay = new ArrayList<NamedObject>();
        // Keeps the weapons of row category of Data.weapons that the search text has left.
        for (NamedObject no : objects) if (Arrays.asList(Data.weapons[category]).contains(no)) okay.add(no);
        return okay;
    }
}
