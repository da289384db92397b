package com.zendanor.AudysseyMultEq.interfaces;

/**
 * Interface to listen callback event for Copy task completion
 *
 */
public interface iCopyTaskCompleted {

    /**
     * Callback completion of Copy task
     */
    void onCopyingCompleted();
}
