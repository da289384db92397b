/*
 * Styles bold title text, applying the TextTitle appearance when built with a style attribute and
 * forcing a bold typeface after inflation.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zendanor.AudysseyMultEq.R;

public class TitleTextView extends BoldTextView {

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // Only this three-argument constructor applies TextTitle; the other two leave the
        // appearance as passed in.
        setTextAppearance(R.style.TextTitle);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context) {
        super(context);
    }

    /**
     * A null family with BOLD keeps the current font family but makes it bold.
     */
    @Override
    public void init() {
        setTypeface(null, Typeface.BOLD);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
}
