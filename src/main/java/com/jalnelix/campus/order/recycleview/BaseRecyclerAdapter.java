/*
 * Drives a RecyclerView list whose positions run headers first, then data items, then footers.
 * getItemViewType maps a position to a view type, onCreateHolder maps the type back to a view, and
 * onBindHolder fills data rows through the ItemViewDelegateManager, which picks the registered
 * delegate for each item. Header types count up from 10000, footer types from 20000, and delegate
 * types count up from 0, so the type alone tells which part a row belongs to.
 */
package com.jalnelix.campus.order.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.campus.order.recycleview.delegate.ItemViewDelegate;
import com.jalnelix.campus.order.recycleview.delegate.ItemViewDelegateManager;

import java.util.ArrayList;
import java.util.List;

/*
 * Reycleview的普通adapter类，添加了对列表item的展示扩展，
 * 原始创建的View需实现ItemViewDelegate的监听
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    private ItemViewDelegateManager<T> delegateManager;

    //Header的ViewType从10000开始，Footer的ViewType从20000开始
    protected int headerTypeBase = 10000;
    /**
     * Each addFooter takes the current value and then adds one, so footer n (counted from 0) gets
     * type 20000 + n, which onCreateHolder turns back into the list index.
     */
    protected int footerTypeBase = 20000;

    protected ArrayList<ExtraInfo> headers = new ArrayList<>();
    protected ArrayList<ExtraInfo> footers = new ArrayList<>();


    private static class ExtraInfo {
        View view;
        int viewType;

        public ExtraInfo(View view, int viewType) {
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


    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        delegateManager = new ItemViewDelegateManager<>();
    }

    public int getDataCount() {
        return items.size();
    }

    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 20001 reads footers.get(1) and type 10000 reads headers.get(0); any lower type is a
        // delegate type, and the manager builds a fresh view for it.
        if (viewType >= 20000) {
            holder = BaseViewHolder.create(context, footers.get(viewType - 20000).getView());
        } else if (viewType >= 10000) {
            holder = BaseViewHolder.create(context, headers.get(viewType - 10000).getView());
        } else {
            View view = delegateManager.createItemView(context, viewType);
            holder = BaseViewHolder.create(context, view);
        }
        return holder;
    }

    public void onBindHolder(BaseViewHolder holder, int position) {
        // Types above 10000 are not bound here, as header and footer views are supplied already
        // built; with two headers, position 5 binds items.get(3) as data index 3.
        if (getItemViewType(position) <= 10000) {
            delegateManager.convert(holder, position - headers.size(), items.get(position - headers.size()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size() + headers.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 header, 3 items and 2 footers: position 0 is the header, 1 to 3 are items 0 to 2,
        // and 4 and 5 are footers 0 and 1.
        return position < headers.size() ? headers.get(position).getViewType() :
                position < headers.size() + items.size() ?
                        delegateManager.getItemViewType(position - headers.size(), items.get(position - headers.size()))
                        : footers.get(position - headers.size() - items.size()).getViewType();
    }

    //追加列表的内容，并非replace
    public void addItems(List<T> list) {
        // A null or empty list changes nothing and fires no notify.
        if (list != null && list.size() != 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    //替换列表的内容
    public void replaceItems(List<T> list) {
        // A null list throws NullPointerException from addAll after items has already been
        // cleared.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    //为列表内容View注册监听器，因此每一种的View都使用了自己独特的ViewType
    public void registerItemDelegate(ItemViewDelegate<T> delegate) {
        delegateManager.addDelegate(delegate);
    }

    public BaseRecyclerAdapter<T> addFooter(View view) {
        ExtraInfo info = new ExtraInfo(view, footerTypeBase);
        footers.add(info);
        footerTypeBase++;
        notifyDataSetChanged();
        return this;
    }

}
