/*
 * View contract for orders: a loaded list, or the error from a failed load. The attached presenter
 * type is left generic.
 */
package net.meltavio.aroundcitywizard.order;

import java.util.List;

import net.meltavio.aroundcitywizard.Bean.OrderInfo;

public interface OrderView<T> extends ViewAttacher<T> {
    void showOrders(List<OrderInfo> orders);
    void showError(Throwable e);
}
