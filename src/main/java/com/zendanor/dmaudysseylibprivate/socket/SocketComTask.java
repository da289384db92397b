/*
 * Runs socket operations on one background thread shared by every instance, against one static
 * socket that every instance also shares. Callers pass an Object array whose first element picks
 * the operation and whose later elements carry its arguments. The connect sequence opens the
 * socket and then starts SocketReceiveService, which reads the same socket through getSocket and
 * queues a server-disconnect task when the peer closes. Because all work goes through one
 * executor, a connect queued before a send finishes before the send runs. IOExceptions are printed
 * and not passed to callers.
 */
package com.zendanor.dmaudysseylibprivate.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketComTask {
    /**
     * Static, so every instance sees the same socket, including the ones SocketReceiveService
     * creates.
     */
    private static Socket mSocket = null;
    private static final ExecutorService sExecService = Executors.newSingleThreadExecutor();

    /**
     * Package-private, so only classes in this package, such as the receive service, can create
     * instances.
     */
    SocketComTask() {}

    /**
     * May return null before a connect or after a server disconnect.
     */
    Socket getSocket() {
        return mSocket;
    }

    // Run the socket task in the background
    public void execute(final Object[] objects) {
        // Exec
        final Handler handler = new Handler(Looper.getMainLooper());
        // All calls share one single-thread executor, so separate calls run one at a time in the
        // order they were issued.
        sExecService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the main-thread Runnable posted after it is empty.
                doInBackground(objects);
                // Notify
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private void doInBackground(final Object[] objects) {
        try {
            // A first element that is not an EnSocketTask throws ClassCastException, which the
            // IOException catch does not handle.
            EnSocketTask enSocketTask = (EnSocketTask) objects[0];
            switch (enSocketTask) {
                // Expects {task, host (any object, read via toString), Integer port, Activity}.
                case EnSocketTaskConnectSequence:
                    final String ipAddress = objects[1].toString();
                    final int portNum = (Integer) objects[2];

                    // The constructor connects synchronously; if it throws, mSocket keeps its
                    // previous value.
                    mSocket = new Socket(ipAddress, portNum);
                    // Only checks for non-null, so after a successful constructor this is always
                    // true.
                    if (isConnectedWithSocket()) {
                        Activity activity = (Activity) objects[3];
                        startReceiveService(activity);
                    }
                    break;

                case EnSocketTaskServerDisConnect:
                    // This closes the socket and drops the reference. After this, the
                    // receive service's polls find null and read nothing.
                    if (mSocket != null) {
                        mSocket.close();
                    }
                    mSocket = null;
                    break;

                // Expects {task, ByteBuffer}; array() writes the whole backing array whatever the
                // position or limit, and data is dropped when no socket exists.
                case EnSocketTaskSendBuffer:
                    ByteBuffer byteBuffer = (ByteBuffer) objects[1];
                    if (mSocket != null) {
                        mSocket.getOutputStream().write(byteBuffer.array());
                    }
                    break;

                // Unlike the server disconnect, this keeps the closed socket in mSocket, so the
                // receive service's next getInputStream call throws and it then queues a server
                // disconnect.
                case EnSocketTaskDisConnect:
                    if (mSocket != null && mSocket.isConnected()) {
                        mSocket.close();
                    }
                    break;

                // EnSocketTaskConnect and EnSocketTaskSendString land here and do nothing.
                default:
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // --------------------------------------
    // Private
    // --------------------------------------
    private boolean isConnectedWithSocket() {
        // True whenever a socket object exists, even if it has since been closed.
        boolean isConnectionOpen  = false;
        if (mSocket != null) {
            isConnectionOpen = true;
        }
        return isConnectionOpen;
    }

    // Service for data receiving
    private void startReceiveService(Activity activity) {
        // If the service is already running, startService calls its onStartCommand again.
        Intent indent = new Intent(activity.getBaseContext(), SocketReceiveService.class);
        activity.startService(indent);
    }

}
