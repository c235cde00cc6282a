/*
 * Carries the id, title and icon of one action-sheet entry; there are no setters, so these values
 * come only from the three-argument constructor.
 */
package net.meltavio.aroundcitywizard.UI.menu;

import android.graphics.drawable.Drawable;

public class MenuItemData {
    private int id;
    private String title;
    private Drawable icon;

    public MenuItemData() {
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MenuItemData(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
