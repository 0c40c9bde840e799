/*
 * Binds a HotCityItem row as a nested four-column grid of city names. Each row holder builds its
 * own RecyclerView, GridLayoutManager and HotCityAdapter once; binding hands the item's list to
 * that adapter and refreshes it. Because the holder and adapter are inner classes, the adapter
 * reads this binder's weak listener field, and a tapped cell reports its text with locationClicked
 * false. A null or empty list hides the whole row but is still passed to the adapter.
 */
package com.jalnelix.campus.shop.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.listener.CityPickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotCityItemBinder extends me.drakeet.multitype.ItemViewBinder {

    WeakReference<CityPickListener> listener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHotCityItem((HotCityViewHolder) holder, (HotCityItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    public void setListener(CityPickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    protected HotCityViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View item = layoutInflater.inflate(R.layout.wdc_shop_item_multitype_hotcity, parent, false);
        return new HotCityViewHolder(item);
    }

    protected void bindHotCityItem(@NonNull HotCityViewHolder holder, @NonNull HotCityItem item) {
        // Both branches set visibility because a recycled holder may still be hidden or shown from
        // an earlier item.
        if (item.hotCities == null || item.hotCities.size() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.bindCities(item.hotCities);
    }

    class HotCityViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private GridLayoutManager layoutManager;

        private HotCityAdapter adapter;

        HotCityViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.hot_city_recyclerview);

            // Four cities per grid row; for example, 10 hot cities fill three rows, and the last
            // row holds two.
            layoutManager = new GridLayoutManager(itemView.getContext(), 4);
            recyclerView.setLayoutManager(layoutManager);
            // Created with this binder as its outer instance, so its onClick sees the binder's
            // listener field.
            adapter = new HotCityAdapter();
            recyclerView.setAdapter(adapter);
        }


        public void bindCities(List<String> hotCities) {
            // The adapter keeps a reference to the item's list rather than a copy.
            adapter.setCities(hotCities);
            if (hotCities != null && hotCities.size() == 0) {
            }
            // A full refresh runs on every bind, since the new list may differ in length from the
            // previous one.
            adapter.notifyDataSetChanged();
        }
    }

    class HotCityAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<String> cities;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((HotCityItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }


        public HotCityItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdc_shop_item_multitype_hotcity_item, parent, false);
            return new HotCityItemViewHolder(item);
        }

        public void bindItem(HotCityItemViewHolder holder, int position) {
            holder.cityText.setText(cities.get(position));
            // The TextView itself is the click target, so onClick can read the city straight from
            // the clicked view.
            holder.cityText.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero cells, so the grid of a hidden row stays empty.
            return cities != null ? cities.size() : 0;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                CharSequence city = ((TextView) view).getText();
                if (listener != null && listener.get() != null) {
                    listener.get().onCitySelected(false, city + "");
                }
            }
        }

        public void setCities(List<String> cities) {
            this.cities = cities;
        }

        class HotCityItemViewHolder extends RecyclerView.ViewHolder {
            public TextView cityText;

            HotCityItemViewHolder(View itemView) {
                super(itemView);
                cityText = (TextView) itemView.findViewById(R.id.item_city);
            }
        }

    }
}
