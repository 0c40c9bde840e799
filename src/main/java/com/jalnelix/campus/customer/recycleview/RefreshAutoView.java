/*
 * Shows a loading spinner or an end-of-list tip under a list, as a RefreshHintView whose base
 * class drives it through state and scroll callbacks. createContentView inflates the layout and
 * keeps its parts in fields but returns null to the base class, so callers reach the view through
 * getView. onStateChange swaps the spinner and the tip. onScrollChanged hides the whole view until
 * the scroll passes the height of the parent's first child.
 */
package com.jalnelix.campus.customer.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.customer.R;
import com.jalnelix.ui.view.extend.refresh.RefreshHintView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RefreshAutoView extends RefreshHintView {

    private WdImageView loadingImage;
    private View endTipView;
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
        return 2;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected View createContentView() {
        // Must run before onStateChange or onScrollChanged, because both use the fields set here.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.wdc_customer_loading_bottom, null);
        loadingImage = (WdImageView) loadingView.findViewById(R.id.loading_img);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 50.0F));
        loadingView.setLayoutParams(layoutParams);
        loadingImage.loadResource(com.jalnelix.campus.base.R.drawable.wdc_base_loading);
        endTipView = loadingView.findViewById(R.id.tv_customer_end_tip);//滑倒底部之后显示
        endTipView.setVisibility(View.GONE);
        return null;
    }


    @Override
    protected void onStateChange(int lastState, int state) {
        // Only states 1 and 5 change anything: 1 shows the spinner and hides the tip, and 5 does
        // the reverse. Other states leave both as they are.
        switch (state) {
            case 1:
                loadingImage.setVisibility(View.VISIBLE);
                endTipView.setVisibility(View.GONE);
                break;
            case 5:
                loadingImage.setVisibility(View.GONE);
                endTipView.setVisibility(View.VISIBLE);
                break;
            default:
                //do nothing
        }
    }

    @Override
    protected void onDragOffset(float drag) {
    }

    @Override
    protected void onScrollChanged(int scrollY) {
        try {
            // A missing parent or child throws here, and the exception is swallowed, so the alpha
            // stays as it was.
            ViewGroup parent = (ViewGroup) getParent();
            View firstChild = parent.getChildAt(0);
            int recyclerChildHeight = firstChild.getHeight();
            // Example: with a first child 1200 px tall, the view is hidden at scrollY 800 and
            // fully shown at 1300, with no fade between the two.
            if (scrollY < recyclerChildHeight) {
                loadingView.setAlpha(0.0f);
            } else {
                loadingView.setAlpha(1.0f);
            }
        } catch (Exception e) {
            //do nothing
        }

    }

    public View getView() {
        return loadingView;
    }
}
