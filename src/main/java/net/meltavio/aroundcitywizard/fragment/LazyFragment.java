/*
 * Delays a subclass's one-time data load until two things are true: the fragment is visible to the
 * user and it is past onActivityCreated. The load is re-armed each time the view is destroyed. The
 * root view is inflated from the subclass layout only once and reused after that. Subclasses also
 * supply view setup, which runs from onViewCreated, and Bundle save/restore; restored tells
 * whether onCreate got saved state.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {

    /**
     * True until lazyLoad has run for the current view; resetLazyState sets it back to true.
     */
    private boolean needLoad = true;
    private boolean viewCreated;

    /**
     * Runs lazyLoad at most once per view lifetime. It clears needLoad first, so repeated visible
     * hints do nothing until onDestroyView re-arms it.
     */
    private void dispatchLazyLoad() {

        if (needLoad && viewCreated) {
            needLoad = false;
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    private View rootView;
    protected boolean restored = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only marks readiness; the load itself waits for a visible hint.
        viewCreated = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            restored = false;
        } else {
            restoreState(savedInstanceState);
            restored = true;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The field survives view recreation, so only the first call inflates.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetLazyState();
    }

    private void resetLazyState() {
        needLoad = true;
        viewCreated = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void saveState(Bundle outState);


    @Override
    public void onStart() {
        super.onStart();
        // A visible hint set before onActivityCreated finds viewCreated false and loads nothing.
        // Replaying the hint here, once viewCreated is set, runs that deferred load.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected abstract void initView(View view);


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //当前Fragment显示会调用此方法，因此在这获取去加载数据
        if (isVisibleToUser) {
            dispatchLazyLoad();
        }
    }


}
