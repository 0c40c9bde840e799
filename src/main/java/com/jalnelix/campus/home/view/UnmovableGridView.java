/*
 * Makes the grid as tall as all its rows, so it can sit inside a scrolling page without scrolling
 * itself.
 */
package com.jalnelix.campus.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度撑开显示全部条目，放在可滚动的页面里。
 */
public class UnmovableGridView extends GridView {

    public UnmovableGridView(Context context) {
        super(context);
    }

    public UnmovableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; AT_MOST lets the grid measure
        // every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
