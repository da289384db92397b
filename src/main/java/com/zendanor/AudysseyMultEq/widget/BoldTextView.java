/*
 * init() runs after super has read the attributes, so bold is applied on top of the typeface they
 * set.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with a bold typeface. Every constructor calls init(), which subclasses may
 * override.
 */
public class BoldTextView extends TextView {

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoldTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // A null current typeface yields the default bold typeface.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
