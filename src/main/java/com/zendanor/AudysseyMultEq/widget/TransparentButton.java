package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zendanor.AudysseyMultEq.R;

/**
 * Title-bar text button with a transparent background; the text counterpart of
 * TitleMenuImageButton.
 */
public class TransparentButton extends Button {

    public TransparentButton(Context context) {
        super(context);
    }

    public TransparentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs only from onFinishInflate, so only buttons inflated from XML get the transparent
     * background.
     */
    private void init(){
        setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

}
