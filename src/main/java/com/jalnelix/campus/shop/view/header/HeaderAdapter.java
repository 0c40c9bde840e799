/*
 * Source of header data: a header id per position, creation and binding of header holders, which
 * positions carry a header, and a count.
 */
package com.jalnelix.campus.shop.view.header;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {
    public long getHeaderId(int position);
    public VH onCreateHeaderViewHolder(ViewGroup parent);
    public void onBindHeaderViewHolder(VH viewholder, int position);
    public boolean isHeader(int position);
    public int getItemCount();
}
