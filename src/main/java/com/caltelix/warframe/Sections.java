/*
 * Keeps one lock flag per app section in a static array indexed by enum ordinal, with every flag
 * starting unlocked. lock and unlock set flags by Section, and isLocked answers either by Section
 * or by matching an activity's simple class name to a constant.
 */
package com.caltelix.warframe;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

public class Sections {
    /**
     * The size follows the enum; reordering constants changes which slot each one uses.
     */
    private static boolean[] locked = new boolean[Section.values().length];

    public enum Section {
        Alerts,
        Codex,
        DamageCalc,
        Enemies,
        Foundry,
        Hacking,
        Home,
        Mods,
        Planets,
        Resources,
        Sensei,
        Sentinels,
        Warframes,
        Weapons
    }

    public static boolean isLocked(Section s) {
        return locked[s.ordinal()];
    }

    /**
     * A class name with no matching constant makes valueOf throw, and that case is reported as
     * unlocked.
     */
    public static boolean isLocked(Activity a) {
        try {
            return locked[Section.valueOf(a.getClass().getSimpleName()).ordinal()];
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Same lookup for FragmentActivity callers.
     */
    public static boolean isLocked(FragmentActivity a) {
        try {
            return locked[Section.valueOf(a.getClass().getSimpleName()).ordinal()];
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static void lock(Section s) {
        locked[s.ordinal()] = true;
    }

    public static void unlock(Section s) {
        locked[s.ordinal()] = false;
    }
}
