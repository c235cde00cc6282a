package net.meltavio.aroundcitywizard.order;

import io.reactivex.functions.Consumer;

import java.util.List;

import net.meltavio.aroundcitywizard.Bean.OrderInfo;

public class OrderPresenter{

    private OrderView view;
    /**
     * Unlike the other presenters, this constructor does not call view.attach.
     */
    public OrderPresenter(OrderView view){
        this.view = view;
    }


    public void detach(){
        view = null;
    }

    /**
     * No observeOn is applied, so view callbacks run on the thread fetchOrders emits on. On
     * failure, showError is called once, from the error consumer. After detach, results are
     * dropped.
     */
    public void  loadOrders(String mobile){
        OrderRepository.fetchOrders(mobile)
                .subscribe(new Consumer<List<OrderInfo>>() {
                    @Override
                    public void accept(List<OrderInfo> orderInfos) throws Exception {
                        if(view!=null) view.showOrders(orderInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(view!=null) view.showError(throwable);
                    }
                });
    }

}
