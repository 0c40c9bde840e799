/*
 * Abstract list adapter whose subclasses also build a separate cell view through getCellView.
 * TableView requests a cell for each row of view type 0, with header rows already subtracted from
 * the position.
 */
package com.jalnelix.ui.view.extend.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class TableAdapter extends BaseAdapter {

    private ViewTypeHolder holder;

    public TableAdapter() {
        this(0);
    }

    public TableAdapter(int viewType) {
        holder = new ViewTypeHolder(viewType);
    }

    public abstract View getCellView(int position, View convertView, ViewGroup parent);

    private class ViewTypeHolder {

        private int type;

        private ViewTypeHolder(int viewType) {
            type = viewType;
        }

    }

}
