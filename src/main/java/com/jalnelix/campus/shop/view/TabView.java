/*
 * Relative layout that inflates wdc_shop_item_tab into itself and fills its title text and image
 * from the tabTitle and tabImg XML attributes. Every constructor calls init, so the child views
 * exist whether or not attributes are given.
 */
package com.jalnelix.campus.shop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.campus.shop.R;

/**
 * description:自定义Tab布局
 */
public class TabView extends RelativeLayout {
    private String title;
    private Drawable icon;
    private TextView titleView;
    private ImageView iconView;

    public TabView(Context context) {
        super(context);
        init(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.wdc_shop_item_tab, this);
        titleView = (TextView) findViewById(R.id.tab_title);
        iconView = (ImageView) findViewById(R.id.tab_img);

        // Without attributes, as in the one-argument constructor, title and icon stay null and the
        // inflated layout is shown unchanged.
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TabView);
                title = typedArray.getString(R.styleable.TabView_tabTitle);
                //获取图片
                icon = typedArray.getDrawable(R.styleable.TabView_tabImg);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        if (title != null) {
            titleView.setText(title);
        }
        if (icon != null) {
            // The icon is set as the image view's background, not its image content.
            iconView.setBackgroundDrawable(icon);
        }
    }
}
