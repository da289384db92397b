/*
 * Runs socket operations off the main thread: each execution reads a task kind from params[0] and
 * then writes a buffer, closes the socket, or opens a connection and starts SocketReceiveService.
 * The socket is a static field, so all instances share one connection, and send or disconnect does
 * nothing until a connect task has set it.
 */
package com.zendanor.dmaudysseylibprivate.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class AsyncSocketCom extends AsyncTask<Object, Void, Void> {

	AsyncSocketCom()
	{
	}
	private static Socket mSocket;
	
	Socket getSocket()
	{
		return mSocket;
	}

	
	@Override
	protected Void doInBackground(Object... params) {

		try {
			
			EnSocketTask task = (EnSocketTask)params[0];
			
			switch (task) {
			case EnSocketTaskSendBuffer:
				ByteBuffer dataBuffer = (ByteBuffer)params[1];
				if (mSocket != null) {
					// array() writes the whole backing array, whatever the buffer's position and
					// limit.
					mSocket.getOutputStream().write(dataBuffer.array());
				}
				
				break;
			case EnSocketTaskServerDisConnect:
				// Drops the reference and closes the socket.
				Socket oldSocket = mSocket;
				mSocket = null;
				if (oldSocket != null) {
					oldSocket.close();
				}
				break;
				
				
			case EnSocketTaskDisConnect:
				if (mSocket != null && mSocket.isConnected()) {
					mSocket.close();
				}
				break;
				
			
			// Expects params[1] as host text, params[2] as an Integer port and params[3] as the
			// Activity that starts the receive service.
			case EnSocketTaskConnectSequence:
				String ip = params[1].toString();
				int port = (Integer)params[2];
				
				mSocket = new Socket(ip, port);
				if (isConnectedWithSocket()) {
					Activity activity = (Activity)params[3];
					startReceiveService(activity);
				}
				
				break;
			
			default:
				break;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	private boolean isConnectedWithSocket()
	{
		boolean result = true;
		// Tests only for null; a failed connect throws before reaching this.
		if (mSocket == null)result = false;
		return result;
	}
	
	private void startReceiveService(Activity activity)
	{
		Intent service = new Intent(activity.getBaseContext(), SocketReceiveService.class);
		activity.startService(service);
	}
}
