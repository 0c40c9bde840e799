/*
 * Shows the latest logistics entry of an order, or a no-content placeholder, and opens the
 * tracking page on tap. The constructor inflates the express item layout and caches its views.
 * bindExpress rebuilds that subtree if any children exist, fills the text or toggles the
 * placeholder through updateExpressInfo, and installs the click handler through setupOpenClick.
 * The cached view fields are shared state that initView and bindViews refresh together, so they
 * refer to the root that was inflated last.
 */
package com.jalnelix.campus.order.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderDetailExpressInfoLayout extends LinearLayout {

    private Context context;
    private View openView;
    private View contentView;
    private TextView infoText;
    private TextView timeText;
    private TextView dateText;
    private View noContentView;

    public OrderDetailExpressInfoLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void bindExpress(OrderDetail detail){
        // Dropping existing children and inflating again gives each bind fresh views, so a field
        // skipped below because its value is null does not keep text from an earlier order.
        if(getChildCount() > 0){
            removeAllViews();
            initView();
        }
        updateExpressInfo(detail);
        setupOpenClick(detail);
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_detail_item_express_info, null);
        ViewDividers.addViewWithMargins(context, this, root);
        bindViews(root);
    }

    private void bindViews(View root){
        infoText = (TextView) root.findViewById(R.id.tv_order_detail_express_value_info);
        timeText = (TextView) root.findViewById(R.id.tv_order_detail_express_value_time);
        dateText = (TextView) root.findViewById(R.id.tv_order_detail_express_value_date);
        openView = root.findViewById(R.id.view_order_detail_open);
        contentView = root.findViewById(R.id.view_order_detail_express_content);
        noContentView = root.findViewById(R.id.view_order_detail_express_no_content);
    }

    private void updateExpressInfo(OrderDetail detail){
        String info = detail.latestExpressContent;
        String time = detail.latestExpressTime;
        String date = detail.latestExpressDay;

        // The placeholder shows only when all three strings are null or empty. For example, info
        // "Signed", time null and date "" still show the content row: info is set, time is skipped
        // and date is set to empty.
        if(TextUtils.isEmpty(info) && TextUtils.isEmpty(time) && TextUtils.isEmpty(date)){
            contentView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            if(info != null){
                infoText.setText(info);
            }
            if(time != null){
                timeText.setText(time);
            }
            if(date != null){
                dateText.setText(date);
            }
        }
    }

    private void setupOpenClick(final OrderDetail detail){
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking page opens only for a non-empty expressUrl, but the click is
                // tracked either way. The listener reads the detail captured at bind time, and a
                // later bind replaces it.
                if(!TextUtils.isEmpty(detail.expressUrl)){
                    UrlRouter.openUrl(context, detail.expressUrl);
                }
                UtTracker.trackClick(OrderTrackingKeys.detailLogisticsClick);
            }
        });
    }
}
