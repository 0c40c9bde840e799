/*
 * Lets the user pick a city from a list that starts with a location row and a hot-cities row,
 * followed by every city grouped under sticky first-letter headers, with a side letter bar for
 * jumping. loadCities starts device location and fetches the city list together. On success it
 * rebuilds the list behind the two fixed rows and fills letterPositions, which the header
 * decoration and the side bar both read. Picking a city returns it to the caller; picking the
 * location row after location failed starts location again instead.
 */
package com.jalnelix.campus.shop.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koudai.compat.permission.PermissionListener;
import com.koudai.compat.permission.PermissionRequest;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.campus.base.util.GpsManager;
import com.jalnelix.campus.base.view.MultiStatusRecyclerView;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.listener.CityPickListener;
import com.jalnelix.campus.shop.multitype.CityItem;
import com.jalnelix.campus.shop.multitype.CityItemBinder;
import com.jalnelix.campus.shop.multitype.HotCityItem;
import com.jalnelix.campus.shop.multitype.HotCityItemBinder;
import com.jalnelix.campus.shop.multitype.LocationItem;
import com.jalnelix.campus.shop.multitype.LocationItemBinder;
import com.jalnelix.campus.shop.view.DividerItemDecoration;
import com.jalnelix.campus.shop.view.SideBarView;
import com.jalnelix.campus.shop.view.header.HeaderAdapter;
import com.jalnelix.campus.shop.view.header.StickyHeaderDecoration;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetAllCityResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Items;

/**
 * 城市选择Activity
 */
public class CitySelectActivity extends ShopBaseActivity implements View.OnClickListener, CityPickListener,
                                                                    SideBarView.OnSideBarTouchListener {

    /**
     * Supplies StickyHeaderDecoration: rows that share a header id share one sticky header, and
     * the two fixed rows return 0.
     */
    class CityAdapter extends me.drakeet.multitype.MultiTypeAdapter implements HeaderAdapter<RecyclerView.ViewHolder> {

        public CityAdapter(@NonNull List<?> items) {
            super(items);
        }

        @Override
        public long getHeaderId(int position) {
            Object o = getItems().get(position);
            if (o instanceof CityItem) {
                // The header id is the char code of the letter, e.g. firstLetter "B" gives 66, so
                // every city under "B" gets the same id.
                return ((CityItem) o).firstLetter.charAt(0);
            }
            return 0;
        }

        @Override
        public boolean isHeader(int position) {

            // A row starts a header only when it is the first city of its letter as recorded in
            // letterPositions; position > 1 keeps the location and hot-city rows out.
            return position > 1 && letterPositions.values().contains(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

            // The inflated layout must be a TextView, because onBindHeaderViewHolder casts
            // itemView to one.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdc_shop_item_view_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView headerView = (TextView) viewholder.itemView;
            Object o = getItems().get(position);
            if (o instanceof CityItem) {
                headerView.setText(((CityItem) o).firstLetter);
            }
        }
    }

    /**
     * Maps each first letter to the adapter position of its first city, already shifted by the two
     * fixed rows; it is cleared and rebuilt on each successful load.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<>();

    private Items items;
    private CityAdapter adapter;
    private MultiStatusRecyclerView recyclerView;
    private SideBarView sideBar;
    private LinearLayoutManager layoutManager;
    private View hotCityView;

    /**
     * These two row objects are created once and kept at positions 0 and 1; location and load
     * callbacks change their fields in place and then notify the adapter.
     */
    private LocationItem locationItem;
    private HotCityItem hotCityItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_city_select);
        initView();
        loadCities();
    }

    private void initView() {
        hotCityView = findViewById(R.id.hot_city);
        sideBar = (SideBarView) findViewById(R.id.side_city_bar);
        recyclerView = (MultiStatusRecyclerView) findViewById(R.id.recyclerview);
        sideBar.setOnSideBarTouchListener(this);
        hotCityView.setOnClickListener(this);
        items = new Items();
        adapter = new CityAdapter(items);
        LocationItemBinder locationItemBinder = new LocationItemBinder();
        locationItemBinder.setListener(this);
        adapter.register(LocationItem.class, locationItemBinder);
        HotCityItemBinder hotCityItemBinder = new HotCityItemBinder();
        hotCityItemBinder.setListener(this);
        adapter.register(HotCityItem.class, hotCityItemBinder);
        CityItemBinder cityItemBinder = new CityItemBinder();
        cityItemBinder.setListener(this);
        adapter.register(CityItem.class, cityItemBinder);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        locationItem = new LocationItem();
        hotCityItem = new HotCityItem();
        // The order matters: loadCities reads the location row at index 0 and the hot-city row at
        // index 1 when it rebuilds the list.
        items.add(locationItem);
        items.add(hotCityItem);
    }

    @Override
    public void routeForResult(View v, int requestCode) {
        super.routeForResult(v, requestCode);
        loadCities();
    }

    private void loadCities() {
        // The list stays in the empty state until the request succeeds and calls showContent.
        showEmpty();
        locateCity();
        api.getAllCity(ShopApi.LOCK, new SafeApiCallback<GetAllCityResponse>(this) {
            @Override
            public void onSuccess(GetAllCityResponse response) {
                if (response == null) {
                    showSystemError();
                } else {
                    // Hot cities replace the contents of the existing hotCityItem, so row 1 keeps
                    // the same object.
                    hotCityItem.hotCities.clear();
                    hotCityItem.hotCities.addAll(response.hotCities);
                    if (hotCityItem.hotCities.size() == 0) {
                        // With no hot cities, the hot-city shortcut view is hidden.
                        hotCityView.setVisibility(View.GONE);
                    } else {
                        hotCityView.setVisibility(View.VISIBLE);
                    }
                    ArrayList<String> letters = new ArrayList<>();
                    ArrayList<CityItem> cities = new ArrayList<>();
                    List<GetAllCityResponse.AllCitiesBean> allCities = response.firstCharCities;
                    // Counts the cities added so far: if "A" has 3 cities followed by "B", A maps
                    // to 0+2=2 and B maps to 3+2=5.
                    int offset = 0;
                    letterPositions.clear();
                    if (allCities != null && allCities.size() > 0) {
                        for (GetAllCityResponse.AllCitiesBean item : allCities) {
                            // Null or empty groups are skipped, so their letter gets no side-bar
                            // entry and no position.
                            if (item != null && item.cities != null && item.cities.size() > 0) {
                                String headerLetter = item.firstChar;
                                for (String realCity : item.cities) {
                                    cities.add(new CityItem(realCity, headerLetter));
                                    // the first two items are the location and hot city rows
                                    if (!letterPositions.containsKey(headerLetter)) {
                                        letterPositions.put(headerLetter, offset + 2);
                                        letters.add(headerLetter);
                                    }
                                    offset++;
                                }
                            }
                        }
                    }
                    sideBar.setLetters(letters);
                    // The fixed rows are read before clear so they can be put back at indexes 0
                    // and 1.
                    Object locationRow = items.get(0);
                    Object hotCityRow = items.get(1);
                    items.clear();
                    items.add(locationRow);
                    items.add(hotCityRow);
                    items.addAll(cities);
                    sideBar.setVisibility(View.VISIBLE);
                    showContent();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // On failure the side bar is hidden so it cannot jump into a list that was never
                // filled.
                sideBar.setVisibility(View.GONE);
                handleError(status);
            }
        });
    }

    private void locateCity() {
        // If the location permission is denied, the location row is marked as failed, and picking
        // it later asks again.
        PermissionRequest.with(this).permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .listener(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                new GpsManager(CitySelectActivity.this, new GpsManager.LocationCallback() {
                                    @Override
                                    public void onLocated(TencentLocation tencentLocation, boolean isSignificantMove) {
                                        if (tencentLocation == null) {
                                            onLocateFailed();
                                        } else {
                                            String realCity = tencentLocation.getCity();
                                            // A location with an empty city name counts as a
                                            // failure.
                                            if (TextUtils.isEmpty(realCity)) {
                                                onLocateFailed();
                                            } else {
                                                onCityLocated(realCity);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        onLocateFailed();
                                    }
                                }).startLocating(3000L, 50);
                                // The row shows a locating state until onCityLocated or
                                // onLocateFailed clears the flag.
                                locationItem.isLocating = true;
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                onLocateFailed();
                            }
                        }).request();
    }

    private void onCityLocated(String city) {
        locationItem.success = true;
        locationItem.isLocating = false;
        locationItem.city = city;
        adapter.notifyDataSetChanged();
    }

    private void onLocateFailed() {
        locationItem.success = false;
        locationItem.isLocating = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_shop_city_select_title);
    }

    @Override
    public void onLetterSelected(String letter, int pos, float y) {
        Integer tempPos = letterPositions.get(letter);
        if(tempPos == null || tempPos < 0){
            tempPos = 0;
        }
        // An offset of 0 puts the target row at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(tempPos, 0);
    }

    @Override
    public void onTouchingChanged(boolean isTouching) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hot_city) {
            // Passes the hot-city string as a letter; it finds a position only if some group's
            // firstChar equals that string, and otherwise scrolls to the top.
            onLetterSelected(getString(R.string.wdc_shop_hot_city), 0, 0);
        }
    }

    @Override
    public void onCitySelected(boolean local, String city) {
        // Tapping the location row without a located city restarts location and keeps the screen
        // open.
        if (local && !locationItem.success) {
            locateCity();
        } else {
            // Strips one trailing 市, e.g. "杭州市" becomes "杭州"; an empty or null city is returned
            // unchanged.
            if(!TextUtils.isEmpty(city) && city.endsWith("市")){
                city = city.substring(0, city.length() - 1);
            }
            Intent intent = new Intent();
            intent.putExtra("userCity", city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
