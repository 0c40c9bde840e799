/*
 * Item decoration that draws a header view above each visible item for which isHeader returns
 * true. getItemOffsets reserves space above those items, and onDrawOver places the header from
 * CachedHeaderProvider in that space, following the item as it scrolls. The header rect is
 * computed from the child's current top on every draw. drawHeader clips and translates the canvas
 * before drawing the header's own view tree.
 */
package com.jalnelix.campus.shop.view.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * One Rect per header position, reused across draws so onDrawOver does not allocate for
     * positions it has already seen.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();
    private final Rect tempRect = new Rect();
    private final Rect headerMargins = new Rect();
    private HeaderAdapter adapter;
    private HeaderProvider headerProvider;

    public StickyHeaderDecoration(HeaderAdapter adapter) {
        this.adapter = adapter;
        this.headerProvider = new CachedHeaderProvider(adapter);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Positions without an adapter index, such as items being removed, get no offset.
        if (pos != RecyclerView.NO_POSITION && adapter.isHeader(pos)) {
            View header = headerProvider.getHeader(parent, pos);
            setHeaderOffsets(outRect, header);
        }
    }

    private void setHeaderOffsets(Rect outRect, View header) {
        getMargins(tempRect, header);
        // Only the top is set, to the header height plus its vertical margins. Example: height 48
        // with margins 8 and 8 gives 64.
        outRect.top = header.getHeight() + tempRect.top + tempRect.bottom;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int childCount = parent.getChildCount();
        final int headerCount = adapter.getItemCount();

        // Nothing is drawn when there are no children or the adapter reports zero items.
        if (childCount > 0 && headerCount > 0) {
            for (int childPos = 0; childPos < childCount; childPos++) {
                final View child = parent.getChildAt(childPos);
                final int headerPos = parent.getChildAdapterPosition(child);

                if (headerPos != RecyclerView.NO_POSITION &&
                        adapter.isHeader(headerPos)) {
                    final View header = headerProvider.getHeader(parent, headerPos);
                    Rect headerOffset = headerRects.get(headerPos);
                    if (headerOffset == null) {
                        headerOffset = new Rect();
                        headerRects.put(headerPos, headerOffset);
                    }
                    calculateHeaderRect(headerOffset, parent, header, child);
                    drawHeader(parent, c, header, headerOffset);
                }
            }
        }
    }

    private void calculateHeaderRect(Rect headerOffset, RecyclerView parent,
                                     View header, View child) {
        getMargins(headerMargins, header);

        int childMarginLeft = 0;
        int childMarginTop = 0;
        final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            childMarginLeft = marginLayoutParams.leftMargin;
            childMarginTop = marginLayoutParams.topMargin;
        }

        // The left edge aligns with the child's margin box, then moves in by the header's own left
        // margin.
        final int leftMargin = child.getLeft() - childMarginLeft + headerMargins.left;

        // The header sits right above the child's top margin and its own bottom margin. Example:
        // child top 200, top margin 0, header height 48 and bottom margin 8 give top 144 and
        // bottom 192.
        final int headerTop = child.getTop() - childMarginTop -
                header.getHeight() - headerMargins.bottom;

        final int left = leftMargin;
        final int top = headerTop;
        final int right = left + header.getWidth();
        final int bottom = top + header.getHeight();

        headerOffset.set(left, top, right, bottom);
    }

    private void drawHeader(RecyclerView parent, Canvas c, View header, Rect offset) {
        // save and restore keep the clip and translation from affecting later drawing.
        c.save();
        // With clipToPadding on, the header is clipped to the padded area, with the right edge
        // pulled in by the header's right margin.
        if (parent.getLayoutManager().getClipToPadding()) {
            getMargins(tempRect, header);
            tempRect.set(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight() - tempRect.right,
                    parent.getHeight() - parent.getPaddingBottom());
            c.clipRect(tempRect);
        }
        c.translate(offset.left, offset.top);
        header.draw(c);
        c.restore();
    }

    /**
     * Copies the view's margins into outRect, or zeros when its layout params carry no margins.
     */
    public void getMargins(Rect outRect, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams
                    = (ViewGroup.MarginLayoutParams) layoutParams;
            outRect.set(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
