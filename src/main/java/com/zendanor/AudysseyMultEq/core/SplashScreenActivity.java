/*
 * Holds a full-screen splash with no title or action bar and ends it on whichever comes first: a
 * finish posted to run after a delay, or the release of a tap.
 */
package com.zendanor.AudysseyMultEq.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.AudysseyMultEq.R;

/**
 * Shows the splash screen until it is tapped or SPLASH_DURATION_MS has passed, then finishes,
 * which returns to MainActivity (the screen that started it).
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final long SPLASH_DURATION_MS = 3000;

    /**
     * Bound to the main looper, so the delayed finish runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The timer starts in onCreate, so the screen closes 3000 ms after it is created.
        mHandler.postDelayed(mFinishRunnable, SPLASH_DURATION_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The screen ends only when the finger lifts, so a press alone does not end it. Returning
        // true marks the event as handled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending finish if a tap already ended the screen, so the callback no longer
        // holds the activity.
        mHandler.removeCallbacks(mFinishRunnable);
        super.onDestroy();
    }
}
