/*
 * Runs a UPnP task off the main thread on the shared DmControlPoint; only the search task does
 * work, starting the control point and then searching for root devices.
 */
package com.zendanor.dmaudysseylibprivate.upnp;

import android.os.AsyncTask;

import com.zendanor.dmaudysseylibrary.EnCyberLinkTask;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class AsyncCyberLink extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		
		DmControlPoint cp = DmControlPoint.sharedInstance();
		
		EnCyberLinkTask task = (EnCyberLinkTask)params[0];
		
		switch (task) {
		
		case EnCyberLinkTaskSearch:
			LogUtil.d("Task Search start");
			cp.start();
			cp.search("upnp:rootdevice");
			break;
		
		default:
			break;
		}
		return null;
	}
}
