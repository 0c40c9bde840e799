/*
 * Supplies the header view for an adapter position in a RecyclerView.
 */
package com.jalnelix.campus.shop.view.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderProvider {
    View getHeader(RecyclerView parent, int position);
}
