/*
 * Builds view animations for a manage page. Two factories return slide-and-fade AnimationSets that
 * show or hide a view offset by a given height. A height animator expands or collapses a view by
 * rewriting its layout height on every frame. toggleExpand works out the start and end heights and
 * hands them to animateHeight, which also switches visibility: an expanding view is made visible
 * before it grows, and a collapsing view is set GONE after it shrinks. The factories only build
 * animations, so the caller must start them on a view.
 */
package com.jalnelix.campus.commodity.managepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.jalnelix.campus.commodity.R;

/**
 * 类功能描述
 * 1.动画辅助类
 */

public class AnimationHelper {

    /**
     * Slides the view from height pixels below its place up to its place while fading alpha from 0
     * to 1, both over 600 ms. fillAfter keeps the last frame once the set ends. With height 400,
     * the view starts 400 px lower and reaches offset 0 at the end.
     */
    public static Animation createShowAnimation(final Context context, final View view, int height) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0);
        translateAnimation.setDuration(600);
        // The listener sits on the translate step, so the popup background color is applied only
        // when the slide actually begins.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animaton) {
                //在动画开始的时候设置view的背景色
                ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.wdc_commodity_pop_background));
                view.setBackgroundDrawable(dw);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        set.addAnimation(alphaAnimation);
        return set;
    }

    /**
     * Mirror of createShowAnimation over 500 ms: it moves the view from its place down by height
     * and fades alpha from 1 to 0. fillAfter leaves the view at that hidden, fully transparent end
     * state.
     */
    public static Animation createHideAnimation(final Context context, final View view, int height) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(500);
        // The background turns transparent as the slide begins, so the colored backdrop does not
        // stay behind while the view leaves.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //在动画开始的时候，将view的背景设为透明
                ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.wdc_commodity_transparent));
                view.setBackgroundDrawable(dw);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        set.addAnimation(alphaAnimation);
        return set;
    }

    /**
     * 展开折叠
     */
    public static void animateHeight(final View mAnimatedView, int start, int end, final boolean isExpand, long time) {
        // Animates an int from start to end over time ms. Each update writes the value into the
        // view's own LayoutParams and lays it out again. With start 0 and end 240, the height
        // grows frame by frame from 0 to 240 px.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        final ViewGroup.LayoutParams layoutParams = mAnimatedView.getLayoutParams();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update Height
                int value = (int) animation.getAnimatedValue();
                layoutParams.height = value;
                mAnimatedView.setLayoutParams(layoutParams);
                mAnimatedView.requestLayout();
            }
        });
        // 监听动画变化
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only expansion needs the view visible up front, because a GONE view would not
                // show while its height grows.
                if (isExpand) {
                    mAnimatedView.setVisibility(View.VISIBLE);
                }
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once collapsed to 0, the view is set GONE so it takes no space in layout.
                if (!isExpand) {
                    mAnimatedView.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.setDuration(time);

        valueAnimator.start();
    }

    /**
     * 展开折叠动画触发
     */
    public static void toggleExpand(Activity activity, final View mAnimatedView, final boolean isExpand, long animTime) {
        // Expanding runs from 0 to the view's measured natural height. Collapsing runs from the
        // current height param to 0; after an earlier expansion, that param holds the end value
        // animateHeight wrote.
        if (isExpand) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The display width in pixels becomes the exact width for measuring, so the height
            // matches a full-width layout.
            int rightWidth = size.x;
            // Measured at the screen's width, so wrapping content gets its full height; the raw
            // height has no mode bits and reads as UNSPECIFIED: the content's natural height.
            mAnimatedView.measure(View.MeasureSpec.makeMeasureSpec(rightWidth, View.MeasureSpec.EXACTLY), size.y);
            AnimationHelper.animateHeight(mAnimatedView, 0, mAnimatedView.getMeasuredHeight(), isExpand, animTime);
        } else {
            int finalHeight = mAnimatedView.getLayoutParams().height;
            AnimationHelper.animateHeight(mAnimatedView, finalHeight, 0, isExpand, animTime);
        }
    }
}
