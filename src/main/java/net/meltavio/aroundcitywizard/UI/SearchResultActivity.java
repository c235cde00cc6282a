/*
 * Shows search results that the caller passes as a string under SEARCH-RESULT, which
 * AppUtils.loadObject turns back into an ArrayList<PostJson>. The work is split across
 * BaseActivity's hooks. initViews finds the views and creates the adapter, then initState, on a
 * fresh start, or restoreState, after recreation, fills the adapter. Both of these use the adapter
 * and views from initViews, so that hook has to run first. On save, the current results are
 * written through AppUtils.saveObject, and the string it returns goes into the bundle for
 * restoreState to load again. A missing results string closes the screen.
 */
package net.meltavio.aroundcitywizard.UI;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.core.AppUtils;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;

/**
 * 页面：搜索结果页面
 * 功能：在这里展示搜索结果
 */
public class SearchResultActivity extends BaseActivity {
    RecyclerView recyclerView;
    private ImageView backButton;
    private TextView searchKeyView;

    PostListAdapter adapter;
    /**
     * Starts empty, so the adapter receives an empty list when loading yields nothing.
     */
    private ArrayList<PostJson> results = new ArrayList<>();
    private String searchKey;
    String searchResultJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.fully_transparent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (Build.VERSION.SDK_INT >= 21)
                    finishAfterTransition();
                else
                    finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initState(boolean isRestored) {
        // restoreState has already shown the restored results
        if (isRestored) return;
        // The intent key uses a hyphen, SEARCH-RESULT, while the saved-state key is
        // SEARCH_RESULT_RESTORE.
        searchKey = getIntent().getStringExtra("SEARCH_KEY");
        searchResultJson = getIntent().getStringExtra("SEARCH-RESULT");
        searchKeyView.setText(searchKey);

        // With no results string the activity finishes. The code below still runs and attaches the
        // empty list before the finish takes effect.
        if (searchResultJson == null || searchResultJson.isEmpty())
            finish();
        else {
            ArrayList<PostJson> _posts = (ArrayList<PostJson>) AppUtils.loadObject(searchResultJson);
            // A null or empty loaded list leaves results unchanged, which is the empty list on a
            // fresh start.
            if (_posts != null && _posts.size() > 0) {
                results = _posts;
            }
        }

        adapter.appendPosts(results);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.container_search_view_page);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostListAdapter(this, 0, 0);

        backButton = (ImageView) findViewById(R.id.image_view_back);
        // goBack comes from BaseActivity and is also what the custom back image triggers.
        backButton.setOnClickListener(view -> goBack());
        searchKeyView = (TextView) findViewById(R.id.text_view_search_match);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        searchKey = savedInstanceState.getString("SEARCH_KEY");
        searchResultJson = savedInstanceState.getString("SEARCH_RESULT_RESTORE");
        searchKeyView.setText(searchKey);

        if (searchResultJson == null || searchResultJson.isEmpty())
            finish();
        else {
            ArrayList<PostJson> _posts = (ArrayList<PostJson>) AppUtils.loadObject(searchResultJson);
            if (_posts != null && _posts.size() > 0) {
                results = _posts;
            }
        }

        adapter.appendPosts(results);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void saveState(Bundle outState) {
        // 搜索结果写入缓存文件，恢复时再从中读取
        String cache = AppUtils.saveObject(AppUtils.getCacheDirPath(this, "cache_post")
                + File.separator + AppUtils.generateUniqueName() + ".dat", results);

        outState.putString("SEARCH_RESULT_RESTORE", cache);
        outState.putString("SEARCH_KEY", searchKey);
    }
}
