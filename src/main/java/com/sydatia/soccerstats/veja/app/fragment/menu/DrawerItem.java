/*
 * Immutable pair of Android resource ids for one drawer option, one for its label string and one
 * for its icon, set once in the constructor.
 */
package com.sydatia.soccerstats.veja.app.fragment.menu;

/**
 * Pojo that models each drawer item menu's option.
 *
 */
public class DrawerItem {
    private final int labelResId;
    private final int iconResId;

    public DrawerItem(int labelResId, int iconResId) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
