/*
 * Lists product spec rows (type, price and stock) in a RecyclerView and writes each keystroke
 * straight back into the matching ItemDesc in the adapter's list. An edit-mode flag, set through
 * setEditMode, switches every row between a flat read layout and a padded card layout that shows
 * the type field and the price delete icon. Each bind detaches the holder's previous text
 * watchers, fills the fields, then attaches new watchers that find their row through
 * getAdapterPosition. Row deletion is only reported through DescActionListener; the adapter does
 * not remove the entry itself.
 */
package com.jalnelix.campus.commodity.editpage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.editpage.model.ItemDesc;

import java.util.ArrayList;
import java.util.List;

public class ProductDescAdapter extends RecyclerView.Adapter {

    /**
     * Holds the same ItemDesc objects the caller passed in, because addAll copies references.
     * Edits made through the watchers are therefore visible to any other holder of those objects.
     */
    private List<ItemDesc> items;

    private DescActionListener listener;

    private boolean editMode = false;

    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDescViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDescViewHolder((DescViewHolder) holder, position);
    }

    public ProductDescAdapter(Context context, List<ItemDesc> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.clear();
        this.items.addAll(items);
    }

    public void setListener(DescActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ItemDesc> itemList) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Changing the mode rebinds every row so that bindDescViewHolder can swap the margins,
     * background and divider insets.
     */
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public DescViewHolder createDescViewHolder(ViewGroup parent, int viewType) {
        return new DescViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdc_commodity_item_product_desc, parent, false));
    }

    public void bindDescViewHolder(final DescViewHolder holder, int position) {
        // Holders are recycled across mode changes, so each branch resets every property the other
        // branch sets. Here that means no outer margins, a white background and divider right
        // margins of 15dp.
        if (!editMode) {
            holder.typeContainer.setVisibility(View.GONE);
            holder.divider1.setVisibility(View.GONE);
            holder.priceDelButton.setVisibility(View.GONE);
            holder.divider3.setVisibility(View.VISIBLE);

            // layoutParams
            RecyclerView.LayoutParams rl = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            // Margins are reset explicitly because a recycled holder may still carry the 12dp card
            // margins from edit mode.
            rl.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(rl);

            // drawable
            holder.itemView.setBackgroundDrawable(null);
            // Clearing the drawable first drops the rounded card background left over from edit
            // mode.
            holder.itemView.setBackgroundColor(Color.WHITE);

            // divider margin
            int margin = DensityUtils.dp2px(context, 15);
            LinearLayout.LayoutParams divider1 = (LinearLayout.LayoutParams) holder.divider1.getLayoutParams();
            divider1.rightMargin = margin;
            holder.divider1.setLayoutParams(divider1);

            LinearLayout.LayoutParams divider2 = (LinearLayout.LayoutParams) holder.divider2.getLayoutParams();
            divider2.rightMargin = margin;
            holder.divider2.setLayoutParams(divider2);

            LinearLayout.LayoutParams divider3 = (LinearLayout.LayoutParams) holder.divider3.getLayoutParams();
            divider3.rightMargin = margin;
            holder.divider3.setLayoutParams(divider3);
        } else {
            holder.typeContainer.setVisibility(View.VISIBLE);
            holder.divider1.setVisibility(View.VISIBLE);
            holder.priceDelButton.setVisibility(View.VISIBLE);
            holder.divider3.setVisibility(View.GONE);

            // layoutParams
            RecyclerView.LayoutParams rl = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            int margin = DensityUtils.dp2px(context, 12);
            rl.setMargins(margin, 0, margin, margin);
            holder.itemView.setLayoutParams(rl);

            // drawable
            holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_round_bg));

            // divider margin
            int margin2 = DensityUtils.dp2px(context, 76);
            LinearLayout.LayoutParams divider1 = (LinearLayout.LayoutParams) holder.divider1.getLayoutParams();
            divider1.rightMargin = margin2;
            holder.divider1.setLayoutParams(divider1);

            LinearLayout.LayoutParams divider2 = (LinearLayout.LayoutParams) holder.divider2.getLayoutParams();
            divider2.rightMargin = margin2;
            holder.divider2.setLayoutParams(divider2);

            LinearLayout.LayoutParams divider3 = (LinearLayout.LayoutParams) holder.divider3.getLayoutParams();
            divider3.rightMargin = margin2;
            holder.divider3.setLayoutParams(divider3);
        }

        // Old watchers must be detached before setText. Otherwise the fill below would fire them,
        // and every rebind would add another watcher to the same field.
        holder.typeText.removeTextChangedListener(holder.typeWatcher);
        holder.priceText.removeTextChangedListener(holder.priceWatcher);
        holder.stockText.removeTextChangedListener(holder.stockWatcher);

        holder.typeText.setText(items.get(position).type);
        holder.priceText.setText(items.get(position).price);
        holder.stockText.setText(items.get(position).stock);

        holder.typeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks up the row when the event fires, so a holder that was rebound to another
                // position writes into the right ItemDesc.
                items.get(holder.getAdapterPosition()).type = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.typeText.addTextChangedListener(holder.typeWatcher);

        // Shows the price tag with a 5dp left inset when the bound price is non-empty; the price
        // watcher below keeps this in step as the user types.
        if (!TextUtils.isEmpty(items.get(position).price)) {
            holder.priceTag.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams priceLayoutParams = (LinearLayout.LayoutParams) holder.priceText.getLayoutParams();
            priceLayoutParams.leftMargin = DensityUtils.dp2px(holder.priceText.getContext(), 5);
            holder.priceText.setLayoutParams(priceLayoutParams);
        }
        holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                items.get(holder.getAdapterPosition()).price = s.toString();
                // An empty price hides the tag and widens the left inset to 45dp. Typing the first
                // character switches back to the tag with the 5dp inset.
                if (!TextUtils.isEmpty(s.toString())) {
                    holder.priceTag.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams priceLayoutParams = (LinearLayout.LayoutParams) holder.priceText.getLayoutParams();
                    priceLayoutParams.leftMargin = DensityUtils.dp2px(holder.priceText.getContext(), 5);
                    holder.priceText.setLayoutParams(priceLayoutParams);
                } else {
                    holder.priceTag.setVisibility(View.GONE);
                    LinearLayout.LayoutParams priceLayoutParams = (LinearLayout.LayoutParams) holder.priceText.getLayoutParams();
                    priceLayoutParams.leftMargin = DensityUtils.dp2px(holder.priceText.getContext(), 45);
                    holder.priceText.setLayoutParams(priceLayoutParams);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.priceText.addTextChangedListener(holder.priceWatcher);

        holder.stockWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stock is stored as the raw typed text with no parsing, so any string the field
                // accepts reaches the model.
                int pos = holder.getAdapterPosition();
                items.get(pos).stock = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.stockText.addTextChangedListener(holder.stockWatcher);

        holder.priceDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Only notifies the listener; removing the row and refreshing, for example through
                // setItems, is up to the listener. Clicks on a holder that has lost its position
                // are ignored.
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onPriceDelete(pos);
                }
            }
        });
    }

    public static class DescViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout typeContainer;
        private TextView typeText;
        private TextView priceTag;
        private TextView priceText;
        private TextView stockText;
        private ImageView priceDelButton;

        private View divider1, divider2, divider3;

        /**
         * Holds the watchers currently attached to this holder's fields, so the next bind can
         * detach exactly those instances.
         */
        private TextWatcher typeWatcher, priceWatcher, stockWatcher;

        public DescViewHolder(View itemView) {
            super(itemView);
            typeContainer = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_editpage_type_container);
            typeText = (TextView) itemView.findViewById(R.id.wdc_commodity_editpage_type);
            priceTag = (TextView) itemView.findViewById(R.id.wdc_commodity_editpage_price_tag);
            priceText = (TextView) itemView.findViewById(R.id.wdc_commodity_editpage_price);
            stockText = (TextView) itemView.findViewById(R.id.wdc_commodity_editpage_stock);
            priceDelButton = (ImageView) itemView.findViewById(R.id.wdc_commodity_editpage_price_del);

            divider1 = itemView.findViewById(R.id.wdc_commodity_editpage_divider_1);
            divider2 = itemView.findViewById(R.id.wdc_commodity_editpage_divider_2);
            divider3 = itemView.findViewById(R.id.wdc_commodity_editpage_divider_3);
        }
    }

    public interface DescActionListener {
        void onPriceDelete(int position);
    }
}
