/*
 * Draws a one-pixel divider between RecyclerView rows. getItemOffsets leaves dividerHeight pixels
 * below every item, and onDraw paints each gap with a full-width white strip and then a grey bar
 * inset 15dp from both edges.
 */
package com.jalnelix.campus.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.koudai.lib.util.DensityUtils;

/**
 * 列表分割线的Decoration
 */

public class CustomerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height in raw pixels, used both for the reserved gap and for the drawn rectangles, so the
     * two stay in step when it changes.
     */
    int dividerHeight = 1;
    private Paint dividerPaint;
    private Paint backgroundPaint;
    private Context context;

    public CustomerItemDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#FFf4f4f4"));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#FFffffff"));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent, state);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With a 1080px-wide list and 15dp converting to 45px, the grey bar spans x 45 to 1035
        // while the white strip covers 0 to 1080.
        int paddingLeft = DensityUtils.dip2px(context, 15f);
        // This is a right-edge x coordinate, not a padding width.
        int paddingRight = parent.getWidth() - DensityUtils.dip2px(context, 15f);
        int childCount = parent.getChildCount();
        // Every attached child except the last gets a divider;
        // with fewer than two children nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            // White is drawn first so the 15dp margins on each side of the grey bar show white
            // rather than whatever lies beneath.
            canvas.drawRect(0, top, parent.getWidth(), bottom, backgroundPaint);
            canvas.drawRect(paddingLeft, top, paddingRight, bottom, dividerPaint);
        }
    }
}
