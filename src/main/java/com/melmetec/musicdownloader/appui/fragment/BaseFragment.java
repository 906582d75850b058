package com.melmetec.musicdownloader.appui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Lazy-loading base of the search tabs. The page content comes from initViews; initData runs the
 * first time the page is on screen (its view exists, it is resumed, not hidden, and it is the
 * ViewPager's current page), and again on the next showing after setForceLoad(true).
 */
public abstract class BaseFragment extends Fragment {

    private LayoutInflater mInflater;
    private boolean mViewPrepared;
    private boolean mLoaded;
    private boolean mForceLoad;

    /**
     * Builds the page's content. It runs once the fragment's own root view exists, so
     * requireView() already works here; the returned view is then added to that root.
     */
    protected abstract View initViews(LayoutInflater inflater, @Nullable ViewGroup container,
                                      @Nullable Bundle savedInstanceState);

    /**
     * Loads the page's data; called when the page is first shown and after a forced reload.
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup root = (ViewGroup) view;
        View content = initViews(mInflater, root, savedInstanceState);
        if (content != null && content.getParent() == null) {
            root.addView(content);
        }
        mViewPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // A new view gets its data loaded again.
        mViewPrepared = false;
        mLoaded = false;
        super.onDestroyView();
    }

    /**
     * True while the page is on screen: its view exists, it is resumed, not hidden, and it is the
     * current page of its ViewPager.
     */
    public boolean isFragmentVisible() {
        return mViewPrepared && isResumed() && !isHidden() && getUserVisibleHint();
    }

    /**
     * With true, the next time the page is shown initData runs again even if it already loaded.
     */
    public void setForceLoad(boolean forceLoad) {
        mForceLoad = forceLoad;
    }

    private void lazyLoad() {
        if (!isFragmentVisible()) {
            return;
        }
        if (!mLoaded || mForceLoad) {
            mLoaded = true;
            mForceLoad = false;
            initData();
        }
    }
}
