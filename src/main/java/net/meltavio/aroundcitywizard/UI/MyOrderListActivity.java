/*
 * Shows the current user's orders in a list that starts empty. OrderPresenter, given this activity
 * as its OrderView, fills the list through showOrders or reports a failure through showError.
 */
package net.meltavio.aroundcitywizard.UI;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.OrderInfo;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.OrderAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.order.OrderPresenter;
import net.meltavio.aroundcitywizard.order.OrderView;

/**
 * The current user's orders, loaded through OrderPresenter by the user's mobile number. A row with
 * a post opens that post.
 */
public class MyOrderListActivity extends BaseActivity implements OrderView<OrderPresenter> {
    RecyclerView recyclerView;
    private ImageView backButton;

    OrderAdapter adapter;
    OrderPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order_list;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.my_order_back);
        backButton.setOnClickListener(view -> goBack());
        recyclerView = findViewById(R.id.my_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initState(boolean isRestored) {
        // The adapter starts with an empty list so the screen renders before the orders arrive.
        adapter = new OrderAdapter(this, new ArrayList<OrderInfo>());
        recyclerView.setAdapter(adapter);

        presenter = new OrderPresenter(this);
        // Requires AppSession.currentUser to be set; its mobile number keys the order query.
        presenter.loadOrders(AppSession.currentUser.getMobile());
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void releaseResources() {
        // Relies on the presenter created in initState.
        presenter.detach();
    }

    @Override
    public void attach(OrderPresenter presenter) {
        // Part of the OrderView contract; the passed presenter replaces the one made in initState.
        this.presenter = presenter;
    }

    @Override
    public void showOrders(List<OrderInfo> orders) {
        adapter.setOrders(orders);
    }

    @Override
    public void showError(Throwable e) {
        // The throwable's detail is not shown; every failure gives the same network message.
        Toasty.error(this, getString(R.string.network_problem)).show();
    }
}
