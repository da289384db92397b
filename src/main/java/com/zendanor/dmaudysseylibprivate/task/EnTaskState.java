package com.zendanor.dmaudysseylibprivate.task;

/**
 * Task state class.
 */
public enum EnTaskState {

    /**
     *  Executing task.
     */
    EnTaskStateRunning,

    /**
     *  Task completion.
     */
    EnTaskStateEnd

}
