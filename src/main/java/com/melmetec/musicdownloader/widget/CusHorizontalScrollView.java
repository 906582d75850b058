/*
 * A horizontal scroll view that hands touch moves back to its parent once its content reaches the
 * left or right edge. During a move at either edge, and on cancel or up, it calls
 * requestDisallowInterceptTouchEvent(false) on its parent. Every event is then passed to the
 * standard HorizontalScrollView handling.
 */
package com.melmetec.musicdownloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CusHorizontalScrollView extends HorizontalScrollView {
    public CusHorizontalScrollView(Context context) {
        super(context);
    }

    public CusHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Both edge checks read the current scroll position, so once the content is at an
                // edge the parent may take over the later moves of the same gesture.
                if (isScrollToLeft() || isScrollToRight()) {
                    //  滑到左边或右边时优先滑动父View
                    Log.e("CusHorizontalScrollView", "滑到" + (isScrollToLeft() ? "左边" : "右边"));
                    //  允许父View拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    //  判断是否已经滑到了最右边
    private boolean isScrollToRight() {
        //  获取最后一个子视图
        View contentView = getChildAt(getChildCount() - 1);
        // Needs at least one child. E.g. child right edge 1500, width 1080 and scrollX 420 give
        // 1500 == 1500, so the content is at the right edge.
        return (contentView.getRight() == getScrollX() + getWidth());
    }

    //  判断是否已经滑到了最左边
    private boolean isScrollToLeft() {
        return getScrollX() == 0;
    }
}
