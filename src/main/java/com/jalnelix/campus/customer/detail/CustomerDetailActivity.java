/*
 * Shows one buyer's profile, order statistics and favorite goods, using the buyerId URL parameter
 * and a single queryCustomDetail call. onCreate reads the id, binds views, sets the empty state
 * and starts the request. The callback then either switches the screen to content and fills the
 * three sections, or shows a network or system error state. The retry handler repeats the request
 * with the stored id. The contact button opens the contact route, passing the buyer's details as
 * URL parameters.
 */
package com.jalnelix.campus.customer.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.customer.R;
import com.jalnelix.campus.customer.adapter.FavoriteGoodsAdapter;
import com.jalnelix.campus.customer.vap.model.request.ReqQueryCustomDetail;
import com.jalnelix.campus.customer.vap.model.response.CustomerDetail;
import com.jalnelix.campus.customer.vap.service.CustomerApi;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends WDCampusMutiStatusBaseActivity{
    private WdImageView headImage;//个人信息
    private TextView nicknameText;
    private TextView realNameText;
    private TextView contactText;
    private TextView orderCountText;//订单统计
    private TextView highestOrderText;
    private TextView buyTypesText;
    private TextView totalPaysText;
    private TextView averagePriceText;
    private TextView lastBuyTimeText;
    private LinearLayout favoriteContainer;///历史收藏
    /**
     * Set only when the URL parameter is non-empty and stays null otherwise, which is the case
     * loadData tests for.
     */
    private String buyerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. finish() does not stop onCreate, so with a missing id the
        // views are still bound and only the request is skipped.
        parseBuyerId();
        setContentView(R.layout.wdc_customer_ac_customer_detail);
        initView();
        loadData();
        UtTracker.trackClick("Customer_Detail_Click");
    }

    private void initView() {
        bindViews();
        // Starts in the base class's empty state until the request returns and showContent or an
        // error state replaces it.
        showEmpty();
    }

    private void loadData() {
        // Without a buyerId the screen is already finishing: nothing to ask for.
        if (buyerId != null) {
            requestDetail(buyerId);
        }
    }

    private void bindViews() {
        headImage = (WdImageView) findViewById(R.id.img_customer_head);
        nicknameText = (TextView) findViewById(R.id.tv_customer_nickname);
        realNameText = (TextView) findViewById(R.id.tv_customer_realname);
        contactText = (TextView) findViewById(R.id.tv_contact_customer);
        orderCountText = (TextView) findViewById(R.id.tv_customer_detail_ordercount);
        highestOrderText = (TextView) findViewById(R.id.tv_customer_detail_order_highest);
        buyTypesText = (TextView) findViewById(R.id.tv_customer_detail_buy_types);
        totalPaysText = (TextView) findViewById(R.id.tv_customer_detail_total_pays);
        averagePriceText = (TextView) findViewById(R.id.tv_customer_detail_average_price);
        lastBuyTimeText = (TextView) findViewById(R.id.tv_customer_detail_lastbuy_time);
        favoriteContainer = (LinearLayout) findViewById(R.id.layout_customer_detail_favorite_goods);
    }

    private void parseBuyerId() {
        String urlBuyerId = getUrlParam("buyerId");
        if (!TextUtils.isEmpty(urlBuyerId)) {
            this.buyerId = urlBuyerId;
        } else {
            finish();///没有买家uid，不能往下进行
        }
    }

    @Override
    protected String getTitleText() {
        return "顾客信息";
    }


    private void requestDetail(String buyerId) {
        ReqQueryCustomDetail req = new ReqQueryCustomDetail();
        req.buyerId = buyerId;
        // The callback is built with this activity, and each branch below ends by setting one
        // screen state.
        VapManager.getInstance().getService(CustomerApi.class).queryCustomDetail(req, new SafeApiCallback<CustomerDetail>(this) {
            @Override
            public void onSuccess(@SuppressWarnings("NullableProblems") CustomerDetail response) {
                // A successful call with no body is shown as a system error rather than as an
                // empty profile.
                if (response == null) {
                    showSystemError();
                    return;
                }
                showDetail(response);
            }

            @Override
            public void onFailure(Status status, VapException innerException) {
                // Only status code -100000 is shown as a network error; any other code, or a null
                // status, shows the system error state.
                if(status!=null && status.getCode()==-100000){
                    showNetworkError();
                }else{
                    showSystemError();
                }

            }
        });
    }

    private void showDetail(CustomerDetail customerDetail) {
        // Leaves the empty or error state first, then fills profile, statistics and favorites from
        // the same response.
        showContent();
        renderUserInfo(customerDetail);
        renderOrderStats(customerDetail);
        renderFavorites(customerDetail);
    }

    private void renderFavorites(CustomerDetail customerDetail) {
        // Removes rows from an earlier response so that a retry does not append a second copy of
        // the list.
        if(favoriteContainer.getChildCount()>0){
            favoriteContainer.removeAllViews();
        }
        List<CustomerDetail.FavoriteGoodItem> favoriteGoodItemList= customerDetail.favoriteItemList;
        // A null or empty list leaves the section with no rows.
        if(favoriteGoodItemList!=null && favoriteGoodItemList.size()>0) {
            FavoriteGoodsAdapter favoriteGoodsAdapter = new FavoriteGoodsAdapter(this, favoriteGoodItemList);
            int count = favoriteGoodsAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = favoriteGoodsAdapter.getView(i);
                addItemView(this, favoriteContainer,view);
                // Dividers go only between rows, so three items give three rows and two dividers,
                // with none after the last row.
                if(i<count-1) {
                    // The height is 1 raw pixel, not dp, and the color is an opaque light gray.
                    addDivider(this, favoriteContainer, 1, Color.parseColor("#fff2f2f2"));
                }
            }
        }
    }

    /**
     * Appends a plain colored View of the given pixel height to the end of parent, so each call
     * must follow the row it separates.
     */
    public void addDivider(Context c, LinearLayout parent, int height, int color) {
        View view = new View(c);
        view.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height);
        parent.addView(view, params);
    }

    private void addItemView(Context c, LinearLayout parent, View childView) {
        // Each favorite row has a fixed height of 50 dp, converted to pixels for the current
        // density, and spans the full width.
        int myHeight = DensityUtils.dpToPx(c,50.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,myHeight);
        parent.addView(childView, params);
    }

    private void renderOrderStats(CustomerDetail customerDetail) {
        // Each statistic is written as the response gives it, with no formatting here.
        orderCountText.setText(customerDetail.orderCount);
        highestOrderText.setText(customerDetail.maxOrderPrice);
        buyTypesText.setText(customerDetail.itemCategoryCnt);
        totalPaysText.setText(customerDetail.payMoneySum);
        averagePriceText.setText(customerDetail.payMoneyPerOrder);
        lastBuyTimeText.setText(customerDetail.lastBuyTime);
    }

    private void renderUserInfo(final CustomerDetail customerDetail) {
        // The head image is loaded only for a non-empty URL; otherwise the view keeps what the
        // layout gives it.
        if (!TextUtils.isEmpty(customerDetail.userImgUrl)) {
            headImage.loadUrl(customerDetail.userImgUrl);
        }
        nicknameText.setText(customerDetail.buyerNickName);
        String trueName = "姓名：" + customerDetail.buyerTrueName;
        realNameText.setText(trueName);
        // The listener captures this response and each render replaces it, so the contact page
        // gets the most recently loaded details.
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContact(customerDetail);
            }
        });
    }

    private void openContact(CustomerDetail customerDetail) {
        // All five fields are passed as they are, and HashMap accepts null values, so missing
        // fields reach buildUrl as null.
        Map<String, String> params = new HashMap<>();
        params.put("buyerNickName", customerDetail.buyerNickName);
        params.put("buyerTrueName", customerDetail.buyerTrueName);
        params.put("userImgUrl", customerDetail.userImgUrl);
        params.put("buyerTelephone", customerDetail.buyerTelephone);
        params.put("buyerWechatName", customerDetail.buyerWechatName);
        UrlRouter.open(this,UrlRouter.buildUrl("customer/contact", params));
    }

    @Override
    public void onRetryClick(View v, int position) {
        // Resets to the empty state, then repeats the same request with the id kept from onCreate.
        showEmpty();
        requestDetail(buyerId);
    }
}
