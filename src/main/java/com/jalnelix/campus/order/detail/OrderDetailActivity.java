/*
 * Shows one order's details. The order id comes from the page's URL parameter, the detail is
 * fetched through OrderApi, and the result is bound into a single OrderDetailItemView, with the
 * base activity's empty, content, network-error and system-error states around it. A broadcast
 * receiver registered in onCreate and removed in onDestroy reloads the page when this same order
 * is closed or delivered. Each resume reports the logged-in seller id as a page property, and the
 * retry button on an error page logs a click and fetches again.
 */
package com.jalnelix.campus.order.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.api.OrderApi;
import com.jalnelix.campus.order.vap.model.request.ReqOrderDetail;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.factory.OrderDetailItemView;
import com.jalnelix.login.LoginManager;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends WDCampusMutiStatusBaseActivity {

    /**
     * Container from the layout; detailView is the only child added to it here, at full width with
     * zero margins.
     */
    private LinearLayout detailLayout;
    private OrderDetailItemView detailView;
    /**
     * Created in onCreate and kept so that onDestroy unregisters the same instance.
     */
    private BroadcastReceiver closeOrDeliverReceiver;

    /**
     * Null until readOrderId finds the orderId URL parameter; the receiver compares each
     * broadcast's order against it.
     */
    private String orderId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_order_ac_order_detail);
        // initViews runs first so the empty state is showing before any request. readOrderId may
        // call finish, but onCreate keeps going: it skips the load while orderId is null and still
        // registers the receiver, so the unregister in onDestroy always has a matching
        // registration.
        initViews();
        readOrderId();
        if (orderId != null) {
            loadOrderDetail();
        }
        registerCloseOrDeliverReceiver();

    }

    /**
     * 监听关闭订单和发货的广播，收到后重新加载订单详情
     */
    private void registerCloseOrDeliverReceiver() {
        // A broadcast without an orderDetail extra, or for another order, is ignored. Both actions
        // clear the page and reload this order.
        closeOrDeliverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The extra is read as a serialized OrderDetail, and only its orderId field is
                // used here.
                OrderDetail detail = (OrderDetail) intent.getSerializableExtra("orderDetail");

                if (detail != null && orderId != null && orderId.equals(detail.orderId)) {
                    if (action.equals("intent.action.closeOrder")) {
                        OrderDetailActivity.this.showEmpty();
                        OrderDetailActivity.this.requestOrderDetail(detail.orderId);
                    } else if (action.equals("intent.action.deliveryOrder")){
                        OrderDetailActivity.this.showEmpty();
                        OrderDetailActivity.this.requestOrderDetail(detail.orderId);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.closeOrder");
        filter.addAction("intent.action.deliveryOrder");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions
        // let in only senders holding the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeOrDeliverReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeOrDeliverReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportSellerId();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the unconditional registration in
        // onCreate.
        unregisterReceiver(closeOrDeliverReceiver);
        super.onDestroy();
    }

    /**
     * 上报卖家ID
     */
    private void reportSellerId() {
        String sellerId = null;
        // Any exception along this chain, such as a missing login response, is caught. sellerId
        // then stays null, and the property is still updated with that null.
        try {
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.updatePageProperties("SellerID", sellerId);
    }

    /**
     * 获取页面参数，初始化数据
     */
    private void readOrderId() {
        // 获取订单Id
        String orderId = getUrlParam("orderId");
        if (orderId != null) {
            this.orderId = orderId;
        } else {
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_order_detail_title);
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.wdc_order_empty;
    }

    private void initViews() {
        detailLayout = (LinearLayout) findViewById(R.id.layout_order_detail);
        detailView = new OrderDetailItemView(this);
        ViewDividers.addViewWithMargins(this, detailLayout, detailView);

        showEmpty();
    }

    private void loadOrderDetail() {
        requestOrderDetail(orderId);
    }

    /**
     * Public and takes an id so the receiver can reload by the broadcast's order id, while
     * loadOrderDetail passes the stored field. Each call starts its own request, and its callback
     * alone decides which state the page shows.
     */
    public void requestOrderDetail(String orderId){
        ReqOrderDetail req = new ReqOrderDetail();
        req.orderId = orderId;
        VapManager.getInstance().getService(OrderApi.class).queryOrderDetail(req, new SafeApiCallback<OrderDetail>(this) {
            @Override
            public void onSuccess(OrderDetail orderDetails) {

                // A successful call with no body is treated like a server fault and shows the
                // system-error page.
                if (orderDetails == null) {
                    Log.e("OrderDetailActivity","orderDetails == null");
                    showSystemError();
                } else {
                    showOrderDetail(orderDetails);
                    Log.e("OrderDetailActivity", "orderDetails = " + orderDetails.toString());
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // Only the status code -100000 selects the network-error page; a null status or
                // any other code shows the system-error page.
                if (status != null && status.getCode() == -100000) {
                    showNetworkError();
                } else {
                    showSystemError();
                }
            }
        });
    }
    /**
     * 显示从服务器读取的订单详情数据
     */
    private void showOrderDetail(OrderDetail orderDetails) {
        // Binding comes first so the view already holds the new order when the content state
        // appears.
        detailView.bind(orderDetails);
        showContent(); // 显示页面内容
    }

    @Override
    public void onRetryClick(View v, int errorType) {
        // The click is tracked before reloading with the stored orderId.
        UtTracker.trackClick(OrderTrackingKeys.errorClick);
        loadOrderDetail(); // 重新加载订单信息
    }


}
