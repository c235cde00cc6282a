/*
 * View contract for the shop screen: a parsed list of shop items, or an error already turned into
 * text.
 */
package net.meltavio.aroundcitywizard.order;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.ShopItem;

public interface ShopView extends ViewAttacher<ShopPresenter> {
    void showShops(ArrayList<ShopItem> items);
    void showError(String msg);
}
