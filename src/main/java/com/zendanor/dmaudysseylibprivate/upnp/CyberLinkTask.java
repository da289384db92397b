/*
 * Runs a CyberLink UPnP operation off the calling thread. Each execute call builds its own
 * single-thread executor, runs one job on it and shuts it down. The only handled operation starts
 * the shared DmControlPoint and sends an SSDP search for root devices; found devices are reported
 * later through that control point's listener callbacks.
 */
package com.zendanor.dmaudysseylibprivate.upnp;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibrary.EnCyberLinkTask;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Asynchronous processing
public class CyberLinkTask {
    // Search
    public void execute(final Object... objects) {
        // Make Thread
        final ExecutorService execService = Executors.newSingleThreadExecutor();
        // Exec
        final Handler handler = new Handler(Looper.getMainLooper());
        execService.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(objects);
                // Notify
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }

                });
            }

        });
        // Lets the submitted job finish but accepts no more, so the thread ends after it.
        execService.shutdown();
    }

    // Private
    private void doInBackground(Object... values) {
        DmControlPoint dmControlPoint = DmControlPoint.sharedInstance();
        // The first argument must be an EnCyberLinkTask.
        EnCyberLinkTask enCyberLinkTask = (EnCyberLinkTask)values[0];
        switch (enCyberLinkTask) {
            case EnCyberLinkTaskSearch:
                // Search
                LogUtil.d("Task Search start");
                dmControlPoint.start();
                dmControlPoint.search( "upnp:rootdevice" );

                break;
            default:
                break;
        }
    }
}
