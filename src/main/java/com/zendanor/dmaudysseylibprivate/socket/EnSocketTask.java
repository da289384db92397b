package com.zendanor.dmaudysseylibprivate.socket;

/**
 * Only ConnectSequence, ServerDisConnect, SendBuffer and DisConnect are handled by SocketComTask;
 * any other value does nothing.
 */
public enum EnSocketTask {
    /**
     *  Socket Connect
     */
    EnSocketTaskConnect,

    /**
     *  Socket Disconnect
     */
    EnSocketTaskDisConnect,

    EnSocketTaskSendString,

    /**
     *  How to send the data to the AVR
     */
    EnSocketTaskSendBuffer,

    /**
     *  Use it when the server disconnects
     */
    EnSocketTaskServerDisConnect,

    /**
     *  It Connect Socket and Startup SocketReceiveService for AVR response
     */
    EnSocketTaskConnectSequence,
}
