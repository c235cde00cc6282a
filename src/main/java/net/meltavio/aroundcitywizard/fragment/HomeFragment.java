/*
 * Shows the home screen: one tab per top-level category, each a PostListFragment in a ViewPager
 * with a tab strip, plus a collapsible search bar. Categories arrive in the fragment arguments,
 * lazyLoad builds the first tabs and then asks a CategoryPresenter for fresh ones, and
 * showCategories rebuilds the tabs from that list and caches it to disk on a background thread. A
 * search runs WebApi.searchPosts, writes the hits to a cache file and opens SearchResultActivity.
 * A touch listener registered with MainActivity collapses the search bar when the user touches
 * outside it.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.WebCategory;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.UI.SearchResultActivity;
import net.meltavio.aroundcitywizard.UI.SelectCityActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;
import net.meltavio.aroundcitywizard.order.CategoryPresenter;
import net.meltavio.aroundcitywizard.order.CategoryView;
import net.meltavio.aroundcitywizard.touch.TouchListener;
import net.meltavio.aroundcitywizard.widget.LoadingDialog;
import net.meltavio.aroundcitywizard.widget.SearchView;
import net.meltavio.aroundcitywizard.widget.TabLayout;

public class HomeFragment extends LazyFragment implements CategoryView {
    TabLayout tabLayout;

    CategoryPresenter presenter;

    /**
     * Posts message 1 so that adapter.reset runs on the handler's looper thread rather than on the
     * caller's thread.
     */
    public void refreshFragments() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; only what == 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                adapter.reset();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void attach(CategoryPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The current category list: seeded from the "WEB_CATS" argument in onCreate and replaced in
     * place by showCategories.
     */
    ArrayList<WebCategory> categories = new ArrayList<>();
    /**
     * Tab titles, kept in the same order as the pages handed to the adapter so that each title
     * lines up with its page.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    ViewPager viewPager;
    PostPagerAdapter adapter;
    /**
     * The pages built by lazyLoad; showCategories searches this list by category id to reuse
     * existing pages.
     */
    ArrayList<PostListFragment> fragments = new ArrayList<>();

    RelativeLayout searchLayout;
    TextView cancelButton;
    SearchView searchView;
    RelativeLayout normalLayout;
    ImageView clearSearchButton;
    ImageView cityButton;

    /**
     * The latest search subscription, disposed when the view or fragment is destroyed so that a
     * late result is not delivered to a dead UI.
     */
    Disposable searchDisposable;

    /**
     * Builds the tabs from the categories passed in, then creates the presenter and requests a
     * fresh list, which arrives through showCategories.
     */
    @Override
    protected void lazyLoad() {
        // With no categories nothing is built, and no presenter is created or asked to load.
        if((categories != null) && (!categories.isEmpty())) {
            // the presenter registers itself through attach
            new CategoryPresenter(this);
            for(WebCategory category:categories) {
                // Only top-level categories become tabs: a parent of 5, a slug "xnews" or "Xtra",
                // or the slug "c2" are each skipped.
                if((category.GetParent() == 0) && (!category.GetSlug().startsWith("x")) && (!category.GetSlug().startsWith("X"))
                        && (!category.GetSlug().equals("c2"))) {
                    tabTitles.add(category.GetName());
                    PostListFragment fragment = new PostListFragment();
                    Bundle args = new Bundle();
                    int id = category.GetId();
                    // Only category id 1 gets the header and tags view turned on; every page gets
                    // its id under "CATEGORY_ID".
                    if(id == 1) {
                        args.putBoolean("show_header", true);
                        args.putBoolean("show_tags_view", true);
                    }
                    args.putInt("CATEGORY_ID", id);
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
            }
            // The tab layout takes a String array, so the title list is copied into one sized to
            // match.
            String[] titles = new String[tabTitles.size()];
            titles = tabTitles.toArray(titles);
            adapter = new PostPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager, titles);
            // Runs only after the presenter has attached itself, since presenter is set by attach
            // during the constructor call above.
            presenter.loadCategories();
        }
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void saveState(Bundle state) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Looks up the views and wires the city button, the search box, cancel and the button that
     * opens the search bar.
     */
    @Override
    protected void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.simple_tab_layout);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager_frag_home);
        searchLayout = (RelativeLayout) view.findViewById(R.id.frag_home_search);
        normalLayout = (RelativeLayout) view.findViewById(R.id.frag_home_normal);
        cancelButton = (TextView) view.findViewById(R.id.frag_home_cancel_button);
        searchView = (SearchView) view.findViewById(R.id.frag_home_search_box);
        cityButton = (ImageView) view.findViewById(R.id.home_frag_city_button);
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectCityActivity.class);
                // Request code 1 identifies the city picker result.
                startActivityForResult(intent, 1);
            }
        });

        //init search_box
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed: it searches and then hides the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                    return true;
                }
                // Returning false leaves any other editor action to its default handling.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel swaps back to the normal bar and hides the keyboard without searching.
                normalLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });

        clearSearchButton = (ImageView) view.findViewById(R.id.home_clear_search_box);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search mode: the normal bar is hidden, the search bar shown and the box
                // made focusable and focused so that it can take input.
                normalLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
                searchView.requestFocus();
                // The keyboard is shown 10 ms later, after the layout switch and focus request
                // have been queued. The timer ends its thread once the task has run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED keeps the keyboard up even though it was not opened by a
                        // direct tap on the box.
                        inputManager.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
                        timer.cancel();
                    }
                }, 10);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // getSerializable can return null if "WEB_CATS" is missing; lazyLoad checks for null
        // before using the list.
        if(getArguments() != null) {
            categories = (ArrayList<WebCategory>) getArguments().getSerializable("WEB_CATS");
        } else {
            categories.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any running search is disposed, and the touch listener added in onViewCreated is removed
        // so that MainActivity stops forwarding touches here.
        if((searchDisposable != null) && (!searchDisposable.isDisposed())) {
            searchDisposable.dispose();
        }
        ((MainActivity)getActivity()).removeTouchListener(touchListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Repeats the onDestroy cleanup, because the view can be destroyed while the fragment
        // itself lives on.
        if((searchDisposable != null) && (!searchDisposable.isDisposed())) {
            searchDisposable.dispose();
        }
        ((MainActivity)getActivity()).removeTouchListener(touchListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers the touch listener with the host MainActivity once the view exists;
        // onDestroyView removes it.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).addTouchListener(touchListener);
    }

    /**
     * Sees touches forwarded by MainActivity and collapses search mode when one lands outside the
     * search bar.
     */
    TouchListener touchListener = new TouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Raw screen coordinates are used so they can be compared with the search layout's
            // position on screen.
            View v = getActivity().getCurrentFocus();
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();

            //非编辑区域隐藏软键盘
            if ((v instanceof SearchView) && !AppUtils.isPointInView(searchLayout, touchX, touchY)) {
                normalLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
            return true;
        }
    };

    /**
     * The CategoryView callback: it rebuilds the tabs from a new category list while keeping pages
     * that already exist.
     */
    @Override
    public void showCategories(ArrayList<WebCategory> categoryList) {
        // An empty list or one equal element by element to the current list does nothing, so the
        // pager is not rebuilt needlessly.
        if((!categoryList.isEmpty()) && (!categories.equals(categoryList))) {
            if(categories == null) {
                categories = new ArrayList<>();
            }
            categories.clear();
            categories.addAll(categoryList);
            tabTitles.clear();
            int id;
            // A local list that shadows the field; it becomes the new adapter's page list.
            ArrayList<PostListFragment> fragments = new ArrayList<>();
            for(WebCategory category : categories) {
                if ((category.GetParent() == 0) && (!category.GetSlug().startsWith("x")) && (!category.GetSlug().startsWith("X"))
                        && (!category.GetSlug().equals("c2"))) {
                    tabTitles.add(category.GetName());
                    boolean found = false;
                    // reuse an existing fragment for the same category
                    for(PostListFragment fragment : this.fragments) {
                        id = fragment.getCategoryId();
                        if(id == category.GetId()) {
                            fragments.add(fragment);
                            found = true;
                            break;
                        }
                    }
                    // For example, if the existing pages are ids 1 and 3 and the new list has 1
                    // and 4, page 1 is reused and a new page is made for 4.
                    if(!found) {
                        PostListFragment fragment = new PostListFragment();
                        Bundle args = new Bundle();
                        id = category.GetId();
                        if(id == 1) {
                            args.putBoolean("show_header", true);
                            args.putBoolean("show_tags_view", true);
                        }
                        args.putInt("CATEGORY_ID", id);
                        fragment.setArguments(args);
                        fragments.add(fragment);
                    }
                }
            }
            String[] titles = new String[tabTitles.size()];
            titles = tabTitles.toArray(titles);
            // A new adapter replaces the old one on the pager, and the tab strip is rebound with
            // the new titles.
            adapter = new PostPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager, titles);
            // The cache file is written off the main thread at minimum priority, from a copy of
            // the categories taken when the writer is made.
            Thread cacheWriter = new CategoryCacheWriter();
            cacheWriter.setPriority(Thread.MIN_PRIORITY);
            cacheWriter.start();
        }
    }

    /**
     * Reads the keyword, shows a blocking dialog, runs the search request and hands any results to
     * SearchResultActivity.
     */
    public void performSearch() {
        final ArrayList<PostJson> posts = new ArrayList<>();

        final String keyword = searchView.getText().toString();
        // An empty box shows a hint toast and sends no request.
        if(TextUtils.isEmpty(keyword)) {
            Toasty.info(getContext(), "请输入搜索内容").show();
            return;
        }

        // The dialog cannot be cancelled; the completion, success and error paths each dismiss it.
        final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(getContext());
        builder.setMessage("搜索中...");
        builder.setCancelable(false);
        final LoadingDialog loadingDialog = builder.build();
        loadingDialog.show();
        WebApi api = ApiClient.createServiceWithToken(WebApi.class, null, true);
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // where the views are touched.
        searchDisposable = api.searchPosts(keyword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Dismisses the dialog when the stream completes, which also covers an
                        // empty result that shows only a toast.
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                })
                .subscribe(new Consumer<ArrayList<PostJson>>() {

            @Override
            public void accept(ArrayList<PostJson> result) throws Exception {
                // The results are written to a file and the string returned by AppUtils.saveObject
                // goes into the intent under "SEARCH-RESULT", not the list itself.
                if(!result.isEmpty()) {
                    posts.clear();
                    posts.addAll(result);
                    Intent intent = new Intent(getContext(), SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SEARCH_KEY", keyword);
                    // A unique file name under the "cache_post" cache directory keeps separate
                    // searches from overwriting each other.
                    final String fullCachePath = AppUtils.getCacheDirPath(getContext(), "cache_post") + File.separator + AppUtils.generateUniqueName() + ".dat";
                    bundle.putString("SEARCH-RESULT", AppUtils.saveObject(fullCachePath, posts));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    normalLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    // An empty result keeps the search bar open so the user can try another
                    // keyword.
                    Toasty.warning(getActivity(), "没有相关内容，请更换关键词").show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any request failure closes the dialog and shows the network error text.
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toasty.warning(getActivity(), getString(R.string.err_network)).show();
            }
        });
    }

    /**
     * A one-shot thread that persists a snapshot of the categories to
     * AppSession.categoryCacheFile.
     */
    public class CategoryCacheWriter extends Thread{
        // Copied on the main thread when the writer is made: a later update clears and refills
        // the fragment's list while this thread may still be writing it.
        final ArrayList<WebCategory> categories = new ArrayList<>(HomeFragment.this.categories);

        @Override
        public void run() {
            // A non-empty snapshot is written out; otherwise the cache file is deleted, so no
            // empty list is stored.
            if((categories != null) && (!categories.isEmpty())) {
                AppUtils.saveObject(AppSession.categoryCacheFile, categories);
            } else {
                AppUtils.deleteFile(AppSession.categoryCacheFile);
            }
        }
    }
}
