/*
 * Drives one receiver through three jobs for an app: connecting and reading its info and status,
 * measuring speakers position by position and collecting each channel's response data, and
 * uploading computed filter curves and settings. Each job is a chain of steps. A public entry
 * method runs the first step, the command controller answers through this class's
 * ControllerListener callbacks, and each callback either starts the next step or reports a finish
 * or error to that job's listener. The callbacks share fields such as the current channel, the
 * measurable-channel list with its index mChindex, the cancel flag and the progress counters, so
 * steps only work in the order the callbacks chain them. Subwoofer level matching and cancel or
 * abort requests use the same callback path.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.socket.SocketController;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor registers this object as mControllerListener, so every request sent with that
 * listener reports back to the callback methods of this class.
 */
public class DeviceController implements ControllerListener
{


    /**
     * Delay in milliseconds between a subwoofer level-matching start request and the command that
     * startSwLevelMatching posts through Handler.postDelayed.
     */
    private static final long SW_LEVEL_MATCHING_WAIT = 100;

    final  int  DfREsponseDataSize = 16384;
    /**
     * Interface version this code accepts. The connect and transfer paths parse the device's
     * version string with Float.valueOf and compare it to this value: equal continues, greater
     * asks for an app update and smaller asks for a device update. For example, "0.09" leads to
     * NeedUpdateApp and "0.07" to NeedUpdateDevice.
     */
    private final float DfCorrespondingDeviceInterfaceVersion = 0.08F;

    /**
     * Word format used for coefficient uploads. It starts as float and is replaced by the device's
     * data type once the transfer-time device info passes the version and model checks.
     */
    private EnDeviceInfoDataType mDataType = EnDeviceInfoDataType.EnDeviceInfoDataType_Float;

    private ConnectDeviceListener mConnectDeviceListener;
    private CalibrateListener mCalibrateListener;
    private CompleteCalibrateListener mCompleteCalibrateListener;
    private CancelCalibrateListener mCancelCalibrateListener;
    private StartSwLevelMatchingListener mStartSwLevelMatchingListener;
    private StopSwLevelMatchingListener mStopSwLevelMatchingListener;

    /**
     * Filled by both device-info callbacks. onResponseDataObtainedFromCommandController reads its
     * data type to choose how to decode, so it must be set before any measurement data arrives.
     */
    public DeviceInfo mDeviceInfo;
    /**
     * Filled by the connect-time status callback. The calibration callbacks write the temporary
     * channel array and the not-connected list into it.
     */
    public DeviceStatus mDeviceStatus;
    /**
     * Last calibration phase set through setMeasurementStatus: Measuring while channels are being
     * started, GettingMeasurementData while their responses are fetched.
     */
    private EnCalibrationStatus mEnCalibrationStatus;

    private MultEqData mMultEqData;
    private EnSamplingFreq mEnSamplingFreq;

    /**
     * Static, so the device set through setSelectedDevice on any instance is the one every
     * instance uses for the model name, port, IP address, subwoofer setup and skip flags.
     */
    private static DmDevice mSelectedDevice;

    /**
     * Full channel array from the latest calibrate or get-data call. The report and response
     * callbacks look up channels here by type, including SWMix2 to SWMix4, which never enter
     * mMeasurableChannels.
     */
    public Channel[] mMeasurementChannels;
    /**
     * Channel currently being worked on. During measurement executeCalibration sets it. During
     * transfer executeTransferMultEqData sets it, and null there means no single channel is
     * selected.
     */
    public Channel mChannel;

    /**
     * Channels actually measured at the current position, built by makeMeasurableChannels in enum
     * order. mChindex indexes into this list.
     */
    private List<Channel> mMeasurableChannels;

    /**
     * Index into mMeasurableChannels of the channel in progress. It is reset to 0 after a full
     * start pass and after all response data has been fetched.
     */
    private int mChindex;
    /**
     * Times taken from the transfer-time device info. A value of 0 makes the initialize step
     * (mInitTime) or the finalize step (mFinTime) skip its command.
     */
    private int mInitTime;
    private int mFinTime;

    /**
     * Number of received channel reports that show a connected speaker. It is reset by each
     * calibrate call and incremented in onChannelReportObtainedFromCommandController.
     */
    private int mActiveSpeakerNum;
    private int mGetActiveSpeakerNum;
    private int mPosition;

    /**
     * Non-subwoofer channels reported with reversed polarity during the current start pass.
     */
    public ArrayList<Channel> mReverseChannel;
    /**
     * Channels flagged by checkSpeakerDetectionError. They are reported when the not-connected set
     * turns out not to be symmetric.
     */
    public ArrayList<Channel> mNotDetectedChannel;

    private EnSpeakerPreset mSelectedPreset;

    /**
     * Both lists are created on the FrontLeft step of a start pass. They sort channels into those
     * that failed detection (subwoofers and non-front channels) and those with a connected
     * speaker.
     */
    private ArrayList<Channel> mNotConnectedMeasurementChannelsArrayList;
    private ArrayList<Channel> mUpdatedMeasurementChannelsArrayList;

    /**
     * Response-fetch progress between 0 and 1. It only rises while the same channel is being
     * fetched, and is reset to 0 when the fetch moves to another channel or a transfer is
     * cancelled.
     */
    float mTranseferProgress = 0;

    /**
     * Set when coefficient initialization reports finish, so progress events that arrive after
     * that are not forwarded.
     */
    private boolean onceFinished;


    private ControllerListener mControllerListener;
    private CommandController  mCommandController;

    /**
     * Channel of the previous data request. It is compared with the next request's channel to
     * decide whether mTranseferProgress restarts.
     */
    private Channel mLastReceivedChannel;


    TransferMultEqListener mTransferMultEqListener;
    /**
     * Position of mChannel in the detected channels during a filter upload. The byte totals and
     * already-sent byte counts that follow feed the progress formulas of the reference (RC) and
     * flat (FC) upload replies.
     */
    private int mCurrentChannelIndex;
    private int mTotalDataSizeRC;
    private int mTransferredDataSizeRC;
    private int mTotalDataSizeFC;
    private int mTransferredDataSizeFC;
    /**
     * Coefficients of the filter being uploaded now. Its length times 4 gives this channel's byte
     * size in the progress formula.
     */
    private float[] mCoefficientData;

    /**
     * Display data for the filter being shown. When the current channel has no filter, the values
     * from the previous channel are kept.
     */
    private List<Float> mFilterLargeData;
    private List<Float> mFilterSmallData;

    /**
     * Set by an abort request or a successful abort reply. While it is true, executeCalibration
     * and the report callbacks stop the measurement chain instead of continuing it.
     */
    private boolean mCancelOperation = false;

    /**
     * Retry count for the port-23 status query. setRetryCount increments it and clearRetryCount
     * resets it.
     */
    private int mRetryCounter = 0;
    private final int mCommandSendingRetryCount = 2;

    private final Runnable mRunnableStopLevelMatching = new Runnable()
    {
        @Override
        public void run()
        {
            mCommandController.abortOperation(mControllerListener);
        }
    };

    /**
     * Only the calibration listener and the self-registration happen here. No command controller
     * is attached until a connect step, exitAudyssey, completeCalibration, a cancel call or a
     * transfer sets mCommandController.
     */
    public DeviceController(CalibrateListener listener)
    {
        mCalibrateListener = listener;
        mControllerListener = this;
    }

    /**
     * Connect-path reply to getDeviceInfo. On success the info is stored on this controller and on
     * the shared selected device before the connect listener is told. A failure is reported with
     * GetDeviceInfoError, not with the incoming error.
     */
    @Override
    public void onGetAVRInfoFromCommandController(boolean isSuccess, DeviceInfo deviceInfo, DmError error)
    {
        if (isSuccess)
        {
            mDeviceInfo = deviceInfo;

            mSelectedDevice.setDeviceInfo(deviceInfo);
            mConnectDeviceListener.onDeviceConnectedGetAVRInfoFromDeviceController(isSuccess, null);
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_GetDeviceInfoError);
            if (mConnectDeviceListener != null)
            {
                mConnectDeviceListener.onDeviceConnectedGetAVRInfoFromDeviceController(isSuccess, dmError);
            }
        }
    }

    /**
     * Connect-path reply to the enter-calibration command, which is the last connect step. A
     * failure is reported to the connect listener as EnterCalibrationModeError.
     */
    @Override
    public void onEnterAudysseyFromCommandController(boolean isSuccess, DmError error)
    {
        if (isSuccess)
        {
            mConnectDeviceListener.onDeviceConnectedEnterAudysseyFromDeviceController(isSuccess, null);
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_EnterCalibrationModeError);
            mConnectDeviceListener.onDeviceConnectedEnterAudysseyFromDeviceController(isSuccess, dmError);
        }
    }

    /**
     * Connect-path reply to getDeviceStatus. Success stores the status on this controller and on
     * the selected device; failure becomes GetDeviceStatusError. The GetDeviceStatus step in
     * executeConnectDevice reads mDeviceStatus right after sending its request, so its checks only
     * see what this method has stored by then.
     */
    @Override
    public void onGetAVRStatusFromCommandController(boolean isSuccess, DeviceStatus deviceStatus, DmError error)
    {
        if (isSuccess)
        {
            mDeviceStatus = deviceStatus;

            mSelectedDevice.setDeviceStatus(deviceStatus);
            mConnectDeviceListener.onDeviceConnectedGetGetAVRStatusFromDeviceController(isSuccess, null);
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_GetDeviceStatusError);
            mConnectDeviceListener.onDeviceConnectedGetGetAVRStatusFromDeviceController(isSuccess, dmError);
        }
    }

    /**
     * Reply to the position-number command sent by executeCalibration. On success it reports that
     * the position is set, announces the channel at mChindex as Measuring and starts measuring
     * mChannel, which executeCalibration set to the first measurable channel. Nothing is done if
     * the list is null or the index is already past its end.
     */
    @Override
    public void onCalibrateSetPositionNumberFromCommandController(boolean isSuccess, DmError error)
    {
        if (isSuccess)
        {
            if(mMeasurableChannels != null && mChindex < mMeasurableChannels.size()) {
                mCalibrateListener.onCalibrateSetPositionNumberFromDeviceController(isSuccess, error);
                mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_Measuring ,mMeasurableChannels.get(mChindex).getChannelType(),0 , null);
                setMeasurementStatus(EnCalibrationStatus.EnCalibrationState_Measuring);
                String strChannels = "";
                for (int i=0;i<mMeasurableChannels.size();i++){
                    strChannels = strChannels+" , "+mMeasurableChannels.get(i).getChannelType();
                }
                LogUtil.d("startChannel>>aaa>>" + mChannel.getChannelType() + ">>mPosition>>"+ mPosition+">>strChannels>>"+strChannels);
                executeCalibration(EnCalibrationStatus.EnCalibrationState_Measuring, mPosition, mChannel, mMeasurableChannels);
            }
        }
        else
        {
            // The response timer is stopped before the error is reported, so no timeout fires
            // later for a calibration that has already ended.
            mCommandController.cancelCalibrationResponseTimeoutTimer();

            DmError dmError = new DmError(EnErrorCode.EnErrorCode_MeasuringSetPositionError);

            if(mChannel != null) {
                EnChannelType enChannelType = mChannel.getChannelType();
                if(enChannelType != null) {
                    mCalibrateListener.onCalibrationFinished(enChannelType, 0, dmError);
                }
            }
        }
    }

    /**
     * Reply to startChannel for the channel at index i. A success records that channel as
     * connected, not connected or reversed, then starts the next channel. After the last channel
     * it checks the detection results and either moves on to fetching response data or ends with
     * an error. Example with [FL, C, FR] at position 1: the replies for i=0 and i=1 start C and
     * FR. The reply for i=2 sets mChindex to 3, resets it to 0 and runs the checks.
     */
    @Override
    public void onCalibrateStartChannelFromCommandController(boolean isSuccess, DmError error, int i)
    {
        // A pending cancel ends the chain here with OperationCanceled for the current channel. The
        // flag is then cleared so the next calibration does not start cancelled.
        if(mCancelOperation)
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);

            if(mMeasurableChannels != null) {
                mCalibrateListener.onCalibrationFinished(mMeasurableChannels.get(mChindex).getChannelType(), 0, dmError);
            }

            mCancelOperation = false;
            return;
        }

        // At the first channel, the device status gets a fresh copy of the measurable channels and
        // its not-connected list is cleared. toArray fills an array sized to the full channel
        // array, so slots past the number of measurable channels stay null.
        if (mChindex == 0)
        {
            if (mDeviceStatus != null)
            {
                if (mMeasurementChannels != null)
                {
                    mDeviceStatus.setTemporaryMeasurementChannels(mMeasurableChannels.toArray(new Channel[mMeasurementChannels.length]));
                }
                mDeviceStatus.setNotConnectedChannelArrayClear();
            }
        }

        if (isSuccess)
        {
            // Holds the single channel named in a none-speaker notification below.
            final ArrayList<Channel> noneSpeakerList = new ArrayList<Channel>();

            System.out.println("index error>>" + mMeasurableChannels.get(mChindex).getChannelType());

            // The FrontLeft step creates both classification lists, and the else branch only
            // appends to them, so it relies on FrontLeft having been handled earlier in the same
            // pass. A FrontLeft with no report, or with a report saying no speaker, ends
            // calibration at once with SpeakerNoneError.
            if (EnChannelType.EnChannelType_FrontLeft == mMeasurableChannels.get(mChindex).getChannelType())
            {
                // initialize default measurement channel data
                mNotConnectedMeasurementChannelsArrayList = new ArrayList<Channel>();
                Channel channel = mMeasurableChannels.get(mChindex);
                ChannelReport channelReport = null;
                EnSpeakerConnect enSpeakerConnect = null;

                if (channel != null)
                {
                    channelReport = channel.getChannelReport();
                }

                if (channelReport != null)
                {
                    enSpeakerConnect = channelReport.getEnSpeakerConnect();
                }

                if (channelReport == null || (EnSpeakerConnect.EnSpeakerConnect_None == enSpeakerConnect))
                {
                    LogUtil.d("Device Con FL NON Error");

                    mCommandController.cancelCalibrationResponseTimeoutTimer();

                    DmError dmError = new DmError(EnErrorCode.EnErrorCode_SpeakerNoneError);
                    noneSpeakerList.add(mMeasurableChannels.get(mChindex));

                    mCalibrateListener.onCalibrationNoneSpeakerNotificationFromDeviceController(noneSpeakerList);

                    mCalibrateListener.onCalibrationFinished(mMeasurableChannels.get(mChindex).getChannelType(), 0, dmError);

                    return;
                }

                mUpdatedMeasurementChannelsArrayList = new ArrayList<Channel>();
                mUpdatedMeasurementChannelsArrayList.add(mMeasurableChannels.get(mChindex));
            }
            else
            {
                // A connected speaker joins the updated list. Otherwise a subwoofer is judged by
                // its first sub-report, and any other channel except the front pair goes to the
                // not-connected list.
                if (EnSpeakerConnect.EnSpeakerConnect_None != mMeasurableChannels.get(mChindex).getChannelReport().getEnSpeakerConnect())
                {
                    mUpdatedMeasurementChannelsArrayList.add(mMeasurableChannels.get(mChindex));
                }
                else
                {
                    EnSpeakerConnect enSpeakerConnectSW = EnSpeakerConnect.EnSpeakerConnect_None;

                    // A subwoofer whose first sub-report says no speaker ends calibration with
                    // SpeakerNoneError. With no sub-reports, or with a connected first sub-report,
                    // it is only recorded as not connected.
                    if (isSubwoofer(mMeasurableChannels.get(mChindex).getChannelType()))
                    {
                        if (mMeasurableChannels.get(mChindex).getChannelReport().getSubEQHTReport() != null && mMeasurableChannels.get(mChindex).getChannelReport().getSubEQHTReport().size()!=0)
                        {
                            enSpeakerConnectSW = mMeasurableChannels.get(mChindex).getChannelReport().getSubEQHTReport().get(0).getEnSpeakerConnect();

                            if(EnSpeakerConnect.EnSpeakerConnect_None == enSpeakerConnectSW)
                            {
                                mCommandController.cancelCalibrationResponseTimeoutTimer();

                                DmError dmError = new DmError(EnErrorCode.EnErrorCode_SpeakerNoneError);
                                noneSpeakerList.add(mMeasurableChannels.get(mChindex));

                                mCalibrateListener.onCalibrationNoneSpeakerNotificationFromDeviceController(noneSpeakerList);

                                mCalibrateListener.onCalibrationFinished(mMeasurableChannels.get(mChindex).getChannelType() , 0, dmError);
                                return;
                            }
                        }

                        mNotConnectedMeasurementChannelsArrayList.add(mMeasurableChannels.get(mChindex));
                    }
                    else
                    {
                        // A missing FrontRight is not recorded in either list here; FrontLeft was
                        // handled in its own branch above.
                        if (EnChannelType.EnChannelType_FrontLeft != mMeasurableChannels.get(mChindex).getChannelType() &&
                            EnChannelType.EnChannelType_FrontRight != mMeasurableChannels.get(mChindex).getChannelType())
                        {
                            mNotConnectedMeasurementChannelsArrayList.add(mMeasurableChannels.get(mChindex));
                        }
                    }
                }
            }

            EnChannelType channelType =  mMeasurableChannels.get(mChindex).getChannelType();

            // Reversed polarity is tracked only for types whose name lacks "_SW", so subwoofers
            // never cause the phase error.
            if (mMeasurableChannels.get(mChindex).getChannelReport().isReversePolarity())
            {
                LogUtil.d("Device Con Channel Reverse");
                if(!channelType.toString().contains("_SW"))
                    mReverseChannel.add(mMeasurableChannels.get(mChindex));

            }

            // Clearing the list on every step at other positions keeps it empty there, so the
            // phase check after the last channel can only fire at position 1.
            if (1 != mPosition)
            {
                mReverseChannel.clear();
            }

            // When SBackRight is not connected but SBackLeft is, the single back speaker is treated as SBackCenter
            if ((EnChannelType.EnChannelType_SBackRight == mMeasurableChannels.get(mChindex).getChannelType()) &&
                (mMeasurableChannels.get(mChindex).getChannelReport() != null) &&
                (EnSpeakerConnect.EnSpeakerConnect_None == mMeasurableChannels.get(mChindex).getChannelReport().getEnSpeakerConnect()))
            {
                for (Channel channel : mMeasurableChannels)
                {
                    if (EnChannelType.EnChannelType_SBackLeft == channel.getChannelType())
                    {
                        if ((channel.getChannelReport() != null) && (EnSpeakerConnect.EnSpeakerConnect_None != channel.getChannelReport().getEnSpeakerConnect()))
                        {
                            channel.setChannelType(EnChannelType.EnChannelType_SBackCenter);
                        }
                    }
                }
            }

            // The next index comes from the reply's i, not from mChindex, so the channel started
            // next is the one after the channel this reply is about.
            mChindex = i + 1;

            // More channels remain: announce the next one as Measuring and send its start command.
            if (mChindex < mMeasurableChannels.size())
            {
                mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_Measuring ,mMeasurableChannels.get(mChindex).getChannelType() , 0, error);
                setMeasurementStatus(EnCalibrationStatus.EnCalibrationState_Measuring);
                String strChannels = "";
                for (int j=0;j<mMeasurableChannels.size();j++){
                    strChannels = strChannels+" , "+ mMeasurableChannels.get(j).getChannelType();
                }
                LogUtil.d("startChannel>>bbb>>" + mChannel.getChannelType()+">>>Position>>"+mPosition+">>>Channels>>"+strChannels);
                executeCalibration(EnCalibrationStatus.EnCalibrationState_Measuring, mPosition, mMeasurableChannels.get(mChindex), mMeasurableChannels);
            }
            else
            {
                // Every channel has been started. The index is reset so that the data fetch below
                // begins at the first measurable channel.
                mChindex = 0;
                mCalibrateListener.onCalibrateStartChannelFromDeviceController(isSuccess,error);

                // check speaker connection setup
                if (checkSpeakerDetectionError())
                {
                    mCommandController.cancelCalibrationResponseTimeoutTimer();

                    // Reversed polarity blocks the fetch only when mChannel, the last channel
                    // started, is not a wireless speaker according to the wireless-speaker check.
                    // In that case the reversed list is reported and calibration ends with
                    // SpeakerPhaseError.
                    if (!mReverseChannel.isEmpty()
                               && !MultEqController.isWirelessSpeaker(mChannel.getSpeakerConfig())
                       )
                    {
                        mCommandController.cancelCalibrationResponseTimeoutTimer();

                        DmError dmError = new DmError(EnErrorCode.EnErrorCode_SpeakerPhaseError);
                        mCalibrateListener.onCalibrationReverseReversePolaritySpeakerNotificationFromDeviceController(mReverseChannel);
                        mCalibrateListener.onCalibrationFinished(mChannel.getChannelType(), 0, dmError);

                        return;
                    }

                    // No blocking problem: switch to the data phase and request response data
                    // starting at index 0.
                    mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData ,mMeasurableChannels.get(mChindex).getChannelType() , 0, null);
                    setMeasurementStatus(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData);

                    executeCalibration(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mPosition, mMeasurableChannels.get(mChindex), mMeasurableChannels);
                }
                else if (isAllSymmetrySpeaker())
                {
                    // store the not connected channels and the measured channels, then skip the not connected ones
                    mDeviceStatus.setNotConnectedChannelArrayClear();
                    mDeviceStatus.setNotConnectedChannelArray(mNotConnectedMeasurementChannelsArrayList.toArray(new Channel[mNotConnectedMeasurementChannelsArrayList.size()]));
                    mDeviceStatus.setTemporaryMeasurementChannels(mMeasurableChannels.toArray(new Channel[mMeasurementChannels.length]));

                    if ( mNotConnectedMeasurementChannelsArrayList != null && !mNotConnectedMeasurementChannelsArrayList.isEmpty() )
                    {
                        for (Channel channel : mNotConnectedMeasurementChannelsArrayList)
                        {
                            mSelectedDevice.setSkipMeasurement(channel, true);
                        }
                    }

                    mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mMeasurableChannels.get(mChindex).getChannelType() , 0, null);
                    setMeasurementStatus(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData);

                    executeCalibration(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mPosition, mMeasurableChannels.get(mChindex), mMeasurableChannels);
                }
                else    // not connected speakers are not symmetric
                {
                    // The not-connected set is not symmetric: the flagged channels in
                    // mNotDetectedChannel are reported and calibration ends with SpeakerNoneError
                    // for mChannel.
                    mCommandController.cancelCalibrationResponseTimeoutTimer();

                    DmError dmError = new DmError(EnErrorCode.EnErrorCode_SpeakerNoneError);
                    ArrayList<Channel> list = new ArrayList<Channel>(mNotDetectedChannel);
                    mCalibrateListener.onCalibrationNoneSpeakerNotificationFromDeviceController(list);

                    mCalibrateListener.onCalibrationFinished(mChannel.getChannelType() , 0, dmError);
                }
            }

        }
        else
        {
            // Failure reply. Mic, noise, headphone and BT-TX errors are passed on as they are,
            // after the timer is stopped. Any other error code, or a missing one, becomes
            // MeasuringStartError. Nothing is reported when mChannel is null.
            if(mChannel != null)
            {
                if (error.getErrorCode() != null)
                {
                    System.out.println("index error>>" + error.getErrorCode());

                    if(EnErrorCode.EnErrorCode_MeasuringMicError == error.getErrorCode() ||
                            EnErrorCode.EnErrorCode_MeasuringNoiseError == error.getErrorCode() ||
                            EnErrorCode.EnErrorCode_MeasuringHeadphoneError == error.getErrorCode() ||
                            EnErrorCode.EnErrorCode_MeasuringBTTXError == error.getErrorCode())
                    {
                        mCommandController.cancelCalibrationResponseTimeoutTimer();

                        mCalibrateListener.onCalibrationFinished(mChannel.getChannelType(), 0, error);
                    }
                    else
                    {
                        DmError dmError = new DmError(EnErrorCode.EnErrorCode_MeasuringStartError);
                        mCalibrateListener.onCalibrationFinished(mChannel.getChannelType(), 0, dmError);
                    }
                }
                else
                {
                    DmError dmError = new DmError(EnErrorCode.EnErrorCode_MeasuringStartError);
                    mCalibrateListener.onCalibrationFinished(mChannel.getChannelType(), 0 , dmError);
                }
            }
        }
    }

    /**
     * Decides by the enum constant's name: any type whose name contains "_SW" counts, for example
     * EnChannelType_SWMix1 or EnChannelType_SWLFE.
     */
    public boolean isSubwoofer(EnChannelType enChannelType)
    {
        if(enChannelType.toString().contains("_SW"))
            return true;
        else
            return false;
    }

    /**
     * Returns true only when the not-connected list is non-empty and every channel in it finds an
     * entry whose getSpeakerPair result equals its own type. A null or empty list, a null type or
     * a type with no pair gives false. Example: {SurrLeft, SurrRight} is true because each is the
     * other's pair; {SurrLeft} alone is false; {Center} is true because Center pairs with itself.
     */
    private boolean isAllSymmetrySpeaker()
    {
        EnChannelType theOtherChannelType = EnChannelType.EnChannelType_FrontLeft;
        boolean bResult = false;
        boolean bFoundTheOtherChannel = false;
        int listIndex;

        if (mNotConnectedMeasurementChannelsArrayList != null && mNotConnectedMeasurementChannelsArrayList.size() > 0)
        {
            for (Channel channel : mNotConnectedMeasurementChannelsArrayList)
            {
                EnChannelType enChannelType = channel.getChannelType();

                if (enChannelType != null)
                {
                    bFoundTheOtherChannel = false;

                    listIndex = 0;
                    // Inner scan. listIndex counts the entries passed so far. Reaching the last
                    // entry without a match, or meeting an entry whose type has no pair, ends the
                    // scan with no match.
                    for (Channel theOtherChannel : mNotConnectedMeasurementChannelsArrayList)
                    {
                        theOtherChannelType = getSpeakerPair(theOtherChannel.getChannelType());

                        if (theOtherChannelType != null)
                        {
                            if (enChannelType == theOtherChannelType)
                            {
                                bFoundTheOtherChannel = true;
                                break;
                            }
                            else
                            {
                                if (listIndex != mNotConnectedMeasurementChannelsArrayList.size() - 1)
                                {
                                    listIndex++;
                                }
                                else
                                {
                                    bResult = false;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            bResult = false;
                            break;
                        }
                    }

                    // A single unmatched channel decides the result, so the outer loop stops at
                    // the first failure.
                    if (bFoundTheOtherChannel)
                    {
                        bResult = true;
                    }
                    else
                    {
                        bResult = false;

                        break;
                    }
                }
                else
                {
                    bResult = false;
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * Maps a channel type to its mirror partner for isAllSymmetrySpeaker. Center types,
     * SBackCenter, Overhead and every subwoofer type listed here map to themselves, so a missing
     * one of these always counts as paired. Types not listed return null, which the caller treats
     * as unpaired.
     */
    private static EnChannelType getSpeakerPair(EnChannelType detectedChannelType)
    {
        EnChannelType channelType;

        switch(detectedChannelType)
        {
        case EnChannelType_FrontLeft:
            channelType = EnChannelType.EnChannelType_FrontRight;
            break;

        case EnChannelType_FrontRight:
            channelType = EnChannelType.EnChannelType_FrontLeft;
            break;

        case EnChannelType_Center:
            channelType = EnChannelType.EnChannelType_Center;
            break;

        case EnChannelType_SWMix1:
            channelType = EnChannelType.EnChannelType_SWMix1;
            break;

        case EnChannelType_SWMix2:
            channelType = EnChannelType.EnChannelType_SWMix2;
            break;

        case EnChannelType_SWMix3:
            channelType = EnChannelType.EnChannelType_SWMix3;
            break;

        case EnChannelType_SWMix4:
            channelType = EnChannelType.EnChannelType_SWMix4;
            break;

        case EnChannelType_SurrLeft:
            channelType = EnChannelType.EnChannelType_SurrRight;
            break;

        case EnChannelType_SurrRight:
            channelType = EnChannelType.EnChannelType_SurrLeft;
            break;

        case EnChannelType_SurrLeftA:
            channelType = EnChannelType.EnChannelType_SurrRightA;
            break;

        case EnChannelType_SurrRightA:
            channelType = EnChannelType.EnChannelType_SurrLeftA;
            break;

        case EnChannelType_SBackLeft:
            channelType = EnChannelType.EnChannelType_SBackRight;
            break;

        case EnChannelType_SBackRight:
            channelType = EnChannelType.EnChannelType_SBackLeft;
            break;

        case EnChannelType_SBackCenter:
            channelType = EnChannelType.EnChannelType_SBackCenter;
            break;

        case EnChannelType_SWRight2sp:
            channelType = EnChannelType.EnChannelType_SWRight2sp;
            break;

        case EnChannelType_SWFrontRight4sp:
            channelType = EnChannelType.EnChannelType_SWFrontRight4sp;
            break;

        case EnChannelType_SWFrontRight3sp:
            channelType = EnChannelType.EnChannelType_SWFrontRight3sp;
            break;

        case EnChannelType_SWBackRight4sp:
            channelType = EnChannelType.EnChannelType_SWBackRight4sp;
            break;

        case EnChannelType_SWLeft2sp:
            channelType = EnChannelType.EnChannelType_SWLeft2sp;
            break;

        case EnChannelType_SWFrontLeft4sp:
            channelType = EnChannelType.EnChannelType_SWFrontLeft4sp;
            break;

        case EnChannelType_SWFrontLeft3sp:
            channelType = EnChannelType.EnChannelType_SWFrontLeft3sp;
            break;

        case EnChannelType_SWBackLeft4sp:
            channelType = EnChannelType.EnChannelType_SWBackLeft4sp;
            break;

        case EnChannelType_SWRear3sp:
            channelType = EnChannelType.EnChannelType_SWRear3sp;
            break;

        case EnChannelType_SWFront2sp:
            channelType = EnChannelType.EnChannelType_SWFront2sp;
            break;

        case EnChannelType_SWBack2sp:
            channelType = EnChannelType.EnChannelType_SWBack2sp;
            break;

        case EnChannelType_FrontWideLeft:
            channelType = EnChannelType.EnChannelType_FrontWideRight;
            break;

        case EnChannelType_FrontWideRight:
            channelType = EnChannelType.EnChannelType_FrontWideLeft;
            break;

        case EnChannelType_SurrLeftB:
            channelType = EnChannelType.EnChannelType_SurrRightB;
            break;

        case EnChannelType_SurrRightB:
            channelType = EnChannelType.EnChannelType_SurrLeftB;
            break;

        case EnChannelType_SurrLeftC:
            channelType = EnChannelType.EnChannelType_SurrRightC;
            break;

        case EnChannelType_SurrRightC:
            channelType = EnChannelType.EnChannelType_SurrLeftC;
            break;

        case EnChannelType_FrontHeightLeft:
            channelType = EnChannelType.EnChannelType_FrontHeightRight;
            break;

        case EnChannelType_FrontHeightRight:
            channelType = EnChannelType.EnChannelType_FrontHeightLeft;
            break;

        case EnChannelType_FrontHeightCenter:
            channelType = EnChannelType.EnChannelType_FrontHeightCenter;
            break;

        case EnChannelType_SurrHeightLeft:
            channelType = EnChannelType.EnChannelType_SurrHeightRight;
            break;

        case EnChannelType_SurrHeightRight:
            channelType = EnChannelType.EnChannelType_SurrHeightLeft;
            break;

        case EnChannelType_RearHeightLeft:
            channelType = EnChannelType.EnChannelType_RearHeightRight;
            break;

        case EnChannelType_RearHeightRight:
            channelType = EnChannelType.EnChannelType_RearHeightLeft;
            break;

        case EnChannelType_FrontDolbyLeft:
            channelType = EnChannelType.EnChannelType_FrontDolbyRight;
            break;

        case EnChannelType_FrontDolbyRight:
            channelType = EnChannelType.EnChannelType_FrontDolbyLeft;
            break;

        case EnChannelType_FrontDolbyCenter:
            channelType = EnChannelType.EnChannelType_FrontDolbyCenter;
            break;

        case EnChannelType_SurrDolbyLeft:
            channelType = EnChannelType.EnChannelType_SurrDolbyRight;
            break;

        case EnChannelType_SurrDolbyRight:
            channelType = EnChannelType.EnChannelType_SurrDolbyLeft;
            break;

        case EnChannelType_SBDolbyLeft:
            channelType = EnChannelType.EnChannelType_SBDolbyRight;
            break;

        case EnChannelType_SBDolbyRight:
            channelType = EnChannelType.EnChannelType_SBDolbyLeft;
            break;

        case EnChannelType_SBDolbyCenter:
            channelType = EnChannelType.EnChannelType_SBDolbyCenter;
            break;

        case EnChannelType_TopFrontLeft:
            channelType = EnChannelType.EnChannelType_TopFrontRight;
            break;

        case EnChannelType_TopFrontRight:
            channelType = EnChannelType.EnChannelType_TopFrontLeft;
            break;

        case EnChannelType_TopMiddleLeft:
            channelType = EnChannelType.EnChannelType_TopMiddleRight;
            break;

        case EnChannelType_TopMiddleRight:
            channelType = EnChannelType.EnChannelType_TopMiddleLeft;
            break;

        case EnChannelType_TopBackLeft:
            channelType = EnChannelType.EnChannelType_TopBackRight;
            break;

        case EnChannelType_TopBackRight:
            channelType = EnChannelType.EnChannelType_TopBackLeft;
            break;

        case EnChannelType_Overhead:
            channelType = EnChannelType.EnChannelType_Overhead;
            break;

        case EnChannelType_FrontHeightWideLeft:
            channelType = EnChannelType.EnChannelType_FrontHeightWideRight;
            break;

        case EnChannelType_FrontHeightWideRight:
            channelType = EnChannelType.EnChannelType_FrontHeightWideLeft;
            break;

        case EnChannelType_SBHeightLeft:
            channelType = EnChannelType.EnChannelType_SBHeightRight;
            break;

        case EnChannelType_SBHeightRight:
            channelType = EnChannelType.EnChannelType_SBHeightLeft;
            break;

        case EnChannelType_SWLFE:
            channelType = EnChannelType.EnChannelType_SWLFE;
            break;

        default:
            channelType = null;
            break;
        }

        return channelType;
    }

    /**
     * Formats a byte as exactly 8 binary digits. Masking with 0xFF removes sign extension: (byte)
     * 0x80 is -128 but gives "10000000", and 5 gives "101", which is padded to "00000101".
     */
    public static String toBinaryString(byte a){
        return String.format("%8s", Integer.toBinaryString(a & 0xFF)).replace(' ', '0');
    }

    /**
     * Forwards an in-progress channel report to the calibrate listener as Measuring with zero
     * progress.
     */
    @Override
    public void onChannelReportInProgressObtainedFromCommandController(EnChannelType enChannelType)
    {
        mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_Measuring, enChannelType, 0, null);
    }

    /**
     * Stores an incoming report on every channel in mMeasurementChannels with the same type,
     * unless the operation is cancelled, and counts connected speakers. For SWMix1, one report
     * carries sub-reports for up to four subwoofers. Entry 0 replaces SWMix1's own report, and
     * entries 1 to 3 become the reports of SWMix2 to SWMix4, all using SWMix1's distance.
     */
    @Override
    public void onChannelReportObtainedFromCommandController(EnChannelType enChannelType, ChannelReport channelReport)
    {
        // Defaults used when a sub-report is missing: no speaker, normal polarity, and zero trim,
        // delay and distance.
        EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
        EnSpeakerConnect enSpeakerConnectMix2 = EnSpeakerConnect.EnSpeakerConnect_None;
        EnSpeakerConnect enSpeakerConnectMix3 = EnSpeakerConnect.EnSpeakerConnect_None;
        EnSpeakerConnect enSpeakerConnectMix4 = EnSpeakerConnect.EnSpeakerConnect_None;

        float trim = 0;
        float delay = 0;
        float distance = 0;
        float trimMix2 = 0;
        float delayMix2 = 0;
        float distanceMix2 = 0;
        float trimMix3 = 0;
        float delayMix3 = 0;
        float distanceMix3 = 0;
        float trimMix4 = 0;
        float delayMix4 = 0;
        float distanceMix4 = 0;
        boolean isReversePolarity = false;
        boolean isReversePolarityMix2 = false;
        boolean isReversePolarityMix3 = false;
        boolean isReversePolarityMix4 = false;

        for (Channel channel : mMeasurementChannels)
        {
            if (channel.getChannelType() == enChannelType)
            {
                if (!mCancelOperation)
                {
                    channel.setChannelReport(channelReport);

                    // The count uses the report as received, before the SWMix1 rewrite below
                    // replaces it.
                    if (channel.getChannelReport() != null && channel.getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                    {
                        mActiveSpeakerNum++;
                    }

                    if(EnChannelType.EnChannelType_SWMix1 == enChannelType)
                    {
                        if(channelReport.getSubEQHTReport() != null && channelReport.getSubEQHTReport().size() != 0)
                        {
                            distance = channelReport.getDistance();
                            enSpeakerConnect = channelReport.getSubEQHTReport().get(0).getEnSpeakerConnect();
                            isReversePolarity = channelReport.getSubEQHTReport().get(0).getIsReversePolarity();
                            trim = channelReport.getSubEQHTReport().get(0).getTrimAdjust();
                            delay = channelReport.getSubEQHTReport().get(0).getDelayAdjust();
                        }
                        // SWMix1's report is rebuilt from sub-report 0, and that sub-report's trim
                        // and delay are copied onto the channel. With no sub-reports, every value
                        // stays at the defaults above.
                        channel.setChannelReport(new ChannelReport(enSpeakerConnect,isReversePolarity, distance, null,1));
                        channel.setTrimAdjust(trim);
                        channel.setDelayAdjust(delay);

                        for (Channel channel2 : mMeasurementChannels)
                        {
                            if(EnChannelType.EnChannelType_SWMix2 == channel2.getChannelType())
                            {
                                // Example: with two sub-reports, SWMix2 is filled from entry 1,
                                // while SWMix3 and SWMix4, if they are in the array, get
                                // no-speaker reports with zero values.
                                if(channelReport.getSubEQHTReport() != null && 2 <= channelReport.getSubEQHTReport().size())
                                {
                                    distanceMix2 = channelReport.getDistance();
                                    enSpeakerConnectMix2 = channelReport.getSubEQHTReport().get(1).getEnSpeakerConnect();
                                    isReversePolarityMix2 = channelReport.getSubEQHTReport().get(1).getIsReversePolarity();
                                    trimMix2 = channelReport.getSubEQHTReport().get(1).getTrimAdjust();
                                    delayMix2 = channelReport.getSubEQHTReport().get(1).getDelayAdjust();
                                }
                                channel2.setChannelReport(new ChannelReport(enSpeakerConnectMix2,isReversePolarityMix2, distanceMix2, null,1));
                                channel2.setTrimAdjust(trimMix2);
                                channel2.setDelayAdjust(delayMix2);
                            }

                            if(EnChannelType.EnChannelType_SWMix3 == channel2.getChannelType())
                            {

                                if(channelReport.getSubEQHTReport() != null && 3 <= channelReport.getSubEQHTReport().size())
                                {
                                    distanceMix3 = channelReport.getDistance();
                                    enSpeakerConnectMix3 = channelReport.getSubEQHTReport().get(2).getEnSpeakerConnect();
                                    isReversePolarityMix3 = channelReport.getSubEQHTReport().get(2).getIsReversePolarity();
                                    trimMix3 = channelReport.getSubEQHTReport().get(2).getTrimAdjust();
                                    delayMix3 = channelReport.getSubEQHTReport().get(2).getDelayAdjust();
                                }
                                channel2.setChannelReport(new ChannelReport(enSpeakerConnectMix3,isReversePolarityMix3, distanceMix3, null,1));
                                channel2.setTrimAdjust(trimMix3);
                                channel2.setDelayAdjust(delayMix3);
                            }
                            if(EnChannelType.EnChannelType_SWMix4 == channel2.getChannelType())
                            {
                                if(channelReport.getSubEQHTReport() != null && 4 <= channelReport.getSubEQHTReport().size())
                                {
                                    distanceMix4 = channelReport.getDistance();
                                    enSpeakerConnectMix4 = channelReport.getSubEQHTReport().get(3).getEnSpeakerConnect();
                                    isReversePolarityMix4 = channelReport.getSubEQHTReport().get(3).getIsReversePolarity();
                                    trimMix4 = channelReport.getSubEQHTReport().get(3).getTrimAdjust();
                                    delayMix4 = channelReport.getSubEQHTReport().get(3).getDelayAdjust();
                                }

                                channel2.setChannelReport(new ChannelReport(enSpeakerConnectMix4,isReversePolarityMix4, distanceMix4, null,1));
                                channel2.setTrimAdjust(trimMix4);
                                channel2.setDelayAdjust(delayMix4);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Handles a connection report that arrives after position 1. If a channel of that type exists,
     * calibration ends with SpeakerNoneErrorAfter2ndPosition and a one-channel notification. The
     * enSpeakerConnect value is not inspected, and an unknown type does nothing.
     */
    @Override
    public void onChannelReportSpConnectObtainedFromCommandController(EnChannelType enChannelType, EnSpeakerConnect enSpeakerConnect)
    {
        for (Channel channel : mMeasurementChannels)
        {
            if (channel.getChannelType() == enChannelType)
            {
                ArrayList<Channel> list = new ArrayList<Channel>();
                list.add(channel);
                mCommandController.cancelCalibrationResponseTimeoutTimer();
                DmError dmError = new DmError(EnErrorCode.EnErrorCode_SpeakerNoneErrorAfter2ndPosition);
                mCalibrateListener.onCalibrationNoneSpeakerNotificationFromDeviceController(list);
                mCalibrateListener.onCalibrationFinished(enChannelType , 0, dmError);
                return;
            }
        }
    }

    /**
     * Reply to a data request for the channel at mChindex. Progress 1.0 means that channel's data
     * is complete, so the index moves on; any other progress requests the same channel again.
     * Example with [FL, C, FR] and C not connected: after FL the index reaches C, a recursive call
     * reports C and moves to FR, and after FR the index reaches 3, is reset to 0, and calibration
     * finishes with progress 1.
     */
    @Override
    public void onCalibrateGetResponseFromCommandController(EnCalibrationStatus measurementStatus, EnChannelType enChannelType ,float progress ,DmError dmError)
    {
        if (dmError == null)
        {
            if (1.0F == progress)
            {
                mCalibrateListener.onCalibrateGetResponseFromDeviceController(measurementStatus ,mMeasurableChannels.get(mChindex).getChannelType() , mTranseferProgress, null);
                mChindex++;

                if (mChindex < mMeasurableChannels.size())
                {
                    // The next request is sent only when the next channel has a report and no
                    // cancel is pending. Otherwise this reply ends without a further request.
                    if(mMeasurableChannels.get(mChindex).getChannelReport() != null && !mCancelOperation)
                    {
                        if (EnSpeakerConnect.EnSpeakerConnect_None != mMeasurableChannels.get(mChindex).getChannelReport().getEnSpeakerConnect())
                        {
                            mGetActiveSpeakerNum++;

                            LogUtil.d("Devcon getEnSpeakerConnect OK");
                            mCalibrateListener.onCalibrateGetResponseFromDeviceController(measurementStatus ,mMeasurableChannels.get(mChindex).getChannelType() , mTranseferProgress,null);

                            executeCalibration(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mPosition, mMeasurableChannels.get(mChindex), mMeasurableChannels);
                        }
                        else
                        {
                            LogUtil.d("Devcon getEnSpeakerConnect NON");
                            // The recursive call with the same arguments reports the skipped
                            // channel at the current progress and then advances past it, so a run
                            // of several unconnected channels is skipped one call at a time.
                            onCalibrateGetResponseFromCommandController(measurementStatus, enChannelType, progress, null);
                        }
                    }
                }
                else
                {
                    mChindex = 0;

                    mCalibrateListener.onCalibrationFinished(enChannelType,1, null);
                }
            }
            else
            {
                // A partial reply asks for the rest of the same channel's data. The progress
                // fraction here arrives separately through the progress callback.
                executeCalibration(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mPosition, mMeasurableChannels.get(mChindex), mMeasurableChannels);
            }
        }
        else
        {
            // Any error from the fetch ends calibration with GetResponseError, which replaces the
            // original error code.
            DmError dmError2 = new DmError(EnErrorCode.EnErrorCode_GetResponseError);
            mCalibrateListener.onCalibrationFinished(enChannelType,1, dmError2);
        }
    }

    /**
     * Turns per-channel progress into an overall fraction: (mChindex + progress) divided by the
     * number of measurable channels with a connected speaker. The 65536 factor cancels out.
     * Example: index 2, progress 0.5 and 5 connected channels give 0.5. The result is capped at 1
     * and only replaces mTranseferProgress when it is larger, so the reported progress never drops
     * within a channel.
     */
    @Override
    public void onCalibrateGetResponseProgressFromCommandController(EnCalibrationStatus measurementStatus, EnChannelType channelType ,float progress)
    {
        if(mMeasurableChannels != null)
        {
            int activeNum = 0;

            for (Channel channel : mMeasurableChannels)
            {
                if(channel.getChannelReport() != null && EnSpeakerConnect.EnSpeakerConnect_None != channel.getChannelReport().getEnSpeakerConnect())
                {
                    activeNum++;
                }
            }

            float zm = 65536;
            float presentProgress = (mChindex * zm + progress * zm) /(activeNum * zm);

            if(presentProgress > 1)
            {
                presentProgress = 1;
            }

            if(mTranseferProgress < presentProgress)
                mTranseferProgress = presentProgress;

            LogUtil.d("Devcon mTranseferProgress OK  " + mTranseferProgress);
        }

        mCalibrateListener.onCalibrateGetResponseProgressFromDeviceController(measurementStatus, channelType ,mTranseferProgress , null);
    }

    /**
     * Decodes a channel's raw response bytes into floats and stores them as block index - 1 on the
     * matching channel, so index is 1-based. Each 4-byte word is little-endian. Depending on the
     * device's data type it is read either as a sign-and-fraction fixed-point value or as an IEEE
     * float, and then multiplied by the channel's response coefficient.
     */
    @Override
    public void onResponseDataObtainedFromCommandController(int index, EnChannelType enChannelType, byte[] responseData)
    {
        float responseCoef = 1.0F;

        // Uses the first channel of this type that has a non-zero coefficient; otherwise the scale
        // stays at 1.0.
        for (Channel channel : mMeasurementChannels)
        {
            if (channel.getChannelType() == enChannelType && channel.getChannelReport() != null
                    && channel.getChannelReport().getResponseCoef() != 0.0F)
            {
                responseCoef = channel.getChannelReport().getResponseCoef();
                break;
            }
        }

        // floatSize rounds down. With 10 bytes it is 2: the third word at offset 8 holds 2 real
        // bytes plus 2 zero bytes added by Arrays.copyOfRange, is decoded, and is then dropped by
        // the floatIndex check below.
        int responseLength = responseData.length;
        int floatSize = responseLength / 4;
        LogUtil.d("floatSize (responseLength) = " + floatSize);

        ByteBuffer buffer = ByteBuffer.allocate(4);
        float[] responseFloat = new float[floatSize];
        int floatIndex = 0;
        boolean isNegative = false;

        // Clearing the buffer resets its position so the put below starts at 0; a second put
        // without it would overflow the 4-byte buffer. The cast makes the call bind to
        // Buffer.clear.
        for (int pos = 0; pos < responseLength; pos += 4)
        {
            ((Buffer) buffer).clear();
            byte[] word = Arrays.copyOfRange(responseData, pos, pos + 4);
            byte[] reversedWord = {0, 0, 0, 0};
            float value;

            // Fixed-point example: bytes 00 00 00 40 reverse to 0x40000000, whose bits are 0100
            // and so on. The sign bit is 0 and bit 1 adds 2^-1, giving 0.5. Bytes 00 00 00 C0
            // reverse to 0xC0000000: the sign bit is 1, so bits 1 to 31 are inverted and summed to
            // 0.5 - 2^-31, which negated is about -0.5.
            if (mDeviceInfo.getDeviceInfoDataType() != EnDeviceInfoDataType.EnDeviceInfoDataType_Float)
            {
                // fixed point: the top bit is the sign, the remaining 31 bits are the fraction
                // (bits are inverted for negative values)
                String bits = "";
                for (int j = 0; j < 4; j++)
                {
                    // word[3 - j] takes the highest byte first, so the string holds the word in
                    // big-endian bit order.
                    byte b = word[3 - j];
                    if (j == 0)
                    {
                        bits = toBinaryString(b);
                        isNegative = bits.charAt(0) == '1';
                    }
                    else
                    {
                        bits = bits + toBinaryString(b);
                    }
                }

                int bitIndex = 0;
                value = 0.0F;
                // Bit k, for k from 1 to 31, carries weight 2^-k, so the magnitude always stays
                // below 1.
                while (bitIndex < 31)
                {
                    bitIndex++;
                    char bit = bits.charAt(bitIndex);
                    if (isNegative)
                    {
                        if (bit == '0')
                        {
                            bit = '1';
                        }
                        else if (bit == '1')
                        {
                            bit = '0';
                        }
                    }
                    value = (float) (value + Character.getNumericValue(bit) * (1.0 / Math.pow(2.0, bitIndex)));
                }

                if (isNegative)
                {
                    value *= -1.0F;
                }
            }
            else
            {
                // Float path: the bytes are reversed into big-endian order, which a ByteBuffer
                // uses by default. For example, 00 00 80 3F becomes 3F 80 00 00 and reads as 1.0.
                for (int j = 0; j < 4; j++)
                {
                    reversedWord[j] = word[3 - j];
                }
                buffer.put(reversedWord);
                value = buffer.getFloat(0);
            }

            float scaledValue = value * responseCoef;
            if (floatIndex < floatSize)
            {
                responseFloat[floatIndex] = scaledValue;
            }
            floatIndex++;
        }

        // Stores the decoded array on the first channel of this type and stops. An unknown type
        // stores nothing.
        for (Channel channel : mMeasurementChannels)
        {
            if (channel.getChannelType() == enChannelType)
            {
                LogUtil.d("Devcon ResponseData OK" + channel.getChannelType());
                channel.setResponseData(index - 1, responseFloat);
                return;
            }
        }
    }

    /**
     * Sets the device for every instance, since the field is static, and the listener for the
     * connect-path callbacks. Call this before executeConnectDevice.
     */
    public void setSelectedDevice(ConnectDeviceListener listener, DmDevice selectedDevice)
    {
        mSelectedDevice = selectedDevice;
        mConnectDeviceListener = listener;
    }

    /**
     * Runs one connect step. Each successful step calls this again with the next one, in the order
     * SetDevice, GetDeviceInfo, GetDeviceStatus, EnterCalibrationMode. GetDeviceInfo and
     * GetDeviceStatus check mDeviceInfo and mDeviceStatus right after sending their request, so
     * the chain only continues if the callback has already stored them. While mDeviceInfo is still
     * null, the info step goes no further.
     */
    public void executeConnectDevice(EnConnectDeviceStatus enConnectDeviceStatus)
    {
        DmError dmError = null;

        LogUtil.e("DMS-66301>>Calling executeConnectDevice for GetDeviceStatus"+enConnectDeviceStatus);
        switch (enConnectDeviceStatus)
        {
            case EnConnectDeviceStatus_SetDevice:
            {
                // The connect path uses the shared command controller, unlike
                // transferWithMultEqData, which creates its own.
                mCommandController = CommandController.sharedInstance();

                mCommandController.setModelName(mSelectedDevice.getModelName());

                if (mCommandController.connectDeviceSetup(mSelectedDevice))
                {
                    // The info step runs before the connect listener hears of the successful
                    // setup, so the info step's reports can reach that listener first.
                    executeConnectDevice(EnConnectDeviceStatus.EnConnectDeviceStatus_GetDeviceInfo);

                    mConnectDeviceListener.onDeviceConnectedFromDeviceController(true, null);
                }
                else
                {
                    dmError = new DmError(EnErrorCode.EnErrorCode_ConnectDevice);
                    mConnectDeviceListener.onDeviceConnectedFromDeviceController(false, dmError);
                }
                break;
            }
            case EnConnectDeviceStatus_GetDeviceInfo:
            {
                mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Connect);

                if(mDeviceInfo != null)
                {
                    // Float.valueOf parses the version string, and the Float is unboxed for the
                    // comparison with the float constant.
                    if (Float.valueOf(mDeviceInfo.getInterfaceVersion()) == DfCorrespondingDeviceInterfaceVersion)
                    {
                        LogUtil.e("DMS-66301>>Calling executeConnectDevice for GetDeviceStatus");
                        executeConnectDevice(EnConnectDeviceStatus.EnConnectDeviceStatus_GetDeviceStatus);
                    }
                    else
                    {
                        if (Float.valueOf(mDeviceInfo.getInterfaceVersion()) > DfCorrespondingDeviceInterfaceVersion)
                        {
                            dmError = new DmError(EnErrorCode.EnErrorCode_NeedUpdateApp);
                        }
                        else if (Float.valueOf(mDeviceInfo.getInterfaceVersion()) < DfCorrespondingDeviceInterfaceVersion)
                        {
                            dmError = new DmError(EnErrorCode.EnErrorCode_NeedUpdateDevice);
                        }

                        mConnectDeviceListener.onDeviceConnectedGetAVRInfoFromDeviceController(false, dmError);
                    }
                }
                break;
            }
            case EnConnectDeviceStatus_GetDeviceStatus:
            {
                mCommandController.getDeviceStatus(mControllerListener, EnDevConMode.EnDevConMode_Connect);

                if(mDeviceStatus == null)
                {
                    DmError dmError2 = new DmError(EnErrorCode.EnErrorCode_GetDeviceStatusError);
                    mConnectDeviceListener.onDeviceConnectedGetGetAVRStatusFromDeviceController(false, dmError2);
                }
                else
                {
                    // The headphone and BT-TX errors both go into dmError. BT-TX is checked last,
                    // so it wins when both apply.
                    DmError micError = null;
                    if (mDeviceStatus.isMicPlugged() == false)
                    {
                        micError = new DmError(EnErrorCode.EnErrorCode_MeasuringMicError);
                    }

                    if (mDeviceStatus.isHeadPhonePlugged())
                    {
                        dmError = new DmError(EnErrorCode.EnErrorCode_MeasuringHeadphoneError);
                    }

                    if (mDeviceStatus.isBTTXConnected())
                    {
                        dmError = new DmError(EnErrorCode.EnErrorCode_MeasuringBTTXError);
                    }

                    // The break leaves the switch, so a headphone or BT-TX problem stops the chain
                    // before calibration mode is entered.
                    if (dmError != null)
                    {
                        mConnectDeviceListener.onDeviceConnectedGetGetAVRStatusFromDeviceController(false, dmError);
                        break;
                    }

                    // a missing microphone is reported, but calibration mode is still entered
                    mConnectDeviceListener.onDeviceConnectedGetGetAVRStatusFromDeviceController(false, micError);
                    // The status report just above passes false even when micError is null, so the
                    // listener cannot rely on that flag alone.
                    executeConnectDevice(EnConnectDeviceStatus.EnConnectDeviceStatus_EnterCalibrationMode);
                }
                break;
            }
            case EnConnectDeviceStatus_EnterCalibrationMode:
            {
                mCommandController.sendEnterAudysseyCommand(mControllerListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes the listener to the command controller. This needs mCommandController to have been
     * set already by a connect step or another entry method.
     */
    public void updateDeviceStatus(HeadphoneMicStatusChangeListener listener)
    {
        mCommandController.updateDeviceStatus(listener);
    }

    /**
     * Turns on the command controller's repeated status checks; deviceStatusCheckLoopEnd turns
     * them off again.
     */
    public void deviceStatusCheckLoopStart()
    {
        mCommandController.setDeviceStatusCheckLoop(true);
    }

    public void deviceStatusCheckLoopEnd()
    {
        mCommandController.setDeviceStatusCheckLoop(false);
    }

    /**
     * Starts measurement at one position. It rebuilds the measurable list, sends an abort first
     * when the position is 1, and then sends the position number together with the first
     * measurable channel. An empty list is reported as a Nack failure of the set-position step.
     * The reply to the position command continues the chain in
     * onCalibrateSetPositionNumberFromCommandController.
     */
    void calibrateWithPosition(int position, Channel[] channels, CalibrateListener listener)
    {
        String strChannels = "";
        for (int i=0;i<channels.length;i++){
            strChannels = strChannels+" , "+channels[i].getChannelType();
        }
        LogUtil.d("startChannel>>999>>mPosition>>"+ mPosition+">>strChannels>>"+strChannels);
        makeMeasurableChannels(position, channels, listener);

        if (position == 1)
        {
            synchronized(this)
            {
                // The abort is sent while holding this controller's monitor.
                mCommandController.sendAbort();
            }
        }

        if(mMeasurableChannels.size() != 0)
        {
            executeCalibration(EnCalibrationStatus.EnCalibrationStatus_SetPosition, mPosition, mMeasurableChannels.get(0), mMeasurableChannels);
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_Nack);
            mCalibrateListener.onCalibrateSetPositionNumberFromDeviceController(false, dmError);
        }
    }

    /**
     * Fetches response data for a position without measuring again. It rebuilds the list and
     * requests data for its first channel. An empty list is reported as a Nack with progress 1
     * against FrontLeft.
     */
    void getMeasurementDataWithPosition(int position, Channel[] channels, CalibrateListener listener)
    {
        makeMeasurableChannels(position, channels, listener);

        if(mMeasurableChannels.size() != 0)
        {
            executeCalibration(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, mPosition, mMeasurableChannels.get(0), mMeasurableChannels);
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_Nack);
            mCalibrateListener.onCalibrateGetResponseFromDeviceController(EnCalibrationStatus.EnCalibrationState_GettingMeasurementData, EnChannelType.EnChannelType_FrontLeft, 1 ,dmError);
        }
    }

    /**
     * Resets the per-calibration state and rebuilds mMeasurableChannels in place. Channels are
     * taken in the order of EnChannelType.values(), whatever order the array has. Channels flagged
     * to skip are left out, SWMix2 to SWMix4 are never added because their data comes through
     * SWMix1, and after position 1 channels whose report says no speaker are removed. Example at
     * position 2 with [FR, FL, SWMix2] and FR not connected: the list holds only FL.
     */
    private void makeMeasurableChannels(int position, Channel[] measurementChannels ,CalibrateListener listener)
    {
        // Clears the command controller's cancel flag so a previous cancel does not stop this run.
        // mCancelOperation itself is not reset here.
        mCommandController.setCancelOperation(false);

        mCalibrateListener = listener;
        mMeasurementChannels = measurementChannels;

        mChindex = 0;
        mActiveSpeakerNum = 0;
        mPosition = position;

        // A new reversed-polarity list for each call, so entries from an earlier position are not
        // carried over.
        mReverseChannel  = new ArrayList<Channel>();

        List<Channel> temp = new ArrayList<Channel>(Arrays.asList(mMeasurementChannels));

        if(mMeasurableChannels == null)
        {
            mMeasurableChannels = new ArrayList<Channel>();
        }
        else
        {
            mMeasurableChannels.clear();
        }

        String strChannels1 = "";
        for (int j=0;j<temp.size();j++){
            strChannels1 = strChannels1+" , "+temp.get(j).getChannelType();
        }
        LogUtil.d("startChannel>>777>>mPosition>>"+ mPosition+">>strChannels>>"+strChannels1);


        for (EnChannelType channelType : EnChannelType.values())
        {

            for (int i = 0; i < temp.size(); i++)
            {
                Channel channel = temp.get(i);

                if (!channel.isSkipMeasurement())
                {
                    if (channel.getChannelType().equals(channelType))
                    {
                        if(!channel.getChannelType().equals(EnChannelType.EnChannelType_SWMix2)
                                && !channel.getChannelType().equals(EnChannelType.EnChannelType_SWMix3)
                                && !channel.getChannelType().equals(EnChannelType.EnChannelType_SWMix4))
                        {
                            mMeasurableChannels.add(channel);
                        }

                        // after the first position, channels without a connected speaker are not measured
                        if(channel.getChannelReport() != null)
                        {
                            if (EnSpeakerConnect.EnSpeakerConnect_None == channel.getChannelReport().getEnSpeakerConnect() && mPosition != 1)
                            {
                                mMeasurableChannels.remove(channel);
                            }
                        }
                    }
                }
            }
        }

        String strChannels = "";
        for (int i=0;i<mMeasurableChannels.size();i++){
            strChannels = strChannels+" , "+ mMeasurableChannels.get(i).getChannelType();
        }
        LogUtil.d("startChannel>>888>>mPosition>>"+mPosition+">>strChannels>>"+ strChannels);
    }

    /**
     * Sends the command for one calibration step, first recording the channel and position so the
     * replies can refer to them. A pending cancel turns any step into an OperationCanceled finish
     * for that channel. The parameter mPosition hides the field, so this.mPosition is the stored
     * value.
     */
    private void executeCalibration(EnCalibrationStatus enCalibrationStatus, int mPosition, Channel measureChannel, List<Channel> measurableChannels)
    {
        mChannel = measureChannel;
        this.mPosition = mPosition;

        if (false == mCancelOperation)
        {
            switch (enCalibrationStatus)
            {
                case EnCalibrationStatus_SetPosition:
                {
                    String pNum = String.valueOf(this.mPosition);
                    // The position is sent as a decimal string, for example "2", together with the
                    // whole measurable list and the device's subwoofer setup.
                    mCommandController.sendPositionNumber(pNum, mControllerListener, measurableChannels, mSelectedDevice.getSubwooferSetup());

                    break;
                }
                case EnCalibrationState_Measuring:
                {
                    // mChindex goes with the start command and comes back as i in
                    // onCalibrateStartChannelFromCommandController.
                    mCommandController.startChannel(mChannel, mControllerListener, mChindex);

                    break;
                }
                case EnCalibrationState_GettingMeasurementData:
                {
                    mCommandController.cancelCalibrationResponseTimeoutTimer();

                    // Progress restarts only when the channel changes, so repeated requests for
                    // the same channel keep raising the same progress value.
                    if (null != mLastReceivedChannel && mLastReceivedChannel.getChannelType() != mChannel.getChannelType())
                    {
                        mTranseferProgress = 0;
                    }

                    mCommandController.getResponse(mChannel, mControllerListener, mChindex, this.mPosition);

                    mLastReceivedChannel = mChannel;

                    break;
                }
                case EnCalibrationState_Finish:
                {
                    // The finish case leaves calibration mode, and its reply arrives in
                    // onExitCalibrationMode.
                    mCommandController.exitCalibrationMode(this);

                    break;
                }
            }
        }
        else
        {
            DmError dmError = new DmError(EnErrorCode.EnErrorCode_OperationCanceled);
            mCalibrateListener.onCalibrationFinished(mChannel.getChannelType(), 0, dmError);
        }
    }

    /**
     * Returns true when no not-connected channel is flagged; otherwise it stores the flagged set
     * in mNotDetectedChannel and returns false. A not-connected channel is flagged if its partner
     * from symmetryCheck is in the measurable list, or if a related group from spNonCheck or
     * spNonTopCheck has a connected speaker. Example: SurrLeft not connected and SurrRight
     * connected flags SurrLeft twice, once as a partner and once through the surround group; the
     * set keeps it once.
     */
    private boolean checkSpeakerDetectionError()
    {
        Set<Channel> symmetrysetnotDetectedChannel = new HashSet<Channel>();
        ArrayList<EnChannelType> arrayList = new ArrayList<EnChannelType>();
        Channel channel;

        if(mMeasurableChannels != null)
        {
            int i = 0;
            while (i < mMeasurableChannels.size())
            {

                channel = mMeasurableChannels.get(i);

                if (channel.getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None)
                {
                    EnChannelType enChannelType = channel.getChannelType();
                    EnChannelType enChannelType2 = EnChannelType.EnChannelType_FrontLeft;

                    enChannelType2 = symmetryCheck(enChannelType);

                    // This test only checks that the partner type is present, not whether it is
                    // connected, so a pair that is missing together is flagged as well.
                    // isAllSymmetrySpeaker then decides whether that is allowed.
                    for (int k = 0; k < mMeasurableChannels.size(); k++)
                    {
                        if (mMeasurableChannels.get(k).getChannelType() == enChannelType2)
                            symmetrysetnotDetectedChannel.add(channel);
                    }

                    // Surround and surround-back channels are flagged when any channel of their
                    // own group, on the other side or in the A/B variants, is connected.
                    if(enChannelType == EnChannelType.EnChannelType_SurrLeft || enChannelType == EnChannelType.EnChannelType_SurrLeftA ||
                            enChannelType == EnChannelType.EnChannelType_SurrLeftB || enChannelType == EnChannelType.EnChannelType_SurrRight ||
                            enChannelType == EnChannelType.EnChannelType_SurrRightA || enChannelType == EnChannelType.EnChannelType_SurrRightB
                            )
                    {
                        arrayList = spNonCheck(enChannelType);

                        for (int k = 0; k < mMeasurableChannels.size(); k++)
                        {
                            if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                            {
                                if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                {
                                    symmetrysetnotDetectedChannel.add(channel);
                                }
                            }
                        }
                    }
                    else if(enChannelType == EnChannelType.EnChannelType_SBackLeft || enChannelType == EnChannelType.EnChannelType_SBackRight
                                   || enChannelType == EnChannelType.EnChannelType_SBackCenter)
                    {
                        arrayList = spNonCheck(enChannelType);

                        for (int k = 0; k < mMeasurableChannels.size(); k++)
                        {
                            if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                            {
                                if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                {
                                    symmetrysetnotDetectedChannel.add(channel);
                                }
                            }
                        }
                    }
                    else if(enChannelType == EnChannelType.EnChannelType_FrontHeightLeft || enChannelType == EnChannelType.EnChannelType_TopFrontLeft
                               || enChannelType == EnChannelType.EnChannelType_FrontDolbyLeft || enChannelType == EnChannelType.EnChannelType_TopMiddleLeft
                               || enChannelType == EnChannelType.EnChannelType_FrontHeightRight || enChannelType == EnChannelType.EnChannelType_TopFrontRight
                               || enChannelType == EnChannelType.EnChannelType_FrontDolbyRight || enChannelType == EnChannelType.EnChannelType_TopMiddleRight
                           )
                    {
                        // The front and top height types are flagged when any rear, surround,
                        // surround-height or top channel in spNonCheck's list is connected.
                        // FrontHeight left and right are also flagged when an Overhead speaker is
                        // connected.
                        arrayList = spNonCheck(enChannelType);

                        for (int k = 0; k < mMeasurableChannels.size(); k++)
                        {
                            if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                            {
                                if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                {
                                    symmetrysetnotDetectedChannel.add(channel);
                                }
                            }
                        }

                        if(enChannelType == EnChannelType.EnChannelType_FrontHeightLeft || enChannelType == EnChannelType.EnChannelType_FrontHeightRight)
                        {
                            arrayList = spNonTopCheck(enChannelType);

                            for (int k = 0; k < mMeasurableChannels.size(); k++)
                            {
                                if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                                {
                                    if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                    {
                                        symmetrysetnotDetectedChannel.add(channel);
                                    }
                                }
                            }
                        }
                    }
                    else if(enChannelType == EnChannelType.EnChannelType_SurrHeightLeft || enChannelType == EnChannelType.EnChannelType_SurrHeightRight
                                   || enChannelType == EnChannelType.EnChannelType_RearHeightLeft || enChannelType == EnChannelType.EnChannelType_RearHeightRight
                                   )
                    {
                        // Surround-height and rear-height types are flagged only when an Overhead
                        // speaker is connected.
                        arrayList = spNonTopCheck(enChannelType);

                        for (int k = 0; k < mMeasurableChannels.size(); k++)
                        {
                            if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                            {
                                if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                {
                                    symmetrysetnotDetectedChannel.add(channel);
                                }
                            }
                        }
                    }
                    else if(enChannelType == EnChannelType.EnChannelType_SWMix1 || enChannelType == EnChannelType.EnChannelType_SWMix2
                                   || enChannelType == EnChannelType.EnChannelType_SWMix3 || enChannelType == EnChannelType.EnChannelType_SWMix4
                                )
                    {
                        arrayList = spNonCheck(enChannelType);
                    }
                    else if(enChannelType == EnChannelType.EnChannelType_SWLeft2sp || enChannelType == EnChannelType.EnChannelType_SWRight2sp
                                   || enChannelType == EnChannelType.EnChannelType_SWFront2sp || enChannelType == EnChannelType.EnChannelType_SWBack2sp
                                   || enChannelType == EnChannelType.EnChannelType_SWFrontLeft3sp || enChannelType == EnChannelType.EnChannelType_SWFrontRight3sp
                                   || enChannelType == EnChannelType.EnChannelType_SWRear3sp || enChannelType == EnChannelType.EnChannelType_SWFrontLeft4sp
                                   || enChannelType == EnChannelType.EnChannelType_SWFrontRight4sp || enChannelType == EnChannelType.EnChannelType_SWBackLeft4sp
                                   || enChannelType == EnChannelType.EnChannelType_SWBackRight4sp
                               )
                    {
                        // Multi-subwoofer layout types are flagged when another subwoofer in the
                        // same layout group is connected.
                        arrayList = spNonCheck(enChannelType);

                        for (int k = 0; k < mMeasurableChannels.size(); k++)
                        {
                            if(arrayList.contains(mMeasurableChannels.get(k).getChannelType()))
                            {
                                if (mMeasurableChannels.get(k).getChannelReport().getEnSpeakerConnect() != EnSpeakerConnect.EnSpeakerConnect_None)
                                {
                                    symmetrysetnotDetectedChannel.add(channel);
                                }
                            }
                        }
                    }
                }

                i++;
            }
        }

        if(symmetrysetnotDetectedChannel.isEmpty())
        {
            return true;
        }
        else
        {
            mNotDetectedChannel = new ArrayList<Channel>(symmetrysetnotDetectedChannel);
            return false;
        }

    }

    /**
     * Returns the channel types whose connected speaker makes a missing speaker of the given type
     * suspect, grouped by layout. Types without a group get an empty list, so nothing is flagged
     * through it.
     */
    private ArrayList<EnChannelType> spNonCheck(EnChannelType enChannelType)
    {
        ArrayList<EnChannelType> list = new ArrayList<EnChannelType>();
        switch(enChannelType)
        {
        case EnChannelType_SBackLeft:
        case EnChannelType_SBackRight:
        case EnChannelType_SBackCenter:
            list.add(EnChannelType.EnChannelType_SBackLeft);
            list.add(EnChannelType.EnChannelType_SBackRight);
            list.add(EnChannelType.EnChannelType_SBackCenter);

            break;

        case EnChannelType_SurrLeftA:
        case EnChannelType_SurrLeftB:
        case EnChannelType_SurrRightA:
        case EnChannelType_SurrRightB:
        case EnChannelType_SurrLeft:
        case EnChannelType_SurrRight:
            list.add(EnChannelType.EnChannelType_SurrLeft);
            list.add(EnChannelType.EnChannelType_SurrLeftA);
            list.add(EnChannelType.EnChannelType_SurrLeftB);
            list.add(EnChannelType.EnChannelType_SurrRight);
            list.add(EnChannelType.EnChannelType_SurrRightA);
            list.add(EnChannelType.EnChannelType_SurrRightB);

            break;

        case EnChannelType_FrontHeightLeft:
        case EnChannelType_FrontHeightRight:
        case EnChannelType_TopFrontLeft:
        case EnChannelType_TopFrontRight:
        case EnChannelType_FrontDolbyLeft:
        case EnChannelType_FrontDolbyRight:
        case EnChannelType_TopMiddleLeft:
        case EnChannelType_TopMiddleRight:
            list.add(EnChannelType.EnChannelType_TopMiddleLeft);
            list.add(EnChannelType.EnChannelType_TopMiddleRight);
            list.add(EnChannelType.EnChannelType_TopBackLeft);
            list.add(EnChannelType.EnChannelType_TopBackRight);
            list.add(EnChannelType.EnChannelType_RearHeightLeft);
            list.add(EnChannelType.EnChannelType_RearHeightRight);
            list.add(EnChannelType.EnChannelType_SurrHeightLeft);
            list.add(EnChannelType.EnChannelType_SurrHeightRight);
            list.add(EnChannelType.EnChannelType_RearHeightLeft);
            list.add(EnChannelType.EnChannelType_RearHeightRight);
            list.add(EnChannelType.EnChannelType_SurrDolbyLeft);
            list.add(EnChannelType.EnChannelType_SurrDolbyRight);
            list.add(EnChannelType.EnChannelType_SurrLeft);
            list.add(EnChannelType.EnChannelType_SurrLeftA);
            list.add(EnChannelType.EnChannelType_SurrLeftB);
            list.add(EnChannelType.EnChannelType_SurrRight);
            list.add(EnChannelType.EnChannelType_SurrRightA);
            list.add(EnChannelType.EnChannelType_SurrRightB);

            break;

        case EnChannelType_SWLeft2sp:
        case EnChannelType_SWRight2sp:
            list.add(EnChannelType.EnChannelType_SWLeft2sp);
            list.add(EnChannelType.EnChannelType_SWRight2sp);

            break;

        case EnChannelType_SWFront2sp:
        case EnChannelType_SWBack2sp:
            list.add(EnChannelType.EnChannelType_SWFront2sp);
            list.add(EnChannelType.EnChannelType_SWBack2sp);

            break;

        case EnChannelType_SWFrontLeft3sp:
        case EnChannelType_SWFrontRight3sp:
        case EnChannelType_SWRear3sp:
            list.add(EnChannelType.EnChannelType_SWFrontLeft3sp);
            list.add(EnChannelType.EnChannelType_SWFrontRight3sp);
            list.add(EnChannelType.EnChannelType_SWRear3sp);

            break;

        case EnChannelType_SWFrontLeft4sp:
        case EnChannelType_SWFrontRight4sp:
        case EnChannelType_SWBackLeft4sp:
        case EnChannelType_SWBackRight4sp:
            list.add(EnChannelType.EnChannelType_SWFrontLeft4sp);
            list.add(EnChannelType.EnChannelType_SWFrontRight4sp);
            list.add(EnChannelType.EnChannelType_SWBackLeft4sp);
            list.add(EnChannelType.EnChannelType_SWBackRight4sp);

            break;

        default:
            break;
        }

        return list;
    }

    /**
     * Returns only Overhead for the front, surround and rear height types, and an empty list for
     * everything else.
     */
    private ArrayList<EnChannelType> spNonTopCheck(EnChannelType enChannelType)
    {
        ArrayList<EnChannelType> list = new ArrayList<EnChannelType>();
        switch(enChannelType)
        {
        case EnChannelType_FrontHeightLeft:
        case EnChannelType_FrontHeightRight:
        case EnChannelType_SurrHeightLeft:
        case EnChannelType_SurrHeightRight:
        case EnChannelType_RearHeightLeft:
        case EnChannelType_RearHeightRight:
            list.add(EnChannelType.EnChannelType_Overhead);
            break;
        default:
            break;
        }

        return list;
    }

    /**
     * Mirror partner used by checkSpeakerDetectionError. Unlike getSpeakerPair, center types,
     * SWRear3sp and Overhead return null, so their presence never flags a channel as a partner.
     * The two-speaker front and back subwoofers pair with each other here.
     */
    private EnChannelType symmetryCheck(EnChannelType enChannelType)
    {
        EnChannelType symmetrychannelType = null;
        switch(enChannelType)
        {
        case EnChannelType_FrontLeft:
            symmetrychannelType = EnChannelType.EnChannelType_FrontRight;
            break;
        case EnChannelType_Center:
            symmetrychannelType = null;
            break;
        case EnChannelType_FrontRight:
            symmetrychannelType = EnChannelType.EnChannelType_FrontLeft;
            break;
        case EnChannelType_SurrLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SurrRight;
            break;

        case EnChannelType_SurrRight:
            symmetrychannelType = EnChannelType.EnChannelType_SurrLeft;
            break;

        case EnChannelType_SurrLeftA:
            symmetrychannelType = EnChannelType.EnChannelType_SurrRightA;
            break;

        case EnChannelType_SurrRightA:
            symmetrychannelType = EnChannelType.EnChannelType_SurrLeftA;
            break;

        case EnChannelType_SBackLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SBackRight;
            break;

        case EnChannelType_SBackRight:
            symmetrychannelType = EnChannelType.EnChannelType_SBackLeft;
            break;

        case EnChannelType_SBackCenter:
            symmetrychannelType = null;
            break;

        case EnChannelType_FrontHeightLeft:
            symmetrychannelType = EnChannelType.EnChannelType_FrontHeightRight;
            break;

        case EnChannelType_FrontHeightRight:
            symmetrychannelType = EnChannelType.EnChannelType_FrontHeightLeft;
            break;

        case EnChannelType_SurrHeightLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SurrHeightRight;
            break;

        case EnChannelType_SurrHeightRight:
            symmetrychannelType = EnChannelType.EnChannelType_SurrHeightLeft;
            break;

        case EnChannelType_RearHeightLeft:
            symmetrychannelType = EnChannelType.EnChannelType_RearHeightRight;
            break;

        case EnChannelType_RearHeightRight:
            symmetrychannelType = EnChannelType.EnChannelType_RearHeightLeft;
            break;

        case EnChannelType_FrontDolbyLeft:
            symmetrychannelType = EnChannelType.EnChannelType_FrontDolbyRight;
            break;

        case EnChannelType_FrontDolbyRight:
            symmetrychannelType = EnChannelType.EnChannelType_FrontDolbyLeft;
            break;

        case EnChannelType_FrontDolbyCenter:
            symmetrychannelType = null;
            break;

        case EnChannelType_SurrDolbyLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SurrDolbyRight;
            break;

        case EnChannelType_SurrDolbyRight:
            symmetrychannelType = EnChannelType.EnChannelType_SurrDolbyLeft;
            break;

        case EnChannelType_SBDolbyLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SBDolbyRight;
            break;

        case EnChannelType_SBDolbyRight:
            symmetrychannelType = EnChannelType.EnChannelType_SBDolbyLeft;
            break;

        case EnChannelType_SBDolbyCenter:
            symmetrychannelType = null;
            break;

        case EnChannelType_TopFrontLeft:
            symmetrychannelType = EnChannelType.EnChannelType_TopFrontRight;
            break;

        case EnChannelType_TopFrontRight:
            symmetrychannelType = EnChannelType.EnChannelType_TopFrontLeft;
            break;

        case EnChannelType_TopMiddleLeft:
            symmetrychannelType = EnChannelType.EnChannelType_TopMiddleRight;
            break;

        case EnChannelType_TopMiddleRight:
            symmetrychannelType = EnChannelType.EnChannelType_TopMiddleLeft;

            break;

        case EnChannelType_TopBackLeft:
            symmetrychannelType = EnChannelType.EnChannelType_TopBackRight;
            break;

        case EnChannelType_TopBackRight:
            symmetrychannelType = EnChannelType.EnChannelType_TopBackLeft;
            break;

        case EnChannelType_SWBackRight4sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWBackLeft4sp;
            break;

        case EnChannelType_SWBackLeft4sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWBackRight4sp;
            break;

        case EnChannelType_SWFrontRight4sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWFrontLeft4sp;
            break;

        case EnChannelType_SWFrontLeft4sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWFrontRight4sp;
            break;

        case EnChannelType_SWFrontLeft3sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWFrontRight3sp;
            break;

        case EnChannelType_SWFrontRight3sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWFrontLeft3sp;
            break;

        case EnChannelType_SWRear3sp:
            symmetrychannelType = null;
            break;

        case EnChannelType_SWRight2sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWLeft2sp;
            break;

        case EnChannelType_SWLeft2sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWRight2sp;
            break;

        case EnChannelType_SWBack2sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWFront2sp;
            break;

        case EnChannelType_SWFront2sp:
            symmetrychannelType = EnChannelType.EnChannelType_SWBack2sp;
            break;


        case EnChannelType_FrontWideLeft:
            symmetrychannelType = EnChannelType.EnChannelType_FrontWideRight;
            break;

        case EnChannelType_FrontWideRight:
            symmetrychannelType = EnChannelType.EnChannelType_FrontWideLeft;
            break;

        case EnChannelType_SurrLeftB:
            symmetrychannelType = EnChannelType.EnChannelType_SurrRightB;
            break;

        case EnChannelType_SurrRightB:
            symmetrychannelType = EnChannelType.EnChannelType_SurrLeftB;
            break;

        case EnChannelType_SurrLeftC:
            symmetrychannelType = EnChannelType.EnChannelType_SurrRightC;
            break;

        case EnChannelType_SurrRightC:
            symmetrychannelType = EnChannelType.EnChannelType_SurrLeftC;
            break;

        case EnChannelType_FrontHeightWideLeft:
            symmetrychannelType = EnChannelType.EnChannelType_FrontHeightWideRight;
            break;

        case EnChannelType_FrontHeightWideRight:
            symmetrychannelType = EnChannelType.EnChannelType_FrontHeightWideLeft;
            break;

        case EnChannelType_SBHeightLeft:
            symmetrychannelType = EnChannelType.EnChannelType_SBHeightRight;
            break;

        case EnChannelType_SBHeightRight:
            symmetrychannelType = EnChannelType.EnChannelType_SBHeightLeft;
            break;

        case EnChannelType_Overhead:
            symmetrychannelType = null;

        default:
            break;
        }

        return symmetrychannelType;
    }

    /**
     * Posts the start to the calling thread's looper after SW_LEVEL_MATCHING_WAIT milliseconds;
     * new Handler() needs a Looper on that thread. The listener is stored only when the runnable
     * runs, and onStartLevelMatching ignores replies while it is still null.
     */
    void startSwLevelMatching(final int swIndex, final StartSwLevelMatchingListener listener)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                LogUtil.d("DMS-99292>>startSwLevelMatching" + swIndex);
                mStartSwLevelMatchingListener = listener;

                executeSwLevelMatching(swIndex, EnSWLevelMatchingStatus.EnSWLevelMatchingStatus_StartLevelMatching);
            }
        }, SW_LEVEL_MATCHING_WAIT);
    }

    /**
     * Stop is sent immediately; the stop branch does not read the -1 index. The reply arrives in
     * onAbortOperation.
     */
    void stopSwLevelMatching(StopSwLevelMatchingListener listener)
    {
        mStopSwLevelMatchingListener = listener;
        executeSwLevelMatching(-1, EnSWLevelMatchingStatus.EnSWLevelMatchingStatus_StopLevelMatching);
    }

    /**
     * Start sends the subwoofer index to the command controller, while stop reuses the generic
     * abort command.
     */
    private void executeSwLevelMatching(int swIndex, EnSWLevelMatchingStatus enSWLevelMatchingStatus)
    {
        mControllerListener = this;

        switch (enSWLevelMatchingStatus)
        {
            case EnSWLevelMatchingStatus_StartLevelMatching:
                LogUtil.d("EnSWLevelMatchingStatus_StartLevelMatching");
                mCommandController.startSwLevelMatching(swIndex, this);
                break;
            case EnSWLevelMatchingStatus_StopLevelMatching:
                LogUtil.d("EnSWLevelMatchingStatus_StopLevelMatching");
                mCommandController.abortOperation(mControllerListener);
                break;
        }
    }

    /**
     * Maps a start reply for the level-matching listener, always with level 0 on error.
     * Parameter-format errors become GetSubwooferLevelError, mic, headphone and BT-TX errors get
     * their own codes, and any other error becomes StartLevelMatchingError. Without an error, a
     * level outside 0 to 105, such as 110 or -1, produces no call at all.
     */
    @Override
    public void onStartLevelMatching(float level, DmError error)
    {
        if(mStartSwLevelMatchingListener == null)
        {
            return;
        }

        if(error != null)
        {
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_ParameterFormat)
            {
                mStartSwLevelMatchingListener.onNotify(0, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_GetSubwooferLevelError);
            }
            else if(error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringMicError)
            {
                mStartSwLevelMatchingListener.onNotify(0, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError);
            }
            else if(error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringHeadphoneError)
            {
                mStartSwLevelMatchingListener.onNotify(0, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError);
            }
            else if(error.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringBTTXError)
            {
                mStartSwLevelMatchingListener.onNotify(0, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingBTTXError);
            }
            else
            {
                mStartSwLevelMatchingListener.onNotify(0, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingError);
            }
        }
        else
        {
            LogUtil.d("level = " + level);

            // only levels between 0 and 105 are passed on
            if((level >= 0) && (level <= 105))
            {
                mStartSwLevelMatchingListener.onNotify(level, null);
            }
        }
    }

    /**
     * Stop reply. Without an error, the success flag is passed on; any error becomes
     * StopLevelMatchingError with false.
     */
    @Override
    public void onAbortOperation(boolean isSuccess, DmError dmError)
    {
        if(mStopSwLevelMatchingListener == null)
        {
            return;
        }

        if(dmError == null)
        {
            mStopSwLevelMatchingListener.onNotify(isSuccess, null);
        }
        else
        {
            mStopSwLevelMatchingListener.onNotify(false, EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StopLevelMatchingError);
        }
    }

    /**
     * Reply to a calibration abort; only replies carrying OperationCanceled are acted on. A
     * success marks the cancel on this controller and on the command controller, then asks the
     * device to cancel calibration through executeCancelOperation. A failure stops the timer and
     * ends calibration with AbortCanceledError and no channel.
     */
    @Override
    public void onAbortCalibrationOperation(boolean isSuccess, DmError dmError)
    {
        if(dmError.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
        {
            if(isSuccess)
            {
                mCancelOperation = true;
                mCommandController.setCancelOperation(true);
                executeCancelOperation(mCancelCalibrateListener, EnCancelCalibrationStatus.EnCancelCalibrationStatus_ExitCalibrationMode);
            }
            else
            {
                mCommandController.cancelCalibrationResponseTimeoutTimer();

                DmError mError = new DmError(EnErrorCode.EnErrorCode_AbortCanceledError);
                mCalibrateListener.onCalibrationFinished(null,0,mError);
            }
        }
    }

    @Override
    public void onAbortCancelOperation(boolean isSuccess, DmError dmError)
    {
    }

    /**
     * Starts uploading curve data. It creates a new CommandController instead of using the shared
     * one, reconnects the socket when the target IP differs from the connected one, and begins the
     * transfer chain at the GetDeviceInfo step at 32 kHz. The Calculating state with zero progress
     * is reported up front when no preset, preset 1 or preset 2 is selected.
     */
    void transferWithMultEqData(MultEqData multEqData, String ip, TransferMultEqListener listener, EnSpeakerPreset enSpeakerPreset)
    {
        mMultEqData = multEqData;
        mTransferMultEqListener = listener;
        mControllerListener = this;
        mSelectedPreset = enSpeakerPreset;

        SocketController socketController = SocketController.sharedInstance();

        mCommandController = new CommandController();
        mCommandController.setModelName(mSelectedDevice.getModelName());


        if(mSelectedPreset == null || mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_1 || mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_2)
        {
            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEQDataState_Calculating, null, 0, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_Success);
        }

        // Reconnects only when the socket's current IP differs from ip. connectTelnet may then
        // replace the command controller created just above.
        if(!socketController.getConnectingIp().equals(ip))
        {
            LogUtil.d("DMS-45642>>calling connectTelnet>>"+ip);
            connectTelnet(ip);
        }

        executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_GetDeviceInfo, null, EnSamplingFreq.EnSamplingFreq_32kHz);
    }

    /**
     * Stops a transfer. Clearing the transfer listener makes executeTransferMultEqData and the
     * transfer callbacks return at once, so the chain halts even if the command controller still
     * replies. Index -1 and the null fields leave no channel or frequency selected.
     */
    void cancelTransferMultEqData()
    {
        if(mCommandController != null)
        {
            mCommandController.cancelOperation();
        }

        mTransferMultEqListener = null;
        mChannel = null;
        mEnSamplingFreq = null;
        mTranseferProgress = 0;
        mCurrentChannelIndex = -1;
        mCoefficientData = null;
        onceFinished = false;

        mCommandController = null;
    }

    /**
     * Opens a socket to ip and, if that succeeds, replaces mCommandController with another new
     * instance.
     */
    private void connectTelnet(String ip)
    {
        LogUtil.d("connectTelnet");
        SocketController socketController = SocketController.sharedInstance();

        if(socketController.connectTh(ip))
        {
            mCommandController = new CommandController();
        }
    }

    /**
     * Runs one transfer step, with channel as the current channel and enSamplingFreq as the
     * frequency for the coefficient steps. The callbacks chain the steps: device info, then status
     * or calibration mode, flat and reference filter calculation, settings, display data for every
     * channel, coefficient initialization, reference and flat filter uploads at 32, 44.1 and 48
     * kHz, then finalize, complete and exit. Nothing is done once the transfer listener has been
     * cleared.
     */
    public void executeTransferMultEqData(EnTransferringMultEQStatus enTransferringMultEQStatus, Channel channel, EnSamplingFreq enSamplingFreq)
    {

        EnChannelType reportChannel = null;
        String strReportChannel = "";

        if(channel != null) {
            reportChannel = channel.getChannelType();
            strReportChannel = strReportChannel+reportChannel;
        }
        LogUtil.d("executeTransferMultEqData>>" + "mSelectedPreset>>"+ mSelectedPreset);
        LogUtil.d("executeTransferMultEqData>>" + strReportChannel + "##" + "enTransferringMultEqStatus>>" + enTransferringMultEQStatus+"mPresetOption>>"+mSelectedDevice.getPresetOption());

        if(mTransferMultEqListener == null)
        {
            return;
        }

        Channel[] reportChannels;

        if (channel != null)
        {
            mChannel = channel;
            reportChannels = mMultEqData.getDetectedChannels();
        }
        else
        {
            mChannel = null;
            reportChannels = mMultEqData.getDetectedChannels();
        }

        // Overwritten on every step. The filter steps read it to choose coefficient sizes and the
        // next frequency.
        mEnSamplingFreq = enSamplingFreq;

        Channel[] channels = mMultEqData.getDetectedChannels();
        final SocketController socketController = SocketController.sharedInstance();



        // switch back to the device port if a connection on another port is still open
        if(socketController.getConnecting() && socketController.getPortNum() != mSelectedDevice.getPortNum())
        {
            // This runs on every step: a socket left open on another port is closed and pointed
            // back at the device port before the step's own commands.
            socketController.close();
            socketController.setPortNum(mSelectedDevice.getPortNum());
        }

        switch (enTransferringMultEQStatus)
        {
            case EnTransferringMultEQStatus_GetDeviceInfo:
            {
                // This step first talks to the receiver on port 23 over a new socket. It checks
                // the reply to "ZM?", sends "ZMON" if that reply starts with "ZMOFF", and applies
                // the selected speaker preset. It then restores the device port and asks the
                // command controller for device info, whose reply continues the chain.
                if (socketController.getConnecting())
                {
                    socketController.close();
                }

                // Saved so that every exit from this step can put the socket back on the device's
                // own port.
                final int prevPortNum = mSelectedDevice.getPortNum();
                socketController.setPortNum(23);

                if (socketController.connectTh(mSelectedDevice.getIpAddress()))
                {
                    LogUtil.d("Port #23 connect OK");

                    final String COMMAND_STRING_1 = "SPPR 1";
                    final String COMMAND_STRING_2 = "SPPR 2";
                    String COMMAND_STRING;

                    socketController.sendTh("ZM?\r".getBytes());
                    // Reads at most 256 bytes. A null result means no reply and is handled by the
                    // retry logic below.
                    byte[] psMultEq = socketController.recvThWithoutTimeout(256);

                        // A null reply is retried. With mCommandSendingRetryCount at 2, the query
                        // is sent at most three times before ResponseTimeout. After a retry
                        // returns, this call leaves the socket and port to the retry.
                        if (psMultEq == null)
                        {
                            if(mRetryCounter < mCommandSendingRetryCount)
                            {
                                // Retry (resend) command
                                setRetryCount();
                                executeTransferMultEqData(enTransferringMultEQStatus, channel, enSamplingFreq);
                                return;
                            }
                            else
                            {
                                DmError dmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                                mControllerListener.onGetAVRInfoFromCommandController(null, dmError);
                                clearRetryCount();
                            }

                            socketController.close();

                            // restore the original port
                            socketController.setPortNum(prevPortNum);

                            return;
                        }

                        // Any reply resets the retry count, so a later transfer starts again with
                        // the full number of retries.
                        clearRetryCount();
                        String tmp = new String(psMultEq);

                        // A reply starting with "ZMOFF" leads to "ZMON" and a 10-second delay
                        // before the preset work. The break skips the immediate preset path below.
                        if (tmp.startsWith("ZMOFF"))
                        {
                            socketController.sendTh("ZMON\r".getBytes());

                            // speaker preset selection is done after the device has powered on
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The same preset logic as the immediate path below, but run
                                    // on the handler's looper thread after the delay.
                                    if(mSelectedPreset != null && mSelectedPreset != EnSpeakerPreset.EnSpeakerPreset_Get)
                                    {
                                        String commandString = "";
                                        if (mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_1) {
                                            commandString = COMMAND_STRING_1 + "\r";
                                        }
                                        if (mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_2) {
                                            commandString = COMMAND_STRING_2 + "\r";
                                        }
                                        // flush input buffer
                                        socketController.recvThWithoutTimeout(256);

                                        socketController.sendTh("SPPR ?\r".getBytes());

                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                        }

                                        byte[] strPS = socketController.recvThWithoutTimeout(256);
                                        if (strPS == null) {
                                            socketController.close();

                                            // restore the original port
                                            socketController.setPortNum(prevPortNum);

                                            DmError dmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                                            mControllerListener.onGetAVRInfoFromCommandController(null, dmError);

                                            return;
                                        }

                                        String strResponse = new String(strPS);

                                        if (strResponse.contains(commandString)) {
                                            socketController.sendTh("MNMEN ON\r".getBytes());
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                            }
                                            socketController.sendTh("MNMEN OFF\r".getBytes());
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            }
                                            socketController.close();

                                            // restore the original port
                                            socketController.setPortNum(prevPortNum);

                                            if (mCommandController != null) {
                                                mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                                            }
                                        } else {
                                            socketController.sendTh(commandString.getBytes());
                                            // wait for the preset change to be confirmed
                                            final String finalCOMMANDSTRING = commandString;
                                            // Polls every 100 ms for up to 4 seconds. A reply
                                            // containing the preset command finishes the step, and
                                            // cancel() stops the timer so onFinish is not called.
                                            final CountDownTimer response = new CountDownTimer(4000, 100) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    byte[] bokkNo = socketController.recvThWithoutTimeout(256);

                                                    if (bokkNo != null) {
                                                        String strFull = new String(bokkNo);
                                                        if (strFull.contains(finalCOMMANDSTRING)) {
                                                            socketController.sendTh("MNMEN ON\r".getBytes());
                                                            try {
                                                                Thread.sleep(200);
                                                            } catch (InterruptedException e) {
                                                            }
                                                            socketController.sendTh("MNMEN OFF\r".getBytes());
                                                            try {
                                                                Thread.sleep(500);
                                                            } catch (InterruptedException e) {
                                                            }
                                                            socketController.close();
                                                            // restore the original port
                                                            socketController.setPortNum(prevPortNum);
                                                            if (mCommandController != null) {
                                                                mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                                                            }
                                                            cancel(); // stop polling once the preset is confirmed
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    socketController.close();
                                                    // restore the original port
                                                    socketController.setPortNum(prevPortNum);
                                                    DmError dmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                                                    mControllerListener.onGetAVRInfoFromCommandController(null, dmError);
                                                }
                                            };
                                            response.start();
                                        }
                                    }
                                    else
                                    {
                                        if(mSelectedPreset != EnSpeakerPreset.EnSpeakerPreset_Get)
                                        {
                                            socketController.sendTh("MNMEN ON\r".getBytes());

                                            try
                                            {
                                                Thread.sleep(200);
                                            }
                                            catch(InterruptedException e)
                                            {

                                            }

                                            socketController.sendTh("MNMEN OFF\r".getBytes());

                                            try
                                            {
                                                Thread.sleep(500);
                                            }
                                            catch(InterruptedException e)
                                            {

                                            }
                                        }

                                        socketController.close();

                                        // restore the original port
                                        socketController.setPortNum(prevPortNum);

                                        if(mCommandController != null)
                                        {
                                            mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                                        }
                                    }
                                }
                            }, 10000);

                            break;
                        }

                    // Preset 1 or 2: the command is "SPPR 1\r" or "SPPR 2\r". Stale input is
                    // flushed, "SPPR ?" is sent, and the reply is read after a 300 ms wait. If
                    // that reply already contains the command, the preset counts as set; otherwise
                    // the command is sent and the replies are polled.
                    if(mSelectedPreset != null && mSelectedPreset != EnSpeakerPreset.EnSpeakerPreset_Get)
                    {
                        COMMAND_STRING = "";
                        if (mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_1) {
                            COMMAND_STRING = COMMAND_STRING_1 + "\r";
                        }
                        if (mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_2) {
                            COMMAND_STRING = COMMAND_STRING_2 + "\r";
                        }
                        // flush input buffer
                        socketController.recvThWithoutTimeout(256);

                        socketController.sendTh("SPPR ?\r".getBytes());

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }

                        byte[] strPS = socketController.recvThWithoutTimeout(256);
                        // No reply ends the step with ResponseTimeout through the info callback,
                        // which reports it to the transfer listener as a Finish with
                        // GetDeviceInfoError.
                        if (strPS == null) {
                            socketController.close();

                            // restore the original port
                            socketController.setPortNum(prevPortNum);

                            DmError dmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                            mControllerListener.onGetAVRInfoFromCommandController(null, dmError);

                            return;
                        }

                        tmp = new String(strPS);

                        // Before the socket closes, "MNMEN ON" and "MNMEN OFF" are sent with
                        // pauses of 200 ms and 500 ms. The same pair ends every preset 1 or 2 path
                        // that succeeds.
                        if (tmp.contains(COMMAND_STRING)) {
                            socketController.sendTh("MNMEN ON\r".getBytes());
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                            socketController.sendTh("MNMEN OFF\r".getBytes());
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            socketController.close();

                            // restore the original port
                            socketController.setPortNum(prevPortNum);

                            if (mCommandController != null) {
                                mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                            }
                        } else {
                            socketController.sendTh(COMMAND_STRING.getBytes());
                            // wait for the preset change to be confirmed
                            final String finalCOMMANDSTRING = COMMAND_STRING;
                            // Polls every 100 ms for up to 4 seconds. A reply containing the
                            // command finishes the step and cancel() prevents onFinish. If no such
                            // reply comes, onFinish closes the socket, restores the port and
                            // reports ResponseTimeout.
                            final CountDownTimer response = new CountDownTimer(4000, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    byte[] bokkNo = socketController.recvThWithoutTimeout(256);

                                    if (bokkNo != null) {
                                        String strFull = new String(bokkNo);
                                        if (strFull.contains(finalCOMMANDSTRING)) {
                                            socketController.sendTh("MNMEN ON\r".getBytes());
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                            }
                                            socketController.sendTh("MNMEN OFF\r".getBytes());
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            }
                                            socketController.close();
                                            // restore the original port
                                            socketController.setPortNum(prevPortNum);
                                            if (mCommandController != null) {
                                                mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                                            }
                                            cancel(); // stop polling once the preset is confirmed
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    socketController.close();
                                    // restore the original port
                                    socketController.setPortNum(prevPortNum);
                                    DmError dmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
                                    mControllerListener.onGetAVRInfoFromCommandController(null, dmError);
                                }
                            };
                            response.start();
                        }
                    }
                    else
                    {
                        // This branch runs when no preset is selected or the Get option is
                        // selected. The pair is sent when the preset is null and skipped for Get;
                        // then the socket closes and device info is requested.
                        if(mSelectedPreset != EnSpeakerPreset.EnSpeakerPreset_Get)
                        {
                            socketController.sendTh("MNMEN ON\r".getBytes());

                            try
                            {
                                Thread.sleep(200);
                            }
                            catch(InterruptedException e)
                            {

                            }

                            socketController.sendTh("MNMEN OFF\r".getBytes());

                            try
                            {
                                Thread.sleep(500);
                            }
                            catch(InterruptedException e)
                            {

                            }
                        }

                        socketController.close();

                        // restore the original port
                        socketController.setPortNum(prevPortNum);

                        if(mCommandController != null)
                        {
                            mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                        }
                    }
                }
                else
                {
                    // If port 23 cannot be reached, the preset handling is skipped and device info
                    // is requested on the restored port.
                    if (socketController.getConnecting())
                    {
                        socketController.close();
                    }

                    socketController.setPortNum(prevPortNum);

                    if(mCommandController != null)
                    {
                        mCommandController.getDeviceInfo(mControllerListener, EnDevConMode.EnDevConMode_Transfer);
                    }
                }
                break;
            }

            case EnTransferringMultEQStatus_GetDeviceStatus:
            {
                LogUtil.d("DMS-66301>>EnTransferringMultEQStatus_GetDeviceStatus calling getDeviceStatus");
                // The status reply in onGetAVRStatusFromCommandController shows the preset or a
                // configuration mismatch; it does not start another step.
                mCommandController.getDeviceStatus(this, EnDevConMode.EnDevConMode_Transfer);
                break;
            }

            case EnTransferringMultEQStatus_EnterCalibrationMode:
            {
                mCommandController.enterCalibrationMode(this);
                break;
            }

            case EnTransferringMultEQStatus_CalculateFlatFilter:
            {
                // progressChangeOnCreateFlatFilterCoefficient starts the reference calculation
                // when it is called with isFinish.
                new CreateFlatFilterCoefficientTask(this).execute();
                break;
            }

            case EnTransferringMultEQStatus_CalculateReferenceFilter:
            {
                new CreateFilterCoefficientTask(this).execute();
                break;
            }

            case EnTransferringMultEQStatus_SetSettingData:
            {
                setSettingData();
                break;
            }

            case EnTransferringMultEQStatus_SetAudysseyFilterDisplayingData:
            {
                // SWMix2 to SWMix4 get no display command. The step moves to the next detected
                // channel, or to the flat display pass from the first channel if this one is last.
                // Example with detected [FL, SWMix1, SWMix2]: SWMix2 is last, so the flat pass
                // begins at FL.
                if(reportChannel == EnChannelType.EnChannelType_SWMix2
                        || reportChannel == EnChannelType.EnChannelType_SWMix3
                        || reportChannel == EnChannelType.EnChannelType_SWMix4)
                {
                    if(mChannel == reportChannels[reportChannels.length-1])
                    {
                        executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetFlatFilterDisplayingData, reportChannels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
                    }
                    else
                    {
                        int pos = 0;

                        for (int i=0; i< reportChannels.length;i++)
                        {
                            if (reportChannels[i].getChannelType() == mChannel.getChannelType())
                            {
                                pos = i;
                                break;
                            }
                        }

                        pos++;

                        // pos + 1 is in range because the last-channel case was handled above.
                        Channel nextChannel = reportChannels[pos];

                        executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetAudysseyFilterDisplayingData, nextChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
                    }
                }
                else
                {
                    // Other channels send the reference curve's display data under the channel's
                    // command id. The display reply callback then moves on to the next channel.
                    if (mChannel.getReferenceCurveFilter() != null)
                    {
                        mFilterLargeData = mChannel.getReferenceCurveFilter().getDispLargeData();
                        mFilterSmallData = mChannel.getReferenceCurveFilter().getDispSmallData();
                    }
                    String commandId = mChannel.getCommandId();

                    mCommandController.displayFilter(this, EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1, commandId, mFilterLargeData, mFilterSmallData);
                }

                break;
            }

            case EnTransferringMultEQStatus_SetFlatFilterDisplayingData:
            {
                LogUtil.d("EnTransferringMultEQStatus_SetFlatFilterDisplayingData");
                // The same skipping rule for the flat pass. After the last channel the chain moves
                // to coefficient initialization, starting from the first channel.
                if(reportChannel == EnChannelType.EnChannelType_SWMix2 || reportChannel == EnChannelType.EnChannelType_SWMix3
                        || reportChannel == EnChannelType.EnChannelType_SWMix4)
                {
                    if(mChannel == reportChannels[reportChannels.length-1])
                    {
                        executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_InitializeCoefficient, reportChannels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
                    }
                    else
                    {
                        int pos = 0;
                        for (int i=0; i< reportChannels.length;i++)
                        {
                            if (reportChannels[i].getChannelType() == reportChannel)
                            {
                                pos = i;
                                break;
                            }
                        }

                        pos++;

                        Channel nextChannel = reportChannels[pos];

                        executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetFlatFilterDisplayingData, nextChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
                    }
                }
                else
                {
                    if (mChannel.getFlatCurveFilter() != null)
                    {
                        mFilterLargeData = mChannel.getFlatCurveFilter().getDispLargeData();
                        mFilterSmallData = mChannel.getFlatCurveFilter().getDispSmallData();
                    }

                    mCommandController.displayFilter(this, EnTargetCurveType.EnTargetCurveType_Flat, mChannel.getCommandId(), mFilterLargeData, mFilterSmallData);
                }

                break;
            }

            case EnTransferringMultEQStatus_InitializeCoefficient:
            {
                onceFinished = false;
                LogUtil.d("CKL mInitTime = " + mInitTime);

                // An init time of 0 skips initialization and starts the reference upload at 32 kHz
                // with the first detected channel. Otherwise this thread sleeps 2 seconds, then
                // the Initializing state is reported and the init command is sent with mInitTime.
                if (mInitTime == 0)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferAudysseyFilterData, channels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
                }
                else
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch(InterruptedException e)
                    {

                    }

                    mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Initializing, null, 0, null);

                    mCommandController.initializeCoefficient(this, mInitTime);
                }

                break;
            }

            case EnTransferringMultEQStatus_TransferAudysseyFilterData:
            {
                transferAudysseyFilterData();
                break;
            }

            case EnTransferringMultEQStatus_TransferFlatFilterData:
            {
                LogUtil.d("EnTransferringMultEQStatus_TransferFlatFilterData");
                transferFlatFilterData();

                break;
            }

            case EnTransferringMultEQStatus_FinalizeCoefficient:
            {
                LogUtil.d("EnTransferringMultEQStatus_WriteFilterData");
                // A finalize time of 0 goes straight to FilterTransferComplete; otherwise the
                // finalize command is sent with mFinTime.
                if (mFinTime == 0)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_FilterTransferComplete, null, EnSamplingFreq.EnSamplingFreq_32kHz);
                }
                else
                {
                    mCommandController.finalizeCoefficient(this, mFinTime);
                }

                break;
            }

            case EnTransferringMultEQStatus_FilterTransferComplete:
            {
                LogUtil.d("EnTransferringMultEQStatus_FilterTransferComplete");

                // Its reply in onFilterTransferComplete leads to ExitCalibrationMode, whose reply
                // ends the transfer.
                mCommandController.filterTransferComplete(this);

                break;
            }

            case EnTransferringMultEQStatus_ExitCalibrationMode:
            {
                LogUtil.d("EnTransferringMultEQStatus_ExitCalibrationMode");

                mCommandController.exitCalibrationMode(this);

                break;
            }
            default:{
                LogUtil.d("default:");
            }
        }
    }

    /**
     * Receives the flat filter calculation's progress. The listener update is posted to the main
     * looper, while the next step runs on the calling thread, so that step can start before the
     * posted update is delivered.
     */
    public void progressChangeOnCreateFlatFilterCoefficient(final boolean isFinish, final EnChannelType enChannelType, final float progress)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mTransferMultEqListener != null)
                {
                    mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEQDataState_Calculating, enChannelType, progress, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_Success);
                }
            }
        });

        if (isFinish)
        {
            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_CalculateReferenceFilter, null, EnSamplingFreq.EnSamplingFreq_32kHz);
        }
    }

    /**
     * Works like the flat variant. When finished, it sends the settings with the current mChannel.
     */
    public void progressChangeOnCreateFilterCoefficient(final boolean isFinish, final EnChannelType enChannelType, final float progress)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mTransferMultEqListener != null)
                {
                    mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEQDataState_Calculating, enChannelType, progress, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_Success);
                }
            }
        });

        if (isFinish)
        {
            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetSettingData, mChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
        }
    }

    /**
     * Transfer-path device info reply. An error ends the transfer with OperationCanceled or
     * GetDeviceInfoError. With a matching interface version, the device's and the curve data's
     * model-type flags must agree; then the init time, final time and data type are stored, and
     * the chain moves to GetDeviceStatus for the Get preset or to EnterCalibrationMode otherwise.
     * Every other path reaches the final test and satisfies it, so it ends with a Finish state.
     */
    @Override
    public void onGetAVRInfoFromCommandController(DeviceInfo deviceInfo, DmError error)
    {
        if(mTransferMultEqListener == null)
        {
            return;
        }

        mDeviceInfo = deviceInfo;
        LogUtil.d("error = " + error);
        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_GetDeviceInfoError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);

            return;
        }
        else
        {
            boolean bMiniVersionUp = false;
            boolean bIsNotCorrectVersion = false;
            String interfaceVersion = null;
            if(deviceInfo != null)
            {
                interfaceVersion = deviceInfo.getInterfaceVersion();
                bIsNotCorrectVersion = true;
            }

            EnTransferMultEqDataError dmError = null;
            // A null deviceInfo or a null version string ends with Finish and a null error code.
            if(interfaceVersion == null)
            {
                bIsNotCorrectVersion = false;
            }
            else
            {
                LogUtil.d("deviceInfo.getInterfaceVersion() = " + deviceInfo.getInterfaceVersion());
                LogUtil.d("DfCorrespondingDeviceInterfaceVersion = " + DfCorrespondingDeviceInterfaceVersion);
                if(Float.valueOf(deviceInfo.getInterfaceVersion()) == DfCorrespondingDeviceInterfaceVersion)
                {
                    boolean curveIsAuro = deviceInfo.isAuro();
                    boolean targetIsAuro = mMultEqData.getIsAuro();

                    // A mismatch of the two model-type flags in either direction gives its own
                    // error code and ends the transfer.
                    if(curveIsAuro && !targetIsAuro)
                    {
                        bMiniVersionUp = true;
                        dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_TargetAuroModel;
                    }
                    else if(!curveIsAuro && targetIsAuro)
                    {
                        bMiniVersionUp = true;
                        dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_CurveAuroModel;
                    }
                    else
                    {
                        // These values matter later: the init and final times decide whether the
                        // initialize and finalize commands are sent, and the data type goes with
                        // every coefficient upload.
                        mInitTime = deviceInfo.getInitTime();
                        mFinTime = deviceInfo.getFinalTime();
                        mDataType = deviceInfo.getDeviceInfoDataType();

                        if(mSelectedPreset == EnSpeakerPreset.EnSpeakerPreset_Get)
                        {
                            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_GetDeviceStatus, mChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
                        }
                        else
                        {
                            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_EnterCalibrationMode, mChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
                        }

                        return;
                    }
                }
                else
                {
                    bIsNotCorrectVersion = false;
                    if(Float.valueOf(deviceInfo.getInterfaceVersion()) > DfCorrespondingDeviceInterfaceVersion)
                    {
                        dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode__NeedUpdateApp;
                    }
                    else if(Float.valueOf(deviceInfo.getInterfaceVersion()) < DfCorrespondingDeviceInterfaceVersion)
                    {
                        dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode__NeedUpdateDevice;
                    }
                }
            }

            if(bMiniVersionUp || !bIsNotCorrectVersion)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
            }
        }
    }

    /**
     * Transfer-path status reply. It stores the device's speaker preset on the selected device and
     * then compares wireless channels. If neither side has wireless speakers they match; if only
     * one side has them they do not; otherwise the type-to-config maps must be equal. Example:
     * curve data with a wireless FrontLeft and a device with no wireless channel gives
     * ShowConfigMismatch.
     */
    @Override
    public void onGetAVRStatusFromCommandController(DeviceStatus deviceStatus, DmError error)
    {
        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_GetDeviceInfoError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);

            return;
        }

        if(deviceStatus != null)
        {
            LogUtil.d("DMS-66301>>onGetAVRStatusFromCommandController invoked..>>>"+deviceStatus.getSpeakerPreset());
            mSelectedDevice.setPresetOption(deviceStatus.getSpeakerPreset());
        }

        boolean equalConfig = true;

        // the wireless speaker configuration of the curve data must match the device
        if(deviceStatus != null)
        {
            Map<EnChannelType, EnSpeakerConnect> multEqConfig = getWirelessChannels(mMultEqData.getDetectedChannels());
            Map<EnChannelType, EnSpeakerConnect> deviceConfig = getWirelessChannels(deviceStatus.getMeasurementChannels());

            if (!multEqConfig.isEmpty() || !deviceConfig.isEmpty())
            {
                equalConfig = !multEqConfig.isEmpty() && !deviceConfig.isEmpty()
                                  && multEqConfig.equals(deviceConfig);
            }
        }

        if(equalConfig)
        {
            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_ShowPreset, null, 0, null);
        }
        else
        {
            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_ShowConfigMismatch, null, 0, null);
        }
    }

    /**
     * Maps each wireless or wireless-stereo channel's type to its speaker config, and
     * HashMap.equals compares these maps by content. If a type appears twice, the last channel's
     * config is kept.
     */
    private Map<EnChannelType, EnSpeakerConnect> getWirelessChannels(Channel[] channelArray) {

        Map<EnChannelType, EnSpeakerConnect> map = new HashMap<EnChannelType, EnSpeakerConnect>();

        for( Channel channel : channelArray ) {
            if ((EnSpeakerConnect.EnSpeakerConnect_Wireless == channel.getSpeakerConfig())
                    || (EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig()))
            {
                map.put(channel.getChannelType(), channel.getSpeakerConfig());
            }
        }

        return map;
    }

    /**
     * Reply to entering calibration mode during a transfer. Success starts the flat filter
     * calculation, while a false result without an error leaves the chain stopped.
     */
    @Override
    public void onEnterCalibrationMode(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_EnterCalibrationModeError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
            return;
        }

        if (isSuccess)
        {
            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_CalculateFlatFilter, null, EnSamplingFreq.EnSamplingFreq_32kHz);
        }
    }

    /**
     * Builds the settings packet from the curve data in detected-channel order. Each map is keyed
     * by the channel's command id, with SWMix1 to SWMix4 keyed as SW1 to SW4. A repeated key keeps
     * its first position in the LinkedHashMap but takes the last value. The reply in onSettingData
     * starts the display pass.
     */
    private void setSettingData()
    {
        LinkedHashMap<String, String> speakerConfig = new LinkedHashMap<String, String>();
        LinkedHashMap<String, Float> distance = new LinkedHashMap<String, Float>();
        LinkedHashMap<String, Float> chLevel = new LinkedHashMap<String, Float>();
        LinkedHashMap<String, String> crossover = new LinkedHashMap<String, String>();

        Channel[] channels = mMultEqData.getDetectedChannels();
        if(channels != null)
        {
            for (int i=0; i<channels.length; i++)
            {
                Channel channel = channels[i];

                EnChannelType enChannelType = channel.getChannelType();

                String commandId = channel.getCommandId();

                if(enChannelType == EnChannelType.EnChannelType_SWMix1)
                {
                    commandId = "SW1";
                }
                else if(enChannelType == EnChannelType.EnChannelType_SWMix2)
                {
                    commandId= "SW2";
                }
                else if(enChannelType == EnChannelType.EnChannelType_SWMix3)
                {
                    commandId = "SW3";
                }
                else if(enChannelType == EnChannelType.EnChannelType_SWMix4)
                {
                    commandId = "SW4";
                }

                speakerConfig.put(commandId, mMultEqData.getCustomSpeakerType(channel.getChannelType()));
                distance.put(commandId, mMultEqData.getSpeakerDistance(channel.getChannelType(), EnUnitDistanceType.EnUnitDistanceType_Meters));
                chLevel.put(commandId, mMultEqData.getSpeakerLevel(channel.getChannelType()));

                String crossoverValue = mMultEqData.getCustomCrossover(channel.getChannelType());

                // for these models with a Dolby version below 1.6, crossover value "18" is sent as "20"
                String modelName = mSelectedDevice.getModelName();
                // The check reads mDeviceInfo from the transfer-time info reply and needs a
                // non-null crossover string to compare.
                if(modelName.equals("Denon AVR-X8500H") || modelName.equals("Denon AVC-X8500H") || modelName.equals("Marantz AV8805"))
                {

                    if (mDeviceInfo.getDolbyVersion() < 1.6F && crossoverValue.equals("18"))
                    {
                        crossoverValue = "20";
                    }
                }

                crossover.put(commandId, crossoverValue);
            }
        }


        SettingData settingData = new SettingData();
        settingData.setDeviceStatusAmpAssignType(mMultEqData.getAmpAssignType());
        settingData.setSpeakerConfig(speakerConfig);
        settingData.setDistance(distance);
        settingData.setChLevel(chLevel);
        settingData.setCrossover(crossover);
        // Fixed values: setup finish false, reference level 0, dynamic volume medium, the EQ set
        // enabled and an LFC level of 4.
        settingData.setAudysseySetupFinish(false);
        settingData.setDynamicEq(mMultEqData.isDynamicEq());
        settingData.setDynamicVol(mMultEqData.isDynamicVolume());
        settingData.setDynamcEqReferenceLevel(0);
        settingData.setDynamicVolumeSet(EnDynamicVolumeSet.EnDynamicVolumeSet_Midium);
        settingData.setMultEq(true);
        settingData.setMultEqSet(EnMultEqSet.EnMultEQSet_Audyssey);
        settingData.setLfc(mMultEqData.isLfc());
        settingData.setAmpassignBin(mMultEqData.getAmpAssignBin());
        settingData.setLfcLevel(4);
        // subwoofer setup is sent as JSON within the setting data
        settingData.setSubwooferSetup("{\"SWNum\":" + mMultEqData.getSubwooferNum()
                + ",\"SWMode\":\"" + getSubwooferMode(mMultEqData.getSubwooferMode())
                + "\",\"SWLayout\":\"" + getSubwooferLayout(mMultEqData.getSubwooferLayout())
                + "\"}"
              );
        // The subwoofer JSON built above reads, for example with 2 subwoofers, Standard mode and a
        // Left/Right layout: {"SWNum":2,"SWMode":"Standard","SWLayout":"Left/Right"}. The
        // four-subwoofer model check is sent with the packet.
        mCommandController.settingData(mControllerListener, settingData, DmAudysseyLibrary.isFourSubwooferModel(mSelectedDevice.getModelName()));
    }

    /**
     * An unknown or null mode gives "N/A".
     */
    private String getSubwooferMode(EnSWMode enSWMode)
    {
        String subwooferMode = "N/A";

        if (enSWMode == EnSWMode.EnSWMode_Directional)
        {
            subwooferMode = "Directional";
        }
        else if (enSWMode == EnSWMode.EnSWMode_Standard)
        {
            subwooferMode = "Standard";
        }

        return subwooferMode;
    }

    /**
     * An unknown or null layout gives "N/A".
     */
    private String getSubwooferLayout(EnSWLayout enSWLayout)
    {
        String subwooferLayout = "N/A";

        if (enSWLayout == EnSWLayout.EnSWLayout_LeftRight)
        {
            subwooferLayout = "Left/Right";
        }
        else if (enSWLayout == EnSWLayout.EnSWLayout_FrontRear)
        {
            subwooferLayout = "Front/Rear";
        }
        else if (enSWLayout == EnSWLayout.EnSWLayout_FlFrRear)
        {
            subwooferLayout = "FL/FR/Rear";
        }
        else if (enSWLayout == EnSWLayout.EnSWLayout_FlFrRlRr)
        {
            subwooferLayout = "FL/FR/RL/RR";
        }

        return subwooferLayout;
    }

    /**
     * Settings reply. Success starts the reference display pass at the first detected channel. An
     * error, or a null detected-channel array, ends the transfer with OperationCanceled or
     * SetSettingDataError.
     */
    @Override
    public void onSettingData(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        Channel[] channels = mMultEqData.getDetectedChannels();
        if(error == null && channels != null)
        {
            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetAudysseyFilterDisplayingData,channels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error != null && error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_SetSettingDataError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
        }
    }

    /**
     * Display reply for a reference curve. It moves to the next detected channel found through
     * indexOf, or to the flat display pass after the last channel. Because SWMix2 to SWMix4 send
     * nothing, skipping them happens in executeTransferMultEqData.
     */
    @Override
    public void onSetAudysseyFilterDisplayingData(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        Channel[] channels = mMultEqData.getDetectedChannels();

        List<Channel> channelList = null;
        if(channels != null)
        {
            channelList = Arrays.asList(channels);
        }
        if(error == null && channelList != null)
        {
            if(mChannel == channels[channels.length-1])
            {
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetFlatFilterDisplayingData, channels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
            }
            else
            {
                int pos = channelList.indexOf(mChannel);
                Channel nextChannel = mMultEqData.getDetectedChannels()[pos + 1];
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetAudysseyFilterDisplayingData, nextChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
            }
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error != null && error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_SetDiaplyingAudysseyFilterDataError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
        }
    }

    /**
     * Flat display reply. After the last detected channel the chain moves to coefficient
     * initialization.
     */
    @Override
    public void onSetFlatFilterDisplayingData(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        Channel[] channels = mMultEqData.getDetectedChannels();
        List<Channel> channelList = Arrays.asList(channels);

        if(error == null)
        {
            if(mChannel == channels[channels.length-1])
            {
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_InitializeCoefficient, channels[0], EnSamplingFreq.EnSamplingFreq_32kHz);
            }
            else
            {
                int pos = channelList.indexOf(mChannel);
                Channel nextChannel = mMultEqData.getDetectedChannels()[pos + 1];
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_SetFlatFilterDisplayingData, nextChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
            }
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_SetDiaplyingFlatFilterDataError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
        }
    }

    /**
     * Prepares and sends one channel's reference-curve coefficients at mEnSamplingFreq. It first
     * adds up the bytes of all filters, and the bytes already sent in earlier passes and for
     * earlier channels, for the progress shown by the reference upload reply.
     */
    private void transferAudysseyFilterData()
    {
        Channel[] channels = mMultEqData.getDetectedChannels();

        mCurrentChannelIndex = Arrays.asList(channels).indexOf(mChannel);
        mTotalDataSizeRC = 0;
        mTransferredDataSizeRC = 0;

        for (Channel channel : channels)
        {
            EnChannelType enChannelType = channel.getChannelType();

            FilterData audysseyFilter = channel.getReferenceCurveFilter();

            FilterData flatFilter = channel.getFlatCurveFilter();

            // A channel without a reference filter ends the transfer before anything is sent.
            if(audysseyFilter == null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError);
                return;
            }

            // SWMix2 to SWMix4 add only their reference filter to the total.
            if (enChannelType == EnChannelType.EnChannelType_SWMix2
                    || enChannelType == EnChannelType.EnChannelType_SWMix3
                    || enChannelType == EnChannelType.EnChannelType_SWMix4)
            {
                mTotalDataSizeRC += audysseyFilter.getDataSizeSum() * 4;
            }
            else
            {
                mTotalDataSizeRC += (audysseyFilter.getDataSizeSum() + flatFilter.getDataSizeSum()) * 4;
            }

            // Earlier frequency passes: at 44.1 kHz the whole 32 kHz pass, reference and flat, is
            // already sent, and at 48 kHz both the 32 kHz and 44.1 kHz passes are. At 32 kHz
            // nothing is added here.
            if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz)
            {
                mTransferredDataSizeRC += (audysseyFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz) + flatFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz)) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz)
            {
                mTransferredDataSizeRC += (audysseyFilter.getDataSizeSum32and441Khz() + flatFilter.getDataSizeSum32and441Khz()) * 4;
            }
        }


        // Adds the reference data of the channels before the current one at this frequency.
        for (int i = 0; i < mCurrentChannelIndex; i++)
        {
            Channel preCh = channels[i];

            FilterData audysseyFilter = preCh.getReferenceCurveFilter();

            if(audysseyFilter == null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError);
                break;
            }

            if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_32kHz)
            {
                mTransferredDataSizeRC += audysseyFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz)
            {
                mTransferredDataSizeRC += audysseyFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_441kHz) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz)
            {
                mTransferredDataSizeRC += audysseyFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_48kHz) * 4;
            }
        }

        try
        {
            // The boxed Float array is copied into a primitive array kept in mCoefficientData,
            // whose length the progress formula uses. Any exception, such as a missing filter,
            // ends the transfer with the reference upload error.
            Float[] coefficientDataFloat = mChannel.getReferenceCurveFilter().getAsFloatArray(mEnSamplingFreq);
            mCoefficientData = new float[coefficientDataFloat.length];

            for (int i = 0; i < coefficientDataFloat.length; i++)
            {
                mCoefficientData[i] = coefficientDataFloat[i];
            }

            EnChannelType enChannelType = mChannel.getChannelType();
            String temp = "";
            for (int i = 0; i < coefficientDataFloat.length; i++)
            {
                temp += "," + coefficientDataFloat[i];
            }
            LogUtil.d("coefficientDataFloat>>"+temp);
            mCommandController.coefficientData(this, mCoefficientData, mMultEqData.getEnTargetCurveType(), mMultEqData.getMultEQType(), enChannelType,mEnSamplingFreq,0, mDataType, mSelectedDevice.getModelName());
        }
        catch (Exception e1)
        {
            if(mTransferMultEqListener != null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError);
            }
        }
    }

    /**
     * Progress and finish reply for a reference-curve upload. Progress is (progress × this
     * channel's bytes + 2 × bytes sent) / (2 × total), capped at 1. Example with 500 coefficients,
     * progress 0.4, 2000 bytes sent and 8000 total: (800 + 4000) / 16000 = 0.3. On finish the next
     * channel follows; after the last one the flat upload starts from the first channel at the
     * same frequency.
     */
    @Override
    public void onTransferAudysseyFilterData(boolean isFinish, float progress, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
            return;
        }

        float totalProgress = ((progress * mCoefficientData.length * 4) + mTransferredDataSizeRC + mTransferredDataSizeRC) / (mTotalDataSizeRC + mTotalDataSizeRC);

        if(totalProgress > 1)
        {
            totalProgress = 1;
        }

        if(mChannel != null) {
            LogUtil.d("CK AudysseyFilter channelType (totalProgress) = " + mChannel.getChannelType() + " " + totalProgress);
            LogUtil.d("CK mEnSamplingFreq = " + mEnSamplingFreq);
        }
        mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_TranseringFilterData, mChannel.getChannelType(), totalProgress, null);

        Channel[] channels = mMultEqData.getDetectedChannels();


        if(isFinish && channels != null)
        {
            if (mChannel == channels[channels.length-1])
            {
                mChannel = channels[0];

                if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_32kHz)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferFlatFilterData, mChannel, EnSamplingFreq.EnSamplingFreq_32kHz);
                }
                else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferFlatFilterData, mChannel, EnSamplingFreq.EnSamplingFreq_441kHz);
                }
                else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferFlatFilterData, mChannel, EnSamplingFreq.EnSamplingFreq_48kHz);
                }
            }
            else
            {
                // A missing next channel, past the end of the array, is caught, and nothing more
                // is sent.
                Channel nextChannel = null;

                try
                {
                    nextChannel = channels[mCurrentChannelIndex + 1];
                }
                catch(Exception e)
                {

                }

                if(nextChannel != null)
                {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferAudysseyFilterData, nextChannel, mEnSamplingFreq);
                }
            }
        }
    }

    /**
     * Same preparation as the reference upload, but for flat filters. Channels missing either
     * filter are left out of the totals, and SWMix2 to SWMix4 add no flat data for earlier
     * channels. The already-sent count includes this frequency's whole reference pass plus the
     * earlier passes.
     */
    private void transferFlatFilterData()
    {
        Channel[] channels = mMultEqData.getDetectedChannels();
        mCurrentChannelIndex = Arrays.asList(channels).indexOf(mChannel);
        mTotalDataSizeFC = 0;
        mTransferredDataSizeFC = 0;

        for (Channel channel : channels) {
            EnChannelType enChannelType = channel.getChannelType();

            FilterData audysseyFilter = channel.getReferenceCurveFilter();

            FilterData flatFilter = channel.getFlatCurveFilter();

            if(audysseyFilter == null || flatFilter == null)
            {
                continue;
            }

            if (enChannelType == EnChannelType.EnChannelType_SWMix2
                    || enChannelType == EnChannelType.EnChannelType_SWMix3
                    || enChannelType == EnChannelType.EnChannelType_SWMix4)
            {
                mTotalDataSizeFC += audysseyFilter.getDataSizeSum() * 4;
            }
            else
            {
                mTotalDataSizeFC += (audysseyFilter.getDataSizeSum() + flatFilter.getDataSizeSum()) * 4;
            }

            // Example at 44.1 kHz for a normal channel: its reference data for 32 and 44.1 kHz and
            // its flat data for 32 kHz count as already sent.
            if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_32kHz)
            {
                mTransferredDataSizeFC += audysseyFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz)
            {
                if(enChannelType == EnChannelType.EnChannelType_SWMix2
                        || enChannelType == EnChannelType.EnChannelType_SWMix3
                        || enChannelType == EnChannelType.EnChannelType_SWMix4)
                {
                    mTransferredDataSizeFC += audysseyFilter.getDataSizeSum32and441Khz() * 4;
                }
                else
                {
                    mTransferredDataSizeFC += (audysseyFilter.getDataSizeSum32and441Khz() + flatFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz)) * 4;
                }
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz)
            {
                if(enChannelType == EnChannelType.EnChannelType_SWMix2
                        || enChannelType == EnChannelType.EnChannelType_SWMix3
                        || enChannelType == EnChannelType.EnChannelType_SWMix4)
                {
                    mTransferredDataSizeFC += audysseyFilter.getDataSizeSum() * 4;
                }
                else
                {
                    mTransferredDataSizeFC += (audysseyFilter.getDataSizeSum() + flatFilter.getDataSizeSum32and441Khz()) * 4;
                }
            }
        }


        for (int i = 0; i < mCurrentChannelIndex; i++)
        {
            Channel auroChannel = channels[i];
            EnChannelType enChannelType = auroChannel.getChannelType();
            FilterData flatFilter = auroChannel.getFlatCurveFilter();

            if(flatFilter == null)
            {
                continue;
            }

            if (enChannelType == EnChannelType.EnChannelType_SWMix2
                    || enChannelType == EnChannelType.EnChannelType_SWMix3
                    || enChannelType == EnChannelType.EnChannelType_SWMix4)
            {
                continue;
            }

            if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_32kHz)
            {
                mTransferredDataSizeFC += flatFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_32kHz) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz)
            {
                mTransferredDataSizeFC += flatFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_441kHz) * 4;
            }
            else if(mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz)
            {
                mTransferredDataSizeFC += flatFilter.getDataSize(EnSamplingFreq.EnSamplingFreq_48kHz) * 4;
            }
        }


        try
        {
            Float[] coefficientDataFloat = mChannel.getFlatCurveFilter().getAsFloatArray(mEnSamplingFreq);
            mCoefficientData = new float[coefficientDataFloat.length];

            for (int i = 0; i < coefficientDataFloat.length; i++)
            {
                mCoefficientData[i] = coefficientDataFloat[i];
            }

            EnChannelType enChannelType = mChannel.getChannelType();

            // Flat uploads always use the flat curve type, while the reference upload uses the
            // curve data's own target type.
            mCommandController.coefficientData(this, mCoefficientData, EnTargetCurveType.EnTargetCurveType_Flat, mMultEqData.getMultEQType(), enChannelType,mEnSamplingFreq,0, mDataType, mSelectedDevice.getModelName());

        }
        catch (Exception e1)
        {
            if(mTransferMultEqListener != null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferFlatFilterDataError);
            }
        }
    }

    /**
     * Flat upload reply, using the same progress formula with the FC counters. After the last
     * channel the frequency moves from 32 to 44.1 to 48 kHz, each time restarting the reference
     * upload at the first channel. After 48 kHz the chain finalizes.
     */
    @Override
    public void onTransferFlatFilterData(boolean isFinish, float progress, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferFlatFilterDataError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
            return;
        }

        float totalProgress = ((progress * mCoefficientData.length * 4) + mTransferredDataSizeFC + mTransferredDataSizeFC) / (mTotalDataSizeFC + mTotalDataSizeFC);

        if(totalProgress > 1) {
            totalProgress = 1;
        }

        Channel[] channels = mMultEqData.getDetectedChannels();


        if(mChannel != null)
        {
            LogUtil.d("CK FC channelType (totalProgress) = " + mChannel.getChannelType() + " " + totalProgress);
            LogUtil.d("CK mEnSamplingFreq = " + mEnSamplingFreq);
            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_TranseringFilterData, mChannel.getChannelType(), totalProgress, null);
        }

        if(channels != null && isFinish) {

            if (mChannel == channels[channels.length - 1]) {
                mChannel = channels[0];

                if (mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_32kHz) {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferAudysseyFilterData, mChannel, EnSamplingFreq.EnSamplingFreq_441kHz);
                    mEnSamplingFreq = EnSamplingFreq.EnSamplingFreq_441kHz;
                } else if (mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_441kHz) {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferAudysseyFilterData, mChannel, EnSamplingFreq.EnSamplingFreq_48kHz);
                    mEnSamplingFreq = EnSamplingFreq.EnSamplingFreq_48kHz;
                } else if (mEnSamplingFreq == EnSamplingFreq.EnSamplingFreq_48kHz) {
                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_FinalizeCoefficient, null, EnSamplingFreq.EnSamplingFreq_32kHz);
                }
            } else {
                // Moves on only when a next index exists; otherwise nothing more is sent.
                if (channels.length - 2 >= mCurrentChannelIndex) {
                    Channel nextChannel = channels[mCurrentChannelIndex + 1];

                    executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferFlatFilterData, nextChannel, mEnSamplingFreq);
                }
            }
        }
    }

    /**
     * Coefficient initialization reply. Errors are reported with the Initializing state rather
     * than Finish, and a response timeout is mapped to the reference upload error. On finish the
     * listener is cancelled, onceFinished blocks late progress events, and the reference upload
     * starts at 32 kHz from the first detected channel.
     */
    @Override
    public void onInitCoefficient(boolean isFinish, float progress, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        LogUtil.d("CKL isFinish, progress, error = " + isFinish + ", " + progress + ", " + error);
        if(error != null)
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else if(error.getErrorCode() == EnErrorCode.EnErrorCode_ResponseTimeout)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_InitializeCoefficientError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Initializing, null, progress, dmError);
            return;
        }

        if (isFinish)
        {
            mCommandController.cancelInitializeCoefficientListener();
            onceFinished = true;

            if (mMultEqData.getDetectedChannels() != null && mMultEqData.getDetectedChannels().length > 0)
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_TransferAudysseyFilterData, mMultEqData.getDetectedChannels()[0], EnSamplingFreq.EnSamplingFreq_32kHz);
        }
        else if (!onceFinished)
        {
            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Initializing, null, progress, null);
        }
    }

    /**
     * Reply during finalization. Progress is reported as Finalizing; finish cancels the listener
     * and moves to FilterTransferComplete.
     */
    @Override
    public void onWriteDspFlash(boolean isFinish, float progress, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error == null)
        {
            if (isFinish)
            {
                mCommandController.cancelWriteDSPFlashListener();
                executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_FilterTransferComplete, null, EnSamplingFreq.EnSamplingFreq_32kHz);
            }
            else
            {
                LogUtil.d("CQ: isFinish, progress " + isFinish + ", " + progress);
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finalizing, null, progress, null);
            }
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_WriteDspFlashError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
        }
    }

    /**
     * Completion reply. Success moves to ExitCalibrationMode; an error ends the transfer.
     */
    @Override
    public void onFilterTransferComplete(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(mTransferMultEqListener == null)
        {
            return;
        }

        if(error == null)
        {
            executeTransferMultEqData(EnTransferringMultEQStatus.EnTransferringMultEQStatus_ExitCalibrationMode, null, EnSamplingFreq.EnSamplingFreq_32kHz);
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_FilterTransferCompleteError;
            }

            mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
        }
    }

    /**
     * Final reply of the transfer, and also the exit reply for exitAudyssey. Success reports
     * Finish with progress 1 and closes the connection, but only when a transfer listener is set.
     */
    @Override
    public void onExitCalibrationMode(boolean isSuccess, DmError error)
    {
        if(error != null)
        {
            LogUtil.d("DMS-50971>>"+error.getErrorCode());
        }

        if(error == null)
        {
            if(mTransferMultEqListener != null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 1, null);
                mCommandController.closeConnection();
            }
        }
        else
        {
            EnTransferMultEqDataError dmError;
            if(error.getErrorCode() == EnErrorCode.EnErrorCode_OperationCanceled)
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_OperationCanceled;
            }
            else
            {
                dmError = EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_ExitCalibrationModeError;
            }

            if(mTransferMultEqListener != null)
            {
                mTransferMultEqListener.onTransferMultEqDataStatusChanged(EnTransferMultEqDataState.EnTransferMultEqDataState_Finish, null, 0, dmError);
            }
        }
    }

    /**
     * Reply to completeCalibration. Only a success without an error, with a listener set, closes
     * the connection.
     */
    @Override
    public void onCompleteCalibration(boolean isSuccess, DmError error)
    {
        if(error == null && mCompleteCalibrateListener != null)
        {
            mCompleteCalibrateListener.onCompleteCalibration(true, null);
            mCommandController.closeConnection();
        }
        else
        {
            if(mCompleteCalibrateListener != null)
            {
                mCompleteCalibrateListener.onCompleteCalibration(false, error);
            }
        }
    }

    /**
     * Reply to the cancel-calibration command. Only a success without an error, with a listener
     * set, closes the connection.
     */
    @Override
    public void onCancelCalibration(boolean isSuccess, DmError error)
    {
        if(error == null && mCancelCalibrateListener != null)
        {
            mCancelCalibrateListener.onCancelCalibrateListener(true, null);
            mCommandController.closeConnection();
        }
        else
        {
            if(mCancelCalibrateListener != null)
            {
                mCancelCalibrateListener.onCancelCalibrateListener(false, error);
            }
        }
    }

    /**
     * Leaves calibration mode through the shared command controller; the reply arrives in
     * onExitCalibrationMode.
     */
    public void exitAudyssey()
    {
        mCommandController = CommandController.sharedInstance();
        mCommandController.exitCalibrationMode(this);
    }

    /**
     * Stores the listener used by onCompleteCalibration, then sends the complete command on the
     * shared controller.
     */
    public void completeCalibration(CompleteCalibrateListener listener)
    {
        mCompleteCalibrateListener = listener;
        mCommandController = CommandController.sharedInstance();
        mCommandController.completeCalibration(this);
    }

    /**
     * AbortOperation sets the local cancel flag at once and sends an abort whose reply arrives in
     * onAbortCalibrationOperation. ExitCalibrationMode sends the cancel command whose reply
     * arrives in onCancelCalibration. The listener is kept for onCancelCalibration.
     */
    public void executeCancelOperation(CancelCalibrateListener listener, EnCancelCalibrationStatus enCancelCalibrationStatus)
    {
        mCancelCalibrateListener = listener;
        mCommandController = CommandController.sharedInstance();

        switch(enCancelCalibrationStatus)
        {
            case EnCancelCalibrationStatus_AbortOperation:
                mCancelOperation = true;
                mCommandController.abortCalibrationOperation(this);
                break;
            case EnCancelCalibrationStatus_ExitCalibrationMode:
                mCommandController.cancelCalibration(this);
                break;
        }
    }

    /**
     * Sends an abort-cancel command. Its reply, onAbortCancelOperation, has an empty body, so the
     * listener stored here is only used by later cancel replies.
     */
    public void executeAbortOperation(CancelCalibrateListener listener, EnCancelCalibrationStatus enCancelCalibrationStatus)
    {
        mCancelCalibrateListener = listener;
        mCommandController = CommandController.sharedInstance();

        switch(enCancelCalibrationStatus)
        {
            case EnCancelCalibrationStatus_AbortOperation:
                mCommandController.abortCancelOperation(this);
                break;
        }
    }

    /**
     * Sends a calibration abort when operationCancel posts it.
     */
    private final Runnable mOperationCancel = new Runnable()
    {
        public void run()
        {
            mCommandController.abortCalibrationOperation(mControllerListener);
        }
    };

    /**
     * Posts the abort to the calling thread's looper, so it runs after the current message
     * finishes. The reply arrives in onAbortCalibrationOperation.
     */
    public void operationCancel()
    {
        mCommandController = CommandController.sharedInstance();

        getMeasurementStatus();

        new Handler().post(mOperationCancel);
    }

    private EnCalibrationStatus getMeasurementStatus()
    {
        return mEnCalibrationStatus;
    }

    private void setMeasurementStatus(EnCalibrationStatus enCalibrationStatus)
    {
        mEnCalibrationStatus = enCalibrationStatus;
    }

    /**
     * Public mirror lookup. Unlike getSpeakerPair and symmetryCheck, center types and every
     * subwoofer type return null here, as does any type not listed.
     */
    public EnChannelType getSymmetryChannel(EnChannelType enChannelType)
    {
        EnChannelType symmetryChannel = null;
        switch(enChannelType)
        {
            case EnChannelType_FrontLeft:
                symmetryChannel = EnChannelType.EnChannelType_FrontRight;
                break;

            case EnChannelType_FrontRight:
                symmetryChannel = EnChannelType.EnChannelType_FrontLeft;
                break;

            case EnChannelType_SurrLeft:
                symmetryChannel = EnChannelType.EnChannelType_SurrRight;
                break;

            case EnChannelType_SurrRight:
                symmetryChannel = EnChannelType.EnChannelType_SurrLeft;
                break;

            case EnChannelType_SurrLeftA:
                symmetryChannel = EnChannelType.EnChannelType_SurrRightA;
                break;

            case EnChannelType_SurrRightA:
                symmetryChannel = EnChannelType.EnChannelType_SurrLeftA;
                break;

            case EnChannelType_SBackLeft:
                symmetryChannel = EnChannelType.EnChannelType_SBackRight;
                break;

            case EnChannelType_SBackRight:
                symmetryChannel = EnChannelType.EnChannelType_SBackLeft;
                break;

            case EnChannelType_FrontHeightLeft:
                symmetryChannel = EnChannelType.EnChannelType_FrontHeightRight;
                break;

            case EnChannelType_FrontHeightRight:
                symmetryChannel = EnChannelType.EnChannelType_FrontHeightLeft;
                break;

            case EnChannelType_SurrHeightLeft:
                symmetryChannel = EnChannelType.EnChannelType_SurrHeightRight;
                break;

            case EnChannelType_SurrHeightRight:
                symmetryChannel = EnChannelType.EnChannelType_SurrHeightLeft;
                break;

            case EnChannelType_RearHeightLeft:
                symmetryChannel = EnChannelType.EnChannelType_RearHeightRight;
                break;

            case EnChannelType_RearHeightRight:
                symmetryChannel = EnChannelType.EnChannelType_RearHeightLeft;
                break;

            case EnChannelType_FrontDolbyLeft:
                symmetryChannel = EnChannelType.EnChannelType_FrontDolbyRight;
                break;

            case EnChannelType_FrontDolbyRight:
                symmetryChannel = EnChannelType.EnChannelType_FrontDolbyLeft;
                break;

            case EnChannelType_SurrDolbyLeft:
                symmetryChannel = EnChannelType.EnChannelType_SurrDolbyRight;
                break;

            case EnChannelType_SurrDolbyRight:
                symmetryChannel = EnChannelType.EnChannelType_SurrDolbyLeft;
                break;

            case EnChannelType_SBDolbyLeft:
                symmetryChannel = EnChannelType.EnChannelType_SBDolbyRight;
                break;

            case EnChannelType_SBDolbyRight:
                symmetryChannel = EnChannelType.EnChannelType_SBDolbyLeft;
                break;

            case EnChannelType_TopFrontLeft:
                symmetryChannel = EnChannelType.EnChannelType_TopFrontRight;
                break;

            case EnChannelType_TopFrontRight:
                symmetryChannel = EnChannelType.EnChannelType_TopFrontLeft;
                break;

            case EnChannelType_TopMiddleLeft:
                symmetryChannel = EnChannelType.EnChannelType_TopMiddleRight;
                break;

            case EnChannelType_TopMiddleRight:
                symmetryChannel = EnChannelType.EnChannelType_TopMiddleLeft;
                break;

            case EnChannelType_TopBackLeft:
                symmetryChannel = EnChannelType.EnChannelType_TopBackRight;
                break;

            case EnChannelType_TopBackRight:
                symmetryChannel = EnChannelType.EnChannelType_TopBackLeft;
                break;

            case EnChannelType_FrontWideLeft:
                symmetryChannel = EnChannelType.EnChannelType_FrontWideRight;
                break;

            case EnChannelType_FrontWideRight:
                symmetryChannel = EnChannelType.EnChannelType_FrontWideLeft;
                break;

            case EnChannelType_SurrLeftB:
                symmetryChannel = EnChannelType.EnChannelType_SurrRightB;
                break;

            case EnChannelType_SurrRightB:
                symmetryChannel = EnChannelType.EnChannelType_SurrLeftB;
                break;

            case EnChannelType_SurrLeftC:
                symmetryChannel = EnChannelType.EnChannelType_SurrRightC;
                break;

            case EnChannelType_SurrRightC:
                symmetryChannel = EnChannelType.EnChannelType_SurrLeftC;
                break;

            case EnChannelType_FrontHeightWideLeft:
                symmetryChannel = EnChannelType.EnChannelType_FrontHeightWideRight;
                break;

            case EnChannelType_FrontHeightWideRight:
                symmetryChannel = EnChannelType.EnChannelType_FrontHeightWideLeft;
                break;

            case EnChannelType_SBHeightLeft:
                symmetryChannel = EnChannelType.EnChannelType_SBHeightRight;
                break;

            case EnChannelType_SBHeightRight:
                symmetryChannel = EnChannelType.EnChannelType_SBHeightLeft;
                break;

            default:
                break;
        }

        return symmetryChannel;
    }

    /**
     * Counts one retry of the port-23 query made in the GetDeviceInfo step of
     * executeTransferMultEqData.
     */
    void setRetryCount(){
        mRetryCounter++;
    }

    void clearRetryCount(){
        mRetryCounter = 0;
    }
}
