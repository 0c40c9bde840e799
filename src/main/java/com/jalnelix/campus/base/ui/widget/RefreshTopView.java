/*
 * Draws the pull-to-refresh hint for the top edge: a frame-by-frame loading image that slides and
 * fades with a smoothed progress value. onStateChange sets the progress target and whether the
 * image cycles its frames, computeScroll moves the smoother one step per pass, and onValueChanged
 * turns each new value into alpha and a vertical offset. createContentView must run before any
 * state change or scroll pass, because it creates both the image view and the smoother. Once
 * stopped, the nested image view winds back to its first frame before it stops asking for redraws.
 */
package com.jalnelix.campus.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnelix.campus.base.R;
import com.jalnelix.ui.view.motion.SmoothValue;
import com.jalnelix.ui.view.extend.refresh.RefreshHintView;

public class RefreshTopView extends RefreshHintView implements SmoothValue.ValueListener {

    private LoadingImageView loadingView;
    private SmoothValue progressDriver;
    /**
     * Height of the loading image in pixels (25 dp), also the unit of the slide distance in
     * onValueChanged.
     */
    private int loadingHeight;

    public RefreshTopView(Context context) {
        super(context);
    }

    public RefreshTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDirection() {
        return 0;
    }

    @Override
    protected boolean isReversed() {
        return true;
    }

    @Override
    protected View createContentView() {
        // At density 2 this gives a height of 50 px; the width below is 100 dp, which is 200 px at
        // the same density.
        loadingHeight = (int) (25 * getContext().getResources().getDisplayMetrics().density);
        loadingView = new LoadingImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (100 * getContext().getResources().getDisplayMetrics().density),
                loadingHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        loadingView.setLayoutParams(layoutParams);
        // This view is also the value listener, so every change of the smoothed value comes back
        // through onValueChanged.
        progressDriver = new SmoothValue(this, this);
        progressDriver.update(false);
        return loadingView;
    }

    @Override
    protected void onStateChange(int oldState, int state) {
        // Only states 1, 2 and 3 are handled; any other state leaves the image and the progress
        // target as they are. State 1 hides the hint (target 0), state 2 shows it with a still
        // image, and state 3 shows it with the frames cycling.
        switch (state) {
            case 1: {
                loadingView.setRunning(false);
                progressDriver.setTarget(0f);
                break;
            }
            case 2:{
                loadingView.setRunning(false);
                progressDriver.setTarget(1f);
                break;
            }
            case 3 :{
                loadingView.setRunning(true);
                progressDriver.setTarget(1f);
                break;
            }
        }
    }

    @Override
    protected void onScrollChanged(int offset) {

    }

    @Override
    protected void onDragOffset(float phase) {
    }

    /**
     * Each scroll computation pass moves the smoothed value one step toward its target, which in
     * turn calls onValueChanged.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        progressDriver.step();
    }

    /**
     * The same speed, 1/300, is returned whatever the current and target values are.
     */
    @Override
    public float speedFor(float current, float target) {
        return 1f / (200 * 1.5f);
    }

    /**
     * Alpha rises linearly over the first fifth of the range and stays at 1 above it: value 0.1
     * gives 0.5, and 0.2 or more gives 1. The offset runs from two image heights up at value 0 to
     * one height up at value 1; with a 50 px height, value 0.5 gives -50 - 0.5 * 50 = -75.
     */
    @Override
    public void onValueChanged(View view, float value) {
        float alpha = value / 0.2f;
        setAlpha(alpha > 1 ? 1 : alpha);
        setTranslationY(- loadingHeight - (1 - value) * loadingHeight);
        invalidate();
    }

    /**
     * Steps through the frame drawables by elapsed time rather than by frame count, driven from
     * computeScroll, which runs again on each draw requested through postInvalidate.
     */
    private static class LoadingImageView extends ImageView {
        /**
         * Fifty-eight drawables, indexes 0 to 57, so one full cycle is frames.length units of
         * position.
         */
        private static int[] frames = {
                R.drawable.wdc_ptr_loading_anim_00,
                R.drawable.wdc_ptr_loading_anim_01,
                R.drawable.wdc_ptr_loading_anim_02,
                R.drawable.wdc_ptr_loading_anim_03,
                R.drawable.wdc_ptr_loading_anim_04,
                R.drawable.wdc_ptr_loading_anim_05,
                R.drawable.wdc_ptr_loading_anim_06,
                R.drawable.wdc_ptr_loading_anim_07,
                R.drawable.wdc_ptr_loading_anim_08,
                R.drawable.wdc_ptr_loading_anim_09,
                R.drawable.wdc_ptr_loading_anim_10,
                R.drawable.wdc_ptr_loading_anim_11,
                R.drawable.wdc_ptr_loading_anim_12,
                R.drawable.wdc_ptr_loading_anim_13,
                R.drawable.wdc_ptr_loading_anim_14,
                R.drawable.wdc_ptr_loading_anim_15,
                R.drawable.wdc_ptr_loading_anim_16,
                R.drawable.wdc_ptr_loading_anim_17,
                R.drawable.wdc_ptr_loading_anim_18,
                R.drawable.wdc_ptr_loading_anim_19,
                R.drawable.wdc_ptr_loading_anim_20,
                R.drawable.wdc_ptr_loading_anim_21,
                R.drawable.wdc_ptr_loading_anim_22,
                R.drawable.wdc_ptr_loading_anim_23,
                R.drawable.wdc_ptr_loading_anim_24,
                R.drawable.wdc_ptr_loading_anim_25,
                R.drawable.wdc_ptr_loading_anim_26,
                R.drawable.wdc_ptr_loading_anim_27,
                R.drawable.wdc_ptr_loading_anim_28,
                R.drawable.wdc_ptr_loading_anim_29,
                R.drawable.wdc_ptr_loading_anim_30,
                R.drawable.wdc_ptr_loading_anim_31,
                R.drawable.wdc_ptr_loading_anim_32,
                R.drawable.wdc_ptr_loading_anim_33,
                R.drawable.wdc_ptr_loading_anim_34,
                R.drawable.wdc_ptr_loading_anim_35,
                R.drawable.wdc_ptr_loading_anim_36,
                R.drawable.wdc_ptr_loading_anim_37,
                R.drawable.wdc_ptr_loading_anim_38,
                R.drawable.wdc_ptr_loading_anim_39,
                R.drawable.wdc_ptr_loading_anim_40,
                R.drawable.wdc_ptr_loading_anim_41,
                R.drawable.wdc_ptr_loading_anim_42,
                R.drawable.wdc_ptr_loading_anim_43,
                R.drawable.wdc_ptr_loading_anim_44,
                R.drawable.wdc_ptr_loading_anim_45,
                R.drawable.wdc_ptr_loading_anim_46,
                R.drawable.wdc_ptr_loading_anim_47,
                R.drawable.wdc_ptr_loading_anim_48,
                R.drawable.wdc_ptr_loading_anim_49,
                R.drawable.wdc_ptr_loading_anim_50,
                R.drawable.wdc_ptr_loading_anim_51,
                R.drawable.wdc_ptr_loading_anim_52,
                R.drawable.wdc_ptr_loading_anim_53,
                R.drawable.wdc_ptr_loading_anim_54,
                R.drawable.wdc_ptr_loading_anim_55,
                R.drawable.wdc_ptr_loading_anim_56,
                R.drawable.wdc_ptr_loading_anim_57
        };
        // current frame
        private float position = 0;
        private boolean running = false;
        /**
         * Set while no tick has been timed yet, so the first tick after a start only records the
         * clock; without it, the gap since the last stop (or since 0 at creation) would throw the
         * animation forward.
         */
        private boolean firstFrame = true;
        /**
         * Time of the last tick in animation-clock milliseconds; each tick adds the elapsed time
         * to it, so it ends equal to the current time.
         */
        private long lastTime = 0l;

        public LoadingImageView(Context context) {
            super(context);
            // Shows frame 0 before any tick, since position starts at 0.
            showCurrentFrame();
        }

        public void setRunning(boolean running) {
            this.running = running;
            // The redraw makes computeScroll run again, which then either starts advancing frames
            // or starts winding back to frame 0.
            invalidate();
        }

        private void showCurrentFrame() {
            // The cast applies before the modulo, so position 70.9 shows frame 70 % 58 = 12.
            setImageResource(frames[(int) position % frames.length]);
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            if (running) {
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                long elapsedTime = currentTime - lastTime;
                lastTime += elapsedTime;

                if (elapsedTime > 0) {
                    // Later ticks add elapsed * 58 / 2000 to position, for example 0.464 for a 16
                    // ms gap.
                    if (firstFrame) {
                        firstFrame = false;
                    }else {
                        // advance through all frames once every 2000 ms
                        position += elapsedTime * frames.length / 2000f;
                        showCurrentFrame();
                    }
                    // Asking for another draw keeps computeScroll being called, so the frames keep
                    // moving while running.
                    postInvalidate();
                }
            } else {
                // Stopped on frame 0, no redraw is requested, so the loop ends here; firstFrame is
                // set again so the next start does not count the idle time.
                if ((int) position % frames.length == 0) {
                    firstFrame = true;
                }else {
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    long elapsedTime = currentTime - lastTime;
                    lastTime += elapsedTime;

                    if (elapsedTime > 0) {
                        if (firstFrame) {
                            firstFrame = false;
                        }else {
                            // Winding back heads for the nearer cycle boundary at running speed:
                            // above frame 29 it rolls forward to the next multiple of 58,
                            // otherwise backward to the previous one. Position 40.5 (frame 40)
                            // rolls forward toward 58, while 70.3 (frame 12) rolls back toward 58.
                            if ((int) position % frames.length > frames.length / 2) {
                                int aimPosition = (int) position;
                                // Counts up one at a time to the next multiple of 58; for position
                                // 40.5 the cast gives 40 and the loop stops at 58.
                                while (aimPosition % frames.length != 0) {
                                    aimPosition ++;
                                }
                                position += elapsedTime * frames.length / 2000f;
                                // Passing the boundary snaps position to 0, which also drops the
                                // whole cycles counted while running, so the next tick finds frame
                                // 0 and stops.
                                if (position > aimPosition) {
                                    position = 0;
                                }
                            } else {
                                int aimPosition = (int) position;
                                while (aimPosition % frames.length != 0) {
                                    aimPosition --;
                                }
                                position -= elapsedTime * frames.length / 2000f;
                                // Same snap on the backward side, so 70.3 falling below 58 becomes
                                // 0.
                                if (position < aimPosition) {
                                    position = 0;
                                }
                            }
                            showCurrentFrame();
                        }
                        // Keeps ticking until the frame-0 branch above is reached.
                        postInvalidate();
                    }
                }
            }
        }
    }
}
