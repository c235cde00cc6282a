/*
 * Fetches the category list from the web API on an io thread and hands it to the view on the main
 * thread. The constructor registers the presenter with the view through attach, so the view can
 * hold it and call loadCategories later.
 */
package net.meltavio.aroundcitywizard.order;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

public class CategoryPresenter {
    CategoryView view;
    public CategoryPresenter(CategoryView view){
        this.view = view;
        this.view.attach(this);
    }

    public void loadCategories(){
        // A failed request reaches the empty error consumer, so on failure the view gets no
        // callback at all and keeps whatever it showed before.
        ApiClient.createServiceWithToken(WebApi.class, null, true)
                .getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<WebCategory>>() {
                    @Override
                    public void accept(ArrayList<WebCategory> webCategories) throws Exception {
                        if(view!=null) view.showCategories(webCategories);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
