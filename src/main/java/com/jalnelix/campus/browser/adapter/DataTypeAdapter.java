/*
 * Lists data-type names for the statistics popup and reports taps by position to a single
 * listener. The list passed to the constructor is held by reference, so the popup shows the
 * caller's list.
 */
package com.jalnelix.campus.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.campus.browser.R;
import com.jalnelix.campus.browser.model.DataTypeBean;

import java.util.List;

public class DataTypeAdapter extends BaseAdapter {

    Context context;
    List<DataTypeBean> dataTypes;
    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DataTypeAdapter(Context context, List<DataTypeBean> dataTypes) {
        this.context = context;
        this.dataTypes = dataTypes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return dataTypes == null ? 0 :dataTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataType(position);
    }

    public DataTypeBean getDataType(int position) {
        // Positions at or past the end return null instead of throwing.
        return dataTypes != null && dataTypes.size() > position ? dataTypes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdc_browser_data_statistic_item, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.wdc_browser_data_item_tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is reattached on each bind because a recycled row would otherwise report
        // the position it was first bound to. Taps register on the text view, not on the whole
        // row.
        viewHolder.titleView.setText(dataTypes.get(position).dataStatisticsName);
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onclickEvent(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the title view so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView titleView;
    }

    public interface ItemClickListener {
        public void onclickEvent(int position);
    }
}
