/*
 * Rebuilds a flipper of single-line text rows from a headline list. Each call clears the old rows,
 * hides the view when none are given, and rotates the rows only when there are two or more.
 */
package com.jalnelix.campus.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnelix.campus.home.vap.model.HeadlineBean;

import java.util.List;

/**
 * 店铺头条：每条一行，多于一条时轮播。
 */
public class ShopHeadlineView extends ViewFlipper {

    public ShopHeadlineView(Context context) {
        super(context);
    }

    public ShopHeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<HeadlineBean> headlines) {
        // Stops rotation before the children are removed, so the flipper does not advance over a
        // half-built list.
        stopFlipping();
        removeAllViews();
        if (headlines != null) {
            for (HeadlineBean headline : headlines) {
                TextView view = new TextView(getContext());
                view.setText(headline.title);
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.END);
                view.setGravity(Gravity.CENTER_VERTICAL);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // A null or empty list leaves no children and hides the whole view.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
        // A single row stays still, since there is nothing to rotate to.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
