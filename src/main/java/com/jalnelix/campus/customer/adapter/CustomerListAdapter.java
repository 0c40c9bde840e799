/*
 * Recycler adapter for a customer list whose row layout depends on a type string; data rows open
 * the customer detail page for their buyer when tapped, while header and footer rows get no click
 * handler.
 */
package com.jalnelix.campus.customer.adapter;

import android.content.Context;
import android.view.View;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.customer.listitem.CustomerTradeItem;
import com.jalnelix.campus.customer.listitem.FirstOrderItem;
import com.jalnelix.campus.customer.listitem.RecentTradeItem;
import com.jalnelix.campus.customer.recycleview.CommonViewHolder;
import com.jalnelix.campus.customer.recycleview.HeaderFooterAdapter;
import com.jalnelix.campus.customer.recycleview.delegate.ItemViewDelegate;
import com.jalnelix.campus.customer.vap.model.response.ListCustomerInfo;

import java.util.HashMap;
import java.util.Map;

public class CustomerListAdapter extends HeaderFooterAdapter {


    public CustomerListAdapter(Context context, String type){
        super(context);
        addItemViewDelegate(createDataSource(type));
    }

    /**
     * Maps the list type to a row delegate: "all" and any unknown value use CustomerTradeItem,
     * "new_custom" uses FirstOrderItem, "silent_custom" uses RecentTradeItem; a null type throws
     * NullPointerException in the switch.
     */
    private ItemViewDelegate<ListCustomerInfo> createDataSource(String type){
        ItemViewDelegate<ListCustomerInfo> listItem;
        switch (type){
            case "all":
                listItem = new CustomerTradeItem();
                break;
            case "new_custom":
                listItem = new FirstOrderItem();
                break;
            case "silent_custom":
                listItem = new RecentTradeItem();
                break;
            default:
                listItem = new CustomerTradeItem();
                break;
        }
        return listItem;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        super.bindItem(holder, position);

        // 头部和尾部之外的数据项才可点击
        if (getItemViewType(position) < 10000) {
            // Adapter positions count headers first, so subtracting headers.size() gives the data
            // index; with two headers, position 5 reads data item 3.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    // Every data entry must be a ListCustomerInfo for this cast; its buyerId
                    // becomes the buyerId parameter of the customer/detail URL.
                    params.put("buyerId", ((ListCustomerInfo) data.get(position - headers.size())).buyerId);
                    UrlRouter.open(context, UrlRouter.buildUrl("customer/detail", params));
                }
            });
        }

    }

}
