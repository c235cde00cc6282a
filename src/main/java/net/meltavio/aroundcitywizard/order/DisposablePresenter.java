/*
 * Pairs a view with an optional subscription. dispose cancels that subscription if it is still
 * live, then drops the view reference.
 */
package net.meltavio.aroundcitywizard.order;

import io.reactivex.disposables.Disposable;

public class DisposablePresenter {
    DisposableView view;
    Disposable disposable;
    public DisposablePresenter(DisposableView view){
        this.view = view;
        this.view.attach(this);
    }

    public void dispose(){
        if(disposable!=null && !disposable.isDisposed()) disposable.dispose();
        view = null;
    }
}
