/*
 * Eases a float in the range 0 to 1 toward a target over successive frames and reports each new
 * value, with the view, to a ValueListener. setTarget only stores the goal and invalidates the
 * view. Each step call moves value closer and posts another invalidate until value arrives,
 * whereas setValue jumps at once.
 */
package com.jalnelix.ui.view.motion;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

public class SmoothValue {

    public interface ValueListener {
        void onValueChanged(View v, float newValue);
        float speedFor(float oldValue, float newValue);
    }

    private boolean firstStep = true;
    private float value = 0;
    private float target;
    private long lastFrameTime = 0;
    private View view;
    private ValueListener listener;

    public SmoothValue(ValueListener l, View v) {
        this(l, v, -1);
    }

    /**
     * Out-of-range initial values, including the -1 the shorter constructor passes, start at 0.
     */
    public SmoothValue(ValueListener l, View v, float initial) {
        if (initial < 0 || initial > 1)
            initial = 0;
        listener = l;
        view = v;
        value = initial;
        target = initial;
    }

    /**
     * With forceLayout the report waits for the next pre-draw, and the listener removes itself so
     * it fires only once.
     */
    public void update(boolean forceLayout) {
        if (!forceLayout) {
            listener.onValueChanged(view, value);
        } else {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    listener.onValueChanged(view, value);
                    return true;
                }
            });
        }
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Out-of-range values are ignored; otherwise target moves too, so step has nothing left to
        // do.
        if (value < 0 || value > 1)
            return;
        this.target = value;
        this.value = value;
        listener.onValueChanged(view, this.value);
    }

    public float getTarget() {
        return target;
    }

    public void setTarget(float target) {
        if (target < 0 || target > 1)
            return;
        this.target = target;
        view.invalidate();
    }

    // Moves value towards target by the elapsed time times the listener's speed
    public void step() {
        if (value == target) {
            // Re-armed on arrival, so the next movement starts a new clock instead of counting
            // idle time.
            firstStep = true;
        } else {
            if (firstStep){
                // The first step only records the time; movement begins on the next one.
                lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
                firstStep = false;
            } else {
                long newTime = AnimationUtils.currentAnimationTimeMillis();
                long lastTime = newTime - lastFrameTime;
                // Two steps within the same millisecond move nothing.
                if (lastTime > 0) {
                    lastFrameTime += lastTime;
                    lastTime = adjustDuration(lastTime);
                    // A speed of 0.002 per ms over 16 ms gives 0.032; from 0.5 toward 0.52 that
                    // overshoots, so value clamps to 0.52.
                    float delta = listener.speedFor(value, target) * lastTime;
                    if (value < target) {
                        if (value + delta > target)
                            value = target;
                        else
                            value += delta;
                    } else {
                        if (value - delta < target)
                            value = target;
                        else
                            value -= delta;
                    }
                    listener.onValueChanged(view, value);
                }
            }
            view.postInvalidate();
        }
    }

    /**
     * Hook for subclasses to rescale the elapsed ms; lastFrameTime has already advanced by the
     * real time.
     */
    protected long adjustDuration(long lastTime) {
        return lastTime;
    }
}
