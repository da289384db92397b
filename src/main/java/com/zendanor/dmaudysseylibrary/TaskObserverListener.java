package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;

/**
 * notifyTaskListEnds is called when the task list finishes. It receives false on cancel, and
 * taskErrors is empty unless a cancel collected errors.
 */
public interface TaskObserverListener {

	/**
	 * Event that indicates that tasklist has ended
	 * @param isSuccess Whether tasklist has been ended successfully or not. 
	 *        It is set to false if tasklist has been cancelled. Otherwise, true.
	 * @param taskErrors An instance of ArrayList that has error objects.
	 *        If contains any DmError objects when tasklist has been ended in cancel,
	 *        the errors will be included. Otherwise, when tasklist has been ended in submit
	 *        (Success) or in cancel (With no error), the ArrayList is empty.
	 */
	public void notifyTaskListEnds(boolean isSuccess, ArrayList<DmError> taskErrors);
	
}
