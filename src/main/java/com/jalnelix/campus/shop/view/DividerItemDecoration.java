/*
 * Draws a 1-pixel separator under each RecyclerView item after the first two adapter positions.
 * The separator is a line drawn with a white paint across the padded width, plus the theme's
 * listDivider drawable inset by margin on both sides. getItemOffsets reserves one pixel below
 * every item, and drawDividers paints into that pixel row, so the two must keep matching heights.
 */
package com.jalnelix.campus.shop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.koudai.lib.util.DensityUtils;

/**
 * 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private Paint paint;
    private final Rect bounds = new Rect();

    public DividerItemDecoration(Context context) {
        // Reads android.R.attr.listDivider from the context's theme, and recycles the TypedArray
        // right after the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0F);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no layout manager set, drawing is skipped.
        if (parent.getLayoutManager() == null) {
            return;
        }
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        int margin = DensityUtils.dip2px(parent.getContext(), 15.0F);
        for (int i = 0; i < childCount; i++) {
            // Skips the first two adapter items, whichever children currently show them, so the
            // same items go without a divider as the list scrolls.
            final int position = parent.getChildAdapterPosition(parent.getChildAt(i));
            if (position == 0 || position == 1) {
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The pixel row starts just past the child's bottom margin. Example: bottom 300 with
            // bottomMargin 0 gives top 300 and bottom 301, the row reserved by getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + 1;
            c.drawLine(left, top, right, bottom, paint);
            divider.setBounds(left + margin, top, right - margin, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, positions 0 and 1 included, gets one pixel of bottom space.
        outRect.set(0, 0, 0, 1);
    }
}
