/*
 * Runs the checkout screen for one post: the user picks one of its order items, sets a quantity,
 * contact and payment method, and the code creates the order on the server and then starts Alipay
 * or WeChat payment. initState takes the post from AppSession.currentPost, or on restore from the
 * cache file that saveState wrote, and wires item clicks and the quantity widget to the stock and
 * total-price labels. It reads the views that initViews binds, so initViews must run first.
 * submitOrder checks login and contact, then createOrder chains an updateTime request into a
 * signed createOrder request, retrying the whole chain on failure. A successful result stores
 * tradeNo, payInfo and payType in AppSession; Alipay runs on a worker thread and reports back
 * through alipayHandler, while request codes 10000 and 10001 return contact-edit and login
 * results.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.Bean.OrderContentItem;
import net.meltavio.aroundcitywizard.Bean.PostBody;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebResult;
import net.meltavio.aroundcitywizard.Bean.WxResponse;
import net.meltavio.aroundcitywizard.adapter.OrderContentAdapter;
import net.meltavio.aroundcitywizard.core.AesUtils;
import net.meltavio.aroundcitywizard.core.AlipayResult;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.HashUtils;
import net.meltavio.aroundcitywizard.core.LogUtils;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.widget.AddMinusView;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;

public class OrderActivity extends BaseActivity {
    /**
     * Built in onNext for the chosen pay type, then dismissed by startAliPay, shown by
     * startWeChatPay and dismissed again by alipayHandler; it stays null until an order has been
     * created.
     */
    LoadingDialog loadingDialog;
    /**
     * Subscription of the order chain, saved in onSubscribe so releaseResources can dispose it.
     */
    Disposable disposable;
    ImageView closeIcon;
    TextView totalPriceView;
    RadioButton firstPayRadio;
    RadioButton secondPayRadio;

    private AddMinusView quantityView;
    private IWXAPI wxApi;
    private TextView contactView;
    private TextView titleView;
    private TextView stockView;
    private EditText commentEdit;
    private RecyclerView itemList;

    /**
     * Item being ordered. It is set to the first item in initState and replaced on each item
     * click. submitOrder and the quantity listener read its content and price, so an item must be
     * selected before either runs.
     */
    OrderContentItem selectedItem;

    /**
     * The post being ordered, taken from AppSession.currentPost on a fresh start or loaded from
     * the cache file by restoreState.
     */
    private PostJson postData = new PostJson();
    /**
     * Units to buy, updated by the quantity widget and sent as "amount".
     */
    private int quantity = 1;
    /**
     * 2 means Alipay, 1 WeChat and 0 none, as set by the radio group; it starts as Alipay.
     */
    int payType = 2;

    String contactName;
    String contactMobile;
    String contactAddress;

    OrderContentAdapter contentAdapter = null;
    /**
     * True only for posts of type "201". validateContact then demands an address, and the contact
     * editor receives it as SHOW_ADDRESS.
     */
    private boolean showAddress = false;
    /**
     * Set only when login is started from editContact, so that after a successful login the
     * contact editor opens next; submitOrder clears it.
     */
    private boolean pendingLogin = false;
    /**
     * Stays -1 until an item is selected, 0 when the item is sold out, otherwise the item's total.
     */
    private int stock = -1;


    /**
     * A logged-in user's contact is shown as "name;mobile", or just the mobile when the name is
     * empty; for example "Li;555". A logged-out user gets an empty mobile, which later makes
     * validateContact fail. contactAddress is left as it was.
     */
    private void showContactAndTitle() {
        String contactStr = "";

        if (AppSession.getInstance().isLoggedIn()) {
            contactName = AppSession.currentUser.getName();
            contactMobile = AppSession.currentUser.getMobile();

            contactStr = TextUtils.isEmpty(contactName) ? contactMobile : contactName + ";" + contactMobile;
        } else {
            contactMobile = "";
            contactName = "";
        }

        contactView.setText(contactStr);
        titleView.setText(postData.getTitle().GetRendered());
    }

    /**
     * Returns false when there is no contact mobile. It also returns false when an address is
     * required but missing; in that case it opens the contact editor under request 10000, whose
     * result fills the fields, and the user has to submit again.
     */
    private boolean validateContact() {
        if (TextUtils.isEmpty(contactMobile)) {
            Toasty.error(OrderActivity.this, "请输入联系人信息").show();
            return false;
        }

        if (showAddress && TextUtils.isEmpty(contactAddress)) {
            Toasty.error(OrderActivity.this, "实物订单，需要收货地址").show();
            Intent ceIntent = new Intent(OrderActivity.this, ContactEditActivity.class);

            ceIntent.putExtra("name", contactName);
            ceIntent.putExtra("mobile", contactMobile);
            ceIntent.putExtra("address", contactAddress);
            ceIntent.putExtra("SHOW_ADDRESS", showAddress);
            startActivityForResult(ceIntent, 10000);

            return false;
        }

        return true;
    }

    /**
     * Shows a dialog the user cannot cancel, then runs two requests in sequence on the io
     * scheduler. updateTime sends the current address, and its result supplies the encrypted
     * verify code used to build the token and headers for the createOrder request. The subscriber
     * runs on the main thread and starts the payment flow. The method returns before the requests
     * finish, and its return value is always 0.
     */
    private int createOrder() {
        final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage("创建订单...");
        builder.setCancelable(false);

        final LoadingDialog dialog = builder.create();
        dialog.show();

        Map<String, String> headers = AppSession.getInstance().buildRequestParams();
        headers.put("mobile", AppSession.currentUser.getMobile());

        // Location may not be known yet; an empty address is sent then.
        AMapLocation curLocation = AppSession.currentLocation;
        String addressString = curLocation != null ? curLocation.getAddress() : "";

        WebApi api = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
        // Both scheduler calls use io, so the flatMap, including the map built from the activity's
        // fields, runs off the main thread.
        api.updateTime(addressString).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<WebResult, Observable<WebResult>>() {
                    @Override
                    public Observable<WebResult> apply(WebResult webResult) throws Exception {
                        Map<String, String> headers = AppSession.getInstance().buildRequestParams();
                        PostBody postBody = new PostBody();

                        // The chain continues only when updateTime answers "ok" in any case, the
                        // post has a non-empty s_mobile and the decrypted key is non-empty; every
                        // other path falls through to the "retry" error.
                        if (webResult.getResult().equalsIgnoreCase("ok")) {
                            webResult.getTime();

                            Map<String, String> data = new HashMap<>();
                            data.put("name", contactName);
                            // When the contact mobile is empty, the session user's mobile is used
                            // instead.
                            data.put("c_mobile", TextUtils.isEmpty(contactMobile) ? AppSession.currentUser.getMobile() : contactMobile);
                            data.put("content", selectedItem.content);
                            data.put("price", selectedItem.price);
                            data.put("post_id", String.valueOf(postData.getId()));
                            data.put("amount", String.valueOf(quantity));
                            data.put("contact", "");
                            data.put("link", selectedItem.link);
                            data.put("status", "1");
                            data.put("pay_type", String.valueOf(payType));
                            data.put("comment", commentEdit.getText().toString());
                            data.put("other", "");
                            data.put("brief", AppUtils.stripHtml(postData.getExcerpt().GetRendered()));
                            data.put("title", titleView.getText().toString().trim());
                            data.put("amount_meta", selectedItem.amount_meta);
                            data.put("device", AppSession.getInstance().getDeviceInfo(OrderActivity.this));
                            data.put("u_mobile", AppSession.currentUser.getMobile());
                            data.put("s_mobile", postData.getExtras_post_info().getS_mobile());
                            data.put("address", contactAddress);

                            String otherMobile = postData.getExtras_post_info().getS_mobile();
                            if (!TextUtils.isEmpty(otherMobile)) {
                                // The server's value is decrypted with the user's own mobile to
                                // recover the verify key.
                                String verifyKey = AesUtils.decryptVerifyCode(webResult.getValue().trim(), AppSession.currentUser.getMobile());

                                if (!TextUtils.isEmpty(verifyKey)) {
                                    // Takes 8 characters (indices 2 to 9) of the device id. A
                                    // device id shorter than 10 characters throws here and counts
                                    // as a failed attempt.
                                    String addPart = AppSession.getInstance().getDeviceId().substring(2, 10);
                                    // For example, verifyKey "abc" and device id "0123456789ab"
                                    // give "abc" + "23456789" = "abc23456789", which setData
                                    // receives with the order map.
                                    String reqToken = verifyKey + addPart;
                                    postBody.setData(data, reqToken);

                                    // These headers come from a fresh buildRequestParams map, not
                                    // the one used for updateTime.
                                    headers.put("req", "create_order");
                                    headers.put("mobile", AppSession.currentUser.getMobile());
                                    headers.put("token", AppSession.currentUser.getToken());
                                    // The sign is a hash over seller mobile, token, token expiry
                                    // and the salt string, joined in this order; changing the
                                    // order or any part changes the hash.
                                    String rawString = otherMobile + AppSession.currentUser.getToken() + AppSession.currentUser.getToken_expire_time() + "YOUR_SIGN_SALT";
                                    String shaString = HashUtils.hash(rawString);
                                    headers.put("sign", shaString);

                                    WebApi api = ApiClient.createServiceWithHeaders(WebApi.class, headers, true);
                                    return api.createOrder(postBody);
                                }
                            }
                        }

                        // Makes retry below resubscribe instead of ending the chain.
                        return Observable.error(new Throwable("retry"));
                    }
                })
                .retry(3L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d("order_pay", "success 1.");
                        disposable = d;
                    }

                    @Override
                    public void onNext(WebResult webResult) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Only an "OK" result is used. The message becomes tradeNo, and the
                        // value is the payment payload passed to the SDK.
                        if (webResult.getResult().equalsIgnoreCase("OK")) {
                            // tradeNo is stored even when the payment payload below turns out to
                            // be empty.
                            AppSession.getInstance().tradeNo = webResult.getMsg().trim();

                            String orderInfo = webResult.getValue();
                            if (!TextUtils.isEmpty(orderInfo)) {
                                AppSession.getInstance().payInfo = orderInfo;
                                AppSession.getInstance().payType = payType;

                                switch (payType) {
                                    case 2: {
                                        // The dialog is only built here. startAliPay dismisses it
                                        // if it is showing, and startWeChatPay shows it itself.
                                        final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(OrderActivity.this);
                                        builder.setMessage("支付宝 支付中...");
                                        builder.setCancelable(false);
                                        loadingDialog = builder.create();

                                        startAliPay(orderInfo);
                                    } break;

                                    case 1: {
                                        final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(OrderActivity.this);
                                        builder.setMessage("微信 支付中...");
                                        builder.setCancelable(false);
                                        loadingDialog = builder.create();

                                        startWeChatPay(orderInfo);
                                    } break;

                                    // Reached when payType is 0. The order already exists on the
                                    // server, but no payment starts.
                                    default: {
                                        Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                                    } break;
                                }
                            } else {
                                Log.d("order_pay", "error 1.");
                            }
                        } else {
                            Toasty.error(OrderActivity.this, TextUtils.isEmpty(webResult.getMsg()) ? "创建订单失败" : webResult.getMsg()).show();
                            Log.d("order_pay", "error 2.");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs after a network failure or once all retries are exhausted.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toasty.warning(OrderActivity.this, getString(R.string.network_problem)).show();
                    }

                    @Override
                    public void onComplete() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        return 0;
    }

    /**
     * payV2 waits for the user to finish paying, so it runs on a new thread. The result map comes
     * back to the main thread as message 1 on alipayHandler. The second argument lets the SDK show
     * its loading view.
     */
    private void startAliPay(final String orderInfo) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                LogUtils.logInfo("acw-info:start ali pay.");

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses the payload JSON into WxResponse, copies its fields into a PayReq and sends it
     * through wxApi. If parsing yields null, nothing is sent and the dialog stays on screen.
     */
    private void startWeChatPay(String orderInfo) {
        loadingDialog.show();

        PayReq request = new PayReq();
        Gson gson = new Gson();

        WxResponse response = gson.fromJson(orderInfo, WxResponse.class);
        if (response != null) {
            request.appId = response.appid;
            request.prepayId = response.prepay_id;
            request.nonceStr = response.nonce_str;
            request.timeStamp = response.timestamp;
            request.packageValue = response.wx_package;
            request.sign = response.sign;
            request.extData = "app data";

            Toast.makeText(this, "使用微信支付", Toast.LENGTH_SHORT).show();
            wxApi.sendReq(request);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    protected void initState(boolean isRestored) {
        // The app id is registered right after the API is created, before any sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // On a fresh start the post is taken from the session, and an empty PostJson is left in
        // its place so it is not reused; on restore, postData already holds the copy from
        // restoreState.
        if (!isRestored) {
            postData = AppSession.currentPost;
            AppSession.currentPost = new PostJson();
        }

        // The type is trimmed and compared ignoring case, so " 201 " also counts.
        if (postData.getExtras_post_info().getType().trim().equalsIgnoreCase("201")) {
            showAddress = true;
        }

        contentAdapter = new OrderContentAdapter(this, postData.getExtras_post_info().getOrderItem());
        contentAdapter.setOnItemListener(new OrderContentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, OrderContentItem item) {
                // Only a non-negative position is acted on; the item is then highlighted and
                // becomes the selection.
                if (position >= 0 && position <= postData.getExtras_post_info().getOrderItem().size()) {
                    contentAdapter.selectItem(position);
                    selectedItem = postData.getExtras_post_info().getOrderItem().get(position);

                    int inventory = 0;
                    // A null or empty total counts as 0, which means sold out. A non-numeric total
                    // makes Integer.valueOf throw.
                    if (selectedItem.total != null && !selectedItem.total.isEmpty()) {
                        inventory = Integer.valueOf(selectedItem.total);
                    }

                    // Totals from 1 to 99998 are treated as real stock. Zero, negatives and 99999
                    // or more show as sold out with a maximum of 0.
                    if (inventory > 0 && inventory < 99999) {
                        stock = inventory;
                        quantityView.setMaxCount(stock);
                        stockView.setText("库存: " + inventory);
                        // Current quantity times unit price, formatted with two decimals: 2 ×
                        // "12.5" gives "25.00", and "#.00" prints 0.5 as ".50".
                        double totalPrice = quantityView.getInventory() * Float.valueOf(selectedItem.price);
                        totalPriceView.setText("总价: " + new DecimalFormat("#.00").format(totalPrice) + "元");
                    } else {
                        stock = 0;
                        quantityView.setMaxCount(0);
                        stockView.setText("已经卖完了。");
                        totalPriceView.setText("总价: " + "0" + "元");
                    }
                }
            }
        });

        // Preselects the first item. Unlike the click handler, it shows the raw unit price as the
        // total, without formatting.
        if (!postData.getExtras_post_info().getOrderItem().isEmpty()) {
            contentAdapter.selectItem(0);
            selectedItem = postData.getExtras_post_info().getOrderItem().get(0);

            int inventory = 0;
            if (selectedItem.total != null && !selectedItem.total.isEmpty()) {
                inventory = Integer.valueOf(postData.getExtras_post_info().getOrderItem().get(0).total);
            }

            if (inventory > 0 && inventory < 99999) {
                stock = inventory;
                quantityView.setMaxCount(stock);
                stockView.setText("库存: " + inventory);
                totalPriceView.setText("总价: " + selectedItem.price + "元");
            } else {
                stock = 0;
                quantityView.setMaxCount(0);
                stockView.setText("已经卖完了。");
                totalPriceView.setText("总价: " + "0" + "元");
            }
        }

        // When the post has no items, stock is still -1 here.
        quantityView.setMaxCount(stock);
        quantityView.setOnNumberChangeListener(new AddMinusView.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int number) {
                quantity = number;
                // Shows the stock left after this purchase, e.g. stock 5 and quantity 2 give "(库存:
                // 3 )".
                stockView.setText("购买数量 " + "(库存: " + (stock - quantity) + " )");
                double totalPrice = quantity * Float.valueOf(selectedItem.price);
                totalPriceView.setText("总价: " + new DecimalFormat("#.00").format(totalPrice) + "元");
            }
        });

        itemList.setAdapter(contentAdapter);
        itemList.setItemAnimator(new DefaultItemAnimator());
        itemList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Clears payment data in the session so values from an earlier order cannot be read.
        AppSession.getInstance().tradeNo = "";
        AppSession.getInstance().payInfo = "";
        AppSession.getInstance().orderDescription = "";
        AppSession.getInstance().payType = 0;
    }

    @Override
    protected void initViews() {
        contactView = (TextView) findViewById(R.id.contact_content);
        titleView = (TextView) findViewById(R.id.order_title_view);
        stockView = (TextView) findViewById(R.id.stock_text);
        quantityView = (AddMinusView) findViewById(R.id.amount_view);
        totalPriceView = (TextView) findViewById(R.id.total_price);
        commentEdit = (EditText) findViewById(R.id.edit_content);
        itemList = (RecyclerView) findViewById(R.id.item_list);

        LinearLayoutManager contentManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(contentManager);
        contentManager.setOrientation(LinearLayoutManager.VERTICAL);

        firstPayRadio = (RadioButton) findViewById(R.id.alipay);
        secondPayRadio = (RadioButton) findViewById(R.id.wechatpay);

        RadioGroup payRadioGroup = (RadioGroup)findViewById(R.id.paytype_group);
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // firstPayRadio (Alipay) sets 2 and secondPayRadio (WeChat) sets 1; anything else leaves 0.
                int selected = group.getCheckedRadioButtonId();
                if (selected == firstPayRadio.getId()) {
                    payType = 2;
                } else if (selected == secondPayRadio.getId()) {
                    payType = 1;
                } else {
                    payType = 0;
                }
            }
        });

        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 50×50
        // pixels.
        Drawable openIcon = getResources().getDrawable(R.drawable.ic_add_light);
        openIcon.setBounds(0, 0, 50, 50);
        totalPriceView.setCompoundDrawables(openIcon, null, null, null);

        closeIcon = (ImageView)findViewById(R.id.close_window);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void releaseResources() {
        // Stops the order request, whose callbacks would touch dialogs and start payment for the
        // destroyed screen.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Removes the copy of postData that saveState writes.
        String cachePath = AppUtils.getCacheDirPath(this, "cache_posts");
        String cacheFile = cachePath + File.separator + "fn_order_new_single.dat";
        AppUtils.deleteFile(cacheFile);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Loads the post that saveState cached. If no object comes back, an empty PostJson is
        // used, and initState then reads it.
        String cachePath = AppUtils.getCacheDirPath(this, "cache_posts");
        String cacheFile = cachePath + File.separator + "fn_order_new_single.dat";
        PostJson temp = (PostJson)AppUtils.loadObject(cacheFile);

        if (temp != null) {
            postData = temp;
        } else {
            postData = new PostJson();
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        String cachePath = AppUtils.getCacheDirPath(this, "cache_posts");
        String cacheFile = cachePath + File.separator + "fn_order_new_single.dat";
        // Writes postData to the same file that restoreState and releaseResources use.
        AppUtils.saveObject(cacheFile, postData);
    }

    // Receives the Alipay result from the payment thread
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread, where the handler was created, after payV2 returns.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (message.what) {
                case 1: {
                    AlipayResult payResult = new AlipayResult((Map<String, String>) message.obj);
                    payResult.getResult();

                    String resultCode = payResult.getResultStatus();

                    // The code treats status "9000" as success and closes the screen. Any other
                    // status shows the code, opens UnpaidActivity and closes this screen.
                    if (TextUtils.equals(resultCode, "9000")) {
                        Toasty.success(OrderActivity.this, "支付成功").show();
                        finish();
                    }
                    else {
                        String errorTip = String.format("支付失败,错误码：%s.", resultCode);
                        Toast.makeText(OrderActivity.this, errorTip, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(OrderActivity.this, UnpaidActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } break;
            }
        }
    };

    /**
     * Click handler that closes the screen. On Lollipop and later it uses finishAfterTransition so
     * exit transitions can play.
     */
    public void cancelOrder(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * A logged-out user is first sent to login under request 10001 with pendingLogin set, so the
     * contact editor follows. A logged-in user goes straight to the contact editor under 10000.
     */
    public void editContact(View v) {
        if (!AppSession.getInstance().isLoggedIn()) {
            Toasty.info(this, "下单请先登录，谢谢").show();
            pendingLogin = true;
            Intent loginIntent = new Intent(OrderActivity.this, LogonActivity.class);
            startActivityForResult(loginIntent, 10001);
        }
        else {
            Intent ceIntent = new Intent(OrderActivity.this, ContactEditActivity.class);

            ceIntent.putExtra("name", contactName);
            ceIntent.putExtra("mobile", contactMobile);
            ceIntent.putExtra("address", contactAddress);
            ceIntent.putExtra("SHOW_ADDRESS", showAddress);
            startActivityForResult(ceIntent, 10000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10000: {
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, the editor is expected to return extras holding all three
                    // fields.
                    contactName = data.getExtras().getString("name");
                    contactMobile = data.getExtras().getString("mobile");
                    contactAddress = data.getExtras().getString("address");

                    // Builds "name; mobile;address", e.g. "Li; 555;Main St"; an empty name or
                    // address is left out.
                    String contactTag = TextUtils.isEmpty(contactName) ? contactMobile : contactName + "; " + contactMobile;
                    contactTag = !TextUtils.isEmpty(contactAddress) ? contactTag + ";" + contactAddress : contactTag;
                    contactView.setText(contactTag);
                }
            } break;

            case 10001: {
                if (resultCode == RESULT_OK) {
                    if (AppSession.getInstance().isLoggedIn()) {
                        // Fills the contact line only while it is empty, so a contact the user
                        // already entered is kept.
                        if (TextUtils.isEmpty(contactView.getText().toString().trim())) {
                            String contactTag = TextUtils.isEmpty(AppSession.currentUser.getName()) ? AppSession.currentUser.getMobile() : AppSession.currentUser.getName() + "; " + AppSession.currentUser.getMobile();
                            contactName = AppSession.currentUser.getName();
                            contactMobile = AppSession.currentUser.getMobile();

                            contactView.setText(contactTag);

                            // Opens the editor next only when login was started from editContact.
                            if (pendingLogin) {
                                Intent ceIntent = new Intent(OrderActivity.this, ContactEditActivity.class);
                                ceIntent.putExtra("name", contactName);
                                ceIntent.putExtra("mobile", contactMobile);
                                ceIntent.putExtra("address", contactAddress);
                                ceIntent.putExtra("SHOW_ADDRESS", showAddress);
                                startActivityForResult(ceIntent, 10000);
                            }
                        }
                    }
                }
            } break;

            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Points the Alipay SDK at its sandbox environment before any PayTask runs.
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // Dark status-bar icons over a white bar, with the layout drawn behind the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            StatusBarUtil.setStatusBarColor(this, R.color.pure_white);
        }

        // Reads titleView and postData, so it depends on the views and state that super.onCreate
        // sets up.
        showContactAndTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order: the pay method, then login, then contact. Each failed check
     * returns without sending a request.
     */
    public void submitOrder(View view) {
        // WeChat is refused here, so from this entry only Alipay or no method reaches createOrder.
        if (payType == 1) {
            Toasty.error(this, "暂不支持微信支付，请选用支付宝支付").show();
            return;
        }

        // pendingLogin is cleared, so after logging in from here the contact editor does not open
        // by itself.
        if (!AppSession.getInstance().isLoggedIn()) {
            pendingLogin = false;

            Intent loginIntent = new Intent(this, LogonActivity.class);
            startActivityForResult(loginIntent, 10001);

            return;
        }

        if (!validateContact()) {
            return;
        }

        // HTML summary of the title, item, quantity, unit price, total-price label and contact
        // line, kept in AppSession.
        AppSession.getInstance().orderDescription = "<b>" + postData.getTitle().GetRendered() + "</b>"
                + "<br />" + selectedItem.content + "<br />" + "数量: " + quantity + "<br />" + "单价: " + selectedItem.price + "<br />" + totalPriceView.getText().toString().trim()
                + "<br />" + "联系人: " + contactView.getText().toString().trim();

        createOrder();
    }
}
