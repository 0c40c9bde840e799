/*
 * Draws a line by painting the whole view in a base color, then filling a rectangle in the line
 * color from the left padding to the right padding over the full height. The two colors default to
 * a resource color and white, and XML attributes can override them.
 */
package com.jalnelix.campus.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.campus.base.R;

/**
 * Description：线条view,取代view线条
 *
 */
public class LineView extends View {

    private int lineColor;
    private int baseColor;

    private Paint linePaint;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are loaded first so that attributes missing from the XML keep them.
        lineColor = ContextCompat.getColor(context, R.color.wdc_base_line);
        baseColor = ContextCompat.getColor(context, android.R.color.white);

        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LineView);
                lineColor = typedArray.getColor(R.styleable.LineView_lineColor, lineColor);
                baseColor = typedArray.getColor(R.styleable.LineView_baseColor, baseColor);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        // 如果线宽是1px，可以用setStrokeWidth(0)或者setStrokeWidth(1)
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        // Stroke width has no effect on drawRect with the default FILL style; the line's thickness
        // is the view's height.
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painting the base color first makes the padding areas show it instead of whatever lies
        // behind the view.
        canvas.drawColor(baseColor);
        canvas.drawRect(getPaddingLeft(), 0, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight(), linePaint);
    }
}
