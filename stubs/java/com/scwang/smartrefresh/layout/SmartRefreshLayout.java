/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves here: a layout that
 * wraps one content view and turns a vertical drag into a refresh or a load-more. A pull down
 * from the top (refresh enabled, the boundary decider allowing it) fires onRefresh when released
 * past the trigger distance; a pull up from the bottom (load-more enabled, not marked as having
 * no more data, the decider allowing it) fires onLoadMore. The content follows the finger at half
 * the distance while pulling; there is no header or footer animation. Only the members the app
 * calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /**
     * How far the finger must travel, in dp, for a released pull to fire.
     */
    private static final float TRIGGER_DISTANCE_DP = 64f;

    /**
     * The content moves this fraction of the finger's travel while pulling.
     */
    private static final float DRAG_RATE = 0.5f;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int mTouchSlop;
    private final float mTriggerDistance;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private ScrollBoundaryDecider mBoundaryDecider;

    private float mDownX;
    private float mDownY;
    private int mPull = PULL_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /**
     * A null decider goes back to the default: refresh when the content cannot scroll up,
     * load-more when it cannot scroll down.
     */
    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mBoundaryDecider = decider;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        mNoMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        mNoMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_NONE) {
                    mPull = pullFor(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPull = PULL_NONE;
                break;
            default:
                break;
        }
        // Once a pull has started, the rest of the gesture comes to onTouchEvent.
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep the gesture only if a pull could come.
                startGesture(ev);
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_NONE) {
                    mPull = pullFor(ev);
                }
                if (mPull != PULL_NONE) {
                    moveContent(pullDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull != PULL_NONE) {
                    int pull = mPull;
                    boolean reached = pullDistance(ev) >= mTriggerDistance;
                    endGesture();
                    if (reached) {
                        fire(pull);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mPull = PULL_NONE;
    }

    private void endGesture() {
        mPull = PULL_NONE;
        moveContent(0);
    }

    /**
     * Which pull this move starts: a mostly vertical move past the touch slop, in a direction
     * that is enabled and allowed at the content's current edge.
     */
    private int pullFor(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return PULL_NONE;
        }
        if (dy > 0 && canPullDown()) {
            return PULL_DOWN;
        }
        if (dy < 0 && canPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    /**
     * How far the finger has travelled in the pull's direction (never negative).
     */
    private float pullDistance(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        return Math.max(0f, mPull == PULL_DOWN ? dy : -dy);
    }

    private void moveContent(float distance) {
        View content = getContentView();
        if (content != null) {
            float offset = distance * DRAG_RATE;
            content.setTranslationY(mPull == PULL_UP ? -offset : offset);
        }
    }

    private void fire(int pull) {
        if (pull == PULL_DOWN) {
            mRefreshing = true;
            mRefreshListener.onRefresh(this);
        } else {
            mLoading = true;
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private boolean canPullDown() {
        if (!mEnableRefresh || mRefreshListener == null || mRefreshing || mLoading) {
            return false;
        }
        View content = getContentView();
        if (mBoundaryDecider != null) {
            return mBoundaryDecider.canRefresh(content);
        }
        return content == null || !canScroll(content, -1);
    }

    private boolean canPullUp() {
        if (!mEnableLoadMore || mNoMoreData || mLoadMoreListener == null || mRefreshing || mLoading) {
            return false;
        }
        View content = getContentView();
        if (mBoundaryDecider != null) {
            return mBoundaryDecider.canLoadMore(content);
        }
        return content == null || !canScroll(content, 1);
    }

    /**
     * Whether the view, or a shown view inside it, can still scroll vertically in this direction
     * (negative: up).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The wrapped content: the layout's first child.
     */
    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
