/*
 * Compares two weapons named by the weapon1 and weapon2 extras. Each weapon is found by exact name
 * in the flattened Data.weapons, and its getStats and getLastStats are merged into one ordered
 * map. Row i pairs the i-th stat of each map. For each row with a value above 0, it adds a label
 * plus one ComparisonBar per weapon, where the better value gets full length and the other gets a
 * ratio of it. Stats whose name contains "time" count lower as better.
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.caltelix.warframe.Activity;
import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.weapons.Weapon;

import java.util.LinkedHashMap;
import java.util.Locale;

public class WeaponsComparison extends Activity {

    Weapon weapon1, weapon2;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weaponcomparison);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        String name = extras.getString("weapon1");
        for (NamedObject no : Data.toOneDim(Data.weapons)) {
            if (no.name.equals(name)) {
                weapon1 = (Weapon) no;
                break;
            }
        }
        name = extras.getString("weapon2");
        for (NamedObject no : Data.toOneDim(Data.weapons)) {
            if (no.name.equals(name)) {
                weapon2 = (Weapon) no;
                break;
            }
        }

        getSupportActionBar().setTitle(weapon1.name + " vs " + weapon2.name);

        ((TextView) findViewById(R.id.weaponname1)).setText(weapon1.name);
        ((TextView) findViewById(R.id.weaponname2)).setText(weapon2.name);

        LinearLayout names = (LinearLayout) findViewById(R.id.names);
        LinearLayout v1 = (LinearLayout) findViewById(R.id.value1);
        LinearLayout v2 = (LinearLayout) findViewById(R.id.value2);

        LinkedHashMap<String, Double> hm1 = weapon1.getStats();
        // putAll overwrites same-named stats and appends new ones after the getStats entries,
        // keeping insertion order.
        hm1.putAll(weapon1.getLastStats());
        LinkedHashMap<String, Double> hm2 = weapon2.getStats();
        hm2.putAll(weapon2.getLastStats());
        // Both lists are padded with nulls to the longer one, so a stat only one weapon has is
        // still paired with the other's default.
        String[] h1 = hm1.keySet().toArray(new String[Math.max(hm1.size(), hm2.size())]);
        String[] h2 = hm2.keySet().toArray(new String[h1.length]);

        // Both arrays have the same length, so the bound is that length.
        for (int i = 0; i < (h1.length > h2.length ? h1.length : h2.length); i++) {
            // The name comes from whichever array has a key at this index; because of the padding,
            // at least one of them is non-null.
            boolean lowerIsBetter = (h1[i] != null ? h1[i].toLowerCase(Locale.UK).contains("time") :
                    h2[i].toLowerCase(Locale.UK).contains("time"));
            // The defaults make a missing stat lose: infinity when lower is better, 0 otherwise.
            double d1 = lowerIsBetter ? Double.POSITIVE_INFINITY : 0,
                    d2 = lowerIsBetter ? Double.POSITIVE_INFINITY : 0;
            // A null key is never in the map, so padded slots keep the default.
            if (hm1.containsKey(h1[i])) {
                d1 = hm1.get(h1[i]);
            }
            if (hm2.containsKey(h2[i])) {
                d2 = hm2.get(h2[i]);
            }
            // Rows where both values are 0 or less are skipped; a missing lower-is-better value is
            // infinity, so such rows still show.
            if (d1 > 0 || d2 > 0) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.comparison_text,
                        names, false);
                tv.setText(h1[i] != null ? h1[i] : h2[i]);
                names.addView(tv);
                ComparisonBar bar1 = (ComparisonBar) getLayoutInflater()
                        .inflate(R.layout.comparison_bar, v1, false);
                ComparisonBar bar2 = (ComparisonBar) getLayoutInflater()
                        .inflate(R.layout.comparison_bar, v2, false);
                if (lowerIsBetter) {
                    // Example: times 2.0 and 2.5 give bar1 a fraction of 1 and bar2 2.0/2.5 = 0.8;
                    // if d2 is infinity, bar2 gets 0.
                    if (d1 < d2) {
                        bar1.setPercent(d1, 1, true);
                        bar2.setPercent(d2, d1 / d2, false);
                    } else if (d2 < d1) {
                        bar1.setPercent(d1, d2 / d1, true);
                        bar2.setPercent(d2, 1, false);
                    } else {
                        bar1.setPercent(d1, 1, true);
                        bar2.setPercent(d2, 1, false);
                    }
                } else {
                    // Example: values 30 and 20 give bar1 1 and bar2 20/30, about 0.67; equal
                    // values give both bars 1.
                    if (d1 > d2) {
                        bar1.setPercent(d1, 1, true);
                        bar2.setPercent(d2, d2 / d1, false);
                    } else if (d2 > d1) {
                        bar1.setPercent(d1, d1 / d2, true);
                        bar2.setPercent(d2, 1, false);
                    } else {
                        bar1.setPercent(d1, 1, true);
                        bar2.setPercent(d2, 1, false);
                    }
                }
                v1.addView(bar1);
                v2.addView(bar2);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only Home finishes the screen, but every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
