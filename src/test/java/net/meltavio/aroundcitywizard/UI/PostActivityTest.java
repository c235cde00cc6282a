/*
 * Exercises PostActivity and the screens around it: loading a post by id, dropping a late reply,
 * refreshing a list row and the local cache from a newer server copy, the action bar, related
 * posts, saving and sharing the picture, and the share sheet. Most tests open the post through
 * byId, the extras that non-list callers send, and then poll with waitForText, because the post
 * arrives from the server after setup. Adapters are tested by creating and binding holders by hand
 * inside a plain host Activity, whose shadow records the intents they start. share opens the share
 * sheet, idles the main looper so the sheet is built, and taps an entry by its label.
 */
package net.meltavio.aroundcitywizard.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.tencent.tauth.Tencent;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.TestSupport;
import net.meltavio.aroundcitywizard.UI.menu.ActionSheet;
import net.meltavio.aroundcitywizard.UI.menu.MenuItemData;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.amap.AmapActivity;
import net.meltavio.aroundcitywizard.core.AppConstants;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The post screen as the lists open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Before
    public void setUp() throws Exception {
        // The test server is obtained before each test, ahead of any activity that requests a
        // post.
        TestSupport.server();
    }

    /** The intent RelatedAdapter, OrderAdapter and the map build: the post by id, from the server. */
    private static Intent byId(int postId) {
        Bundle extras = new Bundle();
        // IS_LOADED false with POST_ID marks a post that PostActivity does not yet hold and has to
        // fetch by its id.
        extras.putBoolean("IS_LOADED", false);
        extras.putInt("POST_ID", postId);
        return new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtras(extras);
    }

    private static PostActivity open(Intent intent, String title) throws Exception {
        // setup runs the lifecycle up to resume; the title is then polled, because the post
        // arrives later.
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        waitForText(activity, R.id.page_title_view, title);
        return activity;
    }

    private static void waitForText(Activity activity, int id, String text) throws Exception {
        TextView view = activity.findViewById(id);
        // Matching with contains lets a long text, such as the post body, be checked by its
        // opening words.
        TestSupport.waitFor(text, () -> view.getText().toString().contains(text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity host) {
        // A bare RecyclerView with a linear layout manager is enough of a parent for
        // createViewHolder to inflate rows against.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(host));
        return list;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialogs checked here put their text in the platform's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsThePostFromTheServerAndOpensItsPicture() throws Exception {
        PostActivity activity = open(byId(101), "钟楼夜景观光");
        assertEquals("钟楼广场 1 号", text(activity, R.id.page_address_view));
        assertEquals("029-88886600", text(activity, R.id.page_mobile_view));
        assertEquals("# 夜间 19:00 亮灯", text(activity, R.id.page_tips_view));
        waitForText(activity, R.id.page_content_view, "钟楼位于城市中心");

        Spanned body = (Spanned) ((TextView) activity.findViewById(R.id.page_content_view)).getText();
        // Calling the first ClickableSpan's onClick directly does what a tap on the picture link
        // in the body would do.
        body.getSpans(0, body.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.page_content_view));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the picture's URL, which ends in the post's image file name.
        assertTrue(viewer.getStringExtra("first_img_url").endsWith("/p101.png"));
    }

    @Test
    public void leavingBeforeThePostArrivesDropsItsLateReply() throws Exception {
        // The screen is destroyed right after create, while its request for the post is still
        // pending.
        Robolectric.buildActivity(PostActivity.class, byId(101)).create().destroy();
        // the left screen's reply reaches the main looper while the next screen waits for its own
        open(byId(101), "钟楼夜景观光");
    }

    @Test
    public void aNewerServerCopyReplacesTheListRowAndIsCached() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostListAdapter adapter = new PostListAdapter(host, 4, 0);
        PostJson stale = TestSupport.post(104);
        // An old modified date and a changed title make the server's copy count as newer than this
        // row.
        stale.setModified("2024-01-01T00:00:00");
        stale.getTitle().SetRendered("旧标题");
        ArrayList<PostJson> rows = new ArrayList<>();
        rows.add(stale);
        adapter.setPosts(rows);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list(host), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The row's click starts PostActivity for a result, and the test takes that intent to
        // build the screen.
        row.itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class, intent).setup();
        waitForText(controller.get(), R.id.page_title_view, "大雁塔音乐喷泉");
        // Result code 2000 with POST_INDEX 0 tells the list which row to refresh when the screen
        // returns.
        assertEquals(2000, shadowOf(controller.get()).getResultCode());
        assertEquals(0, shadowOf(controller.get()).getResultIntent().getIntExtra("POST_INDEX", -1));
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its content description, the page_back string.
        controller.get().getWindow().getDecorView().findViewsWithText(back, controller.get().getString(R.string.page_back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(controller.get().isFinishing());
        // refreshPost(0) swaps the row for the newer copy, and the title assert below checks the
        // swap.
        adapter.refreshPost(0);
        controller.destroy();
        assertEquals("大雁塔音乐喷泉", adapter.getPosts().get(0).getTitle().GetRendered());

        // the cache that opening the post by id reads first
        assertEquals("大雁塔音乐喷泉", PostActivity.loadPostFromDb(104).getTitle().GetRendered());
    }

    @Test
    public void theActionBarOpensTheMapTheOrderOrTheDialler() throws Exception {
        PostActivity place = open(byId(101), "钟楼夜景观光");
        // A place post labels its action "route", and the action opens AmapActivity with the whole
        // post as a serializable extra.
        assertEquals("路线", text(place, R.id.page_action_type_view));
        place.findViewById(R.id.page_action_layout).performClick();
        Intent map = shadowOf(place).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(101, ((PostJson) map.getSerializableExtra("POST_DATA")).getId());
        place.findViewById(R.id.page_route_bus_view).performClick();
        // The bus route view opens a dialog holding the post's transit text.
        assertEquals("地铁 2 号线钟楼站", dialogMessage());

        PostActivity meal = open(byId(102), "回民街小吃套餐");
        assertEquals("38元", text(meal, R.id.page_action_price_view));
        meal.findViewById(R.id.page_action_layout).performClick();
        // For a priced post the action sets AppSession.currentPost and starts OrderActivity, which
        // reads the post from there.
        assertEquals(OrderActivity.class.getName(), shadowOf(meal).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, AppSession.currentPost.getId());
        meal.findViewById(R.id.page_price_view).performClick();
        // The price view's dialog starts with the price.
        assertTrue(dialogMessage().startsWith("38"));

        PostActivity hostel = open(byId(105), "古城青年旅舍");
        hostel.findViewById(R.id.page_action_layout).performClick();
        // Post 105 has no phone number, so its action shows the mobile_is_null toast instead of
        // dialling.
        assertEquals(hostel.getString(R.string.mobile_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedPostsOpenTheirPostById() throws Exception {
        PostActivity activity = open(byId(101), "钟楼夜景观光");
        RecyclerView strip = activity.findViewById(R.id.page_related_list);
        // The related strip holds two posts, and its second entry opens post 104 by id.
        TestSupport.waitFor("related strip", () -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        assertEquals(104, shadowOf(activity).getNextStartedActivity().getIntExtra("POST_ID", 0));

        // The related button opens the full list, where the same two posts appear and the first
        // one opens post 103.
        activity.findViewById(R.id.page_related_button).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        PostAboutListActivity related = Robolectric.buildActivity(PostAboutListActivity.class, list).setup().get();
        RecyclerView rows = related.findViewById(R.id.post_about_list);
        TestSupport.waitFor("related rows", () -> rows.getChildCount() == 2);
        assertEquals("城墙骑行体验", ((TextView) rows.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(103, shadowOf(related).getNextStartedActivity().getIntExtra("POST_ID", 0));
    }

    @Test
    public void aRelatedRowWithoutImageShowsItsOwnPostOnARecycledHolder() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<RelatedJson> related = TestSupport.post(101).getExtras_post_info().getPost_related();
        // With the second related entry's image emptied, binding position 1 over a holder that
        // showed position 0 must show item 1's own title and open item 1's post.
        related.get(1).setImg_url("");
        RelatedAdapter adapter = new RelatedAdapter(related, host);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list(host), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("大雁塔音乐喷泉", ((TextView) row.itemView.findViewById(R.id.lay_rel_title)).getText().toString());
        row.itemView.performClick();
        assertEquals(104, shadowOf(host).getNextStartedActivity().getIntExtra("POST_ID", 0));
    }

    @Test
    public void thePictureIsSavedAndShared() throws Exception {
        // Granting the storage permission up front lets the save go ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Pictures is a folder of the external storage
        AppConstants.picturesDir.mkdirs();
        // The external storage root is set to picturesDir's parent, so picturesDir sits inside it.
        ShadowEnvironment.setExternalStorageDirectory(AppConstants.picturesDir.getParentFile().toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewActivity.class)
                .putExtra("first_img_url", "https://www.cityguide.example/data/images/p101.png");
        PicViewActivity activity = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        // The drawable is set once the picture has loaded, and only then can it be saved or
        // shared.
        TestSupport.waitFor("picture", () -> activity.photoView.getDrawable() != null);

        shadowOf(activity).clickMenuItem(R.id.action_save_img);
        TestSupport.waitFor("save", () -> ShadowToast.getTextOfLatestToast() != null);
        String saved = ShadowToast.getTextOfLatestToast().toString();
        // The toast reads the saved prefix followed by the path; substring(4) drops that
        // four-character prefix, and the file there must not be empty.
        assertTrue(saved, saved.startsWith("已保存:") && new File(saved.substring(4)).length() > 0);

        shadowOf(activity).clickMenuItem(R.id.action_share_img);
        TestSupport.waitFor("chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream is a content
        // URI rather than a file path.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void theShareSheetCopiesSharesAndReportsWhatCannotBeSent() throws Exception {
        // MainActivity.tencentAuth is static and is set here because the QQ share uses it.
        MainActivity.tencentAuth = Tencent.createInstance("YOUR_TENCENT_APP_ID", RuntimeEnvironment.getApplication());
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class, byId(101)).setup();
        PostActivity activity = controller.get();
        waitForText(activity, R.id.page_title_view, "钟楼夜景观光");

        share(activity, R.string.share_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts the post's URL, built from its id, on the clipboard.
        assertEquals("https://www.acme.example/?p=101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        share(activity, R.string.share_system);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The system share sends a text containing the post title through a chooser.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("钟楼夜景观光"));

        share(activity, R.string.share_wechat_session);
        // The WeChat share ends in a toast saying WeChat is not installed.
        assertEquals("没装微信，分享不了啊!", ShadowToast.getTextOfLatestToast());

        share(activity, R.string.share_qq);
        // The QQ answer arrives later, so the test waits for a toast starting with "Error:".
        TestSupport.waitFor("QQ answer", () -> ShadowToast.getTextOfLatestToast().toString().startsWith("Error:"));

        share(activity, R.string.share_weibo);
        // The Weibo share starts an activity, and handing that intent back through newIntent makes
        // the post screen report its result, here the share-failed toast.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(activity.getString(R.string.weibosdk_demo_toast_share_failed)));

        activity.findViewById(R.id.page_back_button).performClick();
        // The back button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareSheetTakesANewLayoutWhileItShows() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItemData[] picked = new MenuItemData[1];
        // as PostActivity builds it: grid, one column
        ActionSheet sheet = new ActionSheet(host).setLayoutType(1).setOrientation(1).addMenu(R.menu.shares, item -> picked[0] = item);
        // The sheet is shown first and the looper idled, so the layout change below applies to a
        // sheet that is already on screen.
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching the layout type while the sheet shows must rebuild it; the QQ entry is then
        // tapped in the new layout, and the listener has to receive share_via_qq.
        sheet.setLayoutType(0);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.share_qq)).performClick();
        assertEquals(R.id.share_via_qq, picked[0].getId());
    }

    private static void share(PostActivity activity, int item) {
        // The share button opens the sheet, and the idle lets it build before its entries are
        // searched by label.
        activity.findViewById(R.id.page_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.withText(sheet.getWindow().getDecorView(), activity.getString(item)).performClick();
    }
}
