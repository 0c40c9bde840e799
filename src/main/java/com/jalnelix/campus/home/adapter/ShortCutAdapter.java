/*
 * BaseAdapter over a list of ShortCutBean entries. Each row is inflated once and reused through a
 * tagged view holder, then filled with a title and an image that comes from a drawable resource
 * or, when imgResId is negative, from imgUrl.
 */
package com.jalnelix.campus.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.model.ShortCutBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 快捷入口适配器
 */
public class ShortCutAdapter extends BaseAdapter {
    /**
     * Package-visible so MarketingAdapter can read the items, context and inflater.
     */
    List<ShortCutBean> items;
    Context context;
    LayoutInflater inflater;

    public ShortCutAdapter(List<ShortCutBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or beyond the end.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortCutViewHolder shortCutViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wdc_home_bottom_listitem, null);
            shortCutViewHolder = new ShortCutViewHolder();

            shortCutViewHolder.container = convertView.findViewById(R.id.list_item);
            shortCutViewHolder.image = (WdImageView) convertView.findViewById(R.id.item_img);
            shortCutViewHolder.title = (TextView) convertView.findViewById(R.id.item_title);

            convertView.setTag(shortCutViewHolder);
        } else {
            shortCutViewHolder = (ShortCutViewHolder) convertView.getTag();
        }

        ShortCutBean shortCutBean = items.get(position);
        // Zero or above counts as a resource id; for example, an imgResId of -1 makes the image
        // load from imgUrl instead.
        if (shortCutBean.imgResId >= 0) {
            shortCutViewHolder.image.setImageDrawable(context.getResources().getDrawable(items.get(position).imgResId));
        } else {
            shortCutViewHolder.image.loadUrl(shortCutBean.imgUrl);
        }
        shortCutViewHolder.title.setText(items.get(position).title);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to an adapter; MarketingAdapter extends it with a
     * separator field.
     */
    static class ShortCutViewHolder {
        public View container;
        public WdImageView image;
        public TextView title;
    }
}
