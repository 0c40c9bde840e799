/*
 * Shows an order's head image and description as one summary row. initLayout inflates the row,
 * adds it with margins through ViewDividers and binds the image and name views. setDetail re-runs
 * that when children exist, loads the image URL only when it is non-null and non-empty, and sets
 * the description text.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class OrderListItemProductSummaryLayout extends LinearLayout {
    private Context context;
    WdImageView picImage;
    TextView nameText;

    public OrderListItemProductSummaryLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_orderlist_item_product_summary_layout, null);
        ViewDividers.addViewWithMargins(context, this, contentView, 0f, 12, 0f, 12);
        bindViews(contentView);
    }

    public void setDetail(OrderDetail detail) {
        if (getChildCount() > 0) {
            this.removeAllViews();
            initLayout();
        }

        // With no image URL no load is started, so the freshly inflated image view keeps what its
        // layout gives it rather than a picture from an earlier order.
        if (detail.orderHeadImage != null && !detail.orderHeadImage.equals(""))
            picImage.loadUrl(detail.orderHeadImage);

        nameText.setText(detail.orderDesc);
    }

    private void bindViews(View contentView) {
        picImage = (WdImageView) contentView.findViewById(R.id.img_orderlist_item_product_pic);
        nameText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_product_name);
    }
}
