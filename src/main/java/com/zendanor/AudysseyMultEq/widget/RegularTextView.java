/*
 * Both constructors end in init, which swaps in a normal-style typeface after the superclass has
 * applied any typeface set in XML.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the regular (normal weight) typeface.
 */
public class RegularTextView extends TextView {

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegularTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Keeps the current typeface's family but drops any bold or italic style.
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
    }
}
