/*
 * Robolectric tests for the Home tab. Each test launches through startApp, then drives views by
 * clicks, editor actions, scrolling and results handed back. It waits on conditions with
 * TestSupport.waitFor, because the server's answers arrive after the call that asks for them.
 * AppSession's static fields outlive a single test, so forgetTheLocation clears the location after
 * each one. titles, scrollToEnd and click read and drive lists and dialogs, idling the main looper
 * so that posted work has run first.
 */
package net.meltavio.aroundcitywizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.UI.SearchResultActivity;
import net.meltavio.aroundcitywizard.UI.SelectCityActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.database.PostConverter;
import net.meltavio.aroundcitywizard.fragment.PostListFragment;
import net.meltavio.aroundcitywizard.fragment.PostPagerAdapter;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Home tab, its post lists, search and city choice, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void tabsShowTheCachedCategoriesThenTheServersAndTheCacheFollows() throws Exception {
        // Of these three cached categories, only 推荐 is among the tabs asserted below.
        String stale = "[{id:1,name:'推荐',slug:'a-featured',parent:0},{id:99,name:'旧栏目',slug:'old',parent:0},{id:12,name:'内部',slug:'x-internal',parent:0}]";
        // The categories are saved to this file before launch, so the app's first tabs can come
        // from it.
        String cache = RuntimeEnvironment.getApplication().getFilesDir() + "/ax0c/cache_web_cat.dat";
        AppUtils.saveObject(cache, new Gson().fromJson(stale, new TypeToken<ArrayList<WebCategory>>() {}.getType()));

        Activity main = startApp(new Intent());
        // Waiting for five tabs shows that the server's list has replaced the three cached ones.
        TestSupport.waitFor("the server's categories", () -> TestSupport.homeTabs(main).size() == 5);
        assertEquals("[推荐, 美食, 商家, 景点, 住宿]", TestSupport.homeTabs(main).toString());
        // The cache is rewritten with seven categories while only five tabs show, so the file
        // holds more entries than the strip.
        TestSupport.waitFor("the cache file", () -> ((List<?>) AppUtils.loadObject(cache)).size() == 7);
    }

    @Test
    public void postListShowsPostsBannerAndHotTagsAndAChangedPostReplacesItsRow() throws Exception {
        Activity main = startApp(new Intent());
        RecyclerView list = main.findViewById(R.id.category_post_list);
        // The posts, the tags and the banner come from separate loads, so all three are waited on
        // together.
        TestSupport.waitFor("posts, banner and tags", () -> titles(list).size() == 4
                && ((ViewGroup) main.findViewById(R.id.home_hot_tag_list)).getChildCount() == 2
                && main.findViewById(R.id.banner_post_list).getVisibility() == View.VISIBLE);
        assertEquals("[钟楼夜景观光, 回民街小吃套餐, 城墙骑行体验, 城市旅游官方指南]", titles(list).toString());

        // Row 1 is the second post, and that index comes back under POST_INDEX.
        list.getChildAt(1).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // The post screen's edit is imitated by changing the shared AppSession.currentPost before
        // the result is returned.
        AppSession.currentPost.getTitle().SetRendered("回民街小吃套餐（新）");
        // Result code 2000 with index 1 makes the list show the changed title in that row only.
        shadowOf(main).receiveResult(post, 2000, new Intent().putExtra("POST_INDEX", 1));
        TestSupport.waitFor("the changed row", () -> titles(list).get(1).equals("回民街小吃套餐（新）"));

        ((ViewGroup) main.findViewById(R.id.home_hot_tag_list)).getChildAt(1).performClick(); // 热门
        Intent[] result = new Intent[1];
        // The array carries the intent caught inside the lambda out of it, because a lambda cannot
        // assign a local variable.
        TestSupport.waitFor("the tag's posts", () -> (result[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("热门", result[0].getStringExtra("SEARCH_KEY"));
        // SEARCH-RESULT carries the path of a file, not the posts themselves; the posts are loaded
        // back from that file.
        assertEquals(4, ((List<?>) AppUtils.loadObject(result[0].getStringExtra("SEARCH-RESULT"))).size());
    }

    @Test
    public void cachedPostsComeFirstThenRefreshAndLoadMore() throws Exception {
        // Needed before the API calls below, which run before startApp.
        TestSupport.server();
        // an earlier run cached eleven posts under the 景点 tab; the newest (101) came out since
        WebApi api = ApiClient.createServiceWithToken(WebApi.class, null, true);
        for (WebCategory category : api.getCategories().blockingFirst()) {
            // Every post the server returns for each category is saved, except 101, so the app
            // finds these already cached at launch.
            for (PostJson post : api.getPostsBefore(category.GetId(), "").blockingFirst().body()) {
                if (post.getId() != 101) {
                    PostConverter.savePost(post, 4);
                }
            }
        }
        Activity main = startApp(new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager_frag_home);
        pager.setCurrentItem(3); // 景点: no banner or tags, so the refresh follows the cached posts
        Fragment tab = ((PostPagerAdapter) pager.getAdapter()).getItem(3);
        TestSupport.waitFor("the tab", () -> tab.getView() != null);
        RecyclerView list = tab.getView().findViewById(R.id.category_post_list);
        TestSupport.waitFor("ten cached posts and the refreshed newest", () -> titles(list).size() == 11);
        // The newest post, left out of the cache, heads the list once the refresh has run.
        assertEquals("钟楼夜景观光", titles(list).get(0));

        NestedScrollView scroll = tab.getView().findViewById(R.id.home_nested_scroll_view);
        // Reaching the bottom of the scroll view asks for more, and one more post arrives.
        scrollToEnd(scroll);
        TestSupport.waitFor("the pending post", () -> titles(list).size() == 12);
        scrollToEnd(scroll);
        // A second scroll to the end finds nothing more. The 13 adapter items are one more than
        // the 12 titled rows, and the progress view in the list is hidden.
        TestSupport.waitFor("the end of the list", () -> list.getAdapter().getItemCount() == 13
                && list.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    @Test
    public void aFailedPullToRefreshStopsTheSpinner() throws Exception {
        Activity main = startApp(new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager_frag_home);
        PostListFragment tab = (PostListFragment) ((PostPagerAdapter) pager.getAdapter()).getItem(0);
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.category_post_refresh);
        // Also waiting for !isRefreshing makes sure the start-up load has finished before the
        // failing load begins.
        TestSupport.waitFor("posts and banner", () -> titles(tab.getView().findViewById(R.id.category_post_list)).size() == 4
                && main.findViewById(R.id.banner_post_list).getVisibility() == View.VISIBLE && !refresh.isRefreshing());
        // With the server stopped, the next load must fail.
        StubServer.stop();
        // What a pull does: the spinner shows and the layout calls its listener, the list.
        refresh.setRefreshing(true);
        tab.onRefresh();
        TextView status = tab.getView().findViewById(R.id.preview_status);
        TestSupport.waitFor("the error", () -> "加载出错".equals(status.getText().toString()));
        // The error path must also turn off the spinner that the test turned on.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aPostEndingTodayIsInProgress() throws Exception {
        TestSupport.server();
        PostJson post = TestSupport.post(103); // 2024-03-01 ~ 2024-12-31
        // The end date is replaced with today's date in the yyyy-MM-dd form, the edge case this
        // test names.
        post.getExtras_post_info().setEnd1(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Handed to the results screen as Home's search hands its results.
        String found = AppUtils.saveObject(RuntimeEnvironment.getApplication().getCacheDir() + "/cache_post/today.dat",
                new ArrayList<>(Collections.singletonList(post)));
        // The results screen receives the query under SEARCH_KEY and the file path under
        // SEARCH-RESULT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("SEARCH_KEY", "城墙").putExtra("SEARCH-RESULT", found);
        RecyclerView list = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get().findViewById(R.id.container_search_view_page);
        // Idling the main looper runs the posted work, so the list has bound its rows before the
        // status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("进行中", ((TextView) list.getChildAt(0).findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void deepLinkOpensItsPostOnce() throws Exception {
        // The launch intent's id query parameter has to come out as POST_ID 103.
        Activity main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cityguide.example/post?id=103")));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(103, post.getIntExtra("POST_ID", 0));
        // A second started activity would mean the link opened its post twice.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchOpensTheResultsWhichSurviveRecreation() throws Exception {
        Activity main = startApp(new Intent());
        SearchView box = main.findViewById(R.id.frag_home_search_box);
        // An empty box is rejected with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        box.setText("小吃");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the results", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);

        // The results screen is built from the caught intent, since Robolectric records started
        // activities but does not run them.
        ActivityController<SearchResultActivity> results = Robolectric.buildActivity(SearchResultActivity.class, next[0]).setup();
        assertEquals("小吃", ((TextView) results.get().findViewById(R.id.text_view_search_match)).getText().toString());
        RecyclerView list = results.get().findViewById(R.id.container_search_view_page);
        assertEquals("[回民街小吃套餐, 凉皮老店]", titles(list).toString());
        // recreate() rebuilds the activity as on a configuration change, and the same two rows
        // must come back.
        results.recreate();
        // The list is looked up again because recreation creates new views.
        list = results.get().findViewById(R.id.container_search_view_page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[回民街小吃套餐, 凉皮老店]", titles(list).toString());
        list.getChildAt(0).performClick();
        assertEquals(PostActivity.class.getName(), shadowOf(results.get()).getNextStartedActivity().getComponent().getClassName());

        // The Home box still works after the results screen has been used, and a word with no
        // matches gives the none-found toast.
        box.setText("没有这个词");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("the none-found toast", () -> "没有相关内容，请更换关键词".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cityButtonOpensThePickerWithTheLocatedCityAndOnlyXianOpens() throws Exception {
        Activity main = startApp(new Intent());
        main.findViewById(R.id.home_frag_city_button).performClick();
        // The picker's intent is caught before the location is set, and the location is set before
        // the picker is built from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        AMapLocation location = new AMapLocation("test");
        location.setCity("宝鸡");
        location.setCityCode("0917");
        AppSession.currentLocation = location;
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class, next).setup().get();

        activity.findViewById(R.id.text_view_select_city).performClick();
        // 西安 is offered in the dialog and accepted.
        click("西安");
        assertEquals("选择地区成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.text_view_select_city).performClick();
        click("重新定位");
        click("宝鸡");
        // A located city other than 西安 is offered after 重新定位 but refused.
        assertEquals("选择的城市，目前未开通", ShadowToast.getTextOfLatestToast());

        // The same AMapLocation object is changed in place, and the next 重新定位 offers its new city,
        // which is accepted.
        location.setCity("西安市");
        location.setCityCode("029");
        activity.findViewById(R.id.text_view_select_city).performClick();
        click("重新定位");
        click("西安市");
        assertEquals("选择地区成功", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void forgetTheLocation() {
        // AppSession is static, so the location set in the city test would otherwise carry over
        // into later tests.
        AppSession.currentLocation = null;
    }

    /** Splash, then MainActivity with the Home tab. */
    private static Activity startApp(Intent launch) throws Exception {
        TestSupport.allowLocation();
        Activity main = TestSupport.startApp(launch);
        // category_post_list exists once the Home tab's first list has been created.
        TestSupport.waitFor("the first tab", () -> main.findViewById(R.id.category_post_list) != null);
        return main;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a text_title view are skipped, so the list holds post titles only.
            TextView title = list.getChildAt(i).findViewById(R.id.text_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void scrollToEnd(NestedScrollView scroll) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the content be measured. Content height minus viewport height is the
        // largest scroll offset, which is the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    /** Clicks the row with this text in the dialog on top. */
    private static void click(String text) {
        // Idling before the click lets the dialog be shown, and idling after it lets the click's
        // effects, such as toasts, run.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
