/*
 * Shows a shop rating as a horizontal row of identical icons. The level picks the icon, from heart
 * to golden crown, and the star count sets how many icons are added. The item_margin attribute is
 * split evenly into left and right margins. One LayoutParams object is shared by every icon, and
 * the size setters edit it in place.
 */
package com.jalnelix.campus.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.R;

/**
 * Description：店铺等级
 *
 */
public class ShopLevelView extends LinearLayout {

    private Context context;
    private float itemMargin = 0;
    /**
     * Shared by every icon that createLevelIcon builds, so setItemSize also changes the params of
     * icons already added.
     */
    private LayoutParams itemLayoutParams;

    public ShopLevelView(Context context) {
        this(context, null);
    }

    public ShopLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ShopLevelView, 0, 0);
        if (typedArray != null) {
            itemMargin = typedArray.getDimension(R.styleable.ShopLevelView_item_margin, itemMargin);
            typedArray.recycle();
        }

        itemLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, an item_margin of 8px gives 4px on each side, so neighbouring icons sit 8px
        // apart. The int cast happens before the division, so 7.5px becomes 7 and then 3 on each
        // side.
        itemLayoutParams.setMargins((int) itemMargin / 2, 0, (int) itemMargin / 2, 0);
    }

    private ImageView createLevelIcon(int level) {
        ImageView imageView = new ImageView(context);
        // Levels outside 1 to 4 leave the ImageView without a drawable; showLevel never passes
        // such values.
        switch (level) {
            case 1:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_base_shop_level_heart));
                break;
            case 2:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_base_shop_level_diamond));
                break;
            case 3:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_base_shop_level_blue_crown));
                break;
            case 4:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_base_shop_level_golden_crown));
                break;
        }
        imageView.setLayoutParams(itemLayoutParams);
        return imageView;
    }

    /**
     * @param shopLevel   0至4,4为最高星级,0为不显示
     * @param shopStarNum 1至5,5颗星为最高
     */
    public void showLevel(int shopLevel, int shopStarNum) {
        // Out-of-range input returns before removeAllViews, so the previous icons stay shown,
        // while level 0 clears the row and adds nothing. For example, showLevel(2, 3) shows three
        // diamond icons.
        if (shopLevel < 0 || shopLevel > 4 || shopStarNum < 1 || shopStarNum > 5) {
            return;
        }
        removeAllViews();
        if (shopLevel == 0) {
            return;
        }
        for (int i = 0; i < shopStarNum; i++) {
            ImageView imageView = createLevelIcon(shopLevel);
            addView(imageView);
        }
    }

    /**
     * Icons created later use the given params; icons already added keep the old object.
     */
    public void setItemLayoutParams(LayoutParams itemLayoutParams) {
        this.itemLayoutParams = itemLayoutParams;
        invalidate();
    }

    public void setItemSizeDp(int iconHeight, int iconWidth) {
        // Both sizes are converted from dp, and the margin comes from the XML attribute, replacing
        // any margin passed to an earlier setItemSize call.
        setItemSize(DensityUtils.dip2px(getContext(), iconHeight), DensityUtils.dip2px(getContext(), iconWidth), (int) itemMargin);
    }

    public void setItemSize(int iconHeight, int iconWidth, int itemMargin) {
        itemLayoutParams.width = iconWidth;
        itemLayoutParams.height = iconHeight;
        itemLayoutParams.setMargins(itemMargin / 2, 0, itemMargin / 2, 0);
        invalidate();
    }
}
