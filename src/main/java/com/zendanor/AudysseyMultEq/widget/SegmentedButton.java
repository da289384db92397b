package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;

import java.util.ArrayList;

/**
 * A row of equal-width buttons of which exactly one is pushed (selected). Clicking a button
 * pushes it and reports its index to the OnClickListenerSegmentedButton.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private OnClickListenerSegmentedButton mOnClickListener;
    private ArrayList<Button> mButtons = new ArrayList<Button>();
    private int mPushedIndex = -1;

    public SegmentedButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        mOnClickListener = listener;
    }

    public void clearButtons() {
        removeAllViews();
        mButtons.clear();
        mPushedIndex = -1;
    }

    /**
     * Adds one button per label, in order; the first label gets the next free index.
     */
    public void addButtons(String... labels) {
        for (String label : labels) {
            final int index = mButtons.size();
            Button button = new Button(getContext());
            button.setText(label);
            button.setAllCaps(false);
            // The row is lower than a default button: no padding, so the label fits whole.
            button.setPadding(0, 0, 0, 0);
            button.setEnabled(isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPushedButtonIndex(index);
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(index);
                    }
                }
            });
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mButtons.add(button);
        }
        setPushedButtonIndex(mPushedIndex);
    }

    /**
     * Marks the button at index as pushed and all others as not pushed. It does not call the
     * listener.
     */
    public void setPushedButtonIndex(int index) {
        mPushedIndex = index;
        int color = ContextCompat.getColor(getContext(), R.color.colorTitleBarBlue);
        for (int i = 0; i < mButtons.size(); i++) {
            Button button = mButtons.get(i);
            boolean pushed = (i == index);
            button.setSelected(pushed);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, color);
            background.setColor(pushed ? color : Color.TRANSPARENT);
            button.setBackground(background);
            button.setTextColor(pushed ? Color.WHITE : color);
        }
    }

    /**
     * Enables or disables the buttons too, so a disabled control ignores clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mButtons == null) {
            return;
        }
        for (Button button : mButtons) {
            button.setEnabled(enabled);
        }
    }
}
