/*
 * Gives every item in a RecyclerView a top gap of space dp, turned into pixels for the screen
 * density in getItemOffsets, with no left, right or bottom offset; onDraw only hands off to the
 * default.
 */
package com.jalnelix.campus.order.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.koudai.lib.util.DensityUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int space;
    private Paint paint;
    private Context context;

    public SpaceItemDecoration(Context context) {
        // space is in dp, not pixels; dip2px converts it each time offsets are asked for.
        space = 10;
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, DensityUtils.dip2px(context, space), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
