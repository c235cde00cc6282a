/*
 * View type that receives a DisposablePresenter through attach.
 */
package net.meltavio.aroundcitywizard.order;

public interface DisposableView extends ViewAttacher<DisposablePresenter>{

}
