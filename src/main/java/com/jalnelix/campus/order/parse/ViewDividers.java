/*
 * Adds views to a LinearLayout with explicit layout params. Dividers are thin colored Views,
 * either inset 12dp on each side or spanning the full width; other views are added at full width
 * with dp margins. The shorter overloads chain to the full ones, filling in a 1px height and a
 * fixed light gray color, and every divider method returns the View it added so callers can adjust
 * it later.
 */
package com.jalnelix.campus.order.parse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.koudai.lib.util.DensityUtils;

/**
 * 分割线帮助类
 *
 */
public class ViewDividers {

    /**
     *
     * @param parentLayout LinearLayout
     * @param height  分割线高度(px)
     * @param color   分割线颜色
     * @return   分割线
     */
    public static View addInsetDivider(Context context, LinearLayout parentLayout, int height, int color) {
        // The inset is converted from dp once and used for both side margins, while height stays
        // in raw pixels as passed.
        int margin = DensityUtils.dpToPx(context, 12);

        View view = new View(context);
        view.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        // 向左右两边各缩进12dp
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        parentLayout.addView(view, lp);
        return view;
    }

    public static View addInsetDivider(Context context, LinearLayout parentLayout, int height) {
        return addInsetDivider(context, parentLayout, height, Color.parseColor("#ffe4e4e4"));
    }
    public static View addInsetDivider(Context context, LinearLayout parentLayout) {
        // This overload passes height 1, the next one adds the default color, and the
        // four-argument version builds the view.
        return addInsetDivider(context, parentLayout, 1);
    }

    public static View addFullWidthDivider(Context context, LinearLayout parentLayout, int height, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        // No margins are set, so the divider spans the parent's full inner width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        parentLayout.addView(view, lp);
        return view;
    }

    public static View addFullWidthDivider(Context context, LinearLayout parentLayout, int height) {
        return addFullWidthDivider(context, parentLayout, height, Color.parseColor("#ffe4e4e4"));
    }

    public static View addFullWidthDivider(Context context, LinearLayout parentLayout) {
        return addFullWidthDivider(context, parentLayout, 1);
    }

    /**
     * 以零边距添加View
     */
    public static void addViewWithMargins(Context context, LinearLayout parentLayout, View theView) {
        // All four margins are zero; width still matches the parent and height wraps the view's
        // content.
        addViewWithMargins(context, parentLayout, theView, 0, 0, 0, 0);
    }

    public static void addViewWithMargins(
            Context context, LinearLayout parentLayout, View theView, float leftMarginDp, float topMarginDp, float rightMarginDp, float bottomDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each margin is converted from dp separately. The parameters come in the order left, top,
        // right, bottom, which differs from the order of these assignments.
        lp.topMargin = DensityUtils.dpToPx(context, topMarginDp);
        lp.leftMargin = DensityUtils.dpToPx(context, leftMarginDp);
        lp.bottomMargin = DensityUtils.dpToPx(context, bottomDp);
        lp.rightMargin = DensityUtils.dpToPx(context, rightMarginDp);

        parentLayout.addView(theView, lp);
    }
}
