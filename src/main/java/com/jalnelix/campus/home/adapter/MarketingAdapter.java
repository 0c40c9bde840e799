/*
 * Grid adapter for marketing shortcuts that reuses the ShortCutAdapter list and count logic, but
 * inflates its own item layout and hides a vertical separator in every third column.
 */
package com.jalnelix.campus.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.model.ShortCutBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class MarketingAdapter extends ShortCutAdapter {

    public MarketingAdapter(List<ShortCutBean> items, Context context) {
        super(items, context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketingViewHolder marketingViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wdc_home_marketing_item, null);
            marketingViewHolder = new MarketingViewHolder();
            marketingViewHolder.verticalLine = convertView.findViewById(R.id.vertical_line);
            marketingViewHolder.container = convertView.findViewById(R.id.list_item);
            marketingViewHolder.image = (WdImageView) convertView.findViewById(R.id.item_img);
            marketingViewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(marketingViewHolder);
        } else {
            // A recycled view must come from this adapter's own layout, since its tag is cast to
            // MarketingViewHolder.
            marketingViewHolder = (MarketingViewHolder) convertView.getTag();
        }

        // Unlike the base adapter, the image always comes from imgResId with no URL fallback, so
        // each item needs a valid drawable resource.
        marketingViewHolder.image.setImageDrawable(context.getResources().getDrawable(items.get(position).imgResId));
        marketingViewHolder.title.setText(items.get(position).title);

        // 每行三个，最后一列不显示竖线
        if (position % 3 == 2) {
            // For example, position 5 gives 5 % 3 = 2 and hides the line, while position 4 gives 1
            // and shows it; the else branch restores visibility on recycled views.
            marketingViewHolder.verticalLine.setVisibility(View.GONE);
        } else {
            marketingViewHolder.verticalLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class MarketingViewHolder extends ShortCutAdapter.ShortCutViewHolder {
        View verticalLine;
    }
}
