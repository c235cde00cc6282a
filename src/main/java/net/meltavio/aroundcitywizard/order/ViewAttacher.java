/*
 * Lets a presenter hand itself to its view, here done from the presenter's constructor.
 */
package net.meltavio.aroundcitywizard.order;

public interface ViewAttacher<T> {
    void attach(T presenter);
}
