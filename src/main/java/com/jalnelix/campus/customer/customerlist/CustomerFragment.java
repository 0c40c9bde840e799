/*
 * Shows a three-option customer-type bar and, below it, one child list fragment per type in the
 * content container, creating each child on first selection and caching it for reuse. A tab click
 * goes through onTypeSelected, which moves the bar highlight and then calls showFragment to detach
 * the visible child and add or reattach the chosen one. A login broadcast only sets needRefresh;
 * the next onResume drops every cached child and rebuilds the "all" list. customerType,
 * currentFragment and fragmentCache together describe what is on screen and change together.
 */
package com.jalnelix.campus.customer.customerlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.koudai.lib.util.ScreenUtil;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusBaseFragment;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.customer.R;
import com.jalnelix.campus.customer.view.CustomerTypeBarItem;
import com.jalnelix.login.constant.LoginActions;

import java.util.HashMap;

public class CustomerFragment extends WDCampusBaseFragment{

    private LinearLayout mCustomerTypeLayout;
    /**
     * Starts as "all", so the first highlight and the first showFragment call both pick that tab;
     * only showFragment changes it.
     */
    private String customerType = "all"; // 顾客类型
    /**
     * Keyed by the same type strings as the bar items; each entry stays in the child fragment
     * manager, attached or detached, until a login refresh removes them all.
     */
    private HashMap<String, CustomerListFragment> fragmentCache = new HashMap<>();
    private CustomerListFragment currentFragment;//当前显示的fragment
    /**
     * Set by the broadcast receiver and consumed in onResume; while it is true, isCurrentType
     * returns false for every type.
     */
    private boolean needRefresh = false; //更新客户列表的标志

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_customer_fm_customer;
    }

    @Override
    protected void onContentLayoutCreated(FrameLayout contentLayout) {
        super.onContentLayoutCreated(contentLayout);
        mCustomerTypeLayout = (LinearLayout)contentLayout.findViewById(R.id.layout_customer_type);
        addTypeBarItems(mCustomerTypeLayout);
    }

    private boolean receiverRegistered = false;
    /**
     * A login broadcast without a "code" extra reads as 1, so it also schedules a refresh; any
     * other code is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LoginActions.LOGIN_ACTION)){
                int code = intent.getIntExtra("code",1);
                if(1==code){
                    needRefresh=true;
                }
            }
        }
    };

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginActions.LOGIN_ACTION);
        // Registered on the Application, so it keeps receiving while this fragment is in the
        // background. onDestroy must unregister on the same Application. From API 33 the flag is
        // required (targetSdk 34); RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, as the
        // app's signature permission does below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().getApplication().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        receiverRegistered = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            WDCampusBaseActivity activity = (WDCampusBaseActivity) getActivity();
            activity.initToolbar();
            activity.setToolbarTitle("顾客");
        }
        showFragment(customerType);

        // 注册广播接收器
        if (!receiverRegistered) {
            registerLoginReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the Application, the same object that registerLoginReceiver registered
        // on.
        if (receiverRegistered && receiver != null) {
            getActivity().getApplication().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        // The teardown runs before super.onResume, so the new "all" child is already committed
        // when the base class resumes.
        if(needRefresh){
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (CustomerListFragment cached : fragmentCache.values()) {
                ft.remove(cached);
            }
            ft.commitAllowingStateLoss();
            // Nulling currentFragment, and leaving needRefresh true until after onTypeSelected,
            // makes isCurrentType false, so "all" is rebuilt even when it is already the selected
            // tab.
            currentFragment = null;
            fragmentCache.clear();
            onTypeSelected("all");
            needRefresh=false;
        }
        super.onResume();
    }

    private void addTypeBarItems(LinearLayout parent){
        String[] types = {"all", "new_custom", "silent_custom"};
        for (String type : types){
            final  CustomerTypeBarItem typeItem = new CustomerTypeBarItem(getActivity(),type);
            typeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTypeSelected(typeItem.getCustomerType());
                }
            });
            // Each item gets an equal share of the screen width; for example, a 1080-pixel-wide
            // screen gives three items of 360 pixels.
            parent.addView(typeItem,new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(getActivity()) / types.length, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The highlight is set here, before any list is shown, because updateSelection later
        // clears whichever item matches customerType.
        CustomerTypeBarItem firstItem = findTypeBarItem(customerType);
        firstItem.setChosen(true);
    }

    /**
     * 顾客类型选择监听
     */
    private void onTypeSelected(String type) {
        // Repeated taps on the tab that is already showing do nothing.
        if (!isCurrentType(type)) {
            updateSelection(type);
            showType(type);
        }
    }

    /**
     * 显示不同类型的顾客列表
     */
    private void showType(String type) {
        showFragment(type);
    }

    /**
     * 更新选中状态颜色
     */
    private void updateSelection(String type) {
        CustomerTypeBarItem original = findTypeBarItem(customerType);// 之前选中的TypeBarItem
        original.setChosen(false);
        CustomerTypeBarItem current = findTypeBarItem(type);// 当前点击选中的TypeBarItem
        current.setChosen(true);
    }

    /**
     * 根据customerType找到对应的TypeBarItem
     */
    private CustomerTypeBarItem findTypeBarItem(String type) {
        // Only valid after addTypeBarItems has filled the layout; an empty layout or a null type
        // throws instead of returning null.
        if (mCustomerTypeLayout == null || mCustomerTypeLayout.getChildCount() < 1 || type == null) {
            throw new NullPointerException("mCustomerTypeLayout or customerType is nulll");
        }

        final int count = mCustomerTypeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is cast, so the layout must hold only CustomerTypeBarItem views.
            CustomerTypeBarItem item = (CustomerTypeBarItem) mCustomerTypeLayout.getChildAt(i);
            if (item.getCustomerType().equals(type)) {
                return item;
            }
        }

        // 找不到默认返回第一项
        return (CustomerTypeBarItem) mCustomerTypeLayout.getChildAt(0);
    }

    private void showFragment(String type) {
        if (!isCurrentType(type)) {
            customerType = type;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Detaching keeps the child in the manager and in fragmentCache; its root view is
            // hidden first and is reused when the child is attached again.
            if(currentFragment != null){
                currentFragment.hideRootView();
                ft.detach(currentFragment);
            }
            CustomerListFragment fragment = fragmentCache.get(type);
            if(fragment == null){
                fragment = CustomerListFragment.newInstance(type);
                fragmentCache.put(type,fragment);
                // A new child is added to the content container, while a cached one is only
                // reattached, so its loaded pages are kept.
                ft.add(R.id.layout_customer_content,fragment);
            }else{
                ft.attach(fragment);
            }
            fragment.showRootView();
            // commitAllowingStateLoss lets the switch go through even after the host state was
            // saved, at the cost that the transaction may be lost on restore.
            ft.commitAllowingStateLoss();
            currentFragment = fragment;
            // Tracking fires on every real switch, including the first display from onViewCreated
            // and the rebuild after login.
            trackClick(type);
        }
    }

    private void trackClick(String type) {
        // A type outside the three known strings sends no event.
        switch (type){
            case "all":
                UtTracker.trackClick("Customer_All_Click");
                break;
            case "silent_custom":
                UtTracker.trackClick("Customer_Slient_Click");
                break;
            case "new_custom":
                UtTracker.trackClick("Customer_New_Click");
                break;
        }
    }

    private boolean isCurrentType(String type) {
        // True only when no refresh is pending, a child is showing, and that child is for this
        // type.
        return !needRefresh&&currentFragment!=null&&customerType.equals(type);
    }

}
