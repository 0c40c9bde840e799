/*
 * A tab label for the commodity management page that inflates its own title, indicator and arrow
 * image on first bind and then restyles them. Callers call bind before setTitle or updateSelected,
 * since those use the views and context that bind stores. Tabs of type 3 show an arrow that flips
 * on every updateSelected call, and setIsArrowUp presets which way the next flip goes. Every other
 * type shows or hides an underline indicator and turns the title red while selected.
 */
package com.jalnelix.campus.commodity.managepage.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.commodity.R;

public class CommodityTab extends LinearLayout {
    private TextView titleView;
    private View indicatorView;
    private ImageView imageView;
    /**
     * Only the non-type-3 branch of updateSelected reads this flag.
     */
    private boolean selected;
    private int tabType;
    /**
     * Current arrow direction for type 3 tabs; updateSelected reads it and then inverts it.
     */
    private boolean arrowUp;

    private Context context;

    public CommodityTab(Context context) {
        super(context);
    }

    public CommodityTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommodityTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(Context context, String title, int tabType) {
        this.context = context;
        this.tabType = tabType;
        // Views are inflated and added only once, so binding the same tab again just updates the
        // type, title and colors.
        if (titleView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.wdc_commodity_manage_tab_view, null);
            titleView = (TextView) view.findViewById(R.id.wdc_commodity_manage_tab_tv);
            indicatorView = view.findViewById(R.id.wdc_commodity_manage_tab_indicator);
            imageView = (ImageView) view.findViewById(R.id.wdc_commodity_manage_tab_img);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // tab type 3 is the category tab with an arrow
        if (this.tabType == 3) {
            titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_tab_category));
            titleView.setText(title);
            indicatorView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_base_text));
            titleView.setText(title);
            indicatorView.setVisibility(View.GONE);
        }
    }

    //external to change text
    public void setTitle(String title) {
        if (title != null && titleView != null) {
            // Titles are capped at four characters, so "ABCDEFG" shows as "ABCD"; a null title or
            // an unbound tab leaves the text unchanged.
            if (title.length() > 4) {
                title = title.substring(0, 4);
            }
            titleView.setText(title);
        }
    }

    /**
     * Only records the direction; nothing is redrawn until the next updateSelected call.
     */
    public void setIsArrowUp(boolean arrowUp) {
        this.arrowUp = arrowUp;
    }

    public void updateSelected(boolean selected) {
        this.selected = selected;
        // For type 3 the selected argument does not pick the look: each call flips the arrow, so
        // starting from arrowUp false the first call shows the up arrow with red text and the next
        // shows the down arrow with base text.
        if (tabType == 3) {
            Drawable drawable;
            if (arrowUp) {
                drawable = context.getResources().getDrawable(R.drawable.wdc_commodity_manage_arrow_down);
                imageView.setImageDrawable(drawable);
                titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_base_text));
                arrowUp = false;
            } else {
                drawable = context.getResources().getDrawable(R.drawable.wdc_commodity_manage_arrow_up);
                imageView.setImageDrawable(drawable);
                titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_base_red));
                arrowUp = true;
            }
        } else {
            if (this.selected) {
                indicatorView.setVisibility(View.VISIBLE);
                titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_base_red));
            } else {
                indicatorView.setVisibility(View.GONE);
                titleView.setTextColor(getResources().getColor(R.color.wdc_commodity_base_text));
            }
        }
    }
}
