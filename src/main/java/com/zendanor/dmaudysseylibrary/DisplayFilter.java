/*
 * Sends a "SET_DISFIL" command to the connected device and reports the result to a
 * ControllerListener. The command carries a target curve type, a channel id and two lists of
 * filter values as JSON-like text. displayFilter stores its arguments in fields and starts a
 * DisplayFilterTask. The task reconnects if needed and sends on a worker thread, then passes the
 * result to the command listener on the main thread. That listener keeps a per-command retry count
 * and resends the stored data on errors other than cancellation. It finally calls the flat or
 * Audyssey callback, chosen by the stored curve type.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.command.SendCommand;
import com.zendanor.dmaudysseylibprivate.socket.SocketController;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disp. Filter
 */
public class DisplayFilter {

    /**
     * Built once in the constructor. Every task result, including results of resends, flows
     * through this single listener.
     */
    private CommandListener mDisplayFilterCommandListener;

    /**
     * Resends start while the count is below this limit, so a failing command goes out at most
     * four times. The count goes 0, 1 and 2 with a resend each time, and the failure is reported
     * at 3.
     */
    private final  int DfCommandSendingRetryCount = 3;  //Filter表示の送信中にエラーが発生した場合のリトライ回数
    private SocketController mSocketController;

    private ControllerListener mControllerListener;

    /**
     * These four fields hold the latest displayFilter arguments, so onSend can resend the same
     * data and choose which callback to call.
     */
    private com.zendanor.dmaudysseylibrary.EnTargetCurveType mTargetCurveType;
    private String mChannelId;
    private List<Float> mFilterLargeData;
    private List<Float> mFilterSmallData;

    /**
     * Read from the socket controller on each displayFilter call and used by the task when it has
     * to reconnect.
     */
    private String mIpAddress = "";

    public DisplayFilter(){

        // Must exist before displayFilter runs, because both displayFilter and the task read it.
        mCommandSendingRetryCounter = new HashMap();
        mDisplayFilterCommandListener = new CommandListener() {

            @Override
            public void onSend(boolean isSuccess, DmError dmError) {
                LogUtil.d("CK mDisplayFilterCommandListener onSend");
                // A null error ends the command. Its counter entry is removed so the next call
                // starts from zero, and isSuccess is passed on as the socket controller reported
                // it.
                if(dmError == null){
                    mCommandSendingRetryCounter.remove("SET_DISFIL");
                    if(mTargetCurveType == com.zendanor.dmaudysseylibrary.EnTargetCurveType.EnTargetCurveType_Flat){
                        mControllerListener.onSetFlatFilterDisplayingData(isSuccess, dmError);
                    }else {
                        mControllerListener.onSetAudysseyFilterDisplayingData(isSuccess, dmError);
                    }

                }else {
                    LogUtil.d("----------DispFilter Error Not null");
                    // A cancelled operation is reported at once and never retried. Its counter
                    // entry is cleared.
                    if(dmError.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled){
                        mCommandSendingRetryCounter.remove("SET_DISFIL");
                        if(mTargetCurveType == com.zendanor.dmaudysseylibrary.EnTargetCurveType.EnTargetCurveType_Flat){
                            mControllerListener.onSetFlatFilterDisplayingData(false, dmError);
                        }else {
                            mControllerListener.onSetAudysseyFilterDisplayingData(false, dmError);
                        }
                    } else {
                        if(mCommandSendingRetryCounter.get("SET_DISFIL") != null)
                        {
                            // The map is raw, so the stored Integer comes back as Object and is
                            // unboxed by the cast.
                            int count = (int) mCommandSendingRetryCounter.get("SET_DISFIL");
                            if (count < DfCommandSendingRetryCount) {
                                count++;
                                mCommandSendingRetryCounter.put("SET_DISFIL", count);
                                LogUtil.d("----------DispFilter0217 Error Not null Retry[ " + count + " ]");
                                // The resend goes back through displayFilter. The entry is
                                // non-null there, so the count is kept and keeps growing across
                                // attempts.
                                displayFilter(mControllerListener, mTargetCurveType, mChannelId, mFilterLargeData, mFilterSmallData);
                            } else {
                                // Once the limit is reached the entry is cleared, so a later
                                // displayFilter starts from zero, and the failure is reported with
                                // isSuccess false.
                                mCommandSendingRetryCounter.remove("SET_DISFIL");
                                if(mTargetCurveType == com.zendanor.dmaudysseylibrary.EnTargetCurveType.EnTargetCurveType_Flat){
                                    mControllerListener.onSetFlatFilterDisplayingData(false, dmError);
                                }else {
                                    mControllerListener.onSetAudysseyFilterDisplayingData(false, dmError);
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    void displayFilter(ControllerListener controllerListener,com.zendanor.dmaudysseylibrary.EnTargetCurveType targetCurveType,String channelId, List<Float> filterLargeData, List<Float> filterSmallData){

        // The socket controller is a shared instance, fetched again on each call along with its
        // current IP.
        mSocketController = SocketController.sharedInstance();
        mIpAddress= mSocketController.getConnectingIp();

        mControllerListener = controllerListener;

        mTargetCurveType = targetCurveType;
        mChannelId = channelId;
        mFilterLargeData = filterLargeData;
        mFilterSmallData = filterSmallData;
        // The counter is seeded here before the task starts; doInBackground also seeds it if
        // missing.
        if(mCommandSendingRetryCounter.get("SET_DISFIL") == null)
        {
            mCommandSendingRetryCounter.put("SET_DISFIL",0);
        }
        DisplayFilterTask task = new DisplayFilterTask();
        task.execute();
    }

    CommandListener getCommandListener(){
        return mDisplayFilterCommandListener;
    }

    private class DisplayFilterTask {

        private boolean mIsSucess;
        private DmError mDmError;

        public void execute(){
            // Each task gets its own single-thread executor. Calling shutdown after submitting
            // lets the queued runnable finish, and then the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Bound to the main looper, so onPostExecute and the listener callbacks run on the
            // main thread after the background work.
            final Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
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
            executor.shutdown();
        }

        private Void doInBackground(){
            LogUtil.printThreadName("CK " + getClass().getName());
            if(mCommandSendingRetryCounter.get("SET_DISFIL") == null)
            {
                mCommandSendingRetryCounter.put("SET_DISFIL",0);
            }
            boolean isConnecting = mSocketController.getConnecting();
            // Reconnects to the last connecting IP if needed. If that fails, nothing is sent and a
            // timeout error is reported so that onSend goes through retry handling.
            if (!isConnecting) {
                isConnecting = mSocketController.connectTh(mIpAddress);
            }
            if (!isConnecting) {
                mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                return null;
            }

            // Always true at this point, because the not-connected case has already returned.
            if(isConnecting){
                String parameter = makeSetDisplayFilterParameter(mTargetCurveType, mChannelId, mFilterLargeData,mFilterSmallData);
                // Encoded with the platform default charset.
                byte[] parameterByteArray = parameter.getBytes();
                SendCommand sendCommand = new SendCommand("SET_DISFIL", parameterByteArray);
                ByteBuffer byteBuffer = CommandController.convertCommandToBytesToSend(sendCommand);
                // The send result is not returned here. It is read back from the shared controller
                // afterwards, so the values below reflect this controller's most recent send.
                mSocketController.sendTh(byteBuffer.array(), "SET_DISFIL", null);
            }
            // Skipped on the reconnect-failure path, where mIsSucess stays false and only mDmError
            // is set.
            mIsSucess = mSocketController.isSuccess();
            mDmError = mSocketController.getError();

            return null;
        }

        private void onPostExecute(){
            LogUtil.d("CK DisplayFilterTask onPostExecute");
            mDisplayFilterCommandListener.onSend(mIsSucess, mDmError);
        }
    }

    /**
     * Produces {"EqType":…,"ChData":"…","FilData":[…],"DispData":[…]}. For example, Flat, channel
     * "FL", large [1.9, -2.5] and small [3.0] give
     * {"EqType":"Flat","ChData":"FL","FilData":[1,-2],"DispData":[3]}. The int cast truncates
     * toward zero, and the channel id is inserted as is, without escaping.
     */
    private String makeSetDisplayFilterParameter(com.zendanor.dmaudysseylibrary.EnTargetCurveType targetCurveType, String channelId, List<Float> largeFilterData, List<Float> smallFilterData){
        String mParameterString = "";

        mParameterString += "{";

        mParameterString += "\"EqType\":\"" + getTargetCurveTypeString(targetCurveType);
        mParameterString += "\"";
        mParameterString += ",";

        mParameterString += "\"ChData\":";
        mParameterString += "\"";
        mParameterString += channelId;
        mParameterString += "\"";
        mParameterString += ",";

        mParameterString += "\"FilData\":";
        mParameterString += "[";



        // A null list is treated as empty and yields [].
        int dataSize_Big = largeFilterData != null ? largeFilterData.size() : 0;
        for(int i = 0; i < dataSize_Big; i++) {
            float filterBigRecieved = largeFilterData.get(i);
            mParameterString += (int)filterBigRecieved;

            // Breaking before the comma leaves no trailing comma after the last value.
            if(i == dataSize_Big-1){
                break;
            }
            mParameterString += ",";
        }

        mParameterString += "]"; //largeFilterData
        mParameterString += ",";


        mParameterString += "\"DispData\":";
        mParameterString += "[";



        // Same rules as the large list: a null list gives [], and values are truncated to int.
        int dataSize = smallFilterData != null ? smallFilterData.size() : 0;
        for(int i = 0; i < dataSize; i++) {
            float filterSmallRecieved = smallFilterData.get(i);
            mParameterString += (int)filterSmallRecieved;

            if(i == dataSize-1){
                break;
            }
            mParameterString += ",";
        }

        mParameterString += "]";


        mParameterString += "}";

        LogUtil.d("CK jsonParameterString = \n" + mParameterString);

        return mParameterString;
    }

    private String getTargetCurveTypeString(com.zendanor.dmaudysseylibrary.EnTargetCurveType targetCurveType){
        String curveTypeString;
        // Every value other than Flat maps to "Audy". A null curve type throws
        // NullPointerException at the switch.
        switch (targetCurveType){
            case EnTargetCurveType_Flat:
                curveTypeString = "Flat";
                break;
            default:
                curveTypeString = "Audy";
                break;
        }
        return curveTypeString;
    }

    /**
     * Keyed by command name, with only "SET_DISFIL" used here. It holds the number of resends made
     * so far for the current command.
     */
    private HashMap mCommandSendingRetryCounter;  // retry count per command
}
