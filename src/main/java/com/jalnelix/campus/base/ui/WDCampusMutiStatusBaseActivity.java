/*
 * Activity base that swaps its content area for status screens and also offers a loading dialog.
 * The multi-status base layout gives a content frame and a tip container. switchStatus shows
 * either the content frame or exactly one status view inside the tip container, and hides the
 * other. Status views are inflated on first use from overridable layout ids and then cached. Their
 * refresh buttons report the status type to onRetryClick.
 */
package com.jalnelix.campus.base.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.campus.base.R;
import com.jalnelix.campus.base.dialog.LoadingDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 支持多状态的Activity基类，包含空数据、错误页面、加载页面等状态处理。
 *
 */
public class WDCampusMutiStatusBaseActivity extends WDCampusBaseActivity {

    /**
     * Holds at most one status view at a time and is hidden while content shows.
     */
    private LinearLayout tipLayout;
    private FrameLayout contentLayout;
    private View emptyView;
    private View systemErrorView;
    private View networkErrorView;
    private View loadingView;

    private WdImageView loadingImage;

    @Override
    protected void onBaseLayoutCreated(View baseLayoutView) {
        super.onBaseLayoutCreated(baseLayoutView);
        if(baseLayoutView != null) {
            // Found in the base-layout hook, before the page view is added, so the page starts
            // with its content visible and the tip container hidden.
            tipLayout = (LinearLayout)baseLayoutView.findViewById(R.id.wdc_base_layout_wrap_tip);
            contentLayout = (FrameLayout)baseLayoutView.findViewById(R.id.wdc_base_layout_wrap);
            //设置为展示内容
            showContent();
        }
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.wdc_base_layout_multistatus;
    }

    /**
     * The layout id getters are read only at first inflation, so an override matters only if it is
     * in place before that status is first shown.
     */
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

    protected void setupLoadingView(View loadingView){
        // Finds loading_img once and caches it; a loading layout without that id gets no image.
        // Later calls reload the same drawable into the cached image.
        if(loadingImage == null){
            if(loadingView.findViewById(R.id.loading_img) == null){
                return;
            }
            loadingImage = (WdImageView)loadingView.findViewById(R.id.loading_img);
        }

        loadingImage.loadResource(R.drawable.wdc_base_loading);
    }

    /**
     * The default does nothing. Each retry screen passes its own status type: 1 empty, 2 system error, 3 network error.
     */
    public void onRetryClick(View view, int type){
    }

    /**
     * 内容区域显示内容
     */
    public final void showContent(){
        switchStatus(0);
    }

    /**
     * 内容区域显示加载状态
     */
    public final void showEmpty(){
        switchStatus(4);
    }

    public final void showLoading(){
        switchStatus(4);
    }

    /**
     * 内容区域显示系统错误
     */
    public final void showSystemError(){
        switchStatus(2);
    }

    /**
     * 内容区域显示网络错误
     */
    public final void showNetworkError(){
        switchStatus(3);

    }

    /**
     * 切换状态：0 内容，1 空数据，2 系统错误，3 网络错误，4 加载中
     * @param statusType
     */
    private void switchStatus(int statusType){
        // Without the content frame nothing changes. Otherwise both areas are hidden, the tip
        // container is emptied and the content frame is made visible.
        if(statusType == 0){
            if(contentLayout != null) {
                hideAllStatusViews();
                if(tipLayout != null) {
                    tipLayout.removeAllViews();
                }
                contentLayout.setVisibility(View.VISIBLE);
            }
        }else if(statusType == 1){
            int emptyLayoutId = getEmptyLayoutId();
            // Each status view is inflated once and reused. Its wdc_base_refresh button, if
            // present, reports type 1 here; the next two branches use types 2 and 3.
            if(emptyView == null){
                emptyView = getLayoutInflater().inflate(emptyLayoutId, null);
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
            int systemErrorLayoutId = getSystemErrorLayoutId();
            if(systemErrorView == null) {
                systemErrorView = getLayoutInflater().inflate(systemErrorLayoutId, null);
                View retryView = systemErrorView.findViewById(R.id.wdc_base_refresh);
                if(retryView != null) {
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onRetryClick(v, 2);
                        }
                    });
                }
            }
            showStatusView(systemErrorView);

        }else if(statusType == 3){
            int networkErrorLayoutId = getNetworkErrorLayoutId();
            if(networkErrorView == null){
                networkErrorView = getLayoutInflater().inflate(networkErrorLayoutId, null);
                View retryView = networkErrorView.findViewById(R.id.wdc_base_refresh);
                if(retryView != null) {
                    retryView.setOnClickListener(new View.OnClickListener() {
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
                loadingView = getLayoutInflater().inflate(getLoadingLayoutId(), null);
                setupLoadingView(loadingView);
            }
            showStatusView(loadingView);
        }
    }

    /**
     * Hides content, then shows the tip container holding only the given view; if the tip
     * container is missing, both areas end up hidden.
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

    //////////////////////////////////////////////////////////////
    ////////////// 通用loading dialog ////////////////////////////
    //////////////////////////////////////////////////////////////

    @Override protected Dialog onCreateDialog(int id) {
        // Any id gets a new LoadingDialog; the loading dialog methods below use id 1.
        LoadingDialog dialog = new LoadingDialog(this);

        return dialog;
    }

    public void showLoadingDialog(){
        showDialog(1);
    }

    public void dismissLoadingDialog(){
        // removeDialog dismisses and drops the stored dialog, so the next showLoadingDialog builds
        // a fresh one through onCreateDialog.
        removeDialog(1);
    }

}
