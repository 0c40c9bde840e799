/*
 * Vertical letter index bar that draws a list of strings stacked top to bottom in equal slots and
 * turns touches into slot indexes. onMeasure derives letterHeight and letterTopOffset from the
 * measured height, and both onDraw and dispatchTouchEvent depend on those values, so a layout pass
 * must run after the letters change. Touch handling stores selectedIndex, which onDraw uses to
 * draw that letter with the selected color and size. Letter changes and the start or end of a
 * touch go out through OnSideBarTouchListener.
 */
package com.jalnelix.campus.shop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.shop.R;

import java.util.Arrays;
import java.util.List;

public class SideBarView extends View {
    private static final String[] EMPTY_LETTERS = {};
    private List<String> letters;

    private int textColor;
    private int textColorSelected;
    private float textSize;
    private float textSizeSelected;
    private float letterHeight;
    private float letterTopOffset;

    private int viewHeight;
    private int viewWidth;
    /**
     * -1 means no letter is selected, and the value goes back to -1 when a touch ends with
     * ACTION_UP.
     */
    private int selectedIndex = -1;
    private OnSideBarTouchListener listener;
    private Paint paint = new Paint();

    /**
     * onTouchingChanged gets true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL.
     * onLetterSelected fires only when the touched slot changes to a valid index.
     */
    public interface OnSideBarTouchListener {
        void onTouchingChanged(boolean isTouching);

        void onLetterSelected(String letter, int charIndex, float y);
    }

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Starts with an empty list, so nothing is drawn and no touch selects a letter until
        // setLetters supplies some.
        letters = Arrays.asList(EMPTY_LETTERS);
        textColor = ContextCompat.getColor(context, android.R.color.black);
        textColorSelected = ContextCompat.getColor(context, android.R.color.black);
        textSize = DensityUtils.dip2px(context, 10.0F);
        textSizeSelected = DensityUtils.dip2px(context, 15.0F);
        // This default slot height is replaced in onMeasure.
        letterHeight = DensityUtils.dip2px(context, 15.0F);

        // XML attributes, when present, override the default text sizes and colors. letterHeight
        // is not among them.
        if (attrs != null) {
            TypedArray typedArray = null;
                try {
                    typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SideBarView);
                    textSize = typedArray.getDimension(R.styleable.SideBarView_sidebarTextSize, textSize);
                    textColor = typedArray.getColor(R.styleable.SideBarView_sidebarTextColor, textColor);
                    textColorSelected = typedArray.getColor(R.styleable.SideBarView_sidebarTextColorSelected,
                            textColorSelected);
                    textSizeSelected = typedArray.getDimension(R.styleable.SideBarView_sidebarTextSizeSelected,
                            textSizeSelected);
                } finally {
                    if (typedArray != null) {
                        typedArray.recycle();
                    }
                }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int index = 0; index < letters.size(); index++) {
            // Each letter starts from the normal color and size, and the selected one then gets
            // its own color, bold face and size.
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (index == selectedIndex) {
                paint.setColor(textColorSelected);
                paint.setFakeBoldText(true);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(textSizeSelected);
            }

            Rect rect = new Rect();
            paint.getTextBounds(letters.get(index), 0, letters.get(index).length(), rect);
            // Text bounds center each letter horizontally in the view width and vertically within
            // its slot, shifted down by letterTopOffset.
            float xPos = (int) ((viewWidth - rect.width()) * 0.5);
            float yPos = index * letterHeight
                    + (int) ((letterHeight - rect.height()) * 0.5) + letterTopOffset;
            canvas.drawText(letters.get(index), xPos, yPos, paint);
            // Resetting clears the bold settings so they don't carry over to the next letter.
            paint.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Integer division splits the height into size + 1 slots, which leaves half a slot above
        // and below the letters. Example: height 540 with 26 letters gives letterHeight 20 and
        // letterTopOffset 10. setLetters asks for a new layout, so these follow the new letters.
        letterHeight = viewHeight / (letters.size() + 1);
        letterTopOffset = (viewHeight - letterHeight * letters.size()) / 2.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currY = event.getY();
        int preIndex = selectedIndex;
        // Truncation toward zero maps y to a slot. Example with letterHeight 20 and offset 10: y
        // 75 gives (75 - 10) / 20 = 3.25, so index 3; y 5 gives -0.25, which truncates to 0.
        int currIndex = (int) ((currY - letterTopOffset) / letterHeight);
        switch (action) {
            case MotionEvent.ACTION_UP:
                //点击结束后重置selectedIndex = -1;
                selectedIndex = -1;
                if (listener != null) {
                    listener.onTouchingChanged(false);
                }
                invalidate();
                break;
            default:
                if (preIndex != currIndex) {
                    //选中同一个字母就不滑动滚动条
                    if (currIndex >= 0 && currIndex < letters.size()) {
                        selectedIndex = currIndex;
                        if (listener != null) {
                            Rect rect = new Rect();
                            paint.getTextBounds(letters.get(selectedIndex), 0,
                                    letters.get(selectedIndex).length(), rect);
                            // The reported y uses the same vertical formula as onDraw for the
                            // newly selected slot, measured with the paint as it was left after
                            // its last reset.
                            float yPos = selectedIndex * letterHeight
                                    + (int) ((letterHeight - rect.height()) * 0.5) + letterTopOffset;
                            listener.onLetterSelected(letters.get(currIndex), selectedIndex, yPos);
                        }
                    }
                    // Redraws whenever the slot changes, even when the new index is outside the
                    // list and the selection stays put.
                    invalidate();
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (listener != null) {
                        listener.onTouchingChanged(false);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onTouchingChanged(true);
                    }
                }
                break;
        }
        // Every event is consumed, so the bar keeps receiving the whole gesture.
        return true;
    }

    public OnSideBarTouchListener getListener() {
        return listener;
    }

    public void setOnSideBarTouchListener(OnSideBarTouchListener listener) {
        this.listener = listener;
    }

    public List<String> getLetters() {
        return letters;
    }

    /**
     * The caller's list is kept as is, and getLetters returns that same list.
     */
    public void setLetters(List<String> letters) {
        this.letters = letters;
        requestLayout();
        invalidate();
    }
}
