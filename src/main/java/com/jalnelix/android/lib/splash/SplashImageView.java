/*
 * Shows the splash for two seconds after startSplash, swapping in the themed drawable when one
 * exists. The tap listener and the delayed task both go through end(), so only the first of them
 * reaches the listener.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the splash picture for a fixed time, then reports the end; a tap ends it at once and
 * reports the tap with the splash's link (none unless a theme gives one).
 */
public class SplashImageView extends ImageView {
    private static final long DURATION_MS = 2000;

    private OnSplashListener listener;
    private boolean finished;

    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSplashListener(OnSplashListener listener) {
        this.listener = listener;
    }

    public void startSplash() {
        String code = SplashManager.getThemeCode();
        // A null code, or no drawable named splash_<code> (getIdentifier then returns 0), leaves
        // the picture from the layout in place.
        int themed = code == null ? 0 : getResources().getIdentifier("splash_" + code, "drawable", getContext().getPackageName());
        if (themed != 0) {
            setImageResource(themed);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (end() && listener != null) {
                    // This call always passes null as the link.
                    listener.onSplashClick(v, null);
                }
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (end() && listener != null) {
                    listener.onSplashFinish();
                }
            }
        }, DURATION_MS);
    }

    /**
     * Returns true only on the first call; later calls see finished set and return false, so a tap
     * after the timeout, or the timeout after a tap, is ignored.
     */
    private boolean end() {
        boolean first = !finished;
        finished = true;
        return first;
    }

    public interface OnSplashListener {
        void onSplashClick(View clickView, String url);

        void onSplashFinish();
    }
}
