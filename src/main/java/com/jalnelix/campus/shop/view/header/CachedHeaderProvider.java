/*
 * Builds header views for a HeaderAdapter and caches them by header id. The first request for an
 * id creates, binds, measures and lays out a view. Any later request whose position maps to that
 * id returns the cached view without rebinding it.
 */
package com.jalnelix.campus.shop.view.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CachedHeaderProvider implements HeaderProvider {
    private final HeaderAdapter adapter;
    private final LongSparseArray<View> headerCache = new LongSparseArray<>();

    public CachedHeaderProvider(HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getHeader(RecyclerView parent, int position) {
        final long key = adapter.getHeaderId(position);
        View header = headerCache.get(key);

        if (header == null) {
            final RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);

            header = holder.itemView;
            // The cache is keyed by id, so the view stays bound with the first position seen for
            // that id.
            headerCache.put(key, header);

            final ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            final ViewGroup.LayoutParams params;

            // Headers without layout params get WRAP_CONTENT in both directions.
            if (layoutParams == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(params);
            } else {
                params = layoutParams;
            }

            final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),View.MeasureSpec.UNSPECIFIED);

            // Width comes from the parent width minus horizontal padding. Example: width 1080 with
            // padding 16 on each side and a WRAP_CONTENT header gives an AT_MOST spec of 1048.
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), params.height);

            header.measure(childWidthSpec, childHeightSpec);
            // Layout at the origin fixes the size; StickyHeaderDecoration positions the header
            // only by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }

        return header;
    }
}
