/*
 * Gives an ImageButton a transparent background once it has been inflated from a layout, leaving
 * only its image visible.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zendanor.AudysseyMultEq.R;

public class TitleMenuImageButton extends ImageButton {

    public TitleMenuImageButton(Context context) {
        super(context);
    }

    public TitleMenuImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleMenuImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(){
        setBackgroundResource(R.color.transparent);
    }
    
    /**
     * init runs only here, so a button created in code with new and never inflated keeps its
     * default background.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

}
