/*
 * A SwipeRefreshLayout with only the inflation constructor, so it can be declared in layout XML.
 */
package com.brimetix.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 包着ProgressWebView的下拉刷新
 */
public class ScrollSwipeRL extends SwipeRefreshLayout {
    public ScrollSwipeRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
