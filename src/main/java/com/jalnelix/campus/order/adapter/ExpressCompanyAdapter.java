/*
 * Lists express delivery companies as rows, marking with an icon and a highlight color the row
 * whose expressType matches the selected company. Rows are recycled through a ViewHolder kept in
 * each row's tag. A tap hands that row's ExpressCompanyInfo to the OnExpressSelectListener without
 * changing the selection itself. The selection comes from setSelectedExpress, which must receive a
 * non-null value before the list is drawn, because getView reads its expressType for every row.
 */
package com.jalnelix.campus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.ExpressCompanyInfo;

import java.util.List;

public class ExpressCompanyAdapter extends BaseAdapter {
    private Context context;
    private List<ExpressCompanyInfo> expressList;
    private OnExpressSelectListener listener;
    private ExpressCompanyInfo selectedExpress;

    /**
     * Only stores the value; rows already on screen keep their old highlight until the list is
     * redrawn, for example after notifyDataSetChanged.
     */
    public void setSelectedExpress(ExpressCompanyInfo selectedExpress) {
        this.selectedExpress = selectedExpress;
    }

    /**
     * The list is kept by reference, so later edits to it show once the adapter is told the data
     * changed.
     */
    public ExpressCompanyAdapter(Context context, List<ExpressCompanyInfo> expressList, OnExpressSelectListener listener) {
        this.context = context;
        this.expressList = expressList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.expressList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.expressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_dialog_item_select_express, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            bindViews(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.expressText.setText(this.expressList.get(position).expressTypeDesc);
        // A new listener is set on every bind so that a recycled row reports the position it shows
        // now, not the one it was first built for.
        holder.expressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExpressCompanyAdapter.this.listener != null) {
                    ExpressCompanyAdapter.this.listener.onExpressSelected(ExpressCompanyAdapter.this.expressList.get(position));
                }
            }
        });
        // Mark the currently selected express type
        if (this.selectedExpress.expressType == this.expressList.get(position).expressType) {
            // Both branches set icon visibility and text color, since a recycled row still carries
            // the look of the company it showed before.
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.expressText.setTextColor(this.context.getResources().getColor(R.color.wdc_order_edit_express_dropdown_selected_item));
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.expressText.setTextColor(this.context.getResources().getColor(R.color.wdc_order_edit_express_dropdown_unselected_item));
        }
        return convertView;
    }

    /**
     * Runs once per inflated row, so later binds of a recycled row skip the findViewById lookups.
     */
    private void bindViews(ViewHolder holder, View view) {
        holder.expressText = (TextView) view.findViewById(R.id.tv_express_type_choose);
        holder.expressLayout = view.findViewById(R.id.view_express_type_choose);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.img_express_type_selected_icon);
    }

    public interface OnExpressSelectListener {
        void onExpressSelected(ExpressCompanyInfo expressCompanyInfo);
    }

    private static class ViewHolder {
        TextView expressText;
        View expressLayout;
        ImageView selectedIcon;
    }
}
