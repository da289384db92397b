/*
 * An Android service that, once started, polls the socket shared by SocketComTask on a Timer
 * thread and hands each received chunk to CommandReceiver. Each start command schedules a
 * repeating 5 ms task; each run blocks in read, and because Timer runs tasks one at a time with
 * fixed delay, the next poll waits for the previous read to return. End of stream or an
 * IOException queues a server-disconnect task, which nulls the shared socket so later polls read
 * nothing. Destroying the service cancels the timer.
 */
package com.zendanor.dmaudysseylibprivate.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zendanor.dmaudysseylibprivate.command.CommandReceiver;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class SocketReceiveService extends Service {
    /**
     * Delay before the first poll and, below, the gap between polls, both in milliseconds.
     */
    private static final Integer TIMER_START_AFTER = 5;          // 5 ms
    private static final Integer TIMER_PERIOD =
                                                TIMER_START_AFTER;
    /**
     * Bytes per read; a longer reply arrives over several polls.
     */
    private static final Integer MAX_RECEIVE_SIZE = 2048;

    private Timer mReceiveTimer = new Timer();

    // --------------------------------------
    // Override
    // --------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("onStartCommand");
        // Poll the socket for incoming data
        mReceiveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    receiveData();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.d("Disconnected!!");
                    // The new instance shares the static socket and executor, so this disconnect
                    // queues behind any pending socket work.
                    new SocketComTask().execute(new Object[]{EnSocketTask.EnSocketTaskServerDisConnect});
                }
            }
        }, TIMER_START_AFTER, TIMER_PERIOD);
        // START_STICKY asks Android to recreate the service if its process is killed, which runs
        // onStartCommand again and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy");
        if (mReceiveTimer != null) {
            mReceiveTimer.cancel();
            mReceiveTimer = null;
        }
        super.onDestroy();
    }

    // --------------------------------------
    // Private
    // --------------------------------------
    private void receiveData() throws IOException {
        LogUtil.d("Socket.ReceiveData!!");

        // Created only to reach the static socket.
        SocketComTask socketComTask = new SocketComTask();
        Socket socket = socketComTask.getSocket();
        if (socket != null) {
            InputStream inputStream = socket.getInputStream();
            byte[] readBuff = new byte[MAX_RECEIVE_SIZE]; //2KBytes
            // Blocks the timer thread until bytes arrive, the peer closes or an error occurs; no
            // other poll runs meanwhile.
            int recSize = inputStream.read(readBuff);      //Waiting for data from the socket
            if (recSize == -1) {
                LogUtil.d("Disconnected!!");
                socketComTask.execute(new Object[]{EnSocketTask.EnSocketTaskServerDisConnect});
            } else {
                // The full 2048-byte buffer is passed, not just recSize bytes, so a 10-byte reply
                // comes with 2038 trailing zero bytes.
                CommandReceiver.getInstance().notifyDataReceived(readBuff);
            }
        }
    }
}
