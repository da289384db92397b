package com.zendanor.AudysseyMultEq.interfaces;

/**
 * Interface for Delete task completion
 *
 */
public interface iDeleteTaskCompleted {

    /**
     * Fires when Deleting Completion
     */
    void onDeleteFileCompleted();
}
