/*
 * Renders one customer row with the avatar, the nickname and how long ago the customer last
 * bought. convert reads the customer fields and formats the day difference. It then places two
 * colour spans by length: a gray label followed by a dark day value.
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
 * 最近购买
 */
public class RecentTradeItem implements ItemViewDelegate<ListCustomerInfo> {
    @Override
    public int getItemLayoutId() {
        return R.layout.wdc_customer_list_item;
    }

    @Override
    public boolean isForViewType(int position, ListCustomerInfo listCustomerInfo) {
        // Returns true for every position and item, as the other delegates that share this layout
        // do.
        return true;
    }

    @Override
    public void convert(CommonViewHolder holder, int position, ListCustomerInfo listCustomerInfo) {
        TextView name = (TextView) holder.findView(R.id.tv_customer_name);
        WdImageView head = (WdImageView) holder.findView(R.id.img_customer_head);
        TextView info = (TextView) holder.findView(R.id.tv_customer_info);
        String portrait = listCustomerInfo.userImgUrl;
        String nickName = listCustomerInfo.nickName;
        int lastTradeDay = listCustomerInfo.lastTradeDiffDay;
        // An empty portrait or nickname leaves that view as it is.
        if (!TextUtils.isEmpty(portrait)) {
            head.loadUrl(portrait);
        }
        if (!TextUtils.isEmpty(nickName)) {
            name.setText(nickName);
        }
        String lastTradeDayStr = formatTradeDay(lastTradeDay);

        // Example: a difference of 5 gives 最近购买于 5天前. The six-character label is gray over [0,6),
        // and 5天前 is dark over [6,9).
        SpannableString spannableString = new SpannableString("最近购买于 " + lastTradeDayStr);
        int normal = Color.parseColor("#ff777777");
        int highLight = Color.parseColor("#ff222222");
        int spanIndex = 0;
        // Both spans are measured from the label literal, so it must stay identical to the prefix
        // in the text above.
        spannableString.setSpan(new ForegroundColorSpan(normal), spanIndex, spanIndex + "最近购买于 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += "最近购买于 ".length();
        spannableString.setSpan(new ForegroundColorSpan(highLight), spanIndex, spanIndex + lastTradeDayStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        info.setText(spannableString);
    }

    /**
     * Zero maps to 今天; every other value, including a negative one, becomes that number followed
     * by 天前.
     */
    private String formatTradeDay(int lastTradeDiffDay) {
        if (lastTradeDiffDay == 0) {
            return "今天";
        } else {
            return lastTradeDiffDay + "天前";
        }

    }
}
