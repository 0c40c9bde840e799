/*
 * Renders one customer row in a recycler list: the avatar, the nickname, and a two-colour summary
 * of the trade count and the days since the last purchase. convert reads the customer fields and
 * builds the summary string. It then lays alternating gray and dark spans over that string by
 * walking an offset through its known pieces.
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
 * 有成交单
 */
public class CustomerTradeItem implements ItemViewDelegate<ListCustomerInfo> {
    @Override
    public int getItemLayoutId() {
        return R.layout.wdc_customer_list_item;
    }

    @Override
    public boolean isForViewType(int position, ListCustomerInfo listCustomerInfo) {
        // Returns true for every position and item; nothing here tells one kind of customer from
        // another.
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
        int successNumber = listCustomerInfo.buyerTradeCount;
        // An empty portrait or nickname leaves that view untouched.
        if (!TextUtils.isEmpty(portrait)) {
            head.loadUrl(portrait);
        }
        if (!TextUtils.isEmpty(nickName)) {
            name.setText(nickName);
        }
        String lastTradeDayStr = formatTradeDay(lastTradeDay);
        String successNumberStr = successNumber + "";

        // Example: three trades, the last one today, gives 成交 3 单，最近购买于 今天. The spans are gray
        // over [0,3), dark over [3,4) for 3, gray over [4,13) for the nine-character middle, and
        // dark over [13,15) for 今天.
        SpannableString spannableString = new SpannableString("成交 " + successNumberStr + " 单，" + "最近购买于 " + lastTradeDayStr);
        int normal = Color.parseColor("#ff777777");
        int highLight = Color.parseColor("#ff222222");
        // spanIndex advances by each piece's length, so the span literals must match the joined
        // text exactly or the ranges drift.
        int spanIndex = 0;
        spannableString.setSpan(new ForegroundColorSpan(normal), spanIndex, spanIndex + "成交 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += "成交 ".length();
        spannableString.setSpan(new ForegroundColorSpan(highLight), spanIndex, spanIndex + successNumberStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += successNumberStr.length();
        spannableString.setSpan(new ForegroundColorSpan(normal), spanIndex, spanIndex + " 单，最近购买于 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanIndex += " 单，最近购买于 ".length();
        spannableString.setSpan(new ForegroundColorSpan(highLight), spanIndex, spanIndex + lastTradeDayStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        info.setText(spannableString);
    }


    /**
     * Zero means today; any other value is printed as that number followed by 天前, e.g. 4 gives
     * 4天前.
     */
    private String formatTradeDay(int lastTradeDiffDay) {
        if (lastTradeDiffDay == 0) {
            return "今天";
        } else {
            return lastTradeDiffDay + "天前";
        }

    }
}
