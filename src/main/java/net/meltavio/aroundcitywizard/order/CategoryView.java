/*
 * View side of the category screen: it receives its presenter through attach, then the fetched
 * list through showCategories.
 */
package net.meltavio.aroundcitywizard.order;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.WebCategory;

public interface CategoryView extends ViewAttacher<CategoryPresenter>{
    void showCategories(ArrayList<WebCategory> list);
}
