/*
 * Hosts a RecyclerView alongside empty, network-error, system-error and loading panels inflated
 * from one layout. Each show method makes one of these five visible and hides the rest. Both retry
 * buttons route to onClick, which calls a weakly held OnRetryListener. setAdapter registers an
 * observer so that, while the empty panel is showing, data changes switch between the empty panel
 * and the list. The pass-through setters ignore null arguments.
 */
package com.jalnelix.campus.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalnelix.campus.base.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.ref.WeakReference;

/**
 * RecyclerView的容器,支持多状态切换：正在加载中、没有数据、网络加载失败
 */

public class MultiStatusRecyclerView extends RelativeLayout implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private View networkErrorView;
    private View systemErrorView;
    private View loadingView;

    private Button networkRetryButton;
    private Button systemRetryButton;
    private WdImageView loadingImage;

    /**
     * True only while showEmpty is the last state applied; the adapter observer acts only in that
     * state, so data changes never replace the loading or error panels.
     */
    private boolean emptyShown = false;

    /**
     * Weak, so the caller must keep its own reference to the listener, or retries stop firing once
     * it is collected.
     */
    private WeakReference<OnRetryListener> retryListener;

    public MultiStatusRecyclerView(Context context) {
        super(context);
        initViews();
    }

    public MultiStatusRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MultiStatusRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Both error panels contain a button with the same id, so each button is looked up inside its
     * own panel rather than from this view.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wdc_base_view_multirecyclerview, this);
        emptyView = findViewById(R.id.rv_empty);
        networkErrorView = findViewById(R.id.rv_network_error);
        networkRetryButton = (Button) networkErrorView.findViewById(R.id.wdc_base_refresh);
        systemErrorView = findViewById(R.id.rv_system_error);
        systemRetryButton = (Button) systemErrorView.findViewById(R.id.wdc_base_refresh);
        loadingView = findViewById(R.id.rv_loading);
        loadingImage = (WdImageView) loadingView.findViewById(R.id.loading_img);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        recyclerView.setVerticalScrollBarEnabled(false);


        networkRetryButton.setOnClickListener(this);
        systemRetryButton.setOnClickListener(this);
    }

    /**
     * The observer is registered before the adapter is attached and is then run once. An adapter
     * set while the empty panel is showing therefore switches to the list at once if it has items.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(adapter);
        adapterDataObserver.onChanged();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout == null || recyclerView == null) {
            return;
        }
        recyclerView.setLayoutManager(layout);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        if (itemAnimator == null || recyclerView == null) {
            return;
        }
        recyclerView.setItemAnimator(itemAnimator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (itemDecoration == null || recyclerView == null) {
            return;
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Only showEmpty sets emptyShown; every other show method clears it.
     */
    public void showEmpty() {
        emptyShown = true;
        networkErrorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        systemErrorView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        emptyShown = false;
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        systemErrorView.setVisibility(GONE);
        networkErrorView.setVisibility(VISIBLE);
    }

    public void showSystemError() {
        emptyShown = false;
        emptyView.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        systemErrorView.setVisibility(VISIBLE);
    }

    public void showLoading() {
        emptyShown = false;
        emptyView.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        systemErrorView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // The loading image is reloaded every time the loading panel is shown.
        loadingImage.loadResource(R.drawable.wdc_base_loading);
    }

    public void showContent() {
        emptyShown = false;
        emptyView.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        systemErrorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Shared by both retry buttons; does nothing if no listener was set or the listener has been
     * collected.
     */
    @Override
    public void onClick(View v) {
        if (retryListener != null && retryListener.get() != null) {
            retryListener.get().onRetry();
        }

    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = new WeakReference<>(retryListener);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Only onChanged and onItemRangeInserted are overridden, so removals, moves and range changes
     * do not trigger a switch. For example, with the empty panel shown and three items added via
     * notifyItemRangeInserted, onChanged sees a count of 3 and calls showContent. That clears
     * emptyShown, so later changes are ignored until showEmpty runs again.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (recyclerView == null) {
                return;
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && emptyView != null && emptyShown) {
                if (adapter.getItemCount() == 0) {
                    MultiStatusRecyclerView.this.showEmpty();
                } else {
                    MultiStatusRecyclerView.this.showContent();
                }
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }
    };
}
