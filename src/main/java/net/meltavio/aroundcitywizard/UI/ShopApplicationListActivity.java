/*
 * Lists the shop applications tied to the current user's mobile number, with the loading done by
 * ShopPresenter. initState creates the presenter and an empty ShopAdapter. When
 * AppSession.currentUser has a mobile number, requestApplications hides the keyboard, clears the
 * adapter, shows a non-cancelable loading dialog and asks the presenter to load. The presenter
 * answers through showShops or showError, and both of them close the dialog. An empty result shows
 * a warning and leaves the screen.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.ShopItem;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.ShopAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.order.ShopPresenter;
import net.meltavio.aroundcitywizard.order.ShopView;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;

public class ShopApplicationListActivity extends BaseActivity implements ShopView {
    RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;

    ShopAdapter adapter;
    ShopPresenter presenter;
    /**
     * Built anew for each request and dismissed by whichever presenter callback runs.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initState(boolean isRestored) {
        // attach() below replaces this reference with whatever presenter calls it.
        presenter = new ShopPresenter(this);
        adapter = new ShopAdapter(new ArrayList<>(), this);
        // recyclerView comes from initViews, which therefore has to run before this hook.
        recyclerView.setAdapter(adapter);

        // AppSession.currentUser must be set. A blank mobile number skips the request, and the
        // list stays empty.
        String mobile = AppSession.currentUser.getMobile();
        if (!TextUtils.isEmpty(mobile))
            requestApplications(mobile);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.image_view_back);
        backButton.setOnClickListener(view -> goBack());
        titleView = (TextView) findViewById(R.id.text_view_search_match);
        titleView.setText(getString(R.string.user_shop_application));
        recyclerView = (RecyclerView) findViewById(R.id.rv_user_shop_applications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_application_list;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    private void requestApplications(String mobile) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        adapter.clearShops();

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage("请稍等...");
        // Not cancelable, so only showShops or showError can close it.
        builder.setCancelable(false);
        loadingDialog = builder.build();
        loadingDialog.show();

        presenter.loadShopApplications(mobile);
    }

    @Override
    public void attach(ShopPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showShops(ArrayList<ShopItem> shopItems) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        // An empty list means there are no applications, so a warning toast shows and the screen
        // closes instead of showing an empty list.
        if (shopItems.isEmpty()) {
            Toasty.warning(this, "没有申请").show();
            goBack();
            return;
        }

        adapter.addShops(shopItems);
    }

    @Override
    public void showError(String error) {
        // Only the dialog closes: the cleared list stays empty and the error text is not
        // displayed.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
