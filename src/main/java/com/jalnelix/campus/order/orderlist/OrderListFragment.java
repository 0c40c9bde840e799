/*
 * Shows a paged order list for a single type and state, with pull-to-refresh, a load-more footer
 * and empty, error and cash-on-delivery tip views. The type and state travel as descriptor strings
 * in the arguments and are parsed back in onCreate; onContentLayoutCreated builds the recycler,
 * refresh view and adapter, and onViewCreated starts the first load unless the pair is a
 * cash-on-delivery state that shows only a tip. Every fetch result passes through handleOrders,
 * which replaces or appends rows or picks an empty or error view. The activity drives
 * removeOrderFromList, notifyHasNewOrder and the hide/show methods, and background results
 * arriving while the fragment is not resumed are held until onResume.
 */
package com.jalnelix.campus.order.orderlist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.campus.base.ui.widget.RefreshTopView;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.adapter.OrderListAdapter;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.parse.OrderParser;
import com.jalnelix.campus.order.recycleview.SpaceItemDecoration;
import com.jalnelix.campus.order.recycleview.hint.RefreshAutoView;
import com.jalnelix.campus.order.vap.api.OrderApi;
import com.jalnelix.campus.order.vap.model.request.ReqQueryUserOrderList;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.login.LoginManager;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表Fragment,显示某种类型某种状态的订单
 *
 */
public class OrderListFragment extends WDCampusMutiStatusBaseFragment {

    private                 RecyclerView                  recyclerView;
    private                 OrderListAdapter              orderAdapter;
    private                 RefreshView                   refreshView;
    private                 RefreshTopView                refreshTopView;
    private                 RefreshAutoView               refreshAutoView;
    private                 View                          emptyTipView;
    /**
     * Result of the last background fetch from notifyHasNewOrder, held while the fragment is not
     * resumed; hasNewOrder marks that such a fetch was requested and its rows not yet shown.
     */
    private                 List<OrderDetail>             newOrderDetails;
    private                 boolean                       hasNewOrder;
    private                 OrderConstants.OrderType      orderType;
    private                 OrderConstants.OrderState     orderState;
    /**
     * page is the next page to request, reset to 1 on refresh and advanced after each non-empty
     * result; pageSize is only compared with the response size to detect a short page.
     */
    private                 int                           page            = 1;
    private                 int                           pageSize        = 10;
    /**
     * Both flags change together, viewReady to true and firstLoad to false, once rows or the
     * cash-on-delivery tip have been shown; onViewCreated uses viewReady to skip the initial load.
     */
    private                 boolean                       firstLoad       = true;
    private                 boolean                       viewReady       = false;

    /**
     * Only the descriptor strings are stored in the arguments; onCreate turns them back into enums
     * with OrderParser.
     */
    public static OrderListFragment newInstance(String orderType, String orderState) {
        Bundle bundle = new Bundle();
        bundle.putString("orderType", orderType);
        bundle.putString("orderState", orderState);

        OrderListFragment orderListFragment = new OrderListFragment();
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String orderTypeStr = this.getArguments().getString("orderType");
        String orderStateStr = this.getArguments().getString("orderState");

        this.orderType = OrderParser.parseOrderTypeCode(orderTypeStr);
        this.orderState = OrderParser.parseOrderStateCode(orderStateStr);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first view creation starts loading; once viewReady is true a recreated view
        // triggers nothing here.
        if (!viewReady) {
            // Cash-on-delivery lists outside UNSHIP, FINISH and CLOSE never fetch: handleCodState
            // has already shown the tip, and showLoadingState records that loading is done.
            if (handleCodState(orderType, orderState)) {
                showLoadingState();
                showContent();
            } else {
                // Every other pair starts with a refresh on the refresh view, whose listeners are
                // registered in setupRefresh.
                refreshView.triggerRefresh(true);
            }
        }
    }

    @Override
    protected void onContentLayoutCreated(FrameLayout contentLayout) {
        super.onContentLayoutCreated(contentLayout);
        emptyTipView = contentLayout.findViewById(R.id.view_cod_nodata_tip);
        refreshView = (RefreshView) contentLayout.findViewById(R.id.rv_orderlist_refreshview);
        recyclerView = (RecyclerView) contentLayout.findViewById(R.id.rv_orderlist);
        // setupRecyclerView must run before setupRefresh, because setupRefresh calls setupAdapter,
        // which attaches the adapter to recyclerView.
        this.setupRecyclerView();
        this.setupRefresh();
        this.showLoading();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void setupRefresh() {
        refreshView.setLockPosition(0);
        refreshView.setEdgeEnabled(true, false);
        // 顶部刷新View
        refreshTopView = new RefreshTopView(getActivity());
        refreshTopView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView.addView(refreshTopView);

        refreshAutoView = new RefreshAutoView(getActivity()) {
            @Override
            protected View createContentView() {
                super.createContentView();
                // Clicking the load-more footer calls triggerRefresh(false) on the enclosing
                // RefreshView, so a tap can retry the next page.
                this.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View parent = (View) getParent();
                        ((RefreshView) parent).triggerRefresh(false);
                    }
                });
                return null;
            }
        };
        refreshAutoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView.addView(refreshAutoView);

        // setupAdapter must come after refreshAutoView is created, since that view becomes the
        // adapter's first footer.
        this.setupAdapter();

        refreshView.setListeners(new RefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                OrderListFragment.this.loadOrders(true);
            }
        }, new RefreshView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                OrderListFragment.this.loadOrders(false);
            }
        });
    }

    private void setupAdapter() {
        TextView bomb = new TextView(getActivity());
        bomb.setWidth(1);
        bomb.setHeight(1);
        bomb.setBackgroundColor(Color.RED);

        orderAdapter = new OrderListAdapter(getActivity());
        // Footers are chained in order: the load-more view first, then the 1×1 px view built
        // above.
        orderAdapter.addFooter(refreshAutoView.getView()).addFooter(bomb);
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_order_fm_orderlist;
    }

    /**
     * A refresh requests page 1; a load-more requests the current page value, which appendOrders
     * has already advanced past the last page shown, e.g. page 2 after page 1 is on screen.
     */
    private void loadOrders(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }

        ReqQueryUserOrderList params = new ReqQueryUserOrderList();
        params.orderType = this.orderType.orderTypeDes;
        params.orderStatus = this.orderState.orderStateDes;
        params.page = page + "";

        VapManager.getInstance().getService(OrderApi.class).queryUserOrderList(params, new SafeApiCallback<List<OrderDetail>>(getActivity()) {
            @Override
            public void onSuccess(List<OrderDetail> response) {
                // 展示订单或者空界面
                handleOrders(isRefresh, response);
                // The second argument to onStateFinished is 2 when fewer than pageSize rows came
                // back and 1 otherwise, e.g. 7 rows give 2 and 10 rows give 1; a null response
                // takes the 1 branch.
                if (isRefresh) {
                    if (response != null && response.size() < pageSize) {
                        refreshView.onStateFinished(true, 2);
                    } else {
                        refreshView.onStateFinished(true, 1);
                    }
                } else if (response != null && response.size() < pageSize) {
                    refreshView.onStateFinished(false, 2);
                } else {
                    refreshView.onStateFinished(false, 1);
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {

                // On failure a refresh passes 1 and a load-more passes 2.
                if (isRefresh) {
                    refreshView.onStateFinished(true, 1);
                } else {
                    refreshView.onStateFinished(false, 2);
                }

                // Error views replace the list only when no rows are shown, so a failure with rows
                // on screen keeps them; status code -100000 selects the network error view, any
                // other code the system error view.
                if (orderAdapter == null || orderAdapter.getDataCount() < 1) {
                    if (status.getCode() == -100000) {
                        showNetworkError();
                    } else {
                        showSystemError();
                    }
                }

            }
        });
    }

    private void handleOrders(boolean isRefresh, List<OrderDetail> response) {
        if (hasItems(response)) {
            appendOrders(isRefresh, response);
        } else {
            showOrdersOrEmpty(isRefresh, response);
        }
    }

    private void showLoadingState() {
        emptyTipView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        viewReady = true;
        firstLoad = false;
    }

    /**
     * Returns true, after showing the tip, only for CASH_ON_DELIVERY with a state other than
     * UNSHIP, FINISH or CLOSE; every other pair returns false and changes no view.
     */
    private boolean handleCodState(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        boolean codNotLoad = false;
        if (orderType == OrderConstants.OrderType.CASH_ON_DELIVERY) {
            if (orderState != OrderConstants.OrderState.UNSHIP && orderState != OrderConstants.OrderState.FINISH && orderState != OrderConstants.OrderState.CLOSE) {
                codNotLoad = true;
                showLoadResult(true);
            }
        }
        return codNotLoad;
    }

    private boolean hasItems(List<OrderDetail> response) {
        return response != null && response.size() > 0;
    }

    private void appendOrders(boolean isRefresh, List<OrderDetail> response) {
        if (isRefresh) {
            // A background refresh (notifyHasNewOrder) sends no page and shows page 1.
            page = 1;
            if (orderAdapter == null) {
                setupAdapter();
            }
            // A refresh replaces all rows and scrolls back to the top, creating the adapter first
            // if none exists.
            orderAdapter.replaceItems(response);
            recyclerView.scrollToPosition(0);
        } else {
            orderAdapter.addItems(response);
        }
        viewReady = true;
        firstLoad = false;
        hasNewOrder = false;
        // page advances only here, so a failed or empty fetch leaves the next page unchanged;
        // after a refresh it becomes 2.
        page++;
        showLoadResult(false);
    }

    /**
     * A refresh with null shows the system error and with an empty list the empty view; an empty
     * load-more changes nothing unless the list has no rows, where it shows the system error.
     */
    private void showOrdersOrEmpty(boolean isRefresh, List<OrderDetail> response) {
        if (isRefresh) {
            if (response == null) {
                showSystemError();
            } else {
                showEmpty();
            }
        } else if (orderAdapter == null || orderAdapter.getDataCount() <= 0) {
            showSystemError();
        }
    }

    /**
     * showContent runs first, then exactly one of the tip and the refresh view is made visible.
     */
    private void showLoadResult(boolean codNotLoad) {
        showContent();
        if (codNotLoad) {
            emptyTipView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on orderAdapter, which exists once onContentLayoutCreated has run; removing the last
     * row switches to the empty view.
     */
    public void removeOrderFromList(String orderId) {
        this.orderAdapter.removeOrder(orderId);
        if (this.orderAdapter.getDataCount() == 0) {
            this.showEmpty();
        }
    }

    /**
     * Clears any earlier held result first, so an onResume while this fetch is in flight cannot
     * apply stale rows.
     */
    public void notifyHasNewOrder() {
        hasNewOrder = true;
        newOrderDetails = null;
        ReqQueryUserOrderList params = new ReqQueryUserOrderList();
        params.orderType = OrderListFragment.this.orderType.orderTypeDes;
        params.orderStatus = OrderListFragment.this.orderState.orderStateDes;
        VapManager.getInstance().getService(OrderApi.class).queryUserOrderList(params, new SafeApiCallback<List<OrderDetail>>(getActivity()) {
            @Override
            public void onSuccess(List<OrderDetail> response) {

                // An empty response leaves newOrderDetails as an empty list with hasNewOrder still
                // true, so the next onResume runs handleOrders(true, empty list) and shows the
                // empty view.
                newOrderDetails = new ArrayList<>();

                if (response == null || response.size() == 0) return;

                newOrderDetails.addAll(response);

                // When resumed the rows are applied at once as a refresh; otherwise they wait in
                // newOrderDetails for onResume.
                if (isResumed()) {
                    Log.e("OrderListFragment", "onSuccess:isresumed " + isResumed());
                    handleOrders(true, newOrderDetails);
                    newOrderDetails = null;
                    hasNewOrder = false;
                }

                Log.e("OrderListFragment", "notifyHasNewOrder onSuccess: " + response);
            }

            @Override
            public void onFailure(Status status, VapException e) {
                Log.e("OrderListFragment", "notifyHasNewOrder  fail: ");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("OrderListFragment", this.toString() + "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public String toString() {
        return "ordertype " + orderType + "  orderstate  " + orderState + "  ";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("OrderListFragment", "onDestroyView: " + this.toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("OrderListFragment", "onDetach: " + this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("OrderListFragment", "onResume: " + this.toString());
        if (firstLoad || viewReady) {//首次进入界面或者之前进入过界面
            // A held background result is applied as a refresh on return, and newOrderDetails is
            // cleared so it is shown only once.
            if (hasNewOrder && newOrderDetails != null) {
                Log.e("OrderListFragment", "onResume: mhasneworder " + hasNewOrder + "mNewOrderDetails != null   " + this.toString());
                handleOrders(true, newOrderDetails);
                newOrderDetails = null;
            }
        } else {
            showLoading();
            refreshView.triggerRefresh(true);
            hasNewOrder = false;
        }

        saveSellerId();
    }

    private void saveSellerId() {
        String sellerId = null;
        // If the login response or its info is missing, the exception is caught and a null
        // SellerID is recorded.
        try {
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 添加sellerId作为页面属性
        UtTracker.updatePageProperties("SellerID", sellerId);
    }

    @Override
    protected void onRetryClick(View v, int position) {
        // Retry repeats the initial load: loading view first, then a refresh on the refresh view.
        this.showLoading();
        this.refreshView.triggerRefresh(true);
        UtTracker.trackClick(OrderTrackingKeys.errorClick);
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.wdc_order_empty;
    }

    @Override
    public String getPageName() {
        // Maps the state to its tracking page name; any state not listed, such as MORE, falls back
        // to Order_Page.
        if (orderState == OrderConstants.OrderState.FINISH) return OrderTrackingKeys.finishedPage;
        else if (orderState == OrderConstants.OrderState.REFUND)
            return OrderTrackingKeys.refundPage;
        else if (orderState == OrderConstants.OrderState.SHIPED)
            return OrderTrackingKeys.shippedPage;
        else if (orderState == OrderConstants.OrderState.CLOSE) return OrderTrackingKeys.closedPage;
        else if (orderState == OrderConstants.OrderState.UNPAY)
            return OrderTrackingKeys.pendingPayPage;
        else if (orderState == OrderConstants.OrderState.UNSHIP)
            return OrderTrackingKeys.pendingShipPage;
        return "Order_Page";
    }

    public void hideContentView() {
        // Called by the activity on the outgoing fragment before it is detached. showContentView
        // makes the content view visible again on the incoming one.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while contentView is null, so calling it on a fragment whose view does not
     * exist yet is harmless.
     */
    public void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
