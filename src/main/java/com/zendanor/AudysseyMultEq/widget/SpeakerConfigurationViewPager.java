package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose finger swipes can be limited to one direction or blocked. setCurrentItem is
 * not affected.
 */
public class SpeakerConfigurationViewPager extends ViewPager {

    /**
     * all: every swipe; left: blocks a right-to-left swipe (to the next page); right: blocks a
     * left-to-right swipe (to the previous page); none: no swipe.
     */
    public enum SwipeDirection {
        all, left, right, none
    }

    private float initialXValue;
    private SwipeDirection direction;

    public SpeakerConfigurationViewPager(Context context) {
        super(context);
        this.direction = SwipeDirection.all;
    }

    public SpeakerConfigurationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.direction = SwipeDirection.all;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * Compares each move with the X where the touch went down. Down, up and cancel always pass,
     * so a drag that was started settles normally.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (this.direction == SwipeDirection.all) {
            return true;
        }
        if (this.direction == SwipeDirection.none) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - initialXValue;
            if (diffX < 0 && direction == SwipeDirection.left) {
                return false;
            } else if (diffX > 0 && direction == SwipeDirection.right) {
                return false;
            }
        }
        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }
}
