/*
 * A footer hint for the refresh widget that shows a 25 dp loading row with either a loading image
 * or an end-of-list tip. createContentView inflates the row and keeps its views in fields, getView
 * hands that row to callers, and onStateChange switches between the image and the tip as the state
 * moves. Scroll and drag offsets are ignored, so the row does not move with the gesture.
 */
package com.jalnelix.campus.commodity.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.ui.view.extend.refresh.RefreshHintView;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RefreshAutoView extends RefreshHintView {

    private WdImageView loadingImage;
    private TextView endTipView;
    private View loadingView;

    public RefreshAutoView(Context context) {
        super(context);
    }

    public RefreshAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAutoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDirection() {
        // Fixed values for the base class's direction and reversal hooks.
        return 2;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected View createContentView() {
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.wdc_commodity_bottom_loading, null);
        loadingImage = (WdImageView) loadingView.findViewById(R.id.wdc_commodity_loading_img);
        endTipView = (TextView) loadingView.findViewById(R.id.wdc_commodity_loading_end_tip);
        // The height is converted from 25 dp so the row keeps the same physical size on any screen
        // density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 25.0F));
        loadingView.setLayoutParams(layoutParams);
        loadingImage.loadResource(com.jalnelix.campus.base.R.drawable.wdc_base_loading);
        // The end tip starts hidden, so a fresh row shows only the loading image.
        endTipView.setVisibility(GONE);

        Button retryBtn = new Button(getContext());
        retryBtn.setText("点击重新加载");

        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking asks the enclosing view to refresh again, which needs this view's
                // parent to be a RefreshView.
                RefreshView view = (RefreshView) getParent();
                view.triggerRefresh(false);
            }
        });
        return null;
    }

    @Override
    protected void onStateChange(int oldState, int newState) {
        // State 5 swaps the image for the end tip and state 1 swaps back; any other state leaves
        // both views as they are.
        switch (newState) {
            case 5:
                loadingImage.setVisibility(GONE);
                endTipView.setVisibility(VISIBLE);
                break;
            case 1:
                loadingImage.setVisibility(VISIBLE);
                endTipView.setVisibility(GONE);
                break;
        }
    }

    @Override
    protected void onScrollChanged(int offset) {
    }

    @Override
    protected void onDragOffset(float offset) {

    }

    /**
     * Returns the row built by createContentView, or null before that has run.
     */
    public View getView() {
        return loadingView;
    }
}
