/*
 * Hosts the order list screen: a title view that opens an order-type popup, a four-tab state bar,
 * and one cached OrderListFragment per type/state pair shown in a shared container. onCreate reads
 * the initial type and state from URL parameters, builds the tab bar, loads the matching fragment,
 * then registers a receiver for order close and delivery broadcasts. Tab clicks and popup choices
 * both end in loadFragment, which detaches the current fragment and attaches or adds the target;
 * orderType, orderState and currentFragment hold the shared selection. Broadcasts remove the
 * affected order from cached lists and ask the lists it moved to to refetch, so only fragments
 * already created are touched.
 */
package com.jalnelix.campus.order.orderlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koudai.lib.util.ScreenUtil;
import com.jalnelix.android.lib.ut.TrackablePage;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.parse.OrderParser;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.dialog.OrderChoosePopup;
import com.jalnelix.campus.order.view.list.OrderListStateBarItem;

/**
 * 订单列表页面,展示某种类型或状态的订单
 */
public class OrderListActivity extends WDCampusMutiStatusBaseActivity implements TrackablePage {
    /**
     * Defaults used when the URL carries no orderType or orderState parameter; the state default
     * is also the tab that resetToType highlights whenever the type changes.
     */
    private static final OrderConstants.OrderType defaultOrderType = OrderConstants.OrderType.ALL;
    private static final OrderConstants.OrderState defaultOrderState = OrderConstants.OrderState.UNSHIP;
    /**
     * 订单类型
     */
    private OrderConstants.OrderType orderType = defaultOrderType;

    /**
     * 订单状态
     */
    private OrderConstants.OrderState orderState = defaultOrderState;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
     * receiver leaks or unregistering throws.
     */
    private BroadcastReceiver orderReceiver;
    /**
     * Holds one OrderListStateBarItem per tab, in UNSHIP, UNPAY, SHIPED, MORE order; findStateItem
     * and selectStateItem cast every child to that type.
     */
    private LinearLayout                         stateBar;
    /**
     * Holds every fragment created so far, keyed by fragmentKey(type, state). Entries are never
     * removed, so returning to a combination reattaches the same instance with its loaded list.
     */
    private SparseArrayCompat<OrderListFragment> fragments = new SparseArrayCompat<>();
    /**
     * Both views are assigned in getTitleView; showOrderType and the popup callbacks use them, so
     * the title view must have been inflated before initViews runs.
     */
    private TextView  orderTypeView;
    private ImageView indicatorView;

    // 避免重复添加相同的Fragment
    private OrderListFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL parameters must be read before initViews and loadInitialOrders, which use
        // orderType and orderState to set the title, highlight a tab and pick the first fragment.
        readIntentArguments();
        setContentView(R.layout.wdc_order_ac_orderlist_real);
        this.initViews();
        this.loadInitialOrders();
        // Registered last, so a broadcast can only arrive once the state bar and the fragment
        // cache exist.
        registerOrderReceiver();
    }

    private void registerOrderReceiver() {
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Broadcasts without an OrderDetail extra are ignored; the order's own type and
                // state decide which cached lists are updated.
                OrderDetail order = (OrderDetail) intent.getSerializableExtra("orderDetail");
                if (order != null) {
                    String orderId = order.orderId;
                    OrderConstants.OrderType orderType = order.getOrderType();
                    OrderConstants.OrderState orderState = order.getOrderState();
                    // Only the two actions added to the filter reach here, and the action string
                    // chooses between close and delivery handling.
                    if (action.equals("intent.action.closeOrder")) {
                        onOrderClosed(orderId, orderType, orderState);
                    } else if (action.equals("intent.action.deliveryOrder")) {
                        onOrderDelivered(orderId, orderType, orderState);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.closeOrder");
        intentFilter.addAction("intent.action.deliveryOrder");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the receiver is registered as not exported; on older versions it instead
        // requires senders to hold this app-specific permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(orderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(orderReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(orderReceiver);
        super.onDestroy();
    }

    private void loadInitialOrders() {
        loadFragment(orderType, orderState);
    }

    /**
     * Resets both fields to the defaults first, then overrides each only when its URL parameter is
     * present, turning the string into an enum with OrderParser.
     */
    private void readIntentArguments() {
        this.orderType = defaultOrderType;
        this.orderState = defaultOrderState;

        String argOrderType = this.getUrlParam("orderType");
        if (argOrderType != null) {
            this.orderType = OrderParser.parseOrderTypeCode(argOrderType);
        }
        String argOrderState = this.getUrlParam("orderState");
        if (argOrderState != null) {
            this.orderState = OrderParser.parseOrderStateCode(argOrderState);
        }
    }

    @Override
    protected View getTitleView() {
        View titleView = LayoutInflater.from(this).inflate(R.layout.wdc_order_toobar_order_type, null);
        this.indicatorView = (ImageView) titleView.findViewById(R.id.img_toolbar_indicator);
        this.orderTypeView = (TextView) titleView.findViewById(R.id.tv_toolbar_order_type);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator shows the selected drawable while the popup is open;
                // onTypeDismissed in the popup callback switches it back.
                OrderListActivity.this.indicatorView.setImageResource(R.drawable.wdc_order_toolbar_indicator_selected);
                OrderListActivity.this.showTypeDialog();
            }
        });
        return titleView;
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.wdc_order_ac_orderlist;
    }

    private void initViews() {
        this.findStateBar();
        this.showOrderType(this.orderType);
        this.setupStateBar();
    }

    private void findStateBar() {
        this.stateBar = (LinearLayout) this.findViewById(R.id.layout_order_statebar);
    }

    private void showOrderType(OrderConstants.OrderType orderType) {
        // The title text is looked up by the type's orderTypeIndex in
        // OrderConstants.orderTypeNames.
        this.orderTypeView.setText(OrderConstants.orderTypeNames.get(orderType.orderTypeIndex));
    }

    private void setupStateBar() {
        if (this.stateBar != null) {
            this.stateBar.removeAllViews();
        }
        OrderConstants.OrderState[] states = {OrderConstants.OrderState.UNSHIP, OrderConstants.OrderState.UNPAY,
                OrderConstants.OrderState.SHIPED, OrderConstants.OrderState.MORE};
        for (final OrderConstants.OrderState state : states) {
            OrderListStateBarItem item = new OrderListStateBarItem(this, state);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderListActivity.this.onStateSelected(state);
                }
            });

            // Each tab gets an equal share of the screen width, e.g. 1080 px / 4 tabs = 270 px,
            // and a height of -1, which is MATCH_PARENT.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ScreenUtil.getScreenWidth(this)) / states.length, -1);
            this.stateBar.addView(item, params);
        }
        // Highlights the tab for the initial state; a state with no tab of its own falls back to
        // the last, MORE, tab inside findStateItem.
        this.findStateItem(this.orderState).setState(this.orderState, true);
    }

    private void showStateDialog() {

        OrderChoosePopup dialog = new OrderChoosePopup(this, LayoutInflater.from(this).inflate(R.layout.wdc_order_dialog_select_state, null), OrderConstants.OrderChooseAction.CHOOSE_STATE, createDialogListener());

        int drawableWidth = getResources().getDimensionPixelOffset(R.dimen.wdc_order_choose_state_dialog_width);
        // Right-aligns the popup under the state bar: screen width minus popup width minus an
        // extra inset, e.g. 1080 − 400 − 20 = 660 px from the left; the negated y offset pulls it
        // up over the bar.
        int offsetX = ScreenUtil.getScreenWidth(this) - drawableWidth - getResources().getDimensionPixelSize(R.dimen.wdc_order_choose_state_dialog_xoffset);
        int offsetY = -getResources().getDimensionPixelSize(R.dimen.wdc_order_choose_state_dialog_yoffset);
        dialog.showAsDropDown(stateBar, offsetX, offsetY);
    }

    private void showTypeDialog() {

        OrderChoosePopup dialog = new OrderChoosePopup(this, LayoutInflater.from(this).inflate(R.layout.wdc_order_dialog_select_type, null), OrderConstants.OrderChooseAction.CHOOSE_TYPE, createDialogListener());

        int drawableWidth = getResources().getDimensionPixelOffset(R.dimen.wdc_order_choose_type_dialog_width);
        int offsetX = ScreenUtil.getScreenWidth(this) - drawableWidth;
        // Centres the popup under the toolbar and then shifts it left by a fixed inset, e.g. (1080
        // − 600) / 2 − 30 = 210 px for a 1080 px screen and a 600 px popup.
        offsetX = offsetX / 2 - getResources().getDimensionPixelSize(R.dimen.wdc_order_choose_type_dialog_xoffset);
        int offsetY = -getResources().getDimensionPixelSize(R.dimen.wdc_order_choose_type_dialog_yoffset);
        dialog.showAsDropDown(toolbar, offsetX, offsetY);
    }

    /**
     * Tab clicks and the state popup both come through here: switchState moves the tab highlight,
     * and onStateChosen either opens the MORE popup or loads the list.
     */
    private void onStateSelected(OrderConstants.OrderState state) {
        switchState(state);
        onStateChosen(state);
    }

    /**
     * 将Tab切换到对应的state
     *
     * @param state 切换tab的状态
     */
    private void switchState(OrderConstants.OrderState state) {
        if (this.stateBar == null) {
            return;
        }
        OrderListStateBarItem newItem = findStateItem(state);
        OrderListStateBarItem oldItem = findStateItem(this.orderState);
        // Comparing tab items rather than states means two states without their own tab, which
        // both resolve to the MORE item, count as the same tab and leave the highlight unchanged.
        if (newItem == oldItem) {
            return;
        }
        this.selectStateItem(state);
    }

    private void onStateChosen(OrderConstants.OrderState state) {
        // 如果选择更多的话，显示对应的Dialog
        if (state == OrderConstants.OrderState.MORE) {
            this.showStateDialog();

            UtTracker.trackClick(OrderTrackingKeys.orderStatusClick);
        } else {
            // 加载对应的状态fragment
            this.loadFragment(this.orderType, state);
        }
    }

    /**
     * resetToType must run first: it compares against the old orderType and sets orderState to
     * UNSHIP without touching orderType, so reloadForType still sees a different type and loads
     * (new type, UNSHIP).
     */
    private void onTypeSelected(OrderConstants.OrderType type) {
        // 重置列表为对应的类型
        this.resetToType(type);
        // 重新加载类型对应的列表
        this.reloadForType(type);
    }

    /**
     * 重新加载对应类型的订单
     *
     * @param orderType
     */
    private void reloadForType(OrderConstants.OrderType orderType) {
        // A null type, or choosing the type already shown, loads nothing.
        if (orderType != null) {
            if (orderType != this.orderType) {
                this.loadFragment(orderType, this.orderState);
            }
        }
    }

    /**
     * 重置列表为对应类型，刷新标题，重新选择状态
     *
     * @param orderType
     */
    private void resetToType(OrderConstants.OrderType orderType) {
        if (orderType != null) {
            if (orderType != this.orderType) {
                this.showOrderType(orderType);
                this.selectStateItem(defaultOrderState);
                this.orderState = OrderConstants.OrderState.UNSHIP;
            }
        }
    }

    private void selectStateItem(OrderConstants.OrderState state) {
        // Clears the highlight on every tab before setting the chosen one, so exactly one tab is
        // highlighted afterwards.
        int childNumber = this.stateBar.getChildCount();
        for (int i = 0; i < childNumber; i++) {
            OrderListStateBarItem item = (OrderListStateBarItem) this.stateBar.getChildAt(i);
            item.setState(item.getOrderState(), false);
        }
        this.findStateItem(state).setState(state, true);
    }

    private OrderChoosePopup.OrderChooseCallback createDialogListener() {
        return new OrderChoosePopup.OrderChooseCallback() {
            @Override
            public void onTypeDismissed() {
                OrderListActivity.this.indicatorView.setImageResource(R.drawable.wdc_order_toolbar_indicator_normal);
            }

            @Override
            public void onStateDismissed() {
                // Closing the state popup moves the highlight from MORE back to the tab of the
                // state actually shown; after a popup choice orderState already holds the new
                // state.
                OrderListActivity.this.selectStateItem(OrderListActivity.this.orderState);
            }

            @Override
            public void onTypeChosen(OrderConstants.OrderType orderType) {
                OrderListActivity.this.onTypeSelected(orderType);
            }

            @Override
            public void onStateChosen(OrderConstants.OrderState orderState) {
                OrderListActivity.this.onStateSelected(orderState);
            }
        };
    }

    /**
     * 如果当前显示的状态跟传递进来的地址一样的话，则不用再加载
     *
     * @param orderType
     * @param orderState
     */
    private boolean isCurrentSelection(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        // With no fragment yet every request loads; afterwards a request equal to the stored type
        // and state is skipped.
        if (this.currentFragment != null) {
            if (orderState == OrderConstants.OrderState.MORE) {
                throw new IllegalStateException("illegal state " + orderState);
            }

            return orderType == this.orderType && orderState == this.orderState;
        }

        return false;
    }

    private void loadFragment(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        if (isCurrentSelection(orderType, orderState)) {
            return;
        }
        // The fields change before the transaction is built, so later isCurrentSelection checks
        // and popup callbacks already see the new selection.
        this.orderType = orderType;
        this.orderState = orderState;

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (this.currentFragment != null) {
            // The outgoing fragment's content is hidden and the fragment detached rather than
            // removed, so the instance and its fields stay available in the cache.
            this.currentFragment.hideContentView();
            transaction.detach(this.currentFragment);
        }

        int key = this.fragmentKey(orderType, orderState);
        OrderListFragment target = this.fragments.get(key);
        // A first visit creates the fragment from the enum descriptor strings and adds it to the
        // container; later visits only reattach the cached instance.
        if (target == null) {
            target = OrderListFragment.newInstance(orderType.orderTypeDes, orderState.orderStateDes);
            this.fragments.put(key, target);
            transaction.add(R.id.wdc_base_layout_fragment, target);
        } else {
            transaction.attach(target);
        }
        // Makes the content visible again on a reattached fragment whose view was hidden by
        // hideContentView.
        target.showContentView();

        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, in which case the transaction is not kept if the activity is restored.
        transaction.commitAllowingStateLoss();
        this.currentFragment = target;
    }

    private OrderListStateBarItem findStateItem(OrderConstants.OrderState state) {
        // Throws when the bar has not been built or is empty, or for a null state.
        if (this.stateBar == null || this.stateBar.getChildCount() < 1 || state == null) {
            throw new NullPointerException("mOrderStateBar or orderstate is nulll");
        }
        int count = this.stateBar.getChildCount();
        for (int i = 0; i < count; i++) {
            OrderListStateBarItem item = (OrderListStateBarItem) this.stateBar.getChildAt(i);
            if (item.getOrderState() == state) {
                return item;
            }
        }

        // A state with no tab of its own, such as CLOSE chosen from the popup, resolves to the
        // last child, which setupStateBar makes the MORE tab.
        return (OrderListStateBarItem) this.stateBar.getChildAt(count - 1);
    }

    /**
     * Removes the order from the list of its previous state under both its own type and ALL, then
     * asks the CLOSE lists under the same two types to refetch; lists never created are skipped.
     */
    private void onOrderClosed(String orderId, OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        this.notifyFragmentOrder(orderId, orderType, orderState);
        this.refreshFragment(orderType, OrderConstants.OrderState.CLOSE);
        this.notifyFragmentOrder(orderId, OrderConstants.OrderType.ALL, orderState);
        this.refreshFragment(OrderConstants.OrderType.ALL, OrderConstants.OrderState.CLOSE);

        Toast.makeText(this, "订单关闭成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * A cash-on-delivery order moves to FINISH on delivery and any other type to SHIPED; the list
     * it left loses the order and the list it joined refetches, under both its own type and ALL.
     */
    private void onOrderDelivered(String orderId, OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        if (orderType == OrderConstants.OrderType.CASH_ON_DELIVERY) {
            this.refreshFragment(orderType, OrderConstants.OrderState.FINISH);
        } else {
            this.refreshFragment(orderType, OrderConstants.OrderState.SHIPED);
        }
        this.notifyFragmentOrder(orderId, orderType, orderState);
        this.notifyFragmentOrder(orderId, OrderConstants.OrderType.ALL, orderState);

        if (orderType == OrderConstants.OrderType.CASH_ON_DELIVERY) {
            this.refreshFragment(OrderConstants.OrderType.ALL, OrderConstants.OrderState.FINISH);
        } else {
            this.refreshFragment(OrderConstants.OrderType.ALL, OrderConstants.OrderState.SHIPED);
        }

        Toast.makeText(this, "订单发货成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Like refreshFragment, this only looks in the cache, so a combination that was never opened
     * is silently skipped.
     */
    private void notifyFragmentOrder(String orderId, OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        OrderListFragment target = this.fragments.get(this.fragmentKey(orderType, orderState));
        if (target != null) {
            target.removeOrderFromList(orderId);
        }
    }

    private void refreshFragment(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        OrderListFragment target = this.fragments.get(this.fragmentKey(orderType, orderState));
        if (target != null) {
            target.notifyHasNewOrder();
        }
    }

    /**
     * Each type occupies a block of orderStateNames.size() keys; with 7 state names, type index 2
     * and state index 3 give 7 * 2 + 3 = 17.
     */
    private int fragmentKey(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        return OrderConstants.orderStateNames.size() * orderType.orderTypeIndex + orderState.orderStateIndex;
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.wdc_order_empty;
    }
}
