/*
 * Builds the rows of a customer's favorite-goods ranking; it is a plain class rather than an
 * Android Adapter, so callers ask getCount and then call getView for each position from 0. Each
 * row shows rank, item name and purchase count, with the first three rows in a darker colour.
 */
package com.jalnelix.campus.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.campus.customer.R;
import com.jalnelix.campus.customer.vap.model.response.CustomerDetail;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGoodsAdapter {
    private Context                     context;
    private List<CustomerDetail.FavoriteGoodItem> items;


    /**
     * Copies the given elements into a private list, so later changes to the caller's list do not
     * alter the rows; a null list makes addAll throw NullPointerException.
     */
    public FavoriteGoodsAdapter(Context context, List<CustomerDetail.FavoriteGoodItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Each call inflates a new view with no parent and a fresh holder; nothing is cached or reused
     * between calls.
     */
    public View getView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdc_customer_view_favorite_goods_item, null);
        FavoriteGoodViewHolder holder = new FavoriteGoodViewHolder();
        holder.rankView = (TextView) view.findViewById(R.id.tv_favorite_good_rank);
        holder.nameView = (TextView) view.findViewById(R.id.tv_favorite_good_name);
        holder.countView = (TextView) view.findViewById(R.id.tv_favorite_good_count);

        fillRow(holder, position, items.get(position));
        return view;
    }


    private void fillRow(FavoriteGoodViewHolder holder, int position, CustomerDetail.FavoriteGoodItem good) {
        // 前三名使用深色突出显示
        int rawColor;
        // For example, position 2 is drawn dark and position 3 grey.
        if (position < 3) {
            rawColor = Color.parseColor("#ff222222");
        } else {
            rawColor = Color.parseColor("#ff777777");
        }
        holder.rankView.setTextColor(rawColor);
        holder.nameView.setTextColor(rawColor);
        holder.countView.setTextColor(rawColor);

        holder.rankView.setText(good.rank);
        holder.nameView.setText(good.itemName);
        holder.countView.setText(good.buyCnt + "件");
    }

    private static class FavoriteGoodViewHolder {
        TextView rankView;
        TextView nameView;
        TextView countView;
    }
}
