/*
 * A lazily built singleton that keeps a FIFO queue of Tasks and drives it: callers add tasks, set
 * the state and call update. While the state is Running, update advances the head task one step;
 * once it is End, update drops the head and starts the next, or, if none remain, notifies the
 * listener and discards the singleton. An error report clears the queue and sets End, so update
 * finishes at once with failure. State and listener are static and outlive the discard, while
 * queue and error list belong to each instance.
 */
package com.zendanor.dmaudysseylibprivate.task;

import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.TaskObserverListener;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Represent Observer pattern.
 */
public class TaskObserver {
    /**
     * Null until first use and again after the queue drains.
     */
    private static TaskObserver mTaskObserver;

    // Save Add tasks.
    private LinkedList<Task> mTaskList;

    // Store the state of the task.
    private static EnTaskState mEnTaskState;

    // Store the ErrorCode, if the task ends with an error.
    private ArrayList<DmError> mDmErrorList;

    // Listener notified when the task list ends.
    private static TaskObserverListener mTaskObserverListener;

    private DmDevice mSelectedDevice;

    // -----------------------------------------------------
    // Public Method
    // -----------------------------------------------------

    private TaskObserver() {
        mTaskList = new LinkedList<Task>();
    }

    public static TaskObserver sharedInstance() {
        if (mTaskObserver == null) {
            mTaskObserver = new TaskObserver();
            // Running is set only when a new instance is built.
            mEnTaskState = EnTaskState.EnTaskStateRunning;
        }
        return mTaskObserver;
    }

    /**
     * Add Task to the Linked List.
     *
     * @param task Task.
     */
    public void addTask(Task task) {
        mTaskList.add(task);
    }

    /**
     * Update Task List.
     */
    public void update() {
        if (mEnTaskState == EnTaskState.EnTaskStateRunning) {
            // Needs a queued task; peek returns null on an empty list and this line then throws
            // NullPointerException.
            mTaskList.peek().nextStep();
        }
        else if(mEnTaskState == EnTaskState.EnTaskStateEnd) {
            if (!mTaskList.isEmpty()) {
                mTaskList.remove();
            }
            // State is still End when the next task starts, so it must be set back to Running
            // before the next update, or that update removes that task too.
            if (mTaskList.isEmpty()) {
                LogUtil.d("Observer has nothing to do.");
                // The next sharedInstance call builds a fresh instance with an empty queue, no
                // errors and state Running.
                notifyTaskListEnds();
                // Destroy object.
                mTaskObserver = null;
            } else {
                LogUtil.d("Go to the next task");
                mTaskList.peek().nextStep();
            }
        }
    }

    /**
     * Set task state.
     *
     * @param enTaskState EnTaskState.
     */
    public void setState(EnTaskState enTaskState) {
        // Static, so it acts on whichever instance is current.
        mEnTaskState = enTaskState;
    }

    public void setTaskObserverListener(TaskObserverListener taskObserverListener) {
        // Static, so the listener stays registered across discarded instances.
        mTaskObserverListener = taskObserverListener;
    }


    // -----------------------------------------------------
    // Task
    // -----------------------------------------------------
    public void taskEndWithError(ArrayList<DmError> errorData) {
        LogUtil.d("Error was notified to observer!");
        // A non-null list here makes notifyTaskListEnds report failure.
        mDmErrorList = errorData;
        // Exit the queue.
        mEnTaskState = EnTaskState.EnTaskStateEnd;
        // Clearing first makes the End branch find an empty queue, so it notifies and discards the
        // singleton right away.
        mTaskList.clear();
        // Update Observer.
        update();
    }

    // -----------------------------------------------------
    // Listener Method
    // -----------------------------------------------------
    private void notifyTaskListEnds() {
        if(mTaskObserverListener != null) {
            // Success means no error was reported on this instance.
            if(mDmErrorList == null) {
                mTaskObserverListener.notifyTaskListEnds(true, null);
            } else {
                mTaskObserverListener.notifyTaskListEnds(false, mDmErrorList);
            }
        }
    }

    public void retry(EnErrorCode enErrorCode) {
        // Needs a queued task; an empty queue gives null and a NullPointerException.
        Task task = mTaskList.peek();
        task.notifyError(enErrorCode);
    }
}
