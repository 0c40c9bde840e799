/*
 * A refresh hint header whose content is a single red, centered TextView that is 80dp tall. The
 * text changes with the refresh state passed to onStateChange, and every scroll change shifts the
 * view up by its own full height.
 */
package com.jalnelix.campus.browser.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.campus.browser.R;
import com.jalnelix.ui.view.extend.refresh.RefreshHintView;

public class WDRefreshTopView extends RefreshHintView {
    private TextView hintText;

    public WDRefreshTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDRefreshTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int scrollY) {
        // Ignores scrollY and always moves the view up by its full height. For example, a
        // 160-pixel-tall header sits at a translation of -160.
        setTranslationY(-getHeight());
    }

    @Override
    protected int getDirection() {
        // The direction code is always 0.
        return 0;
    }

    @Override
    protected View createContentView() {
        hintText = new TextView(getContext());
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.RED);
        hintText.setTextSize(16.0f);
        // The placeholder text stays until the first state of 1, 2 or 3 arrives.
        hintText.setText("Null");
        // The height is 80dp converted to pixels, so a display density of 2.0 gives 160 pixels.
        hintText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (80.0f * getResources().getDisplayMetrics().density)));
        return hintText;
    }

    @Override
    protected boolean isReversed() {
        return true;
    }

    /**
     * The drag distance does not change this view.
     */
    @Override
    protected void onDragOffset(float offset) {

    }

    @Override
    protected void onStateChange(int lastState, int state) {
        // States 1, 2 and 3 show the normal, ready and refresh strings. Any other state leaves the
        // current text as it is.
        switch (state) {
            case 1:
                hintText.setText(getContext().getString(R.string.wdc_browser_normal));
                break;
            case 2:
                hintText.setText(getContext().getString(R.string.wdc_browser_ready));
                break;
            case 3:
                hintText.setText(getContext().getString(R.string.wdc_browser_refresh));
                break;
        }
    }
}
