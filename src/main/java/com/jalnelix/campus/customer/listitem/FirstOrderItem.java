/*
 * Renders one customer row showing the amount of the first order and, when known, where that order
 * came from, in alternating gray and dark text. convert reads the customer fields, puts a yuan
 * sign before the amount, and picks the longer or the shorter sentence. It then colours each piece
 * by advancing an offset through the string.
 */
package com.jalnelix.campus.customer.listitem;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalnelix.campus.customer.R;
import com.jalnelix.campus.customer.recycleview.CommonViewHolder;
import com.jalnelix.campus.customer.recycleview.delegate.ItemViewDelegate;
import com.jalnelix.campus.customer.vap.model.response.ListCustomerInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 首次订单
 */
public class FirstOrderItem implements ItemViewDelegate<ListCustomerInfo> {
    @Override
    public int getItemLayoutId() {
        return R.layout.wdc_customer_list_item;
    }

    @Override
    public boolean isForViewType(int position, ListCustomerInfo listCustomerInfo) {
        // Returns true for every item; no field of the customer is checked.
        return true;
    }

    @Override
    public void convert(CommonViewHolder holder, int position, ListCustomerInfo listCustomerInfo) {
        TextView name = (TextView) holder.findView(R.id.tv_customer_name);
        WdImageView head = (WdImageView) holder.findView(R.id.img_customer_head);
        TextView info = (TextView) holder.findView(R.id.tv_customer_info);
        String portrait = listCustomerInfo.userImgUrl;
        String nickName = listCustomerInfo.nickName;

        String firstOrderTradeSum = listCustomerInfo.firstOrderTradeSum;
        String firstTradeOrderSource = listCustomerInfo.firstTradeOrderSource;
        if (!TextUtils.isEmpty(portrait)) {
            head.loadUrl(portrait);
        }
        if (!TextUtils.isEmpty(nickName)) {
            name.setText(nickName);
        }
        // The sign is added before both the text and the span lengths are worked out, so the dark
        // span covers the sign as well.
        firstOrderTradeSum = "￥" + firstOrderTradeSum;
        SpannableString spannableString;
        // Without a source the sentence stops after the amount, and the later span block is
        // skipped to match. For example, amount 12.5 gives 成交 ￥12.5, with a gray span over [0,3)
        // and a dark span over [3,8).
        if (!TextUtils.isEmpty(firstTradeOrderSource)) {
            spannableString = new SpannableString("成交 " + firstOrderTradeSum + " ，来自于 " + firstTradeOrderSource);
        } else {
            spannableString = new SpannableString("成交 " + firstOrderTradeSum);
        }

        int normal = Color.parseColor("#ff777777");
        int highLight = Color.parseColor("#ff222222");
        int spanIndex = 0;
        spannableString.setSpan(new ForegroundColorSpan(normal), spanIndex, spanIndex + "成交 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += "成交 ".length();
        spannableString.setSpan(new ForegroundColorSpan(highLight), spanIndex, spanIndex + firstOrderTradeSum.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += firstOrderTradeSum.length();
        // Example with source X: 成交 ￥12.5 ，来自于 X gets gray over [8,14) for the six-character
        // connector and dark over [14,15) for X. Repeating the emptiness test from above keeps
        // these spans inside the string.
        if (!TextUtils.isEmpty(firstTradeOrderSource)) {
            spannableString.setSpan(new ForegroundColorSpan(normal), spanIndex, spanIndex + " ，来自于 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanIndex += " ，来自于 ".length();
            spannableString.setSpan(new ForegroundColorSpan(highLight), spanIndex, spanIndex + firstTradeOrderSource.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        info.setText(spannableString);

    }
}
