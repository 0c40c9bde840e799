/*
 * Fragment counterpart of the multi-status Activity. Its frame layout holds a content frame and a
 * tip frame, and switchStatus shows either the content or one cached status view in the tip frame.
 * Status views are inflated on first use, from overridable layout ids, with the inflater kept by
 * onCreateView. Their refresh buttons pass the status type to onRetryClick. The protected show
 * methods map to types 0 through 4.
 */
package com.jalnelix.campus.base.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.campus.base.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 支持多状态的Fragment基类，包含空数据、错误页面、加载页面等状态处理。
 *
 */
public abstract class WDCampusMutiStatusBaseFragment extends WDCampusBaseFragment {

    /** 基础布局 */
    private FrameLayout tipLayout;
    private FrameLayout contentLayout;
    private View emptyView;
    private View systemErrorView;
    private View networkErrorView;
    private View loadingView;

    private WdImageView loadingImage;
    @Override
    public int getLayoutId() {
        return R.layout.wdc_base_fm_multistatus;
    }

    @Override
    protected void onContentViewCreated(View mainView) {
        super.onContentViewCreated(mainView);
        if(mainView != null) {
            // Runs inside the first onCreateView, after the inflater is kept, so showContent can
            // rely on it and the fragment starts on its content.
            tipLayout = (FrameLayout)mainView.findViewById(R.id.wdc_base_fm_layout_content_tip);
            contentLayout = (FrameLayout)mainView.findViewById(R.id.wdc_base_fm_layout_content);

            showContent();
        }
    }

    /**
     * 切换状态：0 内容，1 空数据，2 系统错误，3 网络错误，4 加载中
     */
    private void switchStatus(int statusType){
        // Without the content frame nothing changes; otherwise the tip frame is hidden and emptied
        // and the content made visible.
        if(statusType == 0){
            if(contentLayout != null) {
                hideAllStatusViews();
                if(tipLayout != null) {
                    tipLayout.removeAllViews();
                }
                contentLayout.setVisibility(View.VISIBLE);
            }
        }else if(statusType == 1){
            // Uses getInflater, which is set only by onCreateView, so status switches belong after
            // the view exists. Each view is inflated once and cached, so later layout id overrides
            // do not replace it.
            if(emptyView == null){
                emptyView = getInflater().inflate(getEmptyLayoutId(), null);
                View retryView = emptyView.findViewById(R.id.wdc_base_refresh);
                if(retryView != null) {
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onRetryClick(v, 1);
                        }
                    });
                }
            }
            showStatusView(emptyView);
        }else if(statusType == 2){
            if(systemErrorView == null) {
                systemErrorView = getInflater().inflate(getSystemErrorLayoutId(), null);
                View refreshView = systemErrorView.findViewById(R.id.wdc_base_refresh);
                if(refreshView != null) {
                    refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onRetryClick(v, 2);
                        }
                    });
                }
            }
            showStatusView(systemErrorView);

        }else if(statusType == 3){
            if(networkErrorView == null){
                networkErrorView = getInflater().inflate(getNetworkErrorLayoutId(), null);
                View refreshView = networkErrorView.findViewById(R.id.wdc_base_refresh);
                if(refreshView != null) {
                    refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRetryClick(v, 3);
                        }
                    });
                }
            }
            showStatusView(networkErrorView);
        }else if(statusType == 4){
            // The loading image is set up only when the loading view is first inflated.
            if(loadingView == null){
                loadingView = getInflater().inflate(getLoadingLayoutId(), null);
                setupLoadingView(loadingView);
            }
            showStatusView(loadingView);
        }
    }

    protected int getEmptyLayoutId(){
        return R.layout.wdc_base_empty;
    }

    protected int getSystemErrorLayoutId(){
        return R.layout.wdc_base_system_error;
    }

    protected int getNetworkErrorLayoutId(){
        return R.layout.wdc_base_network_error;
    }

    protected int getLoadingLayoutId(){
        return R.layout.wdc_base_loading;
    }

    protected void showContent(){
        switchStatus(0);
    }

    protected void showEmpty(){
        switchStatus(1);
    }

    protected void showSystemError(){
        switchStatus(2);
    }

    protected void showNetworkError(){
        switchStatus(3);
    }

    protected void showLoading(){
        switchStatus(4);
    }

    /**
     * Leaves only the given view in the tip frame; a missing tip frame leaves both areas hidden.
     */
    private void showStatusView(View view){
        if(view != null) {
            hideAllStatusViews();
            if(tipLayout != null){
                tipLayout.setVisibility(View.VISIBLE);
                tipLayout.removeAllViews();
                tipLayout.addView(view);
            }
        }
    }

    private void hideAllStatusViews(){
        if(tipLayout != null){
            tipLayout.setVisibility(View.GONE);
        }
        if(contentLayout != null){
            contentLayout.setVisibility(View.GONE);
        }
    }

    protected void setupLoadingView(View loadingView){
        // Caches loading_img from the first view that has it; without that id the method returns
        // and no drawable is loaded.
        if(loadingImage == null){
            if(loadingView.findViewById(R.id.loading_img) == null){
                return;
            }
            loadingImage = (WdImageView)loadingView.findViewById(R.id.loading_img);
        }

        loadingImage.loadResource(R.drawable.wdc_base_loading);
    }

    /**
     * The default does nothing. Each retry button passes its own status type: 1 empty, 2 system error, 3 network error.
     */
    protected void onRetryClick(View view, int type){
    }
}
