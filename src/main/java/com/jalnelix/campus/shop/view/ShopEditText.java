/*
 * AppCompat edit text that tints its own background white with a SRC_ATOP color filter, once,
 * during construction. The one- and two-argument constructors chain down to the three-argument
 * one, so each path runs tintBackground.
 */
package com.jalnelix.campus.shop.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * description : 修改输入框背景颜色
 */
public class ShopEditText extends AppCompatEditText {
    public ShopEditText(Context context) {
        this(context, null);
    }

    public ShopEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public ShopEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintBackground();
    }

    private void tintBackground() {
        int color = ContextCompat.getColor(getContext(), android.R.color.white);
        // Any exception, such as a null background making setColorFilter throw, is printed, and
        // construction carries on with the untinted view.
        try {
            Drawable tintBg = getBackground();
            tintBg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Above API 16 setBackground is used, otherwise the older setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 16) {
                setBackground(tintBg);
            } else {
                setBackgroundDrawable(tintBg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
