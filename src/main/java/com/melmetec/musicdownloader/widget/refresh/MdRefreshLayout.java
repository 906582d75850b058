package com.melmetec.musicdownloader.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's pull-to-refresh / load-more layout, used in the layouts around one list.
 */
public class MdRefreshLayout extends SmartRefreshLayout {

    public MdRefreshLayout(Context context) {
        super(context);
    }

    public MdRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
