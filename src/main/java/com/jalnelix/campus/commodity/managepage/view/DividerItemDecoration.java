/*
 * A RecyclerView item decoration that spaces and draws dividers between list children, taking the
 * divider drawable from the theme's listDivider attribute. For vertical lists getItemOffsets
 * leaves a gap of the given spacing below every item and above the first, while onDraw paints the
 * drawable under each visible child at its intrinsic height. For horizontal lists both the offset
 * and the drawn divider use the drawable's intrinsic height as the width to the right of each
 * child.
 */
package com.jalnelix.campus.commodity.managepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;
    private int spacing;

    public DividerItemDecoration(Context context, int orientation, int spacing) {
        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        // The TypedArray is recycled right after the drawable is read so the framework can reuse
        // it.
        array.recycle();
        setOrientation(orientation);
        this.spacing = spacing;
    }

    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager orientations is rejected with an
        // exception, including when it comes from the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and spans the parent's width
            // inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Placed past the right margin; its width is the drawable's intrinsic height, matching
            // the offset reserved in getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = spacing;
            // Only the adapter's first item also gets top spacing; with spacing 8, item 0 gets 8
            // above and 8 below, and every other item gets 8 below.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        } else {
            outRect.set(0, 0, divider.getIntrinsicHeight(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
