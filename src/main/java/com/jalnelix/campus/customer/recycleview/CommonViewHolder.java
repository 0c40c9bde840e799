/*
 * Wraps a row's root view for RecyclerView and caches child lookups by id, so repeated binds of a
 * recycled row don't search the view tree again. A holder comes either from inflating a layout
 * against a parent without attaching it, or from wrapping a view that already exists.
 */
package com.jalnelix.campus.customer.recycleview;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;
    private SparseArrayCompat<View> views;

    public CommonViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.views = new SparseArrayCompat<>();
    }

    public static CommonViewHolder createFromLayout(Context context, ViewGroup parent, int layoutId) {
        View containerView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, containerView);
    }

    public static CommonViewHolder createFromView(Context context, View rootView) {
        return new CommonViewHolder(context, rootView);
    }

    /**
     * Checks the cache first and calls findViewById only on a miss. The cast is unchecked, so
     * asking for the wrong type fails with ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }
}
