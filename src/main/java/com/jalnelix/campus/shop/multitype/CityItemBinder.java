/*
 * Binds CityItem rows as single city names and forwards taps to a CityPickListener. Each bound row
 * uses this binder as its click listener. onClick reads the text back from the row's letter_city
 * view and reports it with locationClicked false. The listener is held weakly, so taps are ignored
 * before setListener is called or after the listener has been collected.
 */
package com.jalnelix.campus.shop.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.listener.CityPickListener;

import java.lang.ref.WeakReference;

public class CityItemBinder extends me.drakeet.multitype.ItemViewBinder implements View.OnClickListener {

    WeakReference<CityPickListener> listener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Rows bound here must be CityItem objects with holders from createViewHolder, or the
        // casts fail.
        bindCityItem((CityViewHolder) holder, (CityItem) item);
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
    protected CityViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View item = layoutInflater.inflate(R.layout.wdc_shop_item_multitype_city, parent, false);
        return new CityViewHolder(item);
    }

    protected void bindCityItem(@NonNull CityViewHolder holder, @NonNull CityItem cityItem) {
        holder.cityText.setText(cityItem.city);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tapped view is the row's itemView, so the city is read from its letter_city child,
        // the same view that bindCityItem filled.
        View cityView = view.findViewById(R.id.letter_city);
        if (cityView instanceof TextView) {
            CharSequence city = ((TextView) cityView).getText();
            if (listener != null && listener.get() != null) {
                // city + "" turns the CharSequence into a String.
                listener.get().onCitySelected(false, city + "");
            }
        }
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView cityText;

        CityViewHolder(View itemView) {
            super(itemView);

            cityText = (TextView) itemView.findViewById(R.id.letter_city);
        }
    }

}
