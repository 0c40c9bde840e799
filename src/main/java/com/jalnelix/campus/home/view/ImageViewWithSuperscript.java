/*
 * Draws a red round badge holding a count over the image's top-right corner. setSuperScriptNum
 * stores the count, mirrors it into the content description and asks for a redraw. onDraw paints
 * the badge only for a positive count.
 */
package com.jalnelix.campus.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角带数字角标的图片；数字为0时不显示角标，超过99显示99+。
 */
public class ImageViewWithSuperscript extends ImageView {

    private int superScriptNum;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewWithSuperscript(Context context) {
        super(context);
    }

    public ImageViewWithSuperscript(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuperScriptNum(int num) {
        superScriptNum = num;
        // A count of zero or below clears the description, so nothing is read aloud for a hidden
        // badge.
        setContentDescription(num > 0 ? String.valueOf(num) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (superScriptNum <= 0) {
            return;
        }
        // The radius is 8dp. At density 2 it is 16px, so on a 100px-wide view the circle is
        // centred at (84, 16) and touches the top and right edges.
        float radius = getResources().getDisplayMetrics().density * 8;
        float cx = getWidth() - radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size equals the radius, and the baseline sits at 1.35 radius (21.6px in the
        // example) to centre the digits in the circle. 150 shows as "99+".
        canvas.drawText(superScriptNum > 99 ? "99+" : String.valueOf(superScriptNum), cx, radius * 1.35f, paint);
    }
}
