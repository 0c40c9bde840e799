/*
 * Shows up to nine picture slots in a RecyclerView, with an add placeholder after the pictures
 * while fewer than nine are held. The adapter keeps its own list of picture strings, which setPics
 * fills and removePic shortens, and each change rebinds everything. Binding compares the position
 * to the list size to choose between the placeholder and a loaded picture. Taps go to a
 * PicActionListener: the placeholder raises onAddPic, a picture raises onPicClick, and the delete
 * icon raises onPicDelete before the adapter removes that entry itself.
 */
package com.jalnelix.campus.commodity.editpage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.commodity.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class PicEditAdapter extends RecyclerView.Adapter {

    private PicActionListener listener;
    private List<String> pics;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPicViewHolder((PicViewHolder) holder, position);
    }

    /**
     * Counts one extra tile for the add placeholder, except when exactly nine pictures are held:
     * with no list yet the count is 1, with 3 pictures it is 4, and with 9 it is 9, so no
     * placeholder appears.
     */
    @Override
    public int getItemCount() {
        if (pics == null) {
            return 1;
        } else if (pics.size() == 9) {
            return 9;
        }
        return pics.size() + 1;
    }

    public void setListener(PicActionListener listener) {
        this.listener = listener;
    }

    public void removePic(int position) {
        if (pics == null) {
            pics = new ArrayList<>();
        }
        pics.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Copies the given strings into the adapter's own list instead of keeping the caller's list,
     * so later removals here leave that list unchanged.
     */
    public void setPics(List<String> picsList) {
        if (pics == null) {
            pics = new ArrayList<>();
        }
        pics.clear();
        pics.addAll(picsList);
        notifyDataSetChanged();
    }

    public PicViewHolder createPicViewHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdc_commodity_item_edit_page_pic, parent, false));
    }

    /**
     * The placeholder is the slot at index pics.size(). With 3 pictures, positions 0 to 2 load
     * their URLs with the delete icon shown, and position 3 shows the default drawable with no
     * delete icon.
     */
    public void bindPicViewHolder(final PicViewHolder holder, final int position) {
        holder.image.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (pics == null) {
            holder.delButton.setVisibility(View.GONE);
            holder.image.loadResource(R.drawable.wdc_commodity_editpage_item_def);
        } else if (pics.size() + 1 < 10) {
            if (position == pics.size()) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.delButton.setVisibility(View.GONE);
                holder.image.loadResource(R.drawable.wdc_commodity_editpage_item_def);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.delButton.setVisibility(View.VISIBLE);
                holder.image.loadUrl(pics.get(position));
            }
        } else {
            // With nine or more pictures, the slot at index size is hidden, so no add tile is
            // offered.
            if (position == pics.size()) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.delButton.setVisibility(View.VISIBLE);
                holder.image.loadUrl(pics.get(position));
            }
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads getAdapterPosition at click time, not the bound position, so the add-slot
                // check still matches after removals have shifted items.
                if (listener != null) {
                    // 检测点击的是哪个Item
                    if (pics == null || (pics.size() + 1 < 10 && holder.getAdapterPosition() == pics.size())) {
                        listener.onAddPic();
                        UtTracker.trackClick("Goods_Edit_Photo_Click");
                    } else {
                        listener.onPicClick(holder.getAdapterPosition());
                    }
                }
            }
        });

        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the entry is removed, so it can still find the
                // picture at pos. NO_POSITION is skipped because the holder is no longer tied to
                // any data.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onPicDelete(pos);
                }
                removePic(pos);
            }
        });
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {
        private WdImageView image;
        private ImageView delButton;

        public PicViewHolder(View itemView) {
            super(itemView);
            image = (WdImageView) itemView.findViewById(R.id.item_edit_page_pic);
            delButton = (ImageView) itemView.findViewById(R.id.item_edit_page_del);
        }
    }

    public interface PicActionListener {
        void onAddPic();
        void onPicClick(int position);
        void onPicDelete(int position);
    }
}
