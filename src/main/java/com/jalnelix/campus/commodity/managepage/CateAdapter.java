/*
 * Lists categories in a RecyclerView with a single highlighted row. Rows come from a list filled
 * by addAllCategory and addCategories. A click records the row's category id as selected, rebinds
 * every row so only the matching row shows red text and the check image, and then reports the id
 * and name to the registered listener. Whichever add method runs first creates the list, and
 * clearCategories empties it without dropping it. Selection is kept by id rather than position, so
 * it persists when rows are cleared and the same ids are loaded again.
 */
package com.jalnelix.campus.commodity.managepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择Adapter
 */

public class CateAdapter extends RecyclerView.Adapter<CateAdapter.CateViewHolder> {

    private Context context;

    private List<GetCateResponse> cates;

    /**
     * The all-categories row gets id -1, so this -2 starting value leaves that row unhighlighted
     * until a click sets the id.
     */
    private long selectedCateId = -2; //初始不选中"全部"分类(-1)

    private CateClickListener listener;

    private CateAdapter(Context context) {
        this.context = context;
    }

    public static CateAdapter newInstance(Context context) {
        synchronized (CateAdapter.class) {
            return new CateAdapter(context);
        }
    }

    public void setOnCateClickListener(CateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a synthetic row with id -1 and the localized all-categories label. It does not
     * notify, so the row shows up with the next notify, such as the one in addCategories. Call it
     * before addCategories to have that row first.
     */
    public void addAllCategory() {
        if (cates == null) {
            cates = new ArrayList<>();
        }
        GetCateResponse cate = new GetCateResponse();
        cate.cateName = context.getString(R.string.wdc_commodity_all_category);
        cate.cateId = -1L;
        cates.add(cate);
    }

    /**
     * Appends after any existing rows, so adding the same response twice duplicates its rows.
     */
    public void addCategories(List<GetCateResponse> resp) {
        if (cates == null) {
            cates = new ArrayList<>();
        }
        cates.addAll(resp);
        notifyDataSetChanged();
    }

    /**
     * Notifies even when the list was never created, so the view ends with zero rows either way.
     */
    public void clearCategories() {
        if (cates != null) {
            cates.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public CateAdapter.CateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CateAdapter.CateViewHolder holder, int position) {
        bindCateViewHolder(holder, position);
    }

    public CateViewHolder createCateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdc_commodity_manage_category_itemview, parent, false);
        return new CateViewHolder(view);
    }

    public void bindCateViewHolder(CateViewHolder holder, int position) {
        if (cates != null) {
            // Row data is read at the holder's adapter position rather than at the position
            // argument.
            int holderPosition = holder.getAdapterPosition();
            final String name = cates.get(holderPosition).cateName;
            final long cateId = cates.get(holderPosition).cateId;
            holder.cateText.setText(name);

            // Each row compares its own id with selectedCateId. After a click changes that id,
            // every row is rebound and only the row with the matching id keeps the red text and
            // check image.
            if (cateId == selectedCateId) {
                holder.cateText.setTextColor(context.getResources().getColor(R.color.wdc_commodity_base_red));
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.cateText.setTextColor(context.getResources().getColor(R.color.wdc_commodity_base_text));
                holder.selectedImage.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected skips the redraw but still reports
                    // the click to the listener.
                    if (cateId != selectedCateId) {
                        selectedCateId = cateId;
                        notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.onCateClick(v, cateId, name);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until an add method creates the list.
        return (cates != null ? cates.size() : 0);
    }

    /**
     * Holds the label and check image of one row, looked up once when the row view is inflated.
     */
    class CateViewHolder extends RecyclerView.ViewHolder {

        public TextView cateText = null;

        public ImageView selectedImage = null;

        public CateViewHolder(View itemView) {
            super(itemView);
            cateText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_category_tv);
            selectedImage = (ImageView) itemView.findViewById(R.id.wdc_commodity_manage_category_fit);
        }
    }

    public interface CateClickListener {
        /**
         * Receives the clicked row view (named position here), the category id (-1 for the
         * all-categories row) and the category name.
         */
        void onCateClick(View position, long cateId, String cateName);
    }
}
