/*
 * Wraps a list row view and keeps it, with the Context, so delegates can reach the row's views in
 * convert; create is the factory BaseRecyclerAdapter uses for headers, footers and data rows
 * alike.
 */
package com.jalnelix.campus.order.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
    }

    public View getRootView() {
        return rootView;
    }

    public static BaseViewHolder create(Context context, View itemView) {
        return new BaseViewHolder(context, itemView);
    }

}
