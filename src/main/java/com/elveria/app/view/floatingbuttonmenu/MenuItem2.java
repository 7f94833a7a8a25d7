package com.elveria.app.view.floatingbuttonmenu;

/**
 * Menu item for floating button menu
 */
public class MenuItem2 {
    public int iconResId;
    public MenuItem2(int iconResId) {
        this.iconResId = iconResId;
    }
}
