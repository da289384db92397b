package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, never below MIN_TEXT_SIZE, until the longest line fits
 * the width. The size given in XML is the upper limit. The text is refitted when the width or
 * the text changes.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 2f;
    private static final float THRESHOLD = 0.5f;

    private Paint mTestPaint;
    private float mMaxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        mTestPaint = new Paint();
        mTestPaint.set(getPaint());
        mMaxTextSize = getTextSize();
    }

    /**
     * Binary search for the largest size up to the XML size at which every line fits.
     */
    private void refitText(String text, int textWidth) {
        // onTextChanged already runs inside the TextView constructor, before initialise().
        if (mTestPaint == null || textWidth <= 0 || text == null) {
            return;
        }
        int targetWidth = textWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (targetWidth <= 0) {
            return;
        }
        mTestPaint.set(getPaint());

        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        if (measureLongestLine(text) > targetWidth) {
            float hi = mMaxTextSize;
            float lo = MIN_TEXT_SIZE;
            while ((hi - lo) > THRESHOLD) {
                float mid = (hi + lo) / 2;
                mTestPaint.setTextSize(mid);
                if (measureLongestLine(text) > targetWidth) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            size = lo;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float measureLongestLine(String text) {
        float longest = 0;
        for (String line : text.split("\n")) {
            longest = Math.max(longest, mTestPaint.measureText(line));
        }
        return longest;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
