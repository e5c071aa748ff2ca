/*
 * Codex list of stances with a drawer of weapon classes: it builds an All entry plus one label per
 * WeaponClass, points the list at the mods adapter and filters by the chosen class.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.core.Stance;
import com.caltelix.warframe.core.Stance.WeaponClass;

import java.util.ArrayList;

public class Stances extends Searchable<Stance> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        objects = Data.stances;
        // Slot 0 is All and slot i+1 holds the label for WeaponClass ordinal i, matching
        // selectItem's category of position minus one.
        String[] cats = new String[WeaponClass.values().length + 1];
        cats[0] = "All";
        for (int i = 0; i < WeaponClass.values().length; i++) {
            switch (WeaponClass.values()[i]) {
                case HEAVY_SWORDS_AXES:
                    cats[i + 1] = "Heavy Swords/Axes";
                    break;
                case SPARRING_FISTS:
                    cats[i + 1] = "Sparring (Fists)";
                    break;
                case SPARRING_HANDS_FEET:
                    cats[i + 1] = "Sparring (Hands & Feet)";
                    break;
                default:
                    cats[i + 1] = Data.makeReadable(WeaponClass.values()[i].toString());
                    break;
            }
        }
        // Must be set before super.onCreate, whose first search reads folder.
        getIntent().putExtra("folder", "mods");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, since it uses the drawer views that onCreate finds.
        setCategories(cats);
    }

    @Override
    public ArrayList<NamedObject> categorySearch(ArrayList<NamedObject> objects, int category) {
        ArrayList<NamedObject> okay = new ArrayList<NamedObject>();
        for (NamedObject no : objects) {
            // category is a WeaponClass ordinal, so drawer position 2 keeps the stances of
            // values()[1].
            if (((Stance) no).weaponClass == WeaponClass.values()[category]) {
                okay.add(no);
            }
        }
        return okay;
    }
}
