/*
 * Callback that receives the MenuItemData of the tapped action-sheet item.
 */
package net.meltavio.aroundcitywizard.UI.menu;

public interface OnItemClickListener {
    public void onItemClick(MenuItemData menuItem);
}
