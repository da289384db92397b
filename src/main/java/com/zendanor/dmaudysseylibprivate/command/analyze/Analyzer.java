/*
 * Base type for reply analyzers: subclasses interpret a received command or per-band, per-channel
 * byte data, and can signal the shared TaskObserver singleton through notifyUpdateToObserver.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibprivate.task.TaskObserver;
import com.zendanor.dmaudysseylibrary.EnChannelType;

public abstract class Analyzer {

    public abstract void analyze(ReceiveCommand rcv);

    public abstract void analyzeByte(int bandNo, EnChannelType channelNo, byte[] byteInfo);

    protected void notifyUpdateToObserver(){
        TaskObserver.sharedInstance().update();
    }
}
