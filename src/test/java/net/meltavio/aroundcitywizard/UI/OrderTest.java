/*
 * Covers ordering a post under Robolectric: placing the order, the Alipay outcome, the unpaid
 * screen with its cancel and repay, the order list, the contact editor and the order's content
 * rows. openOrder builds OrderActivity with no intent, so the post reaches it through the static
 * AppSession.currentPost. placeOrder builds on openOrder: it logs in, submits with the default
 * choices, waits for the screen to finish and returns the newest order the server holds under
 * MOBILE. PayTask's test switch chooses between a paid and an unpaid payment, and every test that
 * flips it resets it in finally. startedUnpaid picks up the UnpaidActivity that the unpaid path
 * starts.
 */
package net.meltavio.aroundcitywizard.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.TestSupport;
import net.meltavio.aroundcitywizard.adapter.OrderContentAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * The logged-in account's mobile number; the server's order lists are read under it.
     */
    static final String MOBILE = "13800138000";

    /** Opens the order page of the post as PostActivity does; returns it. */
    static OrderActivity openOrder(int postId) throws Exception {
        // This has to be set before build, because the activity is created with no intent to carry
        // the post.
        AppSession.currentPost = TestSupport.post(postId);
        return Robolectric.buildActivity(OrderActivity.class).setup().get();
    }

    /** Submits the order with the default choices and waits for the payment's outcome. */
    static JsonObject placeOrder(int postId) throws Exception {
        TestSupport.logIn("123456");
        OrderActivity order = openOrder(postId);
        order.findViewById(R.id.submit_order).performClick();
        // The order screen finishes once the payment returns, paid or not, so isFinishing is the
        // signal to read the server.
        TestSupport.waitFor("the payment", order::isFinishing);
        List<JsonObject> orders = TestSupport.server().orders(MOBILE);
        // The last entry is the order just placed, because orders from earlier tests in the same
        // process stay on the server.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void orderingCreatesTheOrderOnTheServer() throws Exception {
        JsonObject order = placeOrder(102);
        // The order records the post id, the first item's content and its price as a two-decimal
        // string; status starts at 1, and the cancel test expects 3 after a cancel.
        assertEquals(102, order.get("post_id").getAsInt());
        assertEquals("双人小吃套餐", order.get("content").getAsString());
        assertEquals("38.00", order.get("pay").getAsString());
        assertEquals("2", order.get("pay_type").getAsString());
        assertEquals(1, order.get("status").getAsInt());
    }

    @Test
    public void unpaidPathOpensUnpaidActivity() throws Exception {
        JsonObject order = placeOrder(102);
        // In PayTask's default mode the payment fails with code 6001, the toast reports that code
        // and the unpaid screen is started.
        assertEquals("支付失败,错误码：6001.", ShadowToast.getTextOfLatestToast());
        Activity unpaid = startedUnpaid();
        // The unpaid screen shows the same trade number the server recorded, so both refer to one
        // order.
        assertEquals(order.get("trade_no").getAsString(), ((TextView) unpaid.findViewById(R.id.order_no)).getText().toString());
        assertEquals("支付宝支付", ((TextView) unpaid.findViewById(R.id.pay_type)).getText().toString());
        assertTrue(((TextView) unpaid.findViewById(R.id.order_description)).getText().toString().contains("双人小吃套餐"));
    }

    @Test
    public void aPaidOrderSaysSoAndCloses() throws Exception {
        // In paid mode the payment succeeds; the finally block switches it back so later tests see
        // a failed payment again.
        PayTask.setPaidForTests(true);
        try {
            placeOrder(102);
        } finally {
            PayTask.setPaidForTests(false);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid order starts no further screen, so the application's queue of started activities
        // is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cancellingChangesTheOrdersStateOnTheServer() throws Exception {
        String tradeNo = placeOrder(102).get("trade_no").getAsString();
        Activity unpaid = startedUnpaid();
        // The cancel menu item sends the cancel request, and the screen finishes once the request
        // has been handled.
        shadowOf(unpaid).clickMenuItem(R.id.action_cancel_order);
        TestSupport.waitFor("the cancel", unpaid::isFinishing);
        JsonObject cancelled = null;
        // This keeps the order whose trade number matches; if none matches, cancelled stays null
        // and the status read fails the test.
        for (JsonObject o : TestSupport.server().orders(MOBILE)) {
            if (o.get("trade_no").getAsString().equals(tradeNo)) {
                cancelled = o;
            }
        }
        assertEquals(3, cancelled.get("status").getAsInt());
    }

    @Test
    public void theOrderListShowsTheOrder() throws Exception {
        String tradeNo = placeOrder(102).get("trade_no").getAsString();
        MainActivity main = TestSupport.profileTab().get();
        main.findViewById(R.id.my_order_lay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.my_order_list);
        TestSupport.waitFor("the orders", () -> rows.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand at 480 by 4000 pixels, which is tall enough
        // for the last row to get a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        // findViewHolderForAdapterPosition finds only rows that have been laid out, which is why
        // the layout above is needed.
        View last = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertEquals(tradeNo, ((TextView) last.findViewById(R.id.item_order_trade_no)).getText().toString());
        assertEquals("未支付", ((TextView) last.findViewById(R.id.item_order_status)).getText().toString());
    }

    @Test
    public void theOrderListLeftBeforeTheReplyDropsIt() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.logIn("123456");
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ActivityController<MyOrderListActivity> list = Robolectric.buildActivity(MyOrderListActivity.class).setup();
            // The list sends its query while starting and is destroyed straight away, before the
            // reply can arrive.
            list.pause().stop().destroy();
            // A req header of query_order shows the query reached the server even though its
            // screen is gone.
            TestSupport.waitFor("the order query", () -> "query_order".equals(server.lastHeader("req")));
            // The sleep gives the reply time to be posted to the main looper, and idle then runs
            // it.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            // Passing errors.toString() as the message lists any error the late reply caused.
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void missingMobileGivesItsToast() throws Exception {
        // The count taken first would show an order created despite the missing mobile as one
        // extra entry.
        int before = TestSupport.server().orders(MOBILE).size();
        TestSupport.logIn("123456");
        // With an empty mobile the submit stops at the contact check, shows its toast and sends no
        // order.
        AppSession.currentUser.setMobile("");
        OrderActivity order = openOrder(102);
        order.findViewById(R.id.submit_order).performClick();
        assertEquals("请输入联系人信息", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.server().orders(MOBILE).size());
    }

    @Test
    public void weChatPayIsRefused() throws Exception {
        TestSupport.logIn("123456");
        OrderActivity order = openOrder(102);
        // Choosing WeChat Pay makes the submit end in a refusal toast.
        order.findViewById(R.id.wechatpay).performClick();
        order.findViewById(R.id.submit_order).performClick();
        assertEquals("暂不支持微信支付，请选用支付宝支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsWithoutAddressOpenTheContactEditorWhichReturnsTheRegionAndDetail() throws Exception {
        TestSupport.logIn("123456");
        OrderActivity order = openOrder(103);
        // Post 103 is a physical goods order with no address yet, so the submit shows a toast and
        // starts ContactEditActivity.
        order.findViewById(R.id.submit_order).performClick();
        assertEquals("实物订单，需要收货地址", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(order).getNextStartedActivity();
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, next).setup().get();
        ((TextView) edit.findViewById(R.id.address)).setText("钟楼1号");
        edit.findViewById(R.id.region_hint_layout).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.address_picker_confirm).performClick();
        edit.findViewById(R.id.save_contact).performClick();
        // Saving sets RESULT_OK and a result intent, and the next line hands both to the order
        // screen by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(order).receiveResult(next, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The contact line is the name and the mobile, then the region's three parts and the
        // street detail joined with "-".
        assertEquals("张三; 13800138000;北京市-北京市-东城区-钟楼1号", ((TextView) order.findViewById(R.id.contact_content)).getText().toString());
    }

    @Test
    public void aPaymentConfirmedAgainOnTheUnpaidScreenIsPolledFourTimesAtMost() throws Exception {
        placeOrder(102);
        Activity unpaid = startedUnpaid();
        StubServer server = TestSupport.server();
        String query = "/wp-json/acme-extension/order/query";
        // Only the query requests made after the repay are counted, measured against this starting
        // figure.
        int before = server.requests(query);
        PayTask.setPaidForTests(true);
        try {
            // With PayTask now paid, tapping the repay button leads the screen to poll the server
            // for the order's status.
            TestSupport.withText(unpaid.getWindow().getDecorView(), "重新支付").performClick();
            TestSupport.waitFor("four status queries", () -> server.requests(query) - before >= 4);
        } finally {
            PayTask.setPaidForTests(false);
        }
        // A fifth query would come 2 s after the fourth.
        long end = System.currentTimeMillis() + 3000;
        // This waits three seconds, past the time a fifth query would come, and then exactly four
        // queries must have been made.
        TestSupport.waitFor("three seconds", () -> System.currentTimeMillis() > end);
        assertEquals(4, server.requests(query) - before);
    }

    @Test
    public void theContactEditorStartsItsPickerAtTheContactsRegion() throws Exception {
        TestSupport.logIn("123456");
        OrderActivity order = openOrder(103);
        // editContact taps the contact line and returns the editor intent that tap started.
        Intent first = editContact(order);
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, first).setup().get();
        ((TextView) edit.findViewById(R.id.address)).setText("文三路1号");
        edit.findViewById(R.id.region_hint_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.address_picker_province)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.address_picker_area)).setValue(1);
        picker.findViewById(R.id.address_picker_confirm).performClick();
        edit.findViewById(R.id.save_contact).performClick();
        shadowOf(order).receiveResult(first, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        String contact = "张三; 13800138000;浙江省-杭州市-西湖区-文三路1号";
        assertEquals(contact, ((TextView) order.findViewById(R.id.contact_content)).getText().toString());

        // Opened again, the editor starts its picker at that region, so confirming it keeps it.
        Intent again = editContact(order);
        ContactEditActivity edit2 = Robolectric.buildActivity(ContactEditActivity.class, again).setup().get();
        // selectedIndexes is set once the editor has worked out the picker positions for the saved
        // region; opening the picker before that would start it elsewhere.
        TestSupport.waitFor("the picker positions of the region", () -> edit2.selectedIndexes != null);
        edit2.findViewById(R.id.region_hint_layout).performClick();
        // Confirming the picker unchanged has to give back the same region, so the contact line
        // stays as before.
        ShadowDialog.getLatestDialog().findViewById(R.id.address_picker_confirm).performClick();
        edit2.findViewById(R.id.save_contact).performClick();
        shadowOf(order).receiveResult(again, Activity.RESULT_OK, shadowOf(edit2).getResultIntent());
        assertEquals(contact, ((TextView) order.findViewById(R.id.contact_content)).getText().toString());
    }

    private static Intent editContact(OrderActivity order) {
        order.findViewById(R.id.contact_content).performClick();
        return shadowOf(order).getNextStartedActivity();
    }

    @Test
    public void aRecycledContentRowShowsEveryPartOfItsNewItem() throws Exception {
        // 双人: no content, a time and a note; 四人: no price, time or note.
        PostJson post = TestSupport.post(102);
        // Item 1 gets an empty content, a time range and a note, and item 2 gets an empty price,
        // so the two rows show different sets of fields.
        post.getExtras_post_info().setContent1("");
        post.getExtras_post_info().setStart1("09:00");
        post.getExtras_post_info().setEnd1("21:00");
        post.getExtras_post_info().setOther1("含饮料");
        post.getExtras_post_info().setPrice2("");
        AppSession.currentPost = post;
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView rows = order.findViewById(R.id.item_list);
        OrderContentAdapter adapter = (OrderContentAdapter) rows.getAdapter();
        // One holder is created and bound in turn to several positions, as RecyclerView does when
        // it reuses a row.
        OrderContentAdapter.ContentViewHolder row = adapter.onCreateViewHolder(rows, 0);
        // Binding position 1 first leaves hidden the fields its item lacks, so binding position 0
        // next must show each field that item has again.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.priceView.getVisibility());
        // Item 1's price of 38 is shown with its unit-price label even though its content is
        // empty.
        assertEquals("单价：38元", row.priceView.getText().toString());
        assertEquals(View.VISIBLE, row.timeView.getVisibility());
        assertEquals(View.VISIBLE, row.otherView.getVisibility());
        // Binding back to position 1 must show the content view that position 0's empty content
        // hid.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.contentView.getVisibility());
        assertEquals("四人小吃套餐", row.contentView.getText().toString());
    }

    private static Activity startedUnpaid() {
        // The unpaid screen's start is read from the application's queue; the assert fails the
        // test if the next started screen is any other one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnpaidActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UnpaidActivity.class, next).setup().get();
    }
}
