/*
 * Forwards every broadcast it receives, whatever the intent, to a single static listener as a call
 * with no arguments; setListener installs that listener, removeListener clears it, and broadcasts
 * that arrive while none is set are dropped.
 */
package com.zendanor.AudysseyMultEq.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WiFiBroadcastReceiver extends BroadcastReceiver {
    public static void setListener(WiFiStateChange listener) {
        WiFiBroadcastReceiver.listener = listener;
    }

    static WiFiStateChange listener;

    public interface WiFiStateChange{
        abstract void onWiFiStateChange();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener!=null){
            listener.onWiFiStateChange();
        }
    }
    public static void removeListener(){
        WiFiBroadcastReceiver.listener = null;
    }
}
