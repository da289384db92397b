/*
 * Base for a step-driven task that TaskObserver runs from the head of its queue. Subclasses define
 * state reset, stepping and error handling; retryTask chains reset and step. startTaskTimeoutTimer
 * arms a 2-second one-shot timer that calls notifyError with a response-timeout code unless
 * terminateTaskTimeoutTimer runs first, and because the timer is static, arming it in any Task
 * cancels any other Task's pending timeout. notifyObserver_TaskEndWithError reports errors upward,
 * which ends the observer's whole queue.
 */
package com.zendanor.dmaudysseylibprivate.task;

import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Define tasks.
 */
public abstract class Task {
    /**
     * Milliseconds.
     */
    private static final int COMMAND_RESPONCE_TIMEOUT = 2000;

    protected String TAG;

    /**
     * Left for subclasses; nothing in this class reads them.
     */
    protected int mMaxRetryNum;
    protected int mMaxDmErrorListSize;
    protected ArrayList<DmError> mDmErrorList;

    // Timeout timer
    private static Timer mSequenceTimeoutTimer;


    // -----------------------------------------------------------------
    // Protected
    // -----------------------------------------------------------------

    // Make the timer off
    protected void terminateTaskTimeoutTimer() {
        if (mSequenceTimeoutTimer != null) {
            mSequenceTimeoutTimer.cancel();
            mSequenceTimeoutTimer = null;
        }
    }

    // Task timeout timer
    protected void startTaskTimeoutTimer() {
        // Cancelling first keeps at most one timeout pending across all tasks.
        terminateTaskTimeoutTimer();
        // Make the thread.
        mSequenceTimeoutTimer = new Timer(true);
        mSequenceTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.d("Task Timeout!!");
                // Runs on the timer's thread, not the thread that armed it.
                notifyError(EnErrorCode.EnErrorCode_ResponseTimeout);
            }
        }, COMMAND_RESPONCE_TIMEOUT);
    }

    // Abstract consists of the initialize method and error notification method.
    /**
     * Initialize task state.
     */
    protected abstract void initializeTaskState();

    /**
     * Notify error.
     * @param enErrorCode ErrorCode
     */
    protected abstract void notifyError(EnErrorCode enErrorCode);

    /**
     * NextStep.
     */
    public abstract void nextStep();

    /**
     * Retry.
     */
    protected void retryTask() {
        // State is reset before stepping so the retried step starts from fresh state.
        initializeTaskState();
        nextStep();
    }

    // -----------------------------------------------------------------
    // Observer
    // -----------------------------------------------------------------

    protected void notifyObserver_TaskEndWithError(ArrayList<DmError> dmErrorList) {
        // Goes through sharedInstance, which builds a new observer if the last one was discarded.
        TaskObserver.sharedInstance().taskEndWithError(dmErrorList);
    }

}
