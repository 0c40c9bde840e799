/*
 * Bottom loading hint for a refresh list: createContentView inflates a layout holding a loading
 * image and an end tip that starts hidden. onStateChange swaps them, showing the tip and hiding
 * the image in state 5 and the reverse in state 1, while other states leave both as they are.
 * Callers get the inflated view through getView, not from createContentView, which returns null.
 */
package com.jalnelix.campus.order.recycleview.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.order.R;
import com.jalnelix.ui.view.extend.refresh.RefreshHintView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 列表到达底部时的底部loading，到此为止，没有下一页
 */

public class RefreshAutoView extends RefreshHintView {

    private WdImageView loadingImage;
    private View loadingView;
    private View endTipView;

    public RefreshAutoView(Context context) {
        super(context);
    }

    public RefreshAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // Inflated with no parent, so the layout root's own size attributes are not applied; the
        // full-width, 25 dp high params below set its size instead.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.wdc_order_loading_bottom, null);
        loadingImage = (WdImageView) loadingView.findViewById(R.id.loading_img);
        //高度控制
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getContext(), 25.0F));
        loadingView.setLayoutParams(params);
        loadingImage.loadResource(com.jalnelix.campus.base.R.drawable.wdc_base_loading);
        endTipView = loadingView.findViewById(R.id.tv_order_end_tip);
        endTipView.setVisibility(GONE);
        return null;
    }

    @Override
    protected void onDragOffset(float v) {

    }

    @Override
    protected void onStateChange(int preState, int state) {
        // loadingImage and endTipView are only set by createContentView, so that must have run
        // before any state change arrives.
        switch (state) {
            case 5:
                loadingImage.setVisibility(GONE);
                endTipView.setVisibility(VISIBLE);
                break;
            case 1:
                loadingImage.setVisibility(VISIBLE);
                endTipView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScrollChanged(int i) {

    }

    /**
     * Null until createContentView has run.
     */
    public View getView() {
        return loadingView;
    }
}
