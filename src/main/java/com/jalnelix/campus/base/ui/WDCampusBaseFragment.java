/*
 * Base Fragment that inflates a shared frame layout and puts the subclass's content layout into
 * its content frame. onCreateView builds the view on the first call only and returns the same view
 * on later calls. After building, it runs two hooks, first with the whole frame, then with the
 * content container. The inflater from that first call is kept for subclasses.
 */
package com.jalnelix.campus.base.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.campus.base.R;

/**
 * 基类Fragment，提供基础UI能力
 */
public abstract class WDCampusBaseFragment extends AppLifecycleFragment {

    protected View contentView;
    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //contentView如果是重用的，表明View已经attach过parent，当前重走onCreateView，但是并没有走onDestroy方法。
        if (contentView == null) {
            // Only the first call gets here; later calls return the kept contentView without
            // inflating or running the hooks again.
            layoutInflater = inflater;
            contentView = inflater.inflate(getLayoutId(), container, false);
            FrameLayout flContent = (FrameLayout) contentView.findViewById(R.id.wdc_base_fm_layout_content);
            //获取子类需要填充的布局id
            int contentLayoutId = getContentLayoutId();
            //加入子类需要填充的布局
            View childView = inflater.inflate(contentLayoutId, null);
            // The child is inflated without a parent, so its root layout attributes are dropped
            // and it gets FrameLayout defaults.
            flContent.removeAllViews();
            flContent.addView(childView);

            // The frame hook runs before the content hook, both after the child is in place.
            onContentViewCreated(contentView);
            onContentLayoutCreated(flContent);
        }

        return contentView;
    }

    /**
     * 获取基础布局id
     */
    @LayoutRes
    public int getLayoutId() {
        return R.layout.wdc_base_fm_basefragment;
    }

    /**
     * 获取contentView创建完成回调
     * mainView为基础布局
     * @param mainView
     */
    protected void onContentViewCreated(View mainView){

    }

    /**
     * 获取布局填充完成回调
     * 子类可以对容器进行设置
     * @param contentLayout
     */
    protected void onContentLayoutCreated(FrameLayout contentLayout) {
    }

    /**
     * 子类需要实现该方法，返回需要填充到内容区域的布局id
     */
    @LayoutRes
    public abstract int getContentLayoutId();

    /**
     * Null until onCreateView has run once.
     */
    protected LayoutInflater getInflater(){
        return layoutInflater;
    }
}
