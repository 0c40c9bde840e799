/*
 * Shows one paged customer list for a single query type, fetched through CustomerApi and driven by
 * a RefreshView: pull-to-refresh calls loadData(true) and load-more calls loadData(false). Each
 * response first updates the static hasData flag, then either fills the adapter or picks an empty
 * or error view, and finally reports the outcome back to the RefreshView. The root view is built
 * once and reused, so a parent that detaches and reattaches this fragment keeps its list and page
 * counter. showState switches between a tip container that holds state views and a content
 * container that holds the list.
 */
package com.jalnelix.campus.customer.customerlist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.lifecycle.app.ViewPagerFragment;
import com.jalnelix.campus.base.ui.widget.RefreshTopView;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.customer.R;
import com.jalnelix.campus.customer.adapter.CustomerListAdapter;
import com.jalnelix.campus.customer.recycleview.HeaderFooterAdapter;
import com.jalnelix.campus.customer.recycleview.RefreshAutoView;
import com.jalnelix.campus.customer.view.CustomerItemDecoration;
import com.jalnelix.campus.customer.vap.model.request.ReqQueryCustomList;
import com.jalnelix.campus.customer.vap.model.response.ListCustomerInfo;
import com.jalnelix.campus.customer.vap.service.CustomerApi;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class CustomerListFragment extends ViewPagerFragment {
    /**
     * Next page to request, counted from 1; reset to 1 on refresh and advanced only after a
     * non-empty page is applied.
     */
    private int page = 1;
    /**
     * Also the short-page threshold: a response with fewer items than this is reported to the
     * RefreshView with 2 instead of 1.
     */
    private int pageSize = 20; // 页面大小
    private String queryType; // 查询类型
    private HeaderFooterAdapter adapter;
    private RecyclerView recyclerView;
    private RefreshView refreshView;
    private RefreshTopView refreshTopView;
    private RefreshAutoView refreshAutoView;
    /**
     * Set after the first non-empty page or an empty refresh; while it is false, a newly created
     * view starts a load.
     */
    private boolean hasLoaded = false; // 是否已加载
    /**
     * Static, so one value is shared by every instance and query type; getEmptyLayoutId uses it to
     * pick the empty layout.
     */
    public static boolean hasData = false; //是否有数据
    private FrameLayout tipContainer;
    private FrameLayout contentContainer;
    private View errorView;// 错误view
    private View emptyView;// 没有数据view
    private View networkErrorView; // 网络错误view
    private WdImageView loadingImage;// 加载图片
    private View loadingView;// 加载中view
    /**
     * Kept from the first onCreateView so that state views inflated later can use it.
     */
    private LayoutInflater inflater;
    /**
     * Built once; later onCreateView calls return it, so the views, adapter and data outlive a
     * detach.
     */
    private View rootView;


    public static CustomerListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("customQueryType", type);
        CustomerListFragment fragment = new CustomerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances must come from newInstance so that the arguments Bundle exists.
        String type = getArguments().getString("customQueryType");
        if (type != null){
            this.queryType = type;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            // Inflated with no parent, then returned unchanged on every later view creation.
            rootView = inflater.inflate(R.layout.wdc_customer_fm_coustom_list,null);
            this.inflater = inflater;
            tipContainer = (FrameLayout) rootView.findViewById(R.id.layout_customer_list_tip);
            contentContainer = (FrameLayout) rootView.findViewById(R.id.layout_customer_list_content);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows loading and starts a refresh only until data has loaded; a reattached fragment
        // that already has data skips this.
        if (!hasLoaded && refreshView != null){
            showLoading();
            refreshView.triggerRefresh(true);
        }
    }

    private void initViews(View rootView) {
        refreshView = (RefreshView) rootView.findViewById(R.id.rv_customer_list_refreshview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_customer_list);
        setupRecyclerView();
        setupRefreshView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        CustomerItemDecoration itemDecoration = new CustomerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 刷新相关设置
     */
    private void setupRefreshView() {
        refreshView.setLockPosition(0);
        refreshView.setEdgeEnabled(true, false);

        refreshTopView = new RefreshTopView(getActivity());
        refreshTopView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The top view and the auto footer are created before setupAdapter, which needs
        // refreshAutoView to exist so its view can be used as a footer.
        refreshView.addView(refreshTopView);

        // 加载更多
        refreshAutoView = new RefreshAutoView(getActivity()) {
            @Override
            protected View createContentView() {
                super.createContentView();
                // Tapping the footer calls triggerRefresh(false) on the enclosing RefreshView, to
                // which refreshAutoView was added.
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefreshView parent = (RefreshView) getParent();
                        parent.triggerRefresh(false);
                    }
                });
                return null;
            }
        };

        refreshAutoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView.addView(refreshAutoView);
        setupAdapter();
        refreshView.setListeners(new RefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        }, new RefreshView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    private void setupAdapter() {
        TextView view = new TextView(getActivity());
        view.setWidth(1);
        view.setHeight(1);
        view.setBackgroundColor(Color.RED);
        adapter = new CustomerListAdapter(getActivity(),queryType);
        // The auto-load view comes first among the footers, followed by a 1-by-1-pixel view.
        adapter.addFooter(refreshAutoView.getView()).addFooter(view);
        recyclerView.setAdapter(adapter);
    }



    private void loadData(final boolean refresh) {
        // Only a refresh resets page; load-more reuses the counter that applyPageData advanced.
        if (refresh) {
            page = 1;
        }

        ReqQueryCustomList req = new ReqQueryCustomList();
        // page and pageSize are sent as strings.
        req.page = page + "";
        req.customQueryType = queryType;
        req.pageSize = pageSize + "";

        VapManager.getInstance().getService(CustomerApi.class).queryCustomList(req, new SafeApiCallback<List<ListCustomerInfo>>(getActivity()) {
            @Override
            public void onSuccess(List<ListCustomerInfo> respCustomerList) {
                // updateHasData runs first so that, if dispatchResult shows the empty view,
                // getEmptyLayoutId already reflects this response.
                updateHasData(respCustomerList);
                dispatchResult(refresh, respCustomerList);
                if (refresh) {
                    // 刷新
                    if (respCustomerList != null && respCustomerList.size() < pageSize) {
                        refreshView.onStateFinished(true, 2);
                    } else {
                        refreshView.onStateFinished(true, 1);
                    }
                } else {
                    // 加载更多
                    if (respCustomerList != null && respCustomerList.size() < pageSize) {
                        refreshView.onStateFinished(false, 2);
                    } else {
                        refreshView.onStateFinished(false, 1);
                    }
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // A failed load-more is reported with 2, the same value used for a short page.
                if (refresh) {
                    // 刷新
                    refreshView.onStateFinished(true, 1);
                } else {
                    // 加载更多
                    refreshView.onStateFinished(false, 2);
                }
                // Error screens replace the list only when nothing is shown yet; if the adapter
                // already has rows, the failure only reaches the refresh view.
                if (adapter == null || adapter.getDataSize() < 1) {
                    // Status -100000 selects the network-error view; any other failure selects the
                    // request-error view.
                    if (status.getCode() == -100000) {
                        showNetworkError();// 网络错误
                    } else {
                        showError();// 请求错误
                    }
                }
            }
        });
    }

    /**
     * 确定是否有数据
     * @param respCustomerList
     */
    private void updateHasData(List<ListCustomerInfo> respCustomerList) {
        // Turns true on the first non-empty response from any instance, and turns false again only
        // when an "all" query returns null or empty; empty responses for other types leave it
        // true.
        if(!hasData){
            if(respCustomerList!=null&&respCustomerList.size()>0){
                hasData=true;
            }
        }else{
            if(queryType.equals("all")){
                if(respCustomerList==null||respCustomerList.size()==0){
                    hasData=false;
                }
            }
        }
    }

    /**
     * 分发请求结果
     * @param refresh
     * @param respCustomerList
     */
    private void dispatchResult(boolean refresh, List<ListCustomerInfo> respCustomerList) {
        // Non-empty lists go to the adapter; null or empty lists go to handleEmptyResult.
        if (hasItems(respCustomerList)) {
            applyPageData(refresh, respCustomerList);
        } else {
            handleEmptyResult(refresh, respCustomerList);
        }
    }

    /**
     * On refresh, a null list shows the error view and an empty list shows the empty view and
     * counts as loaded; on load-more, an empty list shows the error view only if the adapter holds
     * nothing, otherwise the current rows stay.
     */
    private void handleEmptyResult(boolean refresh, List<ListCustomerInfo> respCustomerList) {
        if (refresh) {
            // 刷新没有请求到数据
            if (respCustomerList == null) {
                // 返回数据为null
                showError();
            } else {
                showEmpty();
                this.hasLoaded = true; // 标记为已加载
            }
        } else {
            // 请求不到更多的数据了
            if (adapter == null || adapter.getDataSize() <= 0) {
                showError();
            }
        }
    }

    /**
     * 更新界面
     */
    private void applyPageData(boolean refresh, List<ListCustomerInfo> respCustomerList) {
        if (refresh) {
            // Recreates the adapter if it is absent, so replaceData always has a target.
            if (this.adapter == null) {
                setupAdapter();
            }
            // A refresh replaces all rows and jumps back to the top; load-more appends instead.
            adapter.replaceData(respCustomerList);
            recyclerView.scrollToPosition(0);
        } else {
            adapter.addData(respCustomerList);
        }
        this.hasLoaded = true; // 标记为已加载
        // Example: a refresh with 20 rows leaves page at 2, so the next load-more asks for page 2;
        // if that returns 5 rows, page becomes 3.
        this.page++;// 请求有数据,page + 1
        showContent();
    }

    private boolean hasItems(List<ListCustomerInfo> respCustomerList) {
        return respCustomerList != null && respCustomerList.size() > 0;
    }

    // state状态管理
    // 0,有数据. 1,无数据. 2,错误. 3,网络错误. 4,加载中

    private void showState(int state) {
        // State 0 hides both containers, empties the tip container and then shows only the
        // content, so the tip container stays gone.
        if (0 == state) {
            if (contentContainer != null) {
                hideStateViews();
                if (tipContainer != null) {
                    tipContainer.removeAllViews();
                }
                contentContainer.setVisibility(View.VISIBLE);
            }
        } else {
            switch (state) {
                case 1:
                    // Each state view is inflated once on first use and then reused; if it has a
                    // button with id wdc_base_refresh, that button calls onRetry.
                    if (emptyView == null) {
                        // getEmptyLayoutId is consulted only here, so the layout chosen the first
                        // time the empty state appears is kept even if hasData changes later.
                        emptyView = inflater().inflate(getEmptyLayoutId(), null);
                        View retry = emptyView.findViewById(com.jalnelix.campus.base.R.id.wdc_base_refresh);
                        if (retry != null) {
                            retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRetry(v, 1);
                                }
                            });
                        }
                    }
                    showStateView(emptyView);
                    break;
                case 2:
                    if (errorView == null) {
                        errorView = inflater().inflate(getErrorLayoutId(), null);
                        View retry = errorView.findViewById(com.jalnelix.campus.base.R.id.wdc_base_refresh);
                        if (retry != null) {
                            retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRetry(v, 1);
                                }
                            });
                        }
                    }
                    showStateView(errorView);
                    break;
                case 3:
                    if (networkErrorView == null) {
                        networkErrorView = inflater().inflate(getNetworkErrorLayoutId(), null);
                        View retry = networkErrorView.findViewById(com.jalnelix.campus.base.R.id.wdc_base_refresh);
                        if (retry != null) {
                            retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRetry(v, 1);
                                }
                            });
                        }
                    }

                    showStateView(networkErrorView);
                    break;
                case 4:
                    if (loadingView == null) {
                        loadingView = inflater().inflate(getLoadingLayoutId(), null);
                        // The loading view gets no retry button; only its image is set up.
                        initLoadingImage(loadingView);
                    }
                    showStateView(loadingView);
                    break;

            }
        }
    }

    /**
     * 如果不同再更体检的layout上可以override
     */
    protected int getEmptyLayoutId() {
        // Example: while hasData is false, every type shows the "all" empty layout; once it is
        // true, "new_custom" shows the week layout and any other type shows the slient layout.
        return !hasData ? R.layout.wdc_customer_fm_list_empty_all:
                (queryType.equals("new_custom") ? R.layout.wdc_customer_fm_list_empty_week : R.layout.wdc_customer_fm_list_empty_slient);
    }

    protected int getErrorLayoutId() {
        return com.jalnelix.campus.base.R.layout.wdc_base_system_error;
    }

    protected int getNetworkErrorLayoutId() {
        return com.jalnelix.campus.base.R.layout.wdc_base_network_error;
    }


    protected int getLoadingLayoutId() {
        return com.jalnelix.campus.base.R.layout.wdc_base_loading;
    }

    /**
     * 显示有数据的正常显示状态
     */
    protected void showContent() {
        showState(0);
    }

    /**
     * 显示无数据的状态
     */
    protected void showEmpty() {
        showState(1);
    }

    /**
     * 显示请求错误的状态
     */
    protected void showError() {
        showState(2);
    }

    /**
     * 显示网络错误的状态
     */
    protected void showNetworkError() {
        showState(3);
    }

    /**
     * 显示加载中的状态
     */
    protected void showLoading() {
        showState(4);
    }

    private void showStateView(View stateView) {
        if (stateView != null) {
            // Both containers are hidden before the tip container is shown again, and its previous
            // child is removed, so it holds exactly one state view and a reused view can be added
            // again.
            hideStateViews();
            if (tipContainer != null) {
                tipContainer.setVisibility(View.VISIBLE);
                tipContainer.removeAllViews();
                tipContainer.addView(stateView);
            }
        }
    }

    /**
     * 隐藏tipContainer和contentContainer
     */
    private void hideStateViews() {
        if (tipContainer != null) {
            tipContainer.setVisibility(View.GONE);
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化加载图片
     *
     * @param loadingView 加载view
     */
    protected void initLoadingImage(View loadingView) {
        if (loadingImage == null) {
            // If the loading layout has no loading_img, the method returns without loading
            // anything; otherwise the image is kept and the drawable is loaded into it.
            if (loadingView.findViewById(com.jalnelix.campus.base.R.id.loading_img) != null) {
                loadingImage = (WdImageView) loadingView.findViewById(com.jalnelix.campus.base.R.id.loading_img);
            } else {
                return;
            }
        }
        loadingImage.loadResource(com.jalnelix.campus.base.R.drawable.wdc_base_loading);
    }

    private LayoutInflater inflater() {
        // Returns the inflater captured in onCreateView; it is null before the first view
        // creation.
        return inflater;
    }

    /**
     * Both arguments are ignored. Every retry shows loading and reloads from page 1 through the
     * refresh view, which clears its "no more" state.
     */
    protected void onRetry(View v, int retryState) {
        showLoading();
        refreshView.triggerRefresh(true);
    }

    /**
     * CustomerFragment calls this before detaching the fragment and calls showRootView when adding
     * or attaching it; both do nothing before the root view exists.
     */
    public void hideRootView(){
        if(rootView!=null){
            rootView.setVisibility(View.GONE);
        }
    }
    public void showRootView(){
        if(rootView!=null){
            rootView.setVisibility(View.VISIBLE);
        }
    }
}
