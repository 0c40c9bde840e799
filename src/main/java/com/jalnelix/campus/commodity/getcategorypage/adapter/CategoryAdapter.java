/*
 * Shows each category as a row with a checkbox and its name, keeping the checked state in each
 * element's isChecked flag so that recycled rows rebind correctly. Tapping either the row
 * container or the checkbox flips the flag, syncs the box, and then reports the row position and
 * new state to itemCheckListener. The adapter keeps its own list filled by copying elements, so
 * callers share the element objects but not the list.
 */
package com.jalnelix.campus.commodity.getcategorypage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView  Adapter
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{
    private List<GetCateResponse>   cates;
    /**
     * Optional; when it is null, taps still flip isChecked but nobody is told.
     */
    public  ItemCheckListener       itemCheckListener;

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    public interface ItemCheckListener {
        public void onItemChecked(int position, boolean checked);
    }

    public CategoryAdapter() {
        // A null list leads to an empty internal list, so getItemCount starts at 0.
        this(null);
    }

    public CategoryAdapter(List<GetCateResponse> cates) {
        this.cates = new ArrayList<>();
        if (cates != null && cates.size() > 0) {
            this.cates.addAll(cates);
        }
    }

    /**
     * Replaces the whole content; a null argument throws a NullPointerException from addAll.
     */
    public void setCates(List<GetCateResponse> cates) {
        if (this.cates == null) {
            this.cates = new ArrayList<>();
        }

        this.cates.clear();
        this.cates.addAll(cates);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so passing the same list twice shows every row twice.
     */
    public void addCates(List<GetCateResponse> cates) {
        if (this.cates == null) {
            this.cates = new ArrayList<>();
        }

        this.cates.addAll(cates);
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdc_commodity_item_add_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        // Set from the flag on every bind because holders are reused for other rows.
        holder.checkBox.setChecked(cates.get(position).isChecked);
        holder.desc.setText(cates.get(position).cateName);

        // Re-registered on each bind and reads getAdapterPosition at click time, so the listener
        // always acts on the row currently shown. NO_POSITION, for a row being removed or not yet
        // laid out, is ignored.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (cates.get(holder.getAdapterPosition()).isChecked) {
                    cates.get(holder.getAdapterPosition()).isChecked = false;
                    holder.checkBox.setChecked(false);
                }
                else {
                    cates.get(holder.getAdapterPosition()).isChecked = true;
                    holder.checkBox.setChecked(true);
                }

                if (itemCheckListener != null) {
                    // The box state passed here always equals the flag just written.
                    itemCheckListener.onItemChecked(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            }
        });

        // A CheckBox toggles itself before this runs; the code then sets the box from the new
        // flag. For example, flag false and box auto-toggled to true leads to flag true and box
        // true, so the two stay consistent.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (cates.get(holder.getAdapterPosition()).isChecked) {
                    cates.get(holder.getAdapterPosition()).isChecked = false;
                    holder.checkBox.setChecked(false);
                }
                else {
                    cates.get(holder.getAdapterPosition()).isChecked = true;
                    holder.checkBox.setChecked(true);
                }

                if (itemCheckListener != null) {
                    itemCheckListener.onItemChecked(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = 0;

        if (cates != null) {
            size = cates.size();
        }

        return size;
    }

    /**
     * Looks up the row views once per holder so binding does no findViewById calls.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView      desc;
        private CheckBox      checkBox;
        private LinearLayout  container;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_item_add_category_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.wdc_commodity_item_add_category_check);
            desc = (TextView) itemView.findViewById(R.id.wdc_commodity_item_add_category_desc);
        }
    }
}
