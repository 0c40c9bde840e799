/*
 * Lays out a RecyclerView as header views, then the data list, then footer views, and maps each
 * position to a view type and a holder. Header types count up from 10000 and footer types from
 * 20000, so createHolder can recover a list index by subtracting the base. Data rows get the small
 * types handed out by ItemDelegateManager. They are inflated from their delegate's layout and
 * bound through it, while header and footer rows wrap the view passed in and are never bound.
 * Every change to data or footers calls notifyDataSetChanged.
 */
package com.jalnelix.campus.customer.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.campus.customer.recycleview.delegate.ItemDelegateManager;
import com.jalnelix.campus.customer.recycleview.delegate.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter {

    protected int headerTypeStart = 10000;
    /**
     * Next footer type to hand out. addFooter takes it and then increments it, so each footer's
     * type is 20000 plus its index in the footers list.
     */
    protected int footerTypeStart = 20000;

    protected Context context;

    protected ArrayList<FixedViewInfo> headers = new ArrayList<>();
    protected ArrayList<FixedViewInfo> footers = new ArrayList<>();

    private  ItemDelegateManager delegateManager;

    protected List<T> data;


    public HeaderFooterAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        delegateManager = new ItemDelegateManager<T>();
    }

    @Override
    public void onBindViewHolder(@SuppressWarnings("NullableProblems") RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        // Types are tested from the highest base down, so a footer type is never read as a header
        // type. The header or footer view itself is wrapped, so each such view backs a single
        // holder.
        if (viewType >= 20000) {
            holder = CommonViewHolder.createFromView(context, footers.get(viewType - 20000).getView());
        } else if (viewType >= 10000) {
            holder = CommonViewHolder.createFromView(context, headers.get(viewType - 10000).getView());
        } else {
            int layoutId = delegateManager.getItemLayoutId(viewType);
            holder = CommonViewHolder.createFromLayout(context, parent, layoutId);
        }
        return holder;
    }

    public void bindItem(CommonViewHolder holder, int position) {
        if (getItemViewType(position) > 10000) {
            //header or footer no need to trans
            return;
        }
        // Data rows are indexed past the headers. With 2 headers, position 4 binds data item 2,
        // and that shifted index is also the position the delegates see.
        delegateManager.convert(holder,position-headers.size(),data.get(position - headers.size()));
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 3 data items and 1 footer: positions 0-1 are headers and 2-4 are
        // data. Position 5 gives footer index 5 - 2 - 3 = 0, so its type is 20000.
        if (position < headers.size()) {
            return headers.get(position).getViewType();
        } else if (position < headers.size() + data.size()) {
            return delegateManager.getViewType(position-headers.size(),data.get(position - headers.size()));
        } else {
            return footers.get(position - headers.size() - data.size()).getViewType();
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + headers.size() + footers.size();
    }

    public int getDataSize() {
        return data.size();
    }

    public HeaderFooterAdapter<T> addFooter(View footer) {
        FixedViewInfo fixedViewInfo = new FixedViewInfo(footer, footerTypeStart);
        footers.add(fixedViewInfo);
        footerTypeStart++;
        notifyDataSetChanged();
        return this;
    }


    public void addItemViewDelegate(ItemViewDelegate<T> delegate){
        delegateManager.addDelegate(delegate);
    }

    public void addData(List<T> newData) {
        // A null or empty list is ignored and no refresh is triggered.
        if (newData == null || newData.size() == 0) {
            return;
        }
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void replaceData(List<T> newData){
        // Empties the list before copying, so afterwards the adapter holds only newData.
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    private static class FixedViewInfo {

        View view;
        int viewType;

        public FixedViewInfo(View view, int viewType) {
            this.view = view;
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public View getView() {
            return view;
        }
    }
}
