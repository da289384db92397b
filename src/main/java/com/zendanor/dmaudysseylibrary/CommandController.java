/*
 * Builds framed command packets for a connected device, sends them through the shared
 * SocketController, and turns replies, timeouts and failures into ControllerListener callbacks.
 * Every frame comes from convertCommandToBytesToSend, which adds a length, sequence numbers and an
 * 8-bit checksum around a command name and an optional JSON parameter. The info and status queries
 * run synchronously and resend from inside themselves. Most other commands hand a listener to the
 * socket layer, and that listener resends up to three times, counting per command name in
 * mCommandSendingRetryCounter. A 10-second timer on mReceiveTimer feeds ResponseTimeout into those
 * same listeners when no reply comes. The methods share state: the last listener, current channel
 * and position, cached device status and static subwoofer settings.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.command.CommandUtil;
import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibprivate.command.SendCommand;
import com.zendanor.dmaudysseylibprivate.command.analyze.AckAnalyzer;
import com.zendanor.dmaudysseylibprivate.command.analyze.GetAVRInfoAnalyzer;
import com.zendanor.dmaudysseylibprivate.command.analyze.GetAVRStatusAnalyzer;
import com.zendanor.dmaudysseylibprivate.socket.SocketController;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callbacks from this class arrive on several threads: the Timer thread when a timeout fires, the
 * main Looper for the executor-based tasks, GET_RESPONSE_EXECUTOR for get-response results, and
 * whatever thread the socket layer uses to call the command listeners.
 */
public class CommandController {

    /**
     * One worker thread runs get-response callbacks and retries one at a time, in the order they
     * were queued. It is static, so every instance shares it, and it is never shut down.
     */
    private static final ExecutorService GET_RESPONSE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Filled in by sharedInstance on its first call. Because the constructor is public, other
     * instances can still be made beside this one.
     */
    static CommandController sCommandController;

    /**
     * Resend limit for the listener-driven commands. A command's counter goes 0, 1, 2, 3: failures
     * seen at 0, 1 and 2 resend and raise it, and a failure seen at 3 reports the error and
     * removes the key. That gives at most four sends per command.
     */
    private final int DfCommandSendingRetryCount = 3;
    /**
     * Byte count passed to every receive call in this class.
     */
    private final int mPacketSize = 1024;
    /**
     * Resend limit for the synchronous info and status queries, counted in mRetryCounter. Failures
     * at 0 and 1 resend, and a failure at 2 becomes ResponseTimeout, so each query is sent at most
     * three times.
     */
    private final int mCommandSendingRetryCount = 2;
    /**
     * Delay in milliseconds before a command timeout fires. The channel-report timer waits this
     * long plus 1000.
     */
    private final int TIMER_START = 10000;
    /**
     * Lock for mReceiveTimer, taken by clearTimeoutTimer, cancelTimeoutTimer and
     * cancelTimeoutTimerSWLevelMatching. startCommandTimeoutTimer and
     * cancelTimeoutTimerGetChReport do not take it.
     */
    private final Object mReceiveTimerLock = new Object();

    /**
     * Receives nearly every result callback. Most public methods overwrite it. The two query
     * methods only set it while it is null, so their timeout reports go to whichever listener was
     * stored first.
     */
    private ControllerListener mControllerListener = null;
    /**
     * The listener that cancelOperation fails with OperationCanceled. It is set by
     * enterCalibrationMode, the three settings/filter/coefficient helpers, filterTransferComplete
     * and the three EXIT_AUDMD senders.
     */
    private CommandListener mCurrentCommandListener = null;
    /**
     * Address used for every reconnect through connectTh. connectDeviceSetup sets it, and
     * sendGetAVRInfoCommand and enterCalibrationMode refresh it from the socket controller.
     */
    private String mIpAddress = "";
    /**
     * Checked by sendGetAVRStatusCommand to choose the four-subwoofer receive call.
     */
    private String mModelName = "";

    /**
     * Number of resends the current synchronous query has made so far. The info and status queries
     * share it, and it is cleared on success or on the final failure.
     */
    private int mRetryCounter = 0;

    /**
     * The channel, index, position number and subwoofer index below are kept so that listener
     * retries can repeat the exact call that failed.
     */
    private Channel mChannel;
    private int mChIndex;
    private int mPositionNum;
    private SetSettingData mSetSettingData;
    private int mSwIndex;
    /**
     * While true, startChannel and getResponse return without sending anything.
     */
    private boolean mCancelOperation = false;
    /**
     * Reset to false when each sendGetAVRInfoCommand call starts. Only a call that resent sets it,
     * so only the innermost call of a retry chain invokes the listener.
     */
    private boolean isRetryNeeded = false;

    /**
     * Arguments of the last sendPositionNumber call, kept for its retry.
     */
    private String mPosition;
    private List<Channel> mMeasurableChannels;
    private SWSetup mSwSetup;

    /**
     * These three modes tell resetStartCommandTimeoutTimer which listener to restart for
     * ENTER_AUDY, EXIT_AUDMD and ABORT_OPRT, since several senders share each of those names.
     */
    private EnDevConMode mDevConMode;
    private EnDeviceExitMode mDeviceExitMode;
    private EnDeviceAbortMode mDeviceAbortMode;

    /**
     * Helpers are created on first use and reused after that.
     */
    private DisplayFilter mDisplayFilter;
    private CoefficientData mCoefficientData;

    /**
     * One timer serves every command timeout, including level matching. Cancelling it drops every
     * pending timeout task on it, whichever command scheduled that task.
     */
    private Timer mReceiveTimer;
    /**
     * Separate timer for channel-report timeouts, restarted by each startChannel.
     */
    private Timer mCalibrationResponseTimeoutTimer;

    /**
     * Last status parsed by a successful status query. The mic/headphone listener,
     * sendPositionNumber and the status-check loop read it; the last two need it to be non-null.
     */
    public DeviceStatus mDeviceStatus = null;

    /**
     * Resend counts keyed by command name, holding values 0 to 3. A key is created at 0 when a
     * send starts (unless it already exists), raised on each retry, and removed on success or on
     * the final failure.
     */
    private HashMap<String, Integer> mCommandSendingRetryCounter;

    /**
     * These are static so the static channel-code mapper can read them; only sendPositionNumber
     * writes them. With the defaults (0 and Na), an SW1 to SW4 code passes through unchanged: the
     * count is not 1 and the switch has no case 0.
     */
    private static int mSubwooferNumber = 0;
    private static EnSWMode mSubwooferMode = EnSWMode.EnSWMode_Na;
    private static EnSWLayout mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
    /**
     * Shared socket layer. getDeviceInfo, getDeviceStatus, the info query, enterCalibrationMode,
     * exitAudyssey and a successful entry all assign it. Most senders use it without a null check,
     * so one of these must have run first.
     */
    private SocketController mSocketController;

    /**
     * Only a fired timeout calls this listener, through startCommandTimeoutTimer or
     * resetStartCommandTimeoutTimer. It reports failure with no device info to
     * mControllerListener.
     */
    private CommandListener mGetAVRInfoListener = new CommandListener() {
        @Override
        public void onSend(boolean isSuccess, DmError error) {
            mControllerListener.onGetAVRInfoFromCommandController(isSuccess, null, error);
        }
    };

    /**
     * Handles the reply, or the timeout, for the ENTER_AUDY frame sent by
     * sendEnterAudysseyCommand. Cancel and communication errors are reported at once; any other
     * error resends until the counter reaches its limit.
     */
    private CommandListener mEnterAudysseyListener = new CommandListener() {
        @Override
        public void onSend(boolean isSuccess, DmError error) {

            // The timer is stopped first so that a pending 10-second timeout cannot deliver a
            // second result for this same send.
            cancelTimeoutTimer();

            if (error == null) {
                mCommandSendingRetryCounter.remove("ENTER_AUDY");
                mControllerListener.onEnterAudysseyFromCommandController(true, error);
                // After a successful entry, the mic/headphone listener is registered so that later
                // plug changes update mDeviceStatus.
                mSocketController = SocketController.sharedInstance();
                mSocketController.setHeadphoneMicStatusChangeListener(mHeadphoneMicStatusChangeListener);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onEnterAudysseyFromCommandController(false, error);
            } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_CannotCommunication) {
                mControllerListener.onEnterAudysseyFromCommandController(false, error);
            }
            else if (mCommandSendingRetryCounter.get("ENTER_AUDY") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("ENTER_AUDY");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("ENTER_AUDY", sendingRetryCount + 1);
                    sendEnterAudysseyCommand(mControllerListener);
                }
                else {
                    mCommandSendingRetryCounter.remove("ENTER_AUDY");
                    mControllerListener.onEnterAudysseyFromCommandController(false, error);
                }
            }
        }
    };

    /**
     * Like mGetAVRInfoListener, but for status. It is only called when the status timeout fires.
     */
    private CommandListener mGetAVRStatusListener = new CommandListener() {
        @Override
        public void onSend(boolean isSuccess, DmError error) {
            mControllerListener.onGetAVRStatusFromCommandController(isSuccess, null, error);
        }
    };

    /**
     * Keeps the cached status in step with plug events from the socket layer. Events are dropped
     * until a status query has succeeded.
     */
    private HeadphoneMicStatusChangeListener mHeadphoneMicStatusChangeListener = new HeadphoneMicStatusChangeListener() {
        @Override
        public void updateMicStatus(boolean isPlugged) {
            LogUtil.d("DMS-46349>>+MIC Status changes........");
            if (mDeviceStatus != null) {
                mDeviceStatus.setMicPlugged(isPlugged);
            }
        }

        @Override
        public void updateHeadphoneStatus(boolean isPlugged) {
            if (mDeviceStatus != null) {
                mDeviceStatus.setHpPlugged(isPlugged);
            }
        }
    };

    /**
     * The check loop reads this flag after each received packet. Setting it false ends the loop
     * once the current blocking receive returns.
     */
    public void setDeviceStatusCheckLoop(boolean deviceStatusCheckLoop) {
        mDeviceStatusCheckLoop = deviceStatusCheckLoop;
    }

    private boolean mDeviceStatusCheckLoop = false;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CommandController sharedInstance() {

        if (sCommandController == null) {
            sCommandController = new CommandController();
        }

        return sCommandController;
    }

    /**
     * Only the retry map is set up here. mHandler, a field initializer, binds to the constructing
     * thread's Looper, so the instance must be built on a thread that has one, such as the main
     * thread.
     */
    public CommandController() {
        mCommandSendingRetryCounter = new HashMap<>();
    }

    /**
     * Counts one resend of the current synchronous query.
     */
    void setRetryCount(){
        mRetryCounter++;
    }

    /**
     * Called on success or on the final failure, so the next query starts from zero.
     */
    void clearRetryCount(){
        mRetryCounter = 0;
    }

    // for Timeout in progress update notify
    private boolean mFinalizeInProgress;
    /**
     * Copied from the socket controller after each initialize or finalize exchange. Here they are
     * only logged.
     */
    private boolean mIsFinish;
    private float mProgress;
    /**
     * Milliseconds between progress ticks, which is also the amount added to the elapsed time on
     * each tick.
     */
    private final int DfDCoefficientInitializeTimerInterval = 500;
    private final int DfDCoefficientFinalizeTimerInterval = 500;
    private final int DfDSPFlashWritingTimerInterval = 500;

    /**
     * Posts progress ticks onto the constructing thread, so the elapsed counters and listener
     * checks are only touched on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Its ticks stop once mInitializeCoefficientListener is null.
     */
    private Timer mCoefficientInitializingTimer;
    private int mCoefficientInitializingCurrentTime;
    /**
     * Its ticks stop once mWriteDSPFlashListener is null.
     */
    private Timer mDspFlashWritingTimer;
    private long mDspFlashWritingCurrentTime;
    private int mInitTime;
    private int mFinTime;

    /**
     * Error copied from the socket controller by the initialize and finalize tasks, and read in
     * their onPostExecute.
     */
    private DmError mDmError;
    /**
     * Set once the device has answered InProgress, so the next task waits for the reply instead of
     * sending INIT_COEFS again.
     */
    private boolean mInitializeInProgress;
    /**
     * Progress and result listeners for initialize and finalize. Nulling them stops the tick
     * timers and any further reports.
     */
    private ControllerListener mInitializeCoefficientListener;
    private ControllerListener mWriteDSPFlashListener;

    /**
     * Stores the address, sets the port on the shared socket controller and connects. It returns
     * the connect result; it does not assign mSocketController.
     */
    public boolean connectDeviceSetup(DmDevice dmDevice) {
        mIpAddress = dmDevice.getIpAddress();
        SocketController socketController = SocketController.sharedInstance();
        socketController.setPortNum(dmDevice.getPortNum());
        return socketController.connectTh(mIpAddress);
    }

    /**
     * Selects the receive variant in sendGetAVRInfoCommand's status counterpart,
     * sendGetAVRStatusCommand.
     */
    public void setModelName(String modelname) {
        mModelName = modelname;
    }

    /**
     * Sends GET_AVRINF and blocks for the reply on the calling thread. It parses the reply with
     * GetAVRInfoAnalyzer and resends by calling itself when the reply is empty, the send fails, or
     * the analyzer reports NullParameter. devConMode decides which callback form gets the result.
     */
    void sendGetAVRInfoCommand(ControllerListener controllerListener, EnDevConMode devConMode) {

        byte[] retByte;

        boolean commandSuccess = false;
        DeviceInfo deviceInfo = null;
        DmError errorFromReceive = null;
        isRetryNeeded = false;

        // A listener is stored only when none is held yet. The direct result below still goes to
        // the controllerListener argument.
        if(mControllerListener == null) {
            mControllerListener = controllerListener;
        }

        // Refreshes the socket reference and the address that reconnects will use.
        mSocketController = SocketController.sharedInstance();
        mIpAddress = mSocketController.getConnectingIp();
        LogUtil.d("mIpAddress = " + mIpAddress);

        // A receive result equal to this single zero byte is treated as nothing received.
        byte[] defaultByte = new byte[1];
        defaultByte[0] = (byte) 0;

        ByteBuffer sendCommand = createSendCommandAVRInfo("GET_AVRINF");

        retByte = sendCommand.array();

        // The timer starts before the send, so a receive that never returns is still reported,
        // after 10 s, through mGetAVRInfoListener.
        startCommandTimeoutTimer(mGetAVRInfoListener);

        // Reconnects to the stored address when the socket is not connected. The connect result is
        // not checked; a failure shows up as a failed send.
        if (!mSocketController.getConnecting())
        	mSocketController.connectTh(mIpAddress);

        boolean retSend = mSocketController.sendTh(retByte);
        LogUtil.d("DMS-99292>> retSend"+retSend);
    	if(retSend){
            LogUtil.d("DMS-99292>> 0510 calling recv");
            // This receive has no socket timeout. Only the 10-second timer bounds how long the
            // caller is told nothing.
            byte[] result = mSocketController.recvThWithoutTimeout(mPacketSize);
            LogUtil.d("DMS-99292>> 0510 after recv");
            // A real reply stops the timer before it is parsed, so the timeout cannot also report.
            if (!Arrays.equals(result, defaultByte)) {
                LogUtil.d("DMS-99292>> not equals");
                // timeout timer cancel
                cancelTimeoutTimer();
                ReceiveCommand receiveCommand = CommandUtil.convertByteArrToReceiveCommand(result);
                GetAVRInfoAnalyzer getAVRInfoAnalyzer = new GetAVRInfoAnalyzer();
                getAVRInfoAnalyzer.analyze(receiveCommand);
                deviceInfo = getAVRInfoAnalyzer.getDeviceInfo();
                // Success only means the analyzer produced a DeviceInfo. An error code may be
                // returned with it.
                commandSuccess =  deviceInfo != null;
                errorFromReceive = getAVRInfoAnalyzer.getErrorCode();
                // NullParameter resends at once while mRetryCounter < mCommandSendingRetryCount,
                // then the error is reported. isRetryNeeded is set only after the nested call
                // returns, so this outer call skips its own report; the nested call has already
                // reported.
                if(errorFromReceive != null && errorFromReceive.getErrorCode() == EnErrorCode.EnErrorCode_NullParameter
                        && mRetryCounter < mCommandSendingRetryCount) {
                    setRetryCount();
                    sendGetAVRInfoCommand(controllerListener,devConMode);
                    LogUtil.d("DMS-99292>> error>>"+errorFromReceive.getErrorCode());
                    isRetryNeeded = true;
                } else {
                    clearRetryCount();
                    isRetryNeeded = false;
                }
            }
            else { // Received packet size "0"
                // Empty reply. With mRetryCounter at 0 or 1 the query resends; at 2 it becomes
                // ResponseTimeout and the counter is cleared. So three empty replies in a row end
                // the chain.
                LogUtil.d("DMS-99292>>mRetryCounter>>"+mRetryCounter+">>mCommandSendingRetryCount"+mCommandSendingRetryCount);
                if(mRetryCounter >= mCommandSendingRetryCount) {
                    // timeout timer cancel
                    cancelTimeoutTimer();
                    errorFromReceive = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                    clearRetryCount();
                }
                else {
                    setRetryCount();
                    sendGetAVRInfoCommand(controllerListener,devConMode) ;
                    isRetryNeeded = true;
                 }
            }
        }
        else {
            // Send Error

            // timeout timer cancel
            cancelTimeoutTimer();

            // A failed send uses the same counting as an empty reply.
            if(mRetryCounter >= mCommandSendingRetryCount) {
                errorFromReceive = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                clearRetryCount();
            }
            else {
                setRetryCount();
                sendGetAVRInfoCommand(controllerListener,devConMode);
                isRetryNeeded = true;
            }
        }

        if (errorFromReceive != null) {
            LogUtil.d("devConMode = " + devConMode + " error>>" + errorFromReceive.getErrorCode());
        }
        // Skipped in any call that resent, so only the innermost call reports. Connect gets the
        // success flag; Transfer gets only info and error; any other mode gets no callback.
        if(!isRetryNeeded) {
            if (controllerListener != null) {
                switch (devConMode) {
                    case EnDevConMode_Connect:
                        controllerListener.onGetAVRInfoFromCommandController(commandSuccess, deviceInfo, errorFromReceive);
                        break;

                    case EnDevConMode_Transfer:
                        controllerListener.onGetAVRInfoFromCommandController(deviceInfo, errorFromReceive);
                        break;
                }
            }
        }
    }

    /*
     * Create Command -----------------------------------------------------
     */
    static ByteBuffer createSendCommand(String commandName) {

        // Data ; ENTER_AUDY and EXIT_AUDMD carry no parameter
        byte[] data = new byte[0];

        // ENTER_AUDY and EXIT_AUDMD get an empty parameter. Every other name gets the same fixed
        // two-byte parameter.
        if (!commandName.equals("ENTER_AUDY") && !commandName.equals("EXIT_AUDMD")) {
            data = new byte[]{(byte) 0xf8, (byte) 0x9f};
        }

        // Example: "ENTER_AUDY" gives a frame whose data-size bytes are both 0.
        return convertCommandToBytesToSend(new SendCommand(commandName, data));
    }

    /**
     * The parameter is the JSON query text from makeGetAvrInfoCommandParameter.
     */
    static ByteBuffer createSendCommandAVRInfo(String commandName) {

        // getBytes uses the platform default charset; the query text is plain ASCII.
        byte[] dataJason = makeGetAvrInfoCommandParameter().getBytes();
        ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand(commandName, dataJason));

        return command_buf;
    }

    /**
     * Same as createSendCommandAVRInfo, but with the status query text.
     */
    static ByteBuffer createSendCommandAVRStatus(String commandName) {
        byte[] dataJason = makeGetAvrStatusCommandParameter().getBytes();
        ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand(commandName, dataJason));
        return command_buf;
    }

    /**
     * Frame layout in order: "T", length high byte, length low byte, transaction id, last id,
     * command name, a zero result byte, data-size high byte, data-size low byte, data, and
     * checksum. The length counts the whole frame, checksum included.
     */
    static ByteBuffer convertCommandToBytesToSend(
            SendCommand sCommand) {

        // The first byte of every frame is the character T.
        byte[] commandCode = "T".getBytes();
        byte[] commandName = sCommand.getCommandName().getBytes();
        // The result field is a single zero byte on every frame sent.
        byte[] result = new byte[1];
        byte[] dataSize = sCommand.getParameter();
        int cmdDataSize = dataSize.length;
        // Data size as two bytes, high first. Example: 300 bytes gives 1 and 44, since 1*256+44 is
        // 300. Sizes above 65535 lose their upper bits.
        byte[] commandDataSize1 = CommandUtil.convertIntTo1ByteArr((cmdDataSize >> 8) & 0xFF);
        byte[] commandDataSize2 = CommandUtil.convertIntTo1ByteArr((cmdDataSize >> 0) & 0xFF);

        byte[] checkSum = CommandUtil.convertIntTo1ByteArr(0);
        // Both sequence bytes come from the SendCommand object.
        byte[] transactionId = CommandUtil.convertIntTo1ByteArr(sCommand.getCurrentSequenceNumber());
        byte[] lastIdNumber = CommandUtil.convertIntTo1ByteArr(sCommand.getLastSequenceNumber());
        // These two are only counted in the length and the allocation. Their places in the frame
        // hold the two length bytes.
        byte[] totalPacketCount = CommandUtil.convertIntTo1ByteArr(0);
        byte[] currentIdNumber = CommandUtil.convertIntTo1ByteArr(0);

        // With one byte per converted field, a 10-character name and no data give
        // 1+1+1+1+1+10+1+1+1+0+1 = 19. The length bytes are then 0 and 19.
        int commandLen =
                commandCode.length
                        + totalPacketCount.length
                        + currentIdNumber.length
                        + transactionId.length
                        + lastIdNumber.length
                        + commandName.length
                        + result.length
                        + commandDataSize1.length
                        + commandDataSize2.length
                        + dataSize.length
                        + checkSum.length;

        // Split high/low in the same way as the data size.
        byte[] commandLen1 = CommandUtil.convertIntTo1ByteArr((commandLen >> 8) & 0xFF);
        byte[] commandLen2 = CommandUtil.convertIntTo1ByteArr((commandLen >> 0) & 0xFF);

        // put each Byte Array in the Array in order
        ByteBuffer command_buf = ByteBuffer
                .allocate(commandCode.length
                        + totalPacketCount.length
                        + currentIdNumber.length
                        + transactionId.length
                        + lastIdNumber.length
                        + commandName.length
                        + result.length
                        + commandDataSize1.length
                        + commandDataSize2.length
                        + dataSize.length
                        + checkSum.length);

        // Checksum Calculate target data
        command_buf.put(commandCode);
        // The length comes right after the code byte, ahead of the ids.
        command_buf.put(commandLen1);
        command_buf.put(commandLen2);
        command_buf.put(transactionId);
        command_buf.put(lastIdNumber);
        command_buf.put(commandName);
        command_buf.put(result);
        command_buf.put(commandDataSize1);
        command_buf.put(commandDataSize2);
        command_buf.put(dataSize);

        // Checksum is the lower 8 bits of the sum of all bytes in the buffer
        checkSum = calcCheckSum(command_buf);
        // The checksum is written last. Until then, the final slot of the freshly allocated buffer
        // is still zero, so it adds nothing to the sum.
        command_buf.put(checkSum);

        return command_buf;
    }

    /**
     * Sums every byte of the backing array, including the unwritten final zero slot, and keeps the
     * low 8 bits. Bytes are signed, but the mask still gives the sum modulo 256. Example: signed
     * bytes summing to -3 give 253.
     */
    static byte[] calcCheckSum(ByteBuffer cmdbuf) {
        byte[] checksum;
        byte[] payload = cmdbuf.array();

        int check_sum = 0;

        for (int count = 0; count < payload.length; count++) {
            check_sum += (int) payload[count];
        }

        checksum = CommandUtil.convertIntTo1ByteArr(check_sum & 0xFF);
        return checksum;
    }

    /**
     * Builds a JSON object that asks for eleven keys, each with the value "?", in a fixed order:
     * {"Ifver":"?","DType":"?", ... ,"DolbyVersion":"?"}.
     */
    static String makeGetAvrInfoCommandParameter() {

        String dataJason = "";


        dataJason = dataJason + "{" +
                "\"" + "Ifver" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "DType" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "CoefWaitTime" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "ADC" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "SysDelay" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "EQType" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "SWLvMatch" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "LFC" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "Auro" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "Upgrade" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "DolbyVersion" + "\"" + ":" + "\"" + "?" + "\"";

        // Closes the object. The last pair has no trailing comma.
        dataJason = dataJason + "}";

        return dataJason;
    }

    /**
     * Sends ENTER_AUDY without waiting; the reply goes to mEnterAudysseyListener.
     * mSocketController must already be set, for example by getDeviceInfo.
     */
    public void sendEnterAudysseyCommand(ControllerListener controllerListener) {
        mControllerListener = controllerListener;
        // The key is created only when absent, so a retry that calls this method again keeps its
        // count.
        if (mCommandSendingRetryCounter.get("ENTER_AUDY") == null) {
            mCommandSendingRetryCounter.put("ENTER_AUDY", 0);
        }

        ByteBuffer command_buf = createSendCommand("ENTER_AUDY");

        byte[] retByte = command_buf.array();
        // Tells resetStartCommandTimeoutTimer to restart mEnterAudysseyListener rather than the
        // calibration-mode listener.
        mDevConMode = EnDevConMode.EnDevConMode_Connect;
        startCommandTimeoutTimer(mEnterAudysseyListener);
        mSocketController.sendTh(retByte,"ENTER_AUDY",mEnterAudysseyListener);
    }

    /**
     * Sends GET_AVRSTS and blocks for the reply. It caches a parsed DeviceStatus in mDeviceStatus
     * and resends by calling itself on a null reply or a failed send. Callers must have set
     * mSocketController first, as getDeviceStatus does.
     */
    void sendGetAVRStatusCommand(ControllerListener controllerListener, EnDevConMode devConMode) {

        byte[] retByte;

        boolean commandSuccess = false;
        DeviceStatus deviceStatus = null;
        DmError errorFromReceive = null;

        if (mControllerListener == null) {
            mControllerListener = controllerListener;
        }

        // Reconnect result is not checked; a failure shows up as a failed send.
        if (!mSocketController.getConnecting())
           mSocketController.connectTh(mIpAddress);

        ByteBuffer sendCommand = createSendCommandAVRStatus("GET_AVRSTS");

        retByte = sendCommand.array();
        // start timeout timer
        startCommandTimeoutTimer(mGetAVRStatusListener);
        boolean retSend = mSocketController.sendTh(retByte);

        LogUtil.d("DMS-66301>>command send inside getDeviceStatus");

        if(retSend){
            byte[] result = null;
            // Models that DmAudysseyLibrary marks as four-subwoofer use a separate receive call.
            if(DmAudysseyLibrary.isFourSubwooferModel(mModelName))
            {
                result = mSocketController.recvThWithoutTimeoutFourSubwoofer(mPacketSize);
            }
            else
                result = mSocketController.recvThWithoutTimeout(mPacketSize);
            // Here, null means nothing was received. The info query instead compares against a
            // single zero byte.
            if(result != null) {
                // timeout timer cancel
                cancelTimeoutTimer();

                ReceiveCommand receiveCommand = CommandUtil.convertByteArrToReceiveCommand(result);
                GetAVRStatusAnalyzer analyzer = new GetAVRStatusAnalyzer();

                analyzer.analyze(receiveCommand);
                deviceStatus = analyzer.getDeviceStatus();
                // If the first packet yields no status, one more packet is read and passed to the
                // same analyzer. If that also yields none, success stays false and mDeviceStatus
                // keeps its old value.
                if(deviceStatus == null) {
                     result = mSocketController.recvThWithoutTimeout(mPacketSize);
                     receiveCommand = CommandUtil.convertByteArrToReceiveCommand(result);
                     analyzer.analyze(receiveCommand);
                     deviceStatus = analyzer.getDeviceStatus();
                     if (deviceStatus != null) {
                         mDeviceStatus = deviceStatus;
                         commandSuccess = true;
                     }
                }
                else {
                    mDeviceStatus = deviceStatus;
                    commandSuccess = true;
                }
                // The error comes from the last analyze call, so it describes the second packet
                // whenever one was read.
                errorFromReceive = analyzer.getErrorCode();
                clearRetryCount();
            }
            else {
                // timeout timer cancel
                cancelTimeoutTimer();

                // Same counting as the info query: resends at 0 and 1, ResponseTimeout at 2. The
                // return ensures only the innermost call reports.
                if(mRetryCounter >= mCommandSendingRetryCount) {
                    errorFromReceive = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                    clearRetryCount();
                }
                else {
                    setRetryCount();
                    sendGetAVRStatusCommand(controllerListener,devConMode);
                    return;
                }
            }
        }
        else {
            // Send Error

            // timeout timer cancel
            cancelTimeoutTimer();

            if(mRetryCounter >= mCommandSendingRetryCount) {
                errorFromReceive = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                clearRetryCount();
            }
            else {
                setRetryCount();
                sendGetAVRStatusCommand(controllerListener,devConMode);
                return;
            }
        }

        // Connect gets the success flag; Transfer gets status and error; any other mode gets
        // nothing.
        if (controllerListener != null) {
            LogUtil.d("DMS-66301>>getDeviceStatus before switch>>"+devConMode);
            switch (devConMode) {
                case EnDevConMode_Connect:
                    controllerListener.onGetAVRStatusFromCommandController(commandSuccess, deviceStatus, errorFromReceive);
                    break;

                case EnDevConMode_Transfer:
                    controllerListener.onGetAVRStatusFromCommandController(deviceStatus, errorFromReceive);
                    break;
            }
        }
    }

    /**
     * Builds a JSON object that asks for eight keys, each "?", from HPPlug through SWSetup.
     */
    static String makeGetAvrStatusCommandParameter() {

        String dataJason = "";

        dataJason = dataJason + "{" +
                "\"" + "HPPlug" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "Mic" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "AmpAssign" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "AssignBin" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "ChSetup" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "BTTXStatus" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "SpPreset" + "\"" + ":" + "\"" + "?" + "\"";
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "SWSetup" + "\"" + ":" + "\"" + "?" + "\"";

        dataJason = dataJason + "}";

        return dataJason;
    }

    /**
     * Runs the blocking check loop on its own background thread.
     */
    void updateDeviceStatus(HeadphoneMicStatusChangeListener listener) {
        new DeviceStatusCheckTask(listener).execute();
    }

    /**
     * Waits for packets in a loop and, after each one, pushes the cached mic and headphone flags
     * to the listener. It recurses once per packet until mDeviceStatusCheckLoop is false or the
     * listener is null. When the loop runs, mDeviceStatus must be non-null.
     */
    void updateDeviceStatusCheck(HeadphoneMicStatusChangeListener listener){
        boolean connected = true;
        if (!(connected = mSocketController.getConnecting()))
            connected = mSocketController.connectTh(mIpAddress);
        if(connected) {
            // The packet is not used here. The blocking receive only paces the loop, while the
            // cached flags are updated elsewhere by the plug listener.
            mSocketController.recvThWithoutTimeout(mPacketSize);
            if(mDeviceStatusCheckLoop && listener != null) {
                listener.updateMicStatus(mDeviceStatus.isMicPlugged());
                listener.updateHeadphoneStatus(mDeviceStatus.isHeadPhonePlugged());
                updateDeviceStatusCheck(listener);
            }

        }
    }

    /**
     * Saves its arguments for retries, copies the subwoofer settings into the static fields the
     * channel mapper reads, then sends SET_POSNUM without waiting. mDeviceStatus must be set
     * before this call.
     */
    public void sendPositionNumber(String position, ControllerListener controllerListener, List<Channel> measurableChannels, SWSetup swSetup) {

        mControllerListener = controllerListener;
        mPosition = position;

        mMeasurableChannels = measurableChannels;

        // Setting SwSetup information
        mSwSetup = swSetup;

        // The check is on the device's subwoofer setup, but the values copied come from the
        // swSetup argument.
        if (mDeviceStatus.getSubwooferSetup() != null)
        {
            mSubwooferMode = mSwSetup.getSubMode();
            mSubwooferNumber = mSwSetup.getSubNum();
            mSubwooferLayout = mSwSetup.getSubLayout();
        }

        boolean connected = true;
        // The retry key is created only when the socket is already connected. After a reconnect,
        // the listener finds no key and reports nothing on failure.
        if (mSocketController.getConnecting())
        {
            if (mCommandSendingRetryCounter.get("SET_POSNUM") == null) {
                mCommandSendingRetryCounter.put("SET_POSNUM", 0);
            }
        }
        else
            connected = mSocketController.connectTh(mIpAddress);

        // If reconnecting fails, nothing is sent and no callback follows.
        if (connected) {

            ByteBuffer command_buf = createSendCommandSetPosNum("SET_POSNUM", position, mMeasurableChannels);
            byte[] retByte = command_buf.array();
            try {
                // Waits 300 ms on the calling thread before starting the timer and sending.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            startCommandTimeoutTimer(mSetPositionNumberListener);
            mSocketController.sendTh(retByte,"SET_POSNUM",mSetPositionNumberListener);
        }
    }

    /**
     * The parameter is built by makePositionNumberParameter.
     */
    static ByteBuffer createSendCommandSetPosNum(String commandName, String position, List<Channel> measurableChannels) {

        byte[] dataJason = makePositionNumberParameter(position, measurableChannels).getBytes();
        ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand(commandName, dataJason));

        return command_buf;
    }

    /**
     * Builds {"Position":<position>,"ChSetup":["code",...]} with channel codes mapped by
     * getChannelCodeForSetPosAndCalibrate and repeats dropped.
     */
    static String makePositionNumberParameter(String position, List<Channel> channelList) {

        String dataJason = "";


        // The position is inserted without quotes, so the argument must already be valid JSON
        // value text. For example, "2" gives "Position":2.
        dataJason = dataJason + "{" +
                "\"" + "Position" + "\"" + ":" + position;
        dataJason = dataJason + ",";

        dataJason = dataJason + "\"" + "ChSetup" + "\"" + ":";
        dataJason = dataJason + "[";

        String channelParameter = "";
        String channelCode = "";

        // Example: with two subwoofers in a non-directional mode, channels X, SW1, SW2 map to X,
        // SWMIX, SWMIX, so the array is ["X","SWMIX"].
        for (int i = 0; i < channelList.size(); i++) {

            channelCode = getChannelCodeForSetPosAndCalibrate(channelList.get(i).getCommandId());
            System.out.println("ChannelCode>@@@@@>"+channelCode);

            // The repeat check is a substring test on the text built so far, and a comma is added
            // only before a new code that is not the list's first element.
            if (!channelParameter.contains(channelCode)) {
                if (i != 0) {
                    channelParameter = channelParameter + ",";
                }
                channelParameter = channelParameter + "\"";
                channelParameter = channelParameter + channelCode;
                channelParameter = channelParameter + "\"";
            }
        }

        dataJason = dataJason + channelParameter;

        dataJason = dataJason + "]";

        dataJason = dataJason + "}";

        return dataJason;

    }

    /**
     * Sends START_CHNL for one channel and restarts the channel-report timeout. Results and
     * reports come back through mStartChListener.
     */
    public void startChannel(Channel channel, ControllerListener controllerListener, int chIndex) {

        EnChannelType channelType = channel.getChannelType();
        // These mixed-subwoofer types return before anything is stored, so no callback follows for
        // them.
        if(channelType == EnChannelType.EnChannelType_SWMix2
                || channelType == EnChannelType.EnChannelType_SWMix3
                || channelType == EnChannelType.EnChannelType_SWMix4) return;

        mChIndex = chIndex;
        mChannel = channel;

        if (!getCancelOperation()) {

            mControllerListener = controllerListener;

            boolean connected = true;
            if (mSocketController.getConnecting())
                connected = true;
            else
                connected = mSocketController.connectTh(mIpAddress);

            // Created here even when the connect attempt below fails.
            if (mCommandSendingRetryCounter.get("START_CHNL") == null) {
                mCommandSendingRetryCounter.put("START_CHNL", 0);
            }

            if (connected) {
                System.out.println("Subwoofer Number111="+mSubwooferNumber);
                ByteBuffer command_buf = createSendCommandStartChannel("START_CHNL", channel);
                byte[] retByte = command_buf.array();
                LogUtil.d("-----------Start Channel Wait---------");
                // Only the front-left channel gets the 300 ms pause before its send.
                if (channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                }
                // Clears the shared command timer, which may still hold another command's timeout.
                // It then restarts the 11-second channel-report timer aimed at mStartChListener.
                cancelTimeoutTimerGetChReport();

                resetCalibrationResponseTimeoutTimer();

                LogUtil.d("-----------Start Channel " + channel.getCommandId());


                mSocketController.sendThChReport(retByte, "2000", mStartChListener, mPosition, channel.getChannelType());
            }
        }
    }

    /**
     * GET_RESPON takes {"ChData":"<id>"} with the raw id. Any other name takes
     * {"Channel":"<code>"} with the id mapped for subwoofers.
     */
    private ByteBuffer createSendCommandStartChannel(String commandName, Channel channel) {

        String channelId = channel.getCommandId();

        byte[] dataJason;
        if (commandName.equals("GET_RESPON")) {
            dataJason = makeGetResponseParameter(channelId);
        } else {
            dataJason = makeStartChannelParameter(channelId); // make "Ch"
        }
        ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand(commandName, dataJason));

        return command_buf;
    }

    /**
     * Maps SW1 to SW4, compared case-insensitively, from the static subwoofer settings. A count of
     * 1 gives "SW1". Otherwise, in any mode but Directional, counts 2, 3 and 4 give SWMIX, SWMIX3
     * and SWMIX4. Every other case returns the code unchanged. Example: "sw3" with count 1 gives
     * "SW1".
     */
    private static String getChannelCodeForSetPosAndCalibrate(String channelCode)
    {
        System.out.println("ChannelCode>>"+channelCode +"mSubwooferNumber>>"+mSubwooferNumber+"mSubwooferMode>>"+mSubwooferMode);
        if(channelCode.equalsIgnoreCase("SW1")
                || channelCode.equalsIgnoreCase("SW2")
                || channelCode.equalsIgnoreCase("SW3")
                || channelCode.equalsIgnoreCase("SW4"))
        {
            System.out.println("ChannelCode>>match1");
            if(mSubwooferNumber == 1)
            {
                channelCode = "SW1";
            }
            else
            {
                if (mSubwooferMode != EnSWMode.EnSWMode_Directional){
                    System.out.println("ChannelCode>>match2");

                    switch (mSubwooferNumber) {
                        case 2:
                            System.out.println("ChannelCode>>match3");
                            return "SWMIX";
                        case 3:
                            return "SWMIX3";
                        case 4:
                            return "SWMIX4";
                    }
                }
            }
        }

        System.out.println("ChannelCode>>fina>>"+channelCode);
        return channelCode;
    }

    /**
     * Example: "SW2" with three subwoofers in a non-directional mode gives {"Channel":"SWMIX3"}.
     */
    private byte[] makeStartChannelParameter(String channelId) {

        StringBuffer dataJason = new StringBuffer();
        channelId = getChannelCodeForSetPosAndCalibrate(channelId);

        dataJason.append("{").append("\"").append("Channel").append("\"").append(":").append("\"" + channelId + "\"").append("}");

        return String.valueOf(dataJason).getBytes();
    }

    /**
     * Unlike the start parameter, the id here is not mapped.
     */
    private byte[] makeGetResponseParameter(String channelId) {

        StringBuffer dataJason = new StringBuffer();

        dataJason.append("{").append("\"").append("ChData").append("\"").append(":").append("\"" + channelId + "\"").append("}");

        return String.valueOf(dataJason).getBytes();
    }

    /**
     * Saves its arguments for retries and asks the socket layer for the measured response of one
     * channel at a position. Data, progress and the result come back through
     * mGetResponseCommandListener. No command timeout is started here.
     */
    public void getResponse(Channel channel, ControllerListener controllerListener, final int chIndex, int positionNum) {

        mChIndex = chIndex;
        mChannel = channel;
        mPositionNum = positionNum;

        if (!getCancelOperation()) {
            mControllerListener = controllerListener;

            EnChannelType chType = channel.getChannelType();

            boolean connected = true;
            if (mSocketController.getConnecting())
                connected = true;
            else
                connected = mSocketController.connectTh(mIpAddress);


            // Created even when the connect attempt below fails.
            if (mCommandSendingRetryCounter.get("GET_RESPON") == null) {
                mCommandSendingRetryCounter.put("GET_RESPON", 0);
            }

            if (connected) {

                ByteBuffer command_buf = createSendCommandStartChannel("GET_RESPON", channel);
                final byte[] retByte = command_buf.array();

                if (channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                }

                // The position number is passed to the socket layer along with the frame.
                mSocketController.sendThGetResponse(mPositionNum, retByte, mGetResponseCommandListener, chType);

            }
        }


    }

    /**
     * Assigns mSocketController before the blocking info query, which runs on the calling thread.
     */
    public void getDeviceInfo(final ControllerListener controllerListener, final EnDevConMode devConMode) {
        // send command
        LogUtil.d("getDeviceInfo");
        mSocketController = SocketController.sharedInstance();
        sendGetAVRInfoCommand(controllerListener,devConMode);
    }

    /**
     * Assigns mSocketController before the blocking status query.
     */
    public void getDeviceStatus(final ControllerListener controllerListener, final EnDevConMode devConMode) {
        LogUtil.d("DMS-66301>>inside getDeviceStatus");
        mSocketController = SocketController.sharedInstance();
        sendGetAVRStatusCommand(controllerListener,devConMode);
    }

    /**
     * Ignores every result of the send made by sendAbort.
     */
    private CommandListener mAbortSendCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError e) {

        }
    };

    /**
     * Fire-and-forget ABORT_OPRT. There is no reconnect, timer, retry or callback, and nothing is
     * sent when the socket is not connected.
     */
    public void sendAbort() {
        boolean connected = mSocketController.getConnecting();

        if (connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("ABORT_OPRT", dataJason));
            byte[] retByte = command_buf.array();

            mSocketController.sendTh(retByte, "ABORT_OPRT",mAbortSendCommandListener);
        }
    }

    /**
     * Handles the SET_POSNUM result. Cancel is reported at once; other errors resend through
     * sendPositionNumber with the saved arguments, which waits 300 ms again on the calling thread.
     */
    private CommandListener mSetPositionNumberListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();
            if (error == null) {
                mCommandSendingRetryCounter.remove("SET_POSNUM");
                mControllerListener.onCalibrateSetPositionNumberFromCommandController(true, error);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onCalibrateSetPositionNumberFromCommandController(false, error);
            }
            else if (mCommandSendingRetryCounter.get("SET_POSNUM") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("SET_POSNUM");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("SET_POSNUM", sendingRetryCount + 1);

                    sendPositionNumber(mPosition, mControllerListener, mMeasurableChannels, mSwSetup);
                }
                else {
                    mCommandSendingRetryCounter.remove("SET_POSNUM");
                    mControllerListener.onCalibrateSetPositionNumberFromCommandController(false, error);
                }
            }
        }
    };

    /**
     * Handles the START_CHNL result and forwards channel reports, with the index of the channel
     * last started.
     */
    private GetChannelReportCommandListener mStartChListener = new GetChannelReportCommandListener()
    {

        @Override
        public void onSend(boolean result, DmError error) {
            // Only the command timer is stopped here. The 11-second channel-report timer is reset
            // by the next startChannel or cancelled by cancelCalibration.
            cancelTimeoutTimerGetChReport();

            if (error == null) {
                mCommandSendingRetryCounter.remove("START_CHNL");
                mControllerListener.onCalibrateStartChannelFromCommandController(result, error, mChIndex);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled
                || error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringMicError
                    || error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringNoiseError
                        || error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringHeadphoneError
                            || error.getErrorCode() == EnErrorCode.EnErrorCode_ResponseTimeout) {
                mControllerListener.onCalibrateStartChannelFromCommandController(false, error, mChIndex);
            }
            else if (mCommandSendingRetryCounter.get("START_CHNL") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("START_CHNL");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("START_CHNL", sendingRetryCount + 1);
                    // The retry runs the whole startChannel again, including both timer resets and
                    // the front-left pause.
                    startChannel(mChannel, mControllerListener, mChIndex);
                }
                else {
                    mCommandSendingRetryCounter.remove("START_CHNL");
                    mControllerListener.onCalibrateStartChannelFromCommandController(false, error, mChIndex);
                }
            }
        }

        // The report callbacks below forward to mControllerListener unchanged.
        @Override
        public void onChannelReportObtained(
                EnChannelType channelType,
                ChannelReport channelReport) {

            mControllerListener.onChannelReportObtainedFromCommandController(channelType, channelReport);
        }

        @Override
        public void onChannelReportSpConnectObtained(
                EnChannelType channelType,
                EnSpeakerConnect spConnect) {

            mControllerListener.onChannelReportSpConnectObtainedFromCommandController(channelType, spConnect);
        }

        @Override
        public void onChannelReportInProgressObtained(
                EnChannelType channelType) {

            mControllerListener.onChannelReportInProgressObtainedFromCommandController(channelType);
        }
    };

    /**
     * Handles get-response data, progress and results. Success and retries run on
     * GET_RESPONSE_EXECUTOR rather than the calling thread.
     */
    private GetResponseCommandListener mGetResponseCommandListener = new GetResponseCommandListener() {

        @Override
        public void onResponseDataObtained(
                int index,
                EnChannelType channelType,
                byte[] data) {

            mControllerListener.onResponseDataObtainedFromCommandController( index, channelType, data);
        }

        @Override
        public void onSend(
                boolean result,
                DmError e,
                final float progress,
                final EnChannelType channelType) {

            if (e == null) {
                mCommandSendingRetryCounter.remove("GET_RESPON");

                // The listener is copied into a final local, so the queued task uses the listener
                // of this moment even if the field changes before it runs.
                final ControllerListener controllerListener = mControllerListener;

                GET_RESPONSE_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        controllerListener.onCalibrateGetResponseFromCommandController(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, channelType, progress, null);
                    }
                });
            }
            else if (e.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                // A cancel is reported at once as Finish with progress 0.
                mControllerListener.onCalibrateGetResponseFromCommandController(EnCalibrationStatus.EnCalibrationState_Finish, channelType, 0.0f, e);
            }
            else if (mCommandSendingRetryCounter.get("GET_RESPON") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("GET_RESPON");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("GET_RESPON", sendingRetryCount + 1);

                    // The retry arguments are taken from the fields now, because another call
                    // could overwrite those fields before the queued retry runs.
                    final Channel retryChannel =  mChannel;
                    final ControllerListener controllerListener =  mControllerListener;
                    final int retryChannelIndex =  mChIndex;
                    final int retryPosition = mPositionNum;

                    GET_RESPONSE_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            getResponse(retryChannel, controllerListener, retryChannelIndex, retryPosition);
                        }
                    });
                } else {
                    // After the last retry the original error is replaced: the caller always gets
                    // ResponseTimeout with Finish and progress 0.
                    mCommandSendingRetryCounter.remove("GET_RESPON");
                    // For retry failure
                    DmError error = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                    mControllerListener.onCalibrateGetResponseFromCommandController(EnCalibrationStatus.EnCalibrationState_Finish, channelType, 0.0f, error);
                }
            }
        }

        // Progress is forwarded straight away on the caller's thread, not through the executor.
        @Override
        public void onProgress(boolean result, DmError error, float progress, EnChannelType channelType) {
            mControllerListener.onCalibrateGetResponseProgressFromCommandController(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, channelType, progress);
        }
    };


    /**
     * Sends START_LVLM for one subwoofer and starts its own timeout. Readings come back through
     * mStartSwLevelMatchingCommandListener, which keeps reading values in a loop.
     */
    public void startSwLevelMatching(int swIndex, ControllerListener controllerListener) {

        LogUtil.d("startSwLevelMatching");

        if (mCommandSendingRetryCounter.get("START_LVLM") == null) {
            mCommandSendingRetryCounter.put("START_LVLM", 0);
        }

        mControllerListener = controllerListener;
        mSwIndex = swIndex;

        boolean connected = true;
        if (mSocketController.getConnecting()) {

        }
        else {
            connected = mSocketController.connectTh(mIpAddress);
        }

        if (connected) {
        	

            String dataJason = makeParameterStartSwLevelMatching(swIndex);

            byte[] dataJasonBytes = dataJason.getBytes();

            ByteBuffer command_buf = convertCommandToBytesToSend(
                    new SendCommand("START_LVLM", dataJasonBytes));

            byte[] retByte = command_buf.array();
            
			// The listener is registered with the socket before the timer and the send. The send
			// itself passes null, so the reply arrives through the registered listener.
			mSocketController.setSwLevelMatchingCommandListener(mStartSwLevelMatchingCommandListener);
            startCommandTimeoutTimerSWLevelMatching(mStartSwLevelMatchingCommandListener);
            mSocketController.sendTh(retByte, "START_LVLM",null);
            
        }
    }

    /**
     * Example: swIndex 0 gives {"SWNum":"SW1"}, and swIndex 3 gives {"SWNum":"SW4"}.
     */
    private String makeParameterStartSwLevelMatching(int swIndex) {

        String dataJason = "";

        dataJason = dataJason + "{" +
                "\"" + "SWNum" + "\"" + ":" + String.format("\"SW%d\"", swIndex + 1);

        dataJason = dataJason + "}";

        return dataJason;

    }

    /**
     * Turns level-matching replies into reported values and keeps the reading loop going through
     * SwLevelMatchingTask.
     */
    private SwLevelMatchingCommandListener mStartSwLevelMatchingCommandListener = new SwLevelMatchingCommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            // A call with no error does nothing here; values arrive through
            // onSplFloatValueObtained.
            if (error != null) {
                if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                    mCommandSendingRetryCounter.remove("START_LVLM");
                    mControllerListener.onStartLevelMatching(0.0f, error);
                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringMicError
                            || error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringHeadphoneError) {
                    mControllerListener.onStartLevelMatching(0.0f, error);
                } else if (mCommandSendingRetryCounter.get("START_LVLM") != null) {
                    int sendingRetryCount = mCommandSendingRetryCounter.get("START_LVLM");
                    if (sendingRetryCount < DfCommandSendingRetryCount) {
                        mCommandSendingRetryCounter.put("START_LVLM", sendingRetryCount + 1);
                        startSwLevelMatching(mSwIndex, mControllerListener);
                    } else {
                        mCommandSendingRetryCounter.remove("START_LVLM");
                        mControllerListener.onStartLevelMatching(0.0f, error);
                    }
                }
            }
        }

        @Override
        public void onSplFloatValueObtained(boolean result, final DmError error, final String splString) {
            // Each value, or error, stops the running level-matching timeout.
            cancelTimeoutTimerSWLevelMatching();
            if (error == null) {

                mCommandSendingRetryCounter.remove("START_LVLM");

                if (splString != null) {

                    // Integer.decode also accepts a sign and hex with 0x or #. Examples: "7450"
                    // gives 74.5, "-250" gives -2.5, and "0x1F4" gives 5.0.
                    final float splFloatValue = (float)Integer.decode(splString) / 100.0f;
                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // arrive on a thread that has one.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {

                            mControllerListener.onStartLevelMatching(splFloatValue, error);
                            // Starting a new task after each value makes a read loop. It ends when
                            // getSplString returns null, since a null string posts nothing.
                            new SwLevelMatchingTask().execute();
                        }
                    });
                }
            } else {
                mControllerListener.onStartLevelMatching(0.0f, error);
            }
        }
    };
    
    /**
     * Reads the next level value off the socket in the background and feeds it back to the
     * level-matching listener on the main thread.
     */
    private class SwLevelMatchingTask {

        private String mSplString;

        public void execute() {

            // A new executor is made for each run. shutdown right after submitting lets this one
            // task finish, after which the thread ends.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {

                @Override
                public void run() {

                    mSplString = doInBackground();

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            onPostExecute(mSplString);
                        }
                    });
                }
            });
            executorService.shutdown();
        }

        /**
         * Reconnects if needed and asks the socket for the next level. It returns whatever
         * getSplString holds afterwards, even if the connection failed.
         */
        private String doInBackground() {
        	LogUtil.printThreadName("CJ " + this.getClass().getName());
            boolean connected = true;
            if (mSocketController.getConnecting()) {

            }
            else {
                connected = mSocketController.connectTh(mIpAddress);
            }

            if (connected) {

                mSocketController.receiveNextSwLevel();
            }
            String result = null;
            result = mSocketController.getSplString();
            return result;
        }

        /**
         * Always reports success with no error. A null string here ends the loop.
         */
        private void onPostExecute(String result) {
        	
            boolean commandSuccess = true;
            mStartSwLevelMatchingCommandListener.onSplFloatValueObtained(commandSuccess, null, result);
        }
    }

    /**
     * Sends ENTER_AUDY for the calibration flow. The reply goes to
     * mEnterCalibrationModeCommandListener, which cancelOperation can also fail.
     */
    public void enterCalibrationMode(ControllerListener controllerListener) {
    	
    	// Shares the ENTER_AUDY key with sendEnterAudysseyCommand, so a count left by one carries
    	// into the other.
    	if (mCommandSendingRetryCounter.get("ENTER_AUDY") == null) {
            mCommandSendingRetryCounter.put("ENTER_AUDY", 0);
        }
    	
        mCurrentCommandListener = mEnterCalibrationModeCommandListener;
        mControllerListener = controllerListener;
        mSocketController = SocketController.sharedInstance();
        mIpAddress = mSocketController.getConnectingIp();
        // Cleared so that the exit of a new session is not reported as cancelled.
        mIsCancelOperation = false;
        LogUtil.d("mIpAddress = " + mIpAddress);

        boolean connected = true;
        if (mSocketController.getConnecting())
            connected = true;
        else
            connected = mSocketController.connectTh(mIpAddress);

        if (connected) {
            // Same frame as createSendCommand("ENTER_AUDY"), which also uses an empty parameter.
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("ENTER_AUDY", dataJason));
            byte[] retByte = command_buf.array();
            
            // Transfer makes resetStartCommandTimeoutTimer restart this flow's listener.
            mDevConMode = EnDevConMode.EnDevConMode_Transfer;
            startCommandTimeoutTimer(mEnterCalibrationModeCommandListener);
            mSocketController.sendTh(retByte, "ENTER_AUDY", mEnterCalibrationModeCommandListener);
        }



    }

    /**
     * Set by cancelOperation and cleared by enterCalibrationMode. While set, a successful
     * EXIT_AUDMD is reported as OperationCanceled.
     */
    private boolean mIsCancelOperation;

    /**
     * Same order of checks as the entry listener, without the special case for communication
     * errors.
     */
    private CommandListener mEnterCalibrationModeCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {
        	
        	if(error!= null) LogUtil.d("DMS-50971>>"+error.getErrorCode());
            cancelTimeoutTimer();

            if(error == null) {
                mCommandSendingRetryCounter.remove("ENTER_AUDY");
                mControllerListener.onEnterCalibrationMode(result, error);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onEnterCalibrationMode(false, error);
            }
            else if (mCommandSendingRetryCounter.get("ENTER_AUDY") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("ENTER_AUDY");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("ENTER_AUDY", sendingRetryCount + 1);
                    enterCalibrationMode(mControllerListener);
                } else {
                    mCommandSendingRetryCounter.remove("ENTER_AUDY");
                    mControllerListener.onEnterCalibrationMode(false, error);
                }
            }
        }

    };

    /**
     * Delegates to a lazily created helper and records its listener, so cancelOperation fails that
     * operation.
     */
    public void settingData(ControllerListener controllerListener, SettingData settingData, boolean isSetting) {

        if (mSetSettingData == null) {
            mSetSettingData = new SetSettingData();
        }
        mSetSettingData.settingData(controllerListener, settingData, isSetting);

        mCurrentCommandListener = mSetSettingData.getCommandListener();
    }

    /**
     * Same pattern as settingData, using DisplayFilter.
     */
    public void displayFilter(ControllerListener controllerListener, EnTargetCurveType targetCurveType, String position, List<Float> frequencyList, List<Float> curveList) {

        if (mDisplayFilter == null) {
            mDisplayFilter = new DisplayFilter();
        }

        mDisplayFilter.displayFilter(controllerListener, targetCurveType, position, frequencyList, curveList);

        mCurrentCommandListener = mDisplayFilter.getCommandListener();
    }

    /**
     * Same pattern as settingData, using CoefficientData.
     */
    public void coefficientData(ControllerListener controllerListener, float[] coefficientData, EnTargetCurveType targetCurveType, EnMultEQType multEQType, EnChannelType channelType, EnSamplingFreq samplingFreq, int fs, EnDeviceInfoDataType outputType, String json) {

        if (mCoefficientData == null) {
            mCoefficientData = new CoefficientData();
        }

        mCoefficientData.coefficientData(controllerListener, coefficientData, targetCurveType, multEQType, channelType, samplingFreq, fs, outputType, json);

        mCurrentCommandListener = mCoefficientData.getCommandListener();
    }

    /**
     * Stops the progress ticks at once and drops the listener, so later task results are not
     * reported to it.
     */
    public void cancelInitializeCoefficientListener(){
        mInitializeCoefficientListener = null;
        if (mCoefficientInitializingTimer != null) {
            mCoefficientInitializingTimer.cancel();
        }
    }

    /**
     * Starts progress ticks every 500 ms and runs INIT_COEFS on a background thread. onPostExecute
     * handles cancel, timeout, InProgress (wait again without resending) and other errors (full
     * restart).
     */
    public void initializeCoefficient(ControllerListener controllerListener, final int initTime) {
    	
    	if (mCommandSendingRetryCounter.get("INIT_COEFS") == null) {
            mCommandSendingRetryCounter.put("INIT_COEFS", 0);
        }

        mInitializeCoefficientListener = controllerListener;
        mInitTime = initTime;
        mCoefficientInitializingCurrentTime = 0;

        // An earlier tick timer is cancelled so that two timers never advance the same elapsed
        // counter.
        if (mCoefficientInitializingTimer != null) {
            mCoefficientInitializingTimer.cancel();
            mCoefficientInitializingTimer = null;
        }

        mCoefficientInitializingTimer = new Timer();
        // The first tick runs at once, so the first report already shows one interval of progress.
        mCoefficientInitializingTimer
                .scheduleAtFixedRate(new TimerTask() {

                                         @Override
                                         public void run() {

                                             mHandler.post(new Runnable() {

                                                 @Override
                                                 public void run() {
                                                     if(mInitializeCoefficientListener != null) {

                                                         mCoefficientInitializingCurrentTime = mCoefficientInitializingCurrentTime
                                                                 + DfDCoefficientInitializeTimerInterval;
                                                         // Example: with initTime 10000, the first tick gives
                                                         // 500/10000 = 0.05, and the tick reaching 10000
                                                         // gives 1.0. Later ticks are held at 1. An initTime
                                                         // of 0 divides to Infinity, which also clamps to 1.
                                                         float progress = (float)mCoefficientInitializingCurrentTime / initTime;
                                                         if (progress >= 0.99f) {
                                                             progress = 1;
                                                         }
                                                         mInitializeCoefficientListener.onInitCoefficient(false, progress, null);
                                                     } else {
                                                         mCoefficientInitializingCurrentTime = 0;

                                                         if (mCoefficientInitializingTimer != null) {
                                                             mCoefficientInitializingTimer.cancel();
                                                             mCoefficientInitializingTimer = null;
                                                         }
                                                     }
                                                 }
                                             });
                                         }
                                     },
                        0,
                        DfDCoefficientInitializeTimerInterval);

        // A fresh call always sends INIT_COEFS. Only the InProgress re-runs skip the send.
        mInitializeInProgress = false;

        new InitializeCoefficientTask().execute();
    }

    /**
     * Runs one INIT_COEFS exchange in the background and acts on its outcome on the main thread.
     */
    private class InitializeCoefficientTask {

        public InitializeCoefficientTask() {

        }

        public void execute() {

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {

                @Override
                public void run() {

                    doInBackground();

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            onPostExecute();
                        }
                    });
                }
            });
            executorService.shutdown();
        }

        /**
         * Reconnects if needed, sends INIT_COEFS or only waits for its reply, then copies the
         * outcome from the socket controller.
         */
        private void doInBackground() {
        	LogUtil.printThreadName("CKL " + this.getClass().getName());

            boolean connected = true;

            if (mSocketController.getConnecting())
            {

            }
            else
                connected = mSocketController.connectTh(mIpAddress);

            if (connected) {

                byte[] dataJason = "".getBytes();
                ByteBuffer command_buf = convertCommandToBytesToSend(
                        new SendCommand("INIT_COEFS", dataJason));

                byte[] retByte = null;
                retByte = command_buf.array();

                // Locks the socket controller object, which the finalize, filter-complete and exit
                // paths also lock, so their exchanges do not overlap.
                synchronized (mSocketController) {
                    if (mInitializeInProgress) {

                        // still in progress on the device: only wait for the response
                        mSocketController.checkReceiveDataInitCoefficient("INIT_COEFS", mInitializeCoefficientListener);

                    } else {
                        mSocketController.sendThInitCoefficenetCommand(retByte, "INIT_COEFS", mInitializeCoefficientListener);
                    }
                }
                // The outcome, including the listener, is read back from the socket controller
                // after the exchange. mInitializeCoefficientListener may be replaced here.
                mIsFinish = mSocketController.isFinish();
                mProgress = mSocketController.getProgress();
                mDmError = mSocketController.getError();
                mInitializeCoefficientListener = mSocketController.getInitCoeffientListener();

            }

        }

        private void onPostExecute() {
            LogUtil.d("CKL InitializeCoefficientTask onPostExecute");
            LogUtil.d("CKL isFinish, progress = " + mIsFinish + ", " + mProgress);

            // With no error, nothing is reported here.
            if(mDmError != null) {
                // Any exception thrown while reporting is caught and dropped, so nothing further
                // happens for this run.
                try {
                    EnErrorCode errorCode = mDmError.getErrorCode();
                    if(errorCode == EnErrorCode.EnErrorCode_OperationCanceled) {
                        mInitializeInProgress = false;
                        mInitializeCoefficientListener.onInitCoefficient(false, 0, mDmError);
                        mInitializeCoefficientListener = null;
                    }
                    else if (errorCode == EnErrorCode.EnErrorCode_ResponseTimeout) {
                        mInitializeCoefficientListener.onInitCoefficient(false, 0, mDmError);
                        mInitializeCoefficientListener = null;
                    }
                    else if (errorCode == EnErrorCode.EnErrorCode_InProgress) {
                        // Runs another task that only waits for the device's reply.
                        mInitializeInProgress = true;
                        new InitializeCoefficientTask().execute();
                    } else {
                        // The key is recreated if a cancel or final failure removed it.
                        if (mCommandSendingRetryCounter.get("INIT_COEFS") == null) {
                            mCommandSendingRetryCounter.put("INIT_COEFS", 0);
                        }
                        int sendingRetryCount = mCommandSendingRetryCounter.get("INIT_COEFS");
                        if(sendingRetryCount < DfCommandSendingRetryCount) {
                            mCommandSendingRetryCounter.put("INIT_COEFS", sendingRetryCount + 1);
                            // The retry restarts the progress timer from zero and passes
                            // mControllerListener as the new progress listener.
                            initializeCoefficient(mControllerListener, mInitTime);
                        } else {
                            mCommandSendingRetryCounter.remove("INIT_COEFS");
                            mInitializeCoefficientListener.onInitCoefficient(false, 0, mDmError);
                            mInitializeCoefficientListener = null;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The finalize tick timer stops itself on its next tick once this listener is null.
     */
    public void cancelWriteDSPFlashListener() {
        mWriteDSPFlashListener = null;
    }

    /**
     * Works like initializeCoefficient, with FINZ_COEFS and a 0.99 progress cap. It reports errors
     * on the main thread and retries up to three times.
     */
    public void finalizeCoefficient(ControllerListener controllerListener, final int finTime) {
    	
    	 if (mCommandSendingRetryCounter.get("FINZ_COEFS") == null) {
             mCommandSendingRetryCounter.put("FINZ_COEFS", 0);
         }

        mWriteDSPFlashListener = controllerListener;
        mFinTime = finTime;
        mDspFlashWritingCurrentTime = 0;

        // Only cancelled here, not nulled. A new timer replaces it on the next line.
        if (mDspFlashWritingTimer != null) {
            mDspFlashWritingTimer.cancel();
        }

        mDspFlashWritingTimer = new Timer();
        mDspFlashWritingTimer
                .scheduleAtFixedRate(new TimerTask() {

                                         @Override
                                         public void run() {

                                             mHandler.post(new Runnable() {

                                                 @Override
                                                 public void run() {
                                                     if(mWriteDSPFlashListener != null) {

                                                         mDspFlashWritingCurrentTime = mDspFlashWritingCurrentTime
                                                                 + DfDSPFlashWritingTimerInterval;

                                                         // Example: with finTime 5000, the first tick gives
                                                         // 0.1, and from elapsed 4950 on, progress stays at
                                                         // 0.99. These ticks never report 1.
                                                         float progress = (float)mDspFlashWritingCurrentTime / mFinTime;
                                                         if (progress >= 0.99f) {
                                                             progress = 0.99f;
                                                         }
                                                         mWriteDSPFlashListener.onWriteDspFlash(false, progress, null);
                                                     }
                                                     else {
                                                         mDspFlashWritingCurrentTime = 0;

                                                         if (mDspFlashWritingTimer != null) {
                                                             mDspFlashWritingTimer.cancel();

                                                         }
                                                     }
                                                 }
                                             });
                                         }
                                     },
                        0,
                        DfDSPFlashWritingTimerInterval);

        // A fresh call always sends FINZ_COEFS. Only the InProgress re-runs skip the send.
        mFinalizeInProgress = false;

        new FinalizeCoefficientTask().execute();
    }

    /**
     * Runs one FINZ_COEFS exchange in the background and acts on its outcome on the main thread.
     */
    private class FinalizeCoefficientTask {

        public FinalizeCoefficientTask() {

        }

        public void execute() {

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {

                @Override
                public void run() {

                    doInBackground();

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            onPostExecute();
                        }
                    });
                }
            });
            executorService.shutdown();
        }

        /**
         * Reconnects if needed, sends FINZ_COEFS or only waits, then copies the outcome and
         * listener back from the socket controller.
         */
        private void doInBackground() {

            boolean connected = true;
            if (mSocketController.getConnecting())
            {

            }
            else
                connected = mSocketController.connectTh(mIpAddress);

            if (connected) {
                // Write Filter coefficent on DSP special flash

                byte[] dataJason = "".getBytes();
                ByteBuffer command_buf = convertCommandToBytesToSend(
                        new SendCommand("FINZ_COEFS", dataJason));

                byte[] retByte = null;
                retByte = command_buf.array();

                synchronized (mSocketController) {
                    if (mFinalizeInProgress) {

                        // still in progress on the device: only wait for the response
                        mSocketController.checkRecvDataWriteDsp("FINZ_COEFS", mWriteDSPFlashListener);

                    } else {
                        mSocketController.sendThWriteDspFlashCommand(retByte, "FINZ_COEFS", mWriteDSPFlashListener);
                    }
                }

                mIsFinish = mSocketController.isFinish();
                mProgress = mSocketController.getProgress();
                mDmError = mSocketController.getError();
                LogUtil.d("CQ: mIsFinish = " + mIsFinish);
                LogUtil.d("CQ: mDmError = " + mDmError);
                mWriteDSPFlashListener = mSocketController.getWriteDSPFlashListener();
                LogUtil.d("CQ: mWriteDSPFlashListener = " + mWriteDSPFlashListener);
            }
        }

        private void onPostExecute() {

            // With no error, nothing is reported here.
            if (mDmError == null) {
                LogUtil.d("CQ: error == null");
            } else {
                LogUtil.d("CQ: error != null ");
                EnErrorCode errorCode = mDmError.getErrorCode();
                if (errorCode == EnErrorCode.EnErrorCode_OperationCanceled) {
                    mFinalizeInProgress = false;
                    // notify callback for fail
                    mWriteDSPFlashListener.onWriteDspFlash(false, 0, mDmError);
                    mWriteDSPFlashListener = null;
                } else if (errorCode == EnErrorCode.EnErrorCode_InProgress) {
                    mFinalizeInProgress = true;
                    new FinalizeCoefficientTask().execute();
                } else if (mCommandSendingRetryCounter.get("FINZ_COEFS") != null) {
                    int sendingRetryCount = mCommandSendingRetryCounter.get("FINZ_COEFS");
                    if (sendingRetryCount < DfCommandSendingRetryCount) {
                        mCommandSendingRetryCounter.put("FINZ_COEFS", sendingRetryCount + 1);
                        finalizeCoefficient(mControllerListener, mFinTime);
                    } else {
                        mCommandSendingRetryCounter.remove("FINZ_COEFS");
                        mWriteDSPFlashListener.onWriteDspFlash(false, 0, mDmError);
                        mWriteDSPFlashListener = null;
                    }
                }
            }
        }
    }

    /**
     * Records the listener that cancelOperation would fail, then sends SET_SETDAT with the fixed
     * finish flag on a background thread.
     */
    public void filterTransferComplete(ControllerListener controllerListener) {

        mCurrentCommandListener = mFilterTransferCompleteCommandListener;
        mControllerListener = controllerListener;

        new FilterTransferCompleteTask().execute();
    }

    /**
     * The same fixed JSON parameter is sent each time.
     */
    protected String makeParameterFilterTransferComplete() {
        return "{\"AudyFinFlg\":\"Fin\"}";
    }

    /**
     * Gets the result of the SET_SETDAT send made by FilterTransferCompleteTask and resends by
     * running filterTransferComplete again.
     */
    private CommandListener mFilterTransferCompleteCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            if(error == null) {
                mCommandSendingRetryCounter.remove("SET_SETDAT");
                mControllerListener.onFilterTransferComplete(result, error);
                return;
            }
            else if(error != null) {
            	LogUtil.d("DMS-50971>>"+error.getErrorCode());
            }            
            if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onFilterTransferComplete(false, error);
            } else if (mCommandSendingRetryCounter.get("SET_SETDAT") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("SET_SETDAT");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("SET_SETDAT", sendingRetryCount + 1);
                    filterTransferComplete(mControllerListener);
                }
                else {
                    mCommandSendingRetryCounter.remove("SET_SETDAT");
                    mControllerListener.onFilterTransferComplete(false, error);
                }
            }
        }
    };

    /**
     * Sends the finish flag in the background, then hands the success flag and error to the
     * listener on the main thread.
     */
    private class FilterTransferCompleteTask {

        private boolean mIsSucess;
        private DmError mDmError;

        public FilterTransferCompleteTask() {

        }

        public void execute() {

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {

                @Override
                public void run() {

                    doInBackground();

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            onPostExecute();
                        }
                    });
                }
            });
            executorService.shutdown();
        }

        private void doInBackground() {
        	LogUtil.printThreadName("CK " + this.getClass().getName());

            // The key is created on the background thread before connecting.
            if (mCommandSendingRetryCounter.get("SET_SETDAT") == null) {
                mCommandSendingRetryCounter.put("SET_SETDAT", 0);
            }

            boolean retConnect = mSocketController.getConnecting();
            LogUtil.d("CK FilterTransferCompleteaTask retConnect = " + retConnect);
            if (!retConnect) {

                LogUtil.d("CK FilterTransferCompleteaTask before connectTh");
                retConnect = mSocketController.connectTh(mIpAddress);
            }
            LogUtil.d("CK FilterTransferCompleteaTask after connectTh");

            LogUtil.d("CK retConnect = " + retConnect);

            if (retConnect) {

                byte[] dataJason = makeParameterFilterTransferComplete().getBytes();

                ByteBuffer command_buf = convertCommandToBytesToSend(
                        new SendCommand("SET_SETDAT", dataJason));

                byte[] retByte = null;
                retByte = command_buf.array();

                synchronized (mSocketController) {

                    // Sent under the socket controller lock. The outcome is read back just below
                    // rather than through a listener.
                    mSocketController.sendTh(retByte, "SET_SETDAT",null);
                }
                mIsSucess = mSocketController.isSuccess();
                mDmError = mSocketController.getError();
            } else {
                mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
            }
        }

        private void onPostExecute() {
            LogUtil.d("CK FilterTransferCompleteaTask onPostExecute");
            mFilterTransferCompleteCommandListener.onSend(mIsSucess, mDmError);
        }
    }

    /**
     * Sends EXIT_AUDMD at the end of a completed calibration. The result goes to
     * mCompleteCalibrationListener.
     */
    public void completeCalibration(ControllerListener controllerListener) {

    	if (mCommandSendingRetryCounter.get("EXIT_AUDMD") == null) {
            mCommandSendingRetryCounter.put("EXIT_AUDMD", 0);
        }
    	
        // cancelOperation would fail the exit listener recorded here, not
        // mCompleteCalibrationListener, which handles this send.
        mCurrentCommandListener = mExitCalibrationModeCommandListener;
        mControllerListener = controllerListener;

        boolean connected = true;
        if (mSocketController.getConnecting())
            connected = true;
        else
            connected = mSocketController.connectTh(mIpAddress);

        if (connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("EXIT_AUDMD", dataJason));
            byte[] retByte = command_buf.array();

            // Tells resetStartCommandTimeoutTimer to restart mCompleteCalibrationListener.
            mDeviceExitMode = EnDeviceExitMode.EnDeviceExitMode_CompleteCalibration;
            startCommandTimeoutTimer(mCompleteCalibrationListener);
            mSocketController.sendTh(retByte, "EXIT_AUDMD", mCompleteCalibrationListener);
        }

    }

    /**
     * Handles the complete-calibration EXIT_AUDMD result with the shared EXIT_AUDMD retry count.
     */
    private CommandListener mCompleteCalibrationListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();

            if (error == null) {
                mCommandSendingRetryCounter.remove("EXIT_AUDMD");
                mControllerListener.onCompleteCalibration(result, error);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onCompleteCalibration(false, error);
            }
            else if (mCommandSendingRetryCounter.get("EXIT_AUDMD") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("EXIT_AUDMD");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("EXIT_AUDMD", sendingRetryCount + 1);
                    completeCalibration(mControllerListener);
                }
                else {
                    mCommandSendingRetryCounter.remove("EXIT_AUDMD");
                    mControllerListener.onCompleteCalibration(false, error);
                }
            }

        }
    };

    /**
     * Sends EXIT_AUDMD to cancel a calibration. The result goes to mCancelCalibrationListener.
     */
    public void cancelCalibration(ControllerListener controllerListener) {

    	if (mCommandSendingRetryCounter.get("EXIT_AUDMD") == null) {
            mCommandSendingRetryCounter.put("EXIT_AUDMD", 0);
        }
    	
        mCurrentCommandListener = mExitCalibrationModeCommandListener;
        mControllerListener = controllerListener;

        boolean connected = true;
        if (mSocketController.getConnecting())
            connected = true;
        else
           connected = mSocketController.connectTh(mIpAddress);

        if (connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("EXIT_AUDMD", dataJason));
            byte[] retByte = command_buf.array();

            mDeviceExitMode = EnDeviceExitMode.EnDeviceExitMode_CancelCalibration;
            // Both channel timers are cleared first, so a pending channel-report timeout cannot
            // report into mStartChListener during the exit.
            cancelCalibrationResponseTimeoutTimer();
            cancelTimeoutTimerGetChReport();

            startCommandTimeoutTimer(mCancelCalibrationListener);
            mSocketController.sendTh(retByte, "EXIT_AUDMD", mCancelCalibrationListener);
        }


    }

    /**
     * Handles the cancel-calibration EXIT_AUDMD result with the shared EXIT_AUDMD retry count.
     */
    private CommandListener mCancelCalibrationListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();

            if (error == null) {
                mCommandSendingRetryCounter.remove("EXIT_AUDMD");
                mControllerListener.onCancelCalibration(result, error);
            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onCancelCalibration(false, error);
            }
            else if (mCommandSendingRetryCounter.get("EXIT_AUDMD") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("EXIT_AUDMD");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("EXIT_AUDMD", sendingRetryCount + 1);
                    cancelCalibration(mControllerListener);
                }
                else {
                    mCommandSendingRetryCounter.remove("EXIT_AUDMD");
                    mControllerListener.onCancelCalibration(false, error);
                }
            }

        }
    };

    /**
     * Sends EXIT_AUDMD only over an existing connection. Unlike the other senders it does not
     * reconnect, and when not connected it sends nothing and gives no callback.
     */
    public void exitCalibrationMode(ControllerListener controllerListener) {

    	if (mCommandSendingRetryCounter.get("EXIT_AUDMD") == null) {
            mCommandSendingRetryCounter.put("EXIT_AUDMD", 0);
        }
    	
        mCurrentCommandListener = mExitCalibrationModeCommandListener;
        mControllerListener = controllerListener;

        // The null check makes this usable before any socket controller has been assigned.
        boolean connected = mSocketController != null && mSocketController.getConnecting();
        if (connected){
            LogUtil.d("CKCQ: getConnecting() == true");
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("EXIT_AUDMD", dataJason));
            byte[] retByte = command_buf.array();

            mDeviceExitMode = EnDeviceExitMode.EnDeviceExitMode_ExitCalibration;
            startCommandTimeoutTimer(mExitCalibrationModeCommandListener);
            synchronized (mSocketController){
                mSocketController.sendTh(retByte, "EXIT_AUDMD", mExitCalibrationModeCommandListener);
            }
        }
        else{
            LogUtil.d("CKCQ: retConnect = false");
        }
    }

    private CommandListener mExitCalibrationModeCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {
            cancelTimeoutTimer();

            if (error == null) {

                mCommandSendingRetryCounter.remove("EXIT_AUDMD");

                // After cancelOperation, a successful exit is reported as failure with
                // OperationCanceled.
                if (mIsCancelOperation) {
                    DmError mDmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);
                    mControllerListener.onExitCalibrationMode(false, mDmError);
                } else {
                    mControllerListener.onExitCalibrationMode(result, error);
                }


            }
            else if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                mControllerListener.onExitCalibrationMode(false, error);
            }
            else if (mCommandSendingRetryCounter.get("EXIT_AUDMD") != null) {
                int sendingRetryCount = mCommandSendingRetryCounter.get("EXIT_AUDMD");
                if(sendingRetryCount < DfCommandSendingRetryCount) {
                    mCommandSendingRetryCounter.put("EXIT_AUDMD", sendingRetryCount + 1);
                    exitCalibrationMode(mControllerListener);
                }
                else {
                    mCommandSendingRetryCounter.remove("EXIT_AUDMD");
                    mControllerListener.onExitCalibrationMode(false, error);
                }
            }
        }

    };

    /**
     * Sends ABORT_OPRT over an existing connection only. The result goes to
     * mAbortOperationCommandListener.
     */
    public void abortOperation(ControllerListener controllerListener)
    {
    	if (mCommandSendingRetryCounter.get("ABORT_OPRT") == null) {
            mCommandSendingRetryCounter.put("ABORT_OPRT", 0);
        }
    	
        mControllerListener = controllerListener;

        boolean connected = mSocketController.getConnecting();
        if(connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("ABORT_OPRT", dataJason));
            byte[] retByte = command_buf.array();

            mDeviceAbortMode = EnDeviceAbortMode.EnDeviceAbortMode_AbortOperation;
            startCommandTimeoutTimer(mAbortOperationCommandListener);
            mSocketController.sendTh(retByte, "ABORT_OPRT", mAbortOperationCommandListener);
        }
    }

    /**
     * Like abortOperation, but reports through onAbortCalibrationOperation.
     */
    public void abortCalibrationOperation(ControllerListener controllerListener) {

    	if (mCommandSendingRetryCounter.get("ABORT_OPRT") == null) {
            mCommandSendingRetryCounter.put("ABORT_OPRT", 0);
        }
    	
        mControllerListener = controllerListener;

        boolean connected = mSocketController.getConnecting();
        if (connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("ABORT_OPRT", dataJason));
            byte[] retByte = command_buf.array();

            mDeviceAbortMode = EnDeviceAbortMode.EnDeviceAbortMode_CancelCalibration;
            startCommandTimeoutTimer(mAbortCalibrationOperationCommandListener);
            // Locks this controller, not the socket controller that the other synchronized sends
            // use.
            synchronized(this) {
                mSocketController.sendTh(retByte, "ABORT_OPRT", mAbortCalibrationOperationCommandListener);
            }
        }
    }

    /**
     * Like abortCalibrationOperation, but reports through onAbortCancelOperation.
     */
    public void abortCancelOperation(ControllerListener controllerListener) {

    	if (mCommandSendingRetryCounter.get("ABORT_OPRT") == null) {
            mCommandSendingRetryCounter.put("ABORT_OPRT", 0);
        }
    	
        mControllerListener = controllerListener;

        boolean connected = mSocketController.getConnecting();
        if (connected) {
            byte[] dataJason = "".getBytes();
            ByteBuffer command_buf = convertCommandToBytesToSend(new SendCommand("ABORT_OPRT", dataJason));
            byte[] retByte = command_buf.array();

            // Uses the same mode as abortCalibrationOperation, so
            // resetStartCommandTimeoutTimer("ABORT_OPRT") restarts
            // mAbortCalibrationOperationCommandListener.
            mDeviceAbortMode = EnDeviceAbortMode.EnDeviceAbortMode_CancelCalibration;
            startCommandTimeoutTimer(mAbortCancelOperationCommandListener);
            synchronized(this) {
                mSocketController.sendTh(retByte, "ABORT_OPRT", mAbortCancelOperationCommandListener);
            }
        }
    }



    /**
     * Reports the abort result as is. Other errors resend through abortOperation using the shared
     * ABORT_OPRT count.
     */
    private CommandListener mAbortOperationCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();

            if (error == null) {
                mControllerListener.onAbortOperation(result, error);
            }
            else {
                EnErrorCode errorCode = error.getErrorCode();
                LogUtil.d("errorCode = " + errorCode);
                if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                    mCommandSendingRetryCounter.remove("ABORT_OPRT");
                    mControllerListener.onAbortOperation(false, error);
                } else {
                    Integer retryCount = mCommandSendingRetryCounter.get("ABORT_OPRT");
                    if (retryCount != null) {
                        if (retryCount < DfCommandSendingRetryCount) {
                            retryCount++;
                            mCommandSendingRetryCounter.put("ABORT_OPRT", retryCount);
                            abortOperation(mControllerListener);
                        } else {
                            mCommandSendingRetryCounter.remove("ABORT_OPRT");
                            mControllerListener.onAbortOperation(false, error);
                        }
                    }
                }

            }

        }
    };

    /**
     * A successful abort is reported with an OperationCanceled error attached, so callers see both
     * the result flag and a cancel error.
     */
    private CommandListener mAbortCalibrationOperationCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();

            if (error == null) {
                DmError dmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);
                mControllerListener.onAbortCalibrationOperation(result, dmError);
            }
            else {
                EnErrorCode errorCode = error.getErrorCode();
                LogUtil.d("errorCode = " + errorCode);

                if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                    mCommandSendingRetryCounter.remove("ABORT_OPRT");
                    mControllerListener.onAbortCalibrationOperation(false, error);
                }
                else {
                    Integer retryCount = mCommandSendingRetryCounter.get("ABORT_OPRT");
                    if (retryCount != null) {
                        if (retryCount < DfCommandSendingRetryCount) {
                            retryCount++;
                            mCommandSendingRetryCounter.put("ABORT_OPRT", retryCount);
                            abortCalibrationOperation(mControllerListener);
                        } else {
                            mCommandSendingRetryCounter.remove("ABORT_OPRT");
                            mControllerListener.onAbortCalibrationOperation(false, error);
                        }
                    }
                    else {
                        DmError dmError = new DmError(EnErrorCode.EnErrorCode_AbortCanceledError);
                        mControllerListener.onAbortCalibrationOperation(false, dmError);
                    }
                }

            }

        }
    };

    /**
     * Same as the calibration abort listener, except that a missing key means nothing is reported.
     */
    private CommandListener mAbortCancelOperationCommandListener = new CommandListener() {

        @Override
        public void onSend(boolean result, DmError error) {

            cancelTimeoutTimer();

            if (error == null) {
                DmError dmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);
                mControllerListener.onAbortCancelOperation(result, dmError);
            }
            else {
                EnErrorCode errorCode = error.getErrorCode();
                LogUtil.d("errorCode = " + errorCode);

                if (error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled) {
                    mCommandSendingRetryCounter.remove("ABORT_OPRT");
                    mControllerListener.onAbortCancelOperation(false, error);
                }
                else {
                    if (mCommandSendingRetryCounter.get("ABORT_OPRT") != null) {
                        int sendingRetryCount = mCommandSendingRetryCounter.get("ABORT_OPRT");
                        if(sendingRetryCount < DfCommandSendingRetryCount) {
                            mCommandSendingRetryCounter.put("ABORT_OPRT", sendingRetryCount + 1);
                            abortCancelOperation(mControllerListener);
                        }
                        else {
                            mCommandSendingRetryCounter.remove("ABORT_OPRT");

                            mControllerListener.onAbortCancelOperation(false, error);
                        }
                    }
                }

            }

        }
    };

    /**
     * Fails the current operation's listener, marks the session as cancelled, sends EXIT_AUDMD and
     * closes the socket. This order matters: the flag must be set before the exit so its reply is
     * reported as cancelled.
     */
    public void cancelOperation()
    {
    	DmError mDmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);
    	
    	// Each listener's cancel branch reports the failure without retrying.
    	if(mCurrentCommandListener != null) {
            mCurrentCommandListener.onSend(false, mDmError);
        }
        mIsCancelOperation = true;

        // Uses the last stored listener, and sends only if the socket is still connected.
        exitCalibrationMode(mControllerListener);

        // The close follows the exit send right away, whether or not a reply has come.
        if (mSocketController != null) {
            mSocketController.close();
        }
    }

    /**
     * Sends EXIT_AUDMD and waits for the ack on the calling thread. There is no timer, retry or
     * callback, and the ack's error code is read but not used.
     */
    void exitAudyssey() {
        mSocketController = SocketController.sharedInstance();
        byte[] retByte = null;

        boolean retSend = false;
        
        ByteBuffer sendCommand = createSendCommand("EXIT_AUDMD");
        
        retByte = sendCommand.array();

        retSend = mSocketController.sendTh(retByte);

        if (retSend) {

            byte[] result = mSocketController.recvThWithoutTimeout(mPacketSize);

            if (result != null) {
                ReceiveCommand receiveCommand = CommandUtil.convertByteArrToReceiveCommand(result);
                AckAnalyzer ackAnalyzer = new AckAnalyzer("EXIT_AUDMD", "");

                ackAnalyzer.analyze(receiveCommand);
                ackAnalyzer.getErrorCode();
            }
        }
    }

    /**
     * Read by startChannel and getResponse, which send nothing while it is true.
     */
    public void setCancelOperation(boolean flag) {
        mCancelOperation = flag;
    }

    public boolean getCancelOperation() {
        return mCancelOperation;
    }

    /**
     * Schedules a 10-second task on the shared mReceiveTimer, creating it if needed, that reports
     * ResponseTimeout to the listener. When it fires, onSend runs on the Timer's own thread.
     */
    void startCommandTimeoutTimer(final CommandListener listener) {
    	LogUtil.d("-------------startCommandTimeoutTimer Set");
        if (mReceiveTimer == null) {
            mReceiveTimer = new Timer();
        }
        // The timer is captured so the task clears only this timer. A newer one created by a retry
        // is left alone.
        final Timer timer = mReceiveTimer;

        TimerTask timeoutTask = new TimerTask() {

            @Override
            public void run() {
                if (mReceiveTimer != null) {

                    DmError mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);

                    listener.onSend(false, mDmError);

                    clearTimeoutTimer(timer);
                }
            }
        };
        // Scheduling on a timer that was already cancelled throws IllegalStateException. That
        // exception is ignored, so such a send gets no timeout.
        if (mReceiveTimer != null) {
            try {
                mReceiveTimer.schedule(timeoutTask, TIMER_START);
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * Cancels and clears the receive timer if it is still the one given, so a timeout never wipes
     * a timer that a retry has started since.
     */
    private void clearTimeoutTimer(Timer timer) {
        synchronized (mReceiveTimerLock) {
            if (mReceiveTimer == timer) {
                timer.cancel();
                mReceiveTimer = null;
            }
        }
    }

    /**
     * Cancels every task on the shared timer, not only the caller's, and drops the timer so the
     * next start creates a new one.
     */
    public void cancelTimeoutTimer() {

        synchronized (mReceiveTimerLock) {

            if (mReceiveTimer != null) {
                try {
                    mReceiveTimer.cancel();
                    mReceiveTimer.purge();
                }
                catch (Exception e)
                {
                    LogUtil.d("cancelTimeoutTimer--"+e.toString());
                }
                finally {
                    mReceiveTimer = null;
                }
            }
        }
    }

    /**
     * Restarts the 10-second timeout for a command name, picking the listener from the stored mode
     * fields. Names not handled here only cancel the timer.
     */
    public void resetStartCommandTimeoutTimer(String comnand) {
        LogUtil.d("-------------Reset startCommandTimeoutTimer");
        // Cancel timeout timer
        cancelTimeoutTimer();

        if (comnand.equals("GET_AVRINF")) {
            // Start timeout timer
            startCommandTimeoutTimer(mGetAVRInfoListener);
        } else if (comnand.equals("GET_AVRSTS")) {
            // Start timeout timer
            startCommandTimeoutTimer(mGetAVRStatusListener);
        } else if (comnand.equals("ENTER_AUDY")) {
            // With neither mode stored, nothing is restarted.
            if(mDevConMode == EnDevConMode.EnDevConMode_Connect) {
                // Start timeout timer
                startCommandTimeoutTimer(mEnterAudysseyListener);
            } else if (mDevConMode == EnDevConMode.EnDevConMode_Transfer) {
                // Start timeout timer
                startCommandTimeoutTimer(mEnterCalibrationModeCommandListener);
            }

        } else if (comnand.equals("SET_POSNUM")) {
            // Start timeout timer
            startCommandTimeoutTimer(mSetPositionNumberListener);
        } else if (comnand.equals("EXIT_AUDMD")) {
            if(mDeviceExitMode == EnDeviceExitMode.EnDeviceExitMode_CompleteCalibration) {
                // Start timeout timer
                startCommandTimeoutTimer(mCompleteCalibrationListener);
            } else if(mDeviceExitMode == EnDeviceExitMode.EnDeviceExitMode_CancelCalibration) {
                // Start timeout timer
                startCommandTimeoutTimer(mCancelCalibrationListener);
            } else if(mDeviceExitMode == EnDeviceExitMode.EnDeviceExitMode_ExitCalibration) {
                // Start timeout timer
                startCommandTimeoutTimer(mExitCalibrationModeCommandListener);
            }
        } else if (comnand.equals("ABORT_OPRT")) {
            if(mDeviceAbortMode == EnDeviceAbortMode.EnDeviceAbortMode_AbortOperation) {
                // Start timeout timer
                startCommandTimeoutTimer(mAbortOperationCommandListener);
            } else if (mDeviceAbortMode == EnDeviceAbortMode.EnDeviceAbortMode_CancelCalibration) {
                // Start timeout timer
                startCommandTimeoutTimer(mAbortCalibrationOperationCommandListener);
            }

        }

    }
	
	/**
	 * Same as startCommandTimeoutTimer, but for the level-matching listener. It shares
	 * mReceiveTimer with every other command timeout.
	 */
	void startCommandTimeoutTimerSWLevelMatching(final SwLevelMatchingCommandListener listener) {
    	LogUtil.d("-------------startCommandTimeoutTimerSWLevelMatching Set");
        if (mReceiveTimer == null) {
            mReceiveTimer = new Timer();
        }
        final Timer timer = mReceiveTimer;

        TimerTask timeoutTask = new TimerTask() {

            @Override
            public void run() {
                if (mReceiveTimer != null) {

                    DmError mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);

                    listener.onSend(false, mDmError);

                    clearTimeoutTimer(timer);
                }
            }
        };
        if (mReceiveTimer != null) {
            try {
                mReceiveTimer.schedule(timeoutTask, TIMER_START);
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * Same as cancelTimeoutTimer, with its own log text.
     */
    public void cancelTimeoutTimerSWLevelMatching() {

        synchronized (mReceiveTimerLock) {

            if (mReceiveTimer != null) {
                try {
                    mReceiveTimer.cancel();
                    mReceiveTimer.purge();
                }
                catch (Exception e)
                {
                    LogUtil.d("cancelTimeoutTimerSWLevelMatching--"+e.toString());
                }
                finally {
                    mReceiveTimer = null;
                }
            }
        }
    }

    /**
     * Restarts the 10-second timeout for the level-matching listener.
     */
    public void resetStartCommandTimeoutTimerSWLevelMatching() {

        // Cancel timeout timer
        cancelTimeoutTimerSWLevelMatching();

        // Start timeout timer
        startCommandTimeoutTimerSWLevelMatching(mStartSwLevelMatchingCommandListener);
    }

    // Response TimeOut for Calibration
    void startCalibrationResponseTimeoutTimer(final GetChannelReportCommandListener listener) {


        // Created on first use and kept until cancelCalibrationResponseTimeoutTimer nulls it.
        if (mCalibrationResponseTimeoutTimer == null) {
            mCalibrationResponseTimeoutTimer = new Timer();
        }

        // Unlike the command timeout, this task does not clear its timer after firing.
        TimerTask timeoutTask = new TimerTask() {

            @Override
            public void run() {
                if (mCalibrationResponseTimeoutTimer != null) {

                    DmError mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);

                    // ResponseTimeout is in mStartChListener's no-retry list, so this timeout is
                    // reported straight to the caller.
                    listener.onSend(false, mDmError);
                }
            }
        };
        if (mCalibrationResponseTimeoutTimer != null) {
            try {
                // one second longer than the command timeout
                mCalibrationResponseTimeoutTimer.schedule(timeoutTask, TIMER_START + 1000);

            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * Locks this controller, and ignores any exception from cancel or purge.
     */
    public synchronized void cancelCalibrationResponseTimeoutTimer() {

        if (mCalibrationResponseTimeoutTimer != null) {
            try {
                mCalibrationResponseTimeoutTimer.cancel();
                mCalibrationResponseTimeoutTimer.purge();
            }
            catch (Exception e)
            {
            }
            finally {
                mCalibrationResponseTimeoutTimer = null;
            }
        }
    }

    /**
     * Called before each START_CHNL send, so every channel gets a fresh 11-second window.
     */
    public void resetCalibrationResponseTimeoutTimer() {

        // Cancel timeout timer
        cancelCalibrationResponseTimeoutTimer();

        // Start timeout timer
        startCalibrationResponseTimeoutTimer(mStartChListener);
    }

    /**
     * Clears the same shared mReceiveTimer as cancelTimeoutTimer, but locks this controller
     * instead of mReceiveTimerLock.
     */
    public  synchronized void cancelTimeoutTimerGetChReport() {



        if (mReceiveTimer != null) {
            try {
                mReceiveTimer.cancel();
                mReceiveTimer.purge();
            }
            catch (Exception e)
            {
            }
            finally {
                mReceiveTimer = null;
            }
        }
    }

    /**
     * Closes the shared socket. mSocketController must have been assigned.
     */
    public void closeConnection() {
        LogUtil.d("-------------Send TCP Connection Close");
        mSocketController.close();
    }

    // data is sent unencrypted; the key is ignored
    static byte[] encryptData(byte[] data, byte key) {
        return data;
    }

    /**
     * Runs the device-status check loop on a single background thread.
     */
    class DeviceStatusCheckTask {

        HeadphoneMicStatusChangeListener mListener;

        public DeviceStatusCheckTask(HeadphoneMicStatusChangeListener listener) {
            mListener = listener;
        }

        public void execute() {

            // shutdown after submitting lets the loop run to its end, after which the thread ends.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {

                @Override
                public void run() {

                    doInBackground();

                    // The step posted to the main thread does nothing.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            });
            executorService.shutdown();
        }

        private void doInBackground() {
            updateDeviceStatusCheck(mListener);
        }
    }
}
