/*
 * Shows a grid of four marketing shortcuts built from string and drawable resources; tapping one
 * opens its address through UrlRouter and records a tracked click. The toolbar is set up only when
 * the host is a WDCampusBaseActivity, and all views and data are created in onViewCreated.
 */
package com.jalnelix.campus.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusBaseFragment;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.adapter.MarketingAdapter;
import com.jalnelix.campus.home.model.ShortCutBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 营销
 */
public class MarketingFragment extends WDCampusBaseFragment {

    private GridView gridView;
    private MarketingAdapter adapter;
    /**
     * Shared by the adapter and the click listener, so a grid position indexes the same entry in
     * both.
     */
    private List<ShortCutBean> shortCuts;
    /**
     * Taken from getActivity in onViewCreated and used both by the adapter and for routing clicks.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            WDCampusBaseActivity baseActivity = (WDCampusBaseActivity) getActivity();
            baseActivity.initToolbar();
            baseActivity.setToolbarTitle("营销");
        }
        context = getActivity();
        shortCuts = createShortCuts();
        adapter = new MarketingAdapter(shortCuts, context);
        gridView = (GridView) view.findViewById(R.id.marketing_list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes shortCuts, the list handed to the adapter; the
                // entry's jumpUrl is opened and its UTDes value is sent to the click tracker.
                UrlRouter.open(context, shortCuts.get(position).jumpUrl);
                UtTracker.trackClick(shortCuts.get(position).UTDes);
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_home_fr_marketing;
    }

    private List<ShortCutBean> createShortCuts() {
        // Entries are added in this order: full offer, coupon, limited discounts, then the bargain
        // shortcut; each takes its icon, title and address from resources, and its last two
        // constructor arguments are empty strings.
        List<ShortCutBean> list = new ArrayList<>();

        ShortCutBean fullOffer = new ShortCutBean(R.drawable.wdc_home_full_offer, getString(R.string.wdc_home_full_offer),
                getString(R.string.wdc_home_full_offer_url), "", "");
        list.add(fullOffer);

        ShortCutBean coupon = new ShortCutBean(R.drawable.wdc_home_coupon, getString(R.string.wdc_home_coupon),
                getString(R.string.wdc_home_coupon_url), "", "");
        list.add(coupon);

        ShortCutBean limitDiscounts = new ShortCutBean(R.drawable.wdc_home_limit_discounts, getString(R.string.wdc_home_limit_discounts),
                getString(R.string.wdc_home_limit_discounts_url), "", "");
        list.add(limitDiscounts);

        ShortCutBean crazyBargin = new ShortCutBean(R.drawable.wdc_home_crazy_bargin, getString(R.string.wdc_home_crazy_bargin),
                getString(R.string.wdc_home_crazy_bargin_url), "", "");
        list.add(crazyBargin);

        return list;
    }
}
