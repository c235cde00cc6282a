/*
 * Shows one category's posts as a list that grows as the user scrolls, with an optional banner
 * carousel and an optional row of tags, and acts as the view that a PostPresenter calls back.
 * lazyLoad starts the first load, either recommendations when caching is on or plain posts, and
 * shows cached banners and tags read from files on an io thread. Presenter callbacks fill the
 * adapter, the banners and the tags; once cached content is on screen, refreshPending triggers a
 * single pull-to-refresh. The flags postsLoading and loadingMore keep refreshes and page loads
 * from overlapping. saveState and restoreState move posts, banners and tags through files keyed by
 * category id.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.BannerBody;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebTag;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.UI.SearchResultActivity;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.order.PostPresenter;
import net.meltavio.aroundcitywizard.order.PostView;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;

import retrofit2.Response;

public class PostListFragment extends LazyFragment implements PostView, SwipeRefreshLayout.OnRefreshListener {
    public String categoryKey = "CATEGORY_ID";
    /**
     * Posts already received but not yet shown. loadMore hands them to the adapter ten at a time
     * before it asks the server for more.
     */
    List<PostJson> pendingPosts = new ArrayList<>();
    ArrayList<BannerBody> banners = new ArrayList<>();
    /**
     * Read from the app_options preferences in onCreate and defaulting to true. When true, the
     * first start loads recommendations and then runs one refresh.
     */
    boolean cacheEnabled = false;
    /**
     * Set only on a first start with caching on. The first of showBanners, showTags or
     * showRecommendations that fits the header and tag settings consumes it and runs onRefresh
     * once.
     */
    boolean refreshPending = false;
    int categoryId = 0;
    int layoutType = 0;
    ImageView placeholderImage;
    TextView statusText;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    MZBannerView bannerView;
    TagContainerLayout tagContainer;
    Disposable tagDisposable;
    Disposable bannerDisposable;
    boolean postsLoading = false;
    boolean loadingMore = false;
    PostPresenter presenter;
    PostListAdapter adapter;
    LinearLayoutManager layoutManager;
    NestedScrollView scrollView;
    String tagsCachePath = "";
    String bannersCachePath = "";
    private SwipeRefreshLayout refreshLayout;
    private boolean showHeader;
    private com.bumptech.glide.request.RequestOptions glideOptions;
    private boolean showTags;
    private ArrayList<WebTag> webTags = new ArrayList<>();
    private String searchKeyword = "";
    private LoadingDialog loadingDialog;

    /**
     * Shows the next page. Example with 25 pending posts: 10 are appended and 15 remain, then 10
     * and 5 remain, then the last 5 and the list is emptied. With none pending, loadingMore stays
     * true until onPostsFetched or showError clears it.
     */
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        // The date of the last shown post is the point from which the presenter continues the
        // list.
        String date = adapter.getLastPost().getDate();
        loadingMore = true;
        if (!pendingPosts.isEmpty()) {
            if (pendingPosts.size() > 10) {
                adapter.appendPostList(pendingPosts.subList(0, 10));
                // The remaining pending posts become a view over the rest of the same list, not a
                // copy.
                pendingPosts = pendingPosts.subList(10, pendingPosts.size());
            } else {
                adapter.appendPostList(pendingPosts);
                pendingPosts.clear();
            }
            loadingMore = false;
        } else {
            presenter.loadPosts(categoryId, date);
        }
    }

    /**
     * Reads the cached banner list off the main thread and shows it only if it is non-empty and
     * differs from what is already shown. A null from loadObject ends in the empty error consumer,
     * because RxJava 2 emitters turn a null item into an error.
     */
    private void loadBanners() {
        bannerDisposable = Observable.create(new ObservableOnSubscribe<ArrayList<BannerBody>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<BannerBody>> emitter) throws Exception {
                ArrayList<BannerBody> bodies = (ArrayList<BannerBody>) AppUtils.loadObject(bannersCachePath);
                emitter.onNext(bodies);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<BannerBody>>() {
            @Override
            public void accept(ArrayList<BannerBody> bannerBodies) throws Exception {
                if (banners == null) {
                    banners = new ArrayList<>();
                }
                if (bannerBodies.isEmpty() || bannerBodies.equals(banners)) {
                    return;
                }
                banners.clear();
                banners.addAll(bannerBodies);
                showBanners(banners);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Reads the cached tags on an io thread and keeps only those whose slug ends with "appshow".
     * The cache file holds the unfiltered server list, so this filter has to run again here.
     */
    private void loadWebTags() {
        tagDisposable = Observable.create(new ObservableOnSubscribe<ArrayList<WebTag>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<WebTag>> emitter) throws Exception {
                ArrayList<WebTag> webTagsCache = (ArrayList<WebTag>) AppUtils.loadObject(tagsCachePath);
                emitter.onNext(webTagsCache);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<WebTag>>() {
            @Override
            public void accept(ArrayList<WebTag> webTagsCache) throws Exception {
                // Cleared and refilled in place, so displayTags and the tag click listener see the
                // same order.
                webTags.clear();
                for (WebTag webTag : webTagsCache) {
                    if (webTag.getSlug().endsWith("appshow")) {
                        webTags.add(webTag);
                    }
                }
                displayTags(webTags);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Binds the carousel to the list, makes it visible and starts it. A page click opens
     * PostActivity for the banner at that position, and the lookup reads the banners field, so
     * that field must stay in step with the pages. When a header is shown it is the one place that
     * consumes refreshPending.
     */
    private void showBanners(ArrayList<BannerBody> banners) {
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                Intent intent = new Intent(getContext(), PostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_LOADED", false);
                bundle.putInt("CAT_ID", PostListFragment.this.categoryId);
                bundle.putInt("POST_ID", PostListFragment.this.banners.get(position).getId());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
        bannerView.setPages(banners, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        if (bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
        }
        bannerView.start();
        if (cacheEnabled) {
            if (showHeader) {
                // Refresh checking
                if (refreshPending) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Writes on a low-priority thread so the file write does not hold up the main thread.
     */
    private void saveBannerCache(ArrayList<BannerBody> banners) {
        // The thread writes a copy, since the banners field is refilled in place on the main thread.
        BannerCacheThread bannerCacheThread = new BannerCacheThread(new ArrayList<>(banners), bannersCachePath);
        bannerCacheThread.setPriority(Thread.MIN_PRIORITY);
        bannerCacheThread.start();
    }

    /**
     * The list is passed as it is, so the thread writes the caller's object.
     */
    private void saveTagCache(ArrayList<WebTag> tags) {
        TagCacheThread tagCacheThread = new TagCacheThread(tags, tagsCachePath);
        tagCacheThread.setPriority(Thread.MIN_PRIORITY);
        tagCacheThread.start();
    }

    /**
     * Tag labels are the trimmed names in webTags order. The click listener maps a clicked
     * position back to webTags by that same index.
     */
    private void displayTags(ArrayList<WebTag> webTags) {
        ArrayList<String> tagList = new ArrayList<>();
        for (WebTag webTag : webTags) {
            tagList.add(webTag.GetName().trim());
        }
        tagContainer.setTags(tagList);
        if (tagContainer.getVisibility() != View.VISIBLE) {
            tagContainer.setVisibility(View.VISIBLE);
        }
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    @Override
    public void attach(PostPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Presenter result for a first start with caching on. An empty result falls back to a normal
     * load from the newest post and drops the pending refresh. Example with 25 posts: the first 10
     * are shown and 15 wait in pendingPosts; with 10 or fewer, all are appended at once.
     */
    @Override
    public void showRecommendations(ArrayList<PostJson> posts) {
        if (posts.isEmpty()) {
            // Load normally if nothing
            presenter.loadPosts(categoryId, "");
            refreshPending = false;
        } else {
            if (posts.size() > 10) {
                adapter.appendPostList(posts.subList(0, 10));
                pendingPosts = posts.subList(10, posts.size());
            } else {
                adapter.appendPosts(posts);
            }
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (cacheEnabled) {
                // Consumes refreshPending here only when neither tags nor header are shown,
                // because otherwise showTags or showBanners does it.
                if (!showTags & !showHeader) {
                    if (refreshPending) {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                        refreshPending = false;
                    }
                }
            }
        }
    }

    /**
     * Result of a tag click. Non-empty results are written to a uniquely named file in the
     * cache_post directory, and SearchResultActivity receives the value saveObject returns under
     * SEARCH-RESULT, together with the tag name as the search key.
     */
    @Override
    public void showTagPosts(ArrayList<PostJson> postList) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (!postList.isEmpty()) {
            Intent intent = new Intent(getContext(), SearchResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH_KEY", searchKeyword);
            bundle.putString("SEARCH-RESULT", AppUtils.saveObject(AppUtils.getCacheDirPath(getContext(), "cache_post")
                    + File.separator + AppUtils.generateUniqueName() + ".dat", postList));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            es.dmoral.toasty.Toasty.info(getContext(), "啥都没找到").show();
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public void onPostsFetched(Response<ArrayList<PostJson>> response) {
        // Ends a page load started by loadMore. Footer state 3 is chosen when the X-WP-Total
        // header reads "1" or X-WP-TotalPages reads "0"; any other value gives state 1.
        if (loadingMore) {
            loadingMore = false;
            if (response.headers().get("X-WP-Total").equalsIgnoreCase("1") ||
                    response.headers().get("X-WP-TotalPages").equalsIgnoreCase("0")) {
                adapter.setFooterState(3);
            } else {
                adapter.setFooterState(1);
            }
        }
        ArrayList<PostJson> posts = response.body();
        // A null or empty body adds nothing and leaves the list and the placeholder as they are.
        if (posts != null && !posts.isEmpty()) {
            adapter.appendPosts(posts);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * postsLoading blocks overlapping refreshes. Results arrive in onNewerPostsFetched, which
     * prepends them and stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (postsLoading) {
            return;
        }
        // The first shown post's date is passed to the presenter, so the adapter must hold at
        // least one post before a refresh.
        String date = adapter.getFirstPost().getDate();
        postsLoading = true;
        presenter.loadNewerPosts(categoryId, date);
    }

    /**
     * Builds banners from posts, taking the id, the first image, and the rendered title and
     * content. The carousel is redrawn and the cache rewritten only when the new list differs from
     * the current one by ArrayList.equals, element by element.
     */
    @Override
    public void showPostList(ArrayList<PostJson> posts) {
        if (posts.isEmpty()) {
            return;
        }
        ArrayList<BannerBody> bannerBodies = new ArrayList<>();
        for (PostJson postJson : posts) {
            BannerBody bannerBody = new BannerBody();
            bannerBody.setId(postJson.getId());
            bannerBody.setImg(postJson.getExtras_post_info().getFirst_img());
            bannerBody.setTitle(postJson.getTitle().GetRendered());
            bannerBody.setContent(postJson.getContent().GetRendered());
            bannerBodies.add(bannerBody);
        }
        if (!banners.equals(bannerBodies)) {
            banners.clear();
            banners.addAll(bannerBodies);
            saveBannerCache(banners);
            showBanners(banners);
        }
    }

    /**
     * Runs the first load. When restored, posts read back by restoreState are shown at once from
     * pendingPosts, all of them and not in pages of ten, or a fresh load starts if none were
     * saved. Tags and banners first come from memory, or else from their cache files; a fresh
     * server request for them is made only when not restored.
     */
    @Override
    protected void lazyLoad() {
        refreshLayout.setOnRefreshListener(this);
        // Both cache files are kept under an ax0c folder in the app's files directory. These paths
        // must be set before loadWebTags, loadBanners or the save threads use them.
        tagsCachePath = getActivity().getFilesDir() + "/ax0c/cache_web_tags.dat";
        bannersCachePath = getActivity().getFilesDir() + "/ax0c/cache_web_banner.dat";

        if (restored) {
            if (adapter != null) {
                adapter.clearPosts();
            }
            if (pendingPosts.isEmpty()) {
                // Restored without cached posts
                presenter.loadPosts(categoryId, "");
            } else {
                // Restore pending posts
                adapter.appendPostList(pendingPosts);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                pendingPosts.clear();
            }
        } else {
            // With caching off, a category id of 0 or less starts no post load at all.
            refreshPending = false;
            // First start of fragment
            if (cacheEnabled) {
                refreshPending = true;
                presenter.loadRecommendations(categoryId, -1);
            } else {
                // Load posts normally when cache disabled
                if (categoryId > 0) {
                    presenter.loadPosts(categoryId, "");
                }
            }
        }

        if (showTags) {
            if (webTags == null || webTags.isEmpty()) {
                loadWebTags();
                if (!restored) {
                    presenter.loadTags();
                }
            } else {
                displayTags(webTags);
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }

        if (showHeader) {
            if (banners == null || banners.isEmpty()) {
                loadBanners();
                if (!restored) {
                    presenter.loadPage(categoryId);
                }
            } else {
                showBanners(banners);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both loading flags, and stops the spinner of a failed refresh, so a later refresh or
     * scroll to the bottom can try again.
     */
    @Override
    public void showError(Throwable e) {
        if (postsLoading) {
            postsLoading = false;
            refreshLayout.setRefreshing(false);
        }
        if (loadingMore) {
            loadingMore = false;
        }
        emptyView.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.ic_brightness_low_white_48dp).into(placeholderImage);
        statusText.setText("加载出错");
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Keeps only tags whose slug ends with "appshow" and acts only when that filtered list differs
     * from the one shown. When a header is shown, the refresh is left to showBanners; otherwise
     * this consumes refreshPending.
     */
    @Override
    public void showTags(ArrayList<WebTag> webTags) {
        ArrayList<WebTag> webTagList = new ArrayList<>();
        for (WebTag webTag : webTags) {
            if (webTag.getSlug().endsWith("appshow")) {
                webTagList.add(webTag);
            }
        }

        if (!webTagList.equals(this.webTags)) {
            this.webTags.clear();
            this.webTags.addAll(webTagList);
            displayTags(this.webTags);
            // The parameter webTags, the full server list, is cached rather than the filtered
            // field. loadWebTags applies the filter again on reading.
            saveTagCache(webTags);

            if (cacheEnabled) {
                if (!showHeader) {
                    if (showTags) {
                        if (refreshPending) {
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                            refreshPending = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Result of onRefresh. New posts go to the top of the adapter; the spinner stops even when the
     * body is null or empty.
     */
    @Override
    public void onNewerPostsFetched(Response<ArrayList<PostJson>> response) {
        ArrayList<PostJson> posts = response.body();
        if (posts != null && !posts.isEmpty()) {
            adapter.prependPosts(posts);
            emptyView.setVisibility(View.GONE);
        }
        if (postsLoading) {
            postsLoading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only closes the loading dialog opened by the tag click; nothing else is reset.
     */
    @Override
    public void showTagPostsError(Throwable throwable) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initView(View view) {
        // Creates the presenter for this view
        new PostPresenter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_post_list);
        placeholderImage = (ImageView) view.findViewById(R.id.preview_placeholder_image);
        statusText = (TextView) view.findViewById(R.id.preview_status);
        emptyView = (LinearLayout) view.findViewById(R.id.preview_placeholder);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.category_post_refresh);
        bannerView = (MZBannerView) view.findViewById(R.id.banner_post_list);
        scrollView = (NestedScrollView)view.findViewById(R.id.home_nested_scroll_view);
        refreshLayout.setColorSchemeResources(R.color.lightCoral, R.color.dogerblue, R.color.lightCoral);
        tagContainer = (TagContainerLayout) view.findViewById(R.id.home_hot_tag_list);

        // Layout manager for post list
        layoutManager = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Set the adapter for post list
        adapter = new PostListAdapter(getActivity(), categoryId, layoutType);
        recyclerView.setAdapter(adapter);
        // Set the fragment
        adapter.setFragment(this);

        // Load more posts when the NestedScrollView is scrolled to the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the visible
                // height. Example: content 3000 px and view 1200 px trigger at 1800. Footer state
                // 2 is set only when loadMore was allowed to run.
                if (scrollY == v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()) {
                    if (!loadingMore) {
                        loadMore();
                        adapter.setFooterState(2);
                    }
                }
            }
        });
        // Glide option setting
        glideOptions = new com.bumptech.glide.request.RequestOptions().centerInside();
        // Until the first result or error arrives, the placeholder shows an animated loading image
        // and a loading message.
        com.bumptech.glide.Glide.with(getContext()).asGif()
                .apply(glideOptions).load(R.drawable.loading_placeholder).into(placeholderImage);
        statusText.setText("网络加载中...");

        // linkedPostId must hold a decimal post id, since Integer.valueOf throws otherwise. It is
        // cleared before the activity starts so a later view creation does not open the same post
        // again.
        if (!TextUtils.isEmpty(AppSession.linkedPostId)) {

            Intent intent = new Intent(getContext(), PostActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LOADED", false);
            bundle.putInt("POST_ID", Integer.valueOf(AppSession.linkedPostId));
            AppSession.linkedPostId = "";
            intent.putExtras(bundle);
            startActivity(intent);
        }

        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The position indexes webTags, which matches the labels because displayTags
                // builds them in the same order.
                int tagId = webTags.get(position).GetId();
                searchKeyword = webTags.get(position).GetName();
                LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(getContext());
                builder.setMessage("获取中...");
                builder.setCancelable(true);
                loadingDialog = builder.create();
                loadingDialog.show();
                loadingDialog.setCanceledOnTouchOutside(true);

                // Cancel load event, dispose the observable flow
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        presenter.disposeTagPosts();
                    }
                });
                presenter.loadTagPosts(tagId);
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });
    }

    /**
     * Only request code 2001 with result code 2000 is handled. POST_INDEX picks the adapter row to
     * update, and -1 means no row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            if (resultCode == 2000) {
                int index = data.getExtras().getInt("POST_INDEX");
                if (index != -1) {
                    adapter.refreshPost(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reads the category, the header and tag switches, and the layout type from the arguments.
     * Without arguments they keep their field defaults, and the category stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(categoryKey);
            showHeader = getArguments().getBoolean("show_header", false);
            showTags = getArguments().getBoolean("show_tags_view", false);
            layoutType = getArguments().getInt("LAYOUT_TYPE", 0);
        }

        cacheEnabled = getContext().getSharedPreferences("app_options", Context.MODE_PRIVATE).getBoolean("cache_web_data", true);
    }

    /**
     * Disposes both cache reads so their main-thread callbacks do not touch views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagDisposable != null && !tagDisposable.isDisposed()) {
            tagDisposable.dispose();
        }
        if (bannerDisposable != null && !bannerDisposable.isDisposed()) {
            bannerDisposable.dispose();
        }
        if (showHeader) {
            if (bannerView != null) {
                bannerView.pause();
            }
        }
    }

    /**
     * Clears all loading flags and drops the presenter. A later view creation runs initView again,
     * which makes a new presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bannerView.pause();
        if (refreshPending) {
            refreshPending = false;
        }

        if (postsLoading) {
            postsLoading = false;
        }

        if (loadingMore) {
            loadingMore = false;
        }
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    /**
     * The carousel runs only while the fragment is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            bannerView.pause();
        } else {
            bannerView.start();
        }
    }

    /**
     * A category id of 0 means nothing was saved and every field is left alone. Otherwise posts,
     * banners and tags are read from files in cache_posts named after the category id, and any
     * missing file leaves an empty list. The restored posts wait in pendingPosts until lazyLoad
     * shows them.
     */
    @Override
    public void restoreState(Bundle bundle) {
        categoryId = bundle.getInt("CAT_ID", 0);
        if (categoryId != 0) {
            cacheEnabled = bundle.getBoolean("CACHE");
            String postsCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                    + File.separator + "fn_posts_restore_" + String.valueOf(categoryId);

            String bannersCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                    + File.separator + "fn_headers_restore_" + String.valueOf(categoryId);

            String tagsCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                    + File.separator + "fn_web_tags_restore_" + String.valueOf(categoryId);

            layoutType = bundle.getInt("LAYOUT_TYPE");
            showTags = bundle.getBoolean("SHOW_TAGS_VIEW");
            showHeader = bundle.getBoolean("SHOW_HEADER");

            pendingPosts.clear();
            banners.clear();
            webTags.clear();
            pendingPosts = (ArrayList<PostJson>) AppUtils.loadObject(postsCache);
            banners = (ArrayList<BannerBody>) AppUtils.loadObject(bannersCache);
            webTags = (ArrayList<WebTag>) AppUtils.loadObject(tagsCache);

            if (pendingPosts == null) {
                pendingPosts = new ArrayList<>();
            }
            if (banners == null) {
                banners = new ArrayList<>();
            }
            if (webTags == null) {
                webTags = new ArrayList<>();
            }
            refreshPending = false;
        }
    }

    /**
     * Clears the loading flags so a restored fragment does not start out blocked. It writes the
     * adapter's posts, the banners and the tags to files named after the category id. The bundle
     * keys and file names must match those read in restoreState.
     */
    @Override
    public void saveState(Bundle bundle) {
        if (refreshPending) {
            refreshPending = false;
        }
        if (postsLoading) {
            postsLoading = false;
        }

        if (loadingMore) {
            loadingMore = false;
        }

        bundle.putInt("CAT_ID", categoryId);
        bundle.putBoolean("CACHE", cacheEnabled);

        String postsCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                + File.separator + "fn_posts_restore_" + String.valueOf(categoryId);

        String bannersCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                + File.separator + "fn_headers_restore_" + String.valueOf(categoryId);

        String tagsCache = AppUtils.getCacheDirPath(getContext(), "cache_posts")
                + File.separator + "fn_web_tags_restore_" + String.valueOf(categoryId);

        AppUtils.saveObject(postsCache, adapter.getPosts());
        AppUtils.saveObject(bannersCache, banners);
        AppUtils.saveObject(tagsCache, webTags);

        bundle.putInt("LAYOUT_TYPE", layoutType);
        bundle.putBoolean("SHOW_TAGS_VIEW", showTags);
        bundle.putBoolean("SHOW_HEADER", showHeader);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_category_article_list;
    }

    /**
     * Each carousel page is an inflated article_banner view whose cover image is loaded through
     * Glide from the banner's image address.
     */
    public static class BannerViewHolder implements MZViewHolder<BannerBody> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.article_banner, null);
            imageView = (ImageView) view.findViewById(R.id.banner_cover_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerBody data) {
            com.bumptech.glide.Glide.with(context).load(data.getImg()).into(imageView);
        }
    }

    /**
     * Mirrors the tag list into its cache file on its own thread. A null or empty list deletes the
     * file instead, so a later loadWebTags does not show stale tags.
     */
    public class TagCacheThread extends Thread {
        String cachePath;
        ArrayList<WebTag> tags;

        public TagCacheThread(ArrayList<WebTag> tags, String cachePath) {
            this.tags = tags;
            this.cachePath = cachePath;
        }

        @Override
        public void run() {
            if (tags == null || tags.isEmpty()) {
                AppUtils.deleteFile(cachePath);
            } else {
                AppUtils.saveObject(cachePath, tags);
            }
        }
    }

    /**
     * Like TagCacheThread, but for banners: it writes the given copy, or deletes the cache file
     * when the list is null or empty.
     */
    public class BannerCacheThread extends Thread {
        String cachePath;
        ArrayList<BannerBody> banners;

        public BannerCacheThread(ArrayList<BannerBody> banners, String cachePath) {
            this.banners = banners;
            this.cachePath = cachePath;
        }

        @Override
        public void run() {
            if (banners == null || banners.isEmpty()) {
                AppUtils.deleteFile(cachePath);
            } else {
                AppUtils.saveObject(cachePath, banners);
            }
        }
    }
}
