/*
 * Fills a dialog list with order filter labels and turns a tapped label back into an order type or
 * order state. The action passed to the constructor decides both which row layout is inflated and
 * which parse method and callback a tap uses. CHOOSE_TYPE goes through
 * OrderParser.parseOrderTypeLabel to onTypeChosen, and any other action goes through
 * parseOrderStateLabel to onStateChosen. A label the parser maps to null produces no callback.
 */
package com.jalnelix.campus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.parse.OrderParser;

import java.util.List;

public class OrderChooseAdapter extends BaseAdapter {
    /**
     * Set only in the constructor, so every row of one adapter uses the same layout and a recycled
     * row never needs a different one.
     */
    private OrderConstants.OrderChooseAction action;
    private Context context;
    private OnChooseListener listener;
    private List<String> options;

    public interface OnChooseListener {
        void onStateChosen(OrderConstants.OrderState orderState);

        void onTypeChosen(OrderConstants.OrderType orderType);
    }

    private static class ViewHolder {
        TextView label;
    }

    public OrderChooseAdapter(Context context, List<String> options, OrderConstants.OrderChooseAction action, OnChooseListener listener) {
        this.context = context;
        this.options = options;
        this.action = action;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // Both layouts must contain a TextView with the id tv_order_type_choose, because the
            // holder looks that id up whichever layout was inflated.
            if (this.action == OrderConstants.OrderChooseAction.CHOOSE_STATE) {
                view = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_dialog_item_select_state, parent, false);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_dialog_item_select_type, parent, false);
            }
            holder = new ViewHolder();
            view.setTag(holder);
            holder.label = (TextView) view.findViewById(R.id.tv_order_type_choose);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(this.options.get(position));
        // The listener is replaced on every bind so that a recycled row parses the label at its
        // current position.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderChooseAdapter.this.listener != null) {
                    // Only the tapped row's label is used; the adapter keeps no selected item of
                    // its own.
                    if (OrderChooseAdapter.this.action == OrderConstants.OrderChooseAction.CHOOSE_TYPE) {
                        if (OrderParser.parseOrderTypeLabel(OrderChooseAdapter.this.options.get(position)) != null) {
                            OrderChooseAdapter.this.listener.onTypeChosen(OrderParser.parseOrderTypeLabel(OrderChooseAdapter.this.options.get(position)));
                        }
                    } else if (OrderParser.parseOrderStateLabel(OrderChooseAdapter.this.options.get(position)) != null) {
                        OrderChooseAdapter.this.listener.onStateChosen(OrderParser.parseOrderStateLabel(OrderChooseAdapter.this.options.get(position)));
                    }
                }
            }
        });
        return view;
    }
}
