/*
 * Binds the LocationItem row that shows the current location state and reports taps on it.
 * bindLocationItem stores the bound item in the binder's shared location field and picks one of
 * three looks: locating, a located city, or failure. A click on the holder's container sends
 * location.city with locationClicked true to the weakly held listener. The city sent therefore
 * comes from whichever location item was bound last.
 */
package com.jalnelix.campus.shop.multitype;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.listener.CityPickListener;

import java.lang.ref.WeakReference;

public class LocationItemBinder extends me.drakeet.multitype.ItemViewBinder {

    WeakReference<CityPickListener> listener;

    /**
     * A single field for the whole binder, overwritten on each bind and read by every holder's
     * click handler.
     */
    LocationItem location;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindLocationItem((LocationViewHolder) holder, (LocationItem) item);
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
    protected LocationViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View item = layoutInflater.inflate(R.layout.wdc_shop_item_multitype_location, parent, false);
        return new LocationViewHolder(item);
    }

    protected void bindLocationItem(@NonNull LocationViewHolder holder, @NonNull LocationItem item) {
        location = item;

        // Locating takes precedence over the other flags: an item with isLocating and success both
        // true still shows the locating text.
        if (item.isLocating) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipText.setText(R.string.wdc_shop_locating);
            holder.tipText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.wdc_shop_city_blue));
        } else if(item.success && !TextUtils.isEmpty(item.city)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.wdc_shop_dark));
            holder.tipText.setText(item.city);
        } else {
            // Only the failure look hides the location icon; the tip text stays visible in all
            // three cases.
            holder.icon.setVisibility(View.GONE);
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.wdc_shop_city_blue));
            holder.tipText.setText(R.string.wdc_shop_location_fail);
        }

    }

    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout container;
        public ImageView icon;
        public TextView tipText;

        LocationViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.location);
            icon = (ImageView) itemView.findViewById(R.id.location_img);
            tipText = (TextView) itemView.findViewById(R.id.location_tip);
            // The click is set on the inner location container, not on the whole itemView.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was set or the listener has been collected.
            if (listener != null && listener.get() != null) {
                // Reports the located city, not the tip text, with locationClicked true. Without a
                // successful location the listener locates again.
                listener.get().onCitySelected(true, location.city);
            }
        }
    }

}
