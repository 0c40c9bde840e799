/*
 * A clickable row with a title, an info area and an arrow, inflated from one layout and given a
 * selector background. XML attributes set the title, the info text, its hint and whether the arrow
 * is hidden. The setters change the same child views later and do nothing when a child is missing.
 * The info area can be replaced with any view, and its side margins can be set in dp.
 */
package com.jalnelix.campus.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.R;

/**
 * Description：切换路由item
 *
 */
public class RouteView extends RelativeLayout {

    private TextView titleView;
    private LinearLayout infoWrap;
    private TextView infoView;
    private ImageView arrowView;

    /**
     * These fields hold only the XML attribute values read in initView; the setters update the
     * views but not these fields.
     */
    private String title;
    private String infoText;
    private String infoHintText;
    private boolean arrowHidden;

    public RouteView(Context context) {
        super(context);
        initView(context, null);
    }

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RouteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Views are looked up before attributes are read because the setters called below write into
     * them.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.wdc_base_item_route, this);
        setClickable(true);
        titleView = (TextView) findViewById(R.id.title);
        infoWrap = (LinearLayout) findViewById(R.id.info_wrap);
        infoView = (TextView) findViewById(R.id.info);
        arrowView = (ImageView) findViewById(R.id.array);

        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RouteView);
                title = typedArray.getString(R.styleable.RouteView_routeTitle);
                infoText = typedArray.getString(R.styleable.RouteView_routeInfoText);
                infoHintText = typedArray.getString(R.styleable.RouteView_routeInfoHintText);
                arrowHidden = typedArray.getBoolean(R.styleable.RouteView_routeArrayHide, false);

                setTitleText(title);
                setInfoText(infoText);
                setInfoHintText(infoHintText);

            } finally {
                if (typedArray != null) typedArray.recycle();
            }
        }

        // Set after super has applied the XML, so this background replaces any android:background
        // given in the layout.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.wdc_base_item_selector));
        // Only hides the arrow; when the attribute is false or absent, the arrow keeps the
        // visibility from the layout.
        if (arrowHidden) {
            arrowView.setVisibility(GONE);
        }
    }

    public void setTitleText(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setInfoText(String infoText) {
        if (infoView != null) {
            infoView.setText(infoText);
        }
    }

    /**
     * setMaxEms caps the width in ems of the current text size, not the number of characters.
     */
    public void setInfoTextLength(int length) {
        if (infoView != null) {
            infoView.setMaxEms(length);
        }
    }

    public void setInfoTextSinglelLine(boolean isSingleLine) {
        if (infoView != null) {
            infoView.setSingleLine(isSingleLine);
        }
    }

    public void setInfoTextColor(int color) {
        if (infoView != null) {
            infoView.setTextColor(color);
        }
    }

    public void setInfoHintText(String text) {
        if (infoView != null) {
            infoView.setHint(text);
        }
    }

    public void setInfoHintTextColor(int color) {
        if (infoView != null) {
            infoView.setHintTextColor(color);
        }
    }

    /**
     * Returns the text currently shown, which may differ from the routeInfoText attribute after
     * setInfoText has run.
     */
    public String getInfoText() {
        if (infoView != null && infoView.getText() != null) {
            return infoView.getText().toString();
        }
        return null;
    }

    public TextView getInfoTextView() {
        return infoView;
    }

    /**
     * Removes every current child of the info area before adding the given view; a null view
     * leaves the area unchanged.
     */
    public void setInfoView(View infoWrapView) {
        if (infoWrapView != null && infoWrap != null) {
            infoWrap.removeAllViews();
            infoWrap.addView(infoWrapView);
        }
    }

    /**
     * The dp value is converted with DensityUtils.dip2px and applied only when the info area's
     * layout params support margins; otherwise the call has no effect.
     */
    public void setInfoMarginRight(float rightMargin) {
        if (infoWrap != null) {
            ViewGroup.LayoutParams layoutParams = infoWrap.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).rightMargin = DensityUtils.dip2px(getContext(), rightMargin);
                infoWrap.setLayoutParams(layoutParams);
            }
        }
    }

    public void setInfoMarginLeft(float leftMargin) {
        if (infoWrap != null) {
            ViewGroup.LayoutParams layoutParams = infoWrap.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).leftMargin = DensityUtils.dip2px(getContext(), leftMargin);
                infoWrap.setLayoutParams(layoutParams);
            }
        }
    }
}
