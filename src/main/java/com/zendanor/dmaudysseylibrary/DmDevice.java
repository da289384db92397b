package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link DmDevice} manages DM device.
 * 
 */
public class DmDevice {

	/**
	 * Static copy of the model name that every constructor overwrites, so all instances see the
	 * model of the most recently constructed DmDevice.
	 */
	static String modelName;
	
	/**
	 * Listener notified when the calibration is completed.
	 */
	private final CompleteCalibrateListener mCompleteCalibrateListener = new CompleteCalibrateListener()
	{
		// Passes the device's completion result straight to the UI listener, which must already be
		// set through initWithDevice, calibrate or another method that stores it, because there is
		// no null check here.
		@Override
		public void onCompleteCalibration( boolean result, DmError dmError )
		{
			mConnectDeviceUiListener.onCompleteCalibrationFromDmDevice( result, dmError );
		}
	};
	
	/**
	 * Listener to start the calibration.
	 */
	private final CalibrateListener mCalibrateListener = new CalibrateListener()
	{
		// Called with a measurement status. Each known measuring error updates the cached device
		// status before the UI hears of it, so that later prechecks in calibrate or
		// startSubwooferLevelMatching reject at once instead of calling the device.
		@Override
		public void onCalibrateGetResponseFromDeviceController(
			EnCalibrationStatus status,
			EnChannelType channelType,
			float progress,
			DmError error
		)
		{
			// Only the mic, headphone and BTTX error codes change the status flags; any other
			// code, or a null error, leaves DeviceStatus untouched.
			if( error != null ) {
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringMicError == error.getErrorCode() ) {
					mDeviceStatus.setMicPlugged( false );	//Mic removed.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringHeadphoneError == error.getErrorCode() ) {
					mDeviceStatus.setHpPlugged( true );	//HP connected.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringBTTXError == error.getErrorCode() ) {
					mDeviceStatus.setBTTXConnected( false );	//BTTX disconnected.
				}
			}
			// The UI receives status, channel and progress with a null error, so errors from this
			// path reach the UI only through the updated plug flags.
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( status, channelType, progress, null );
		}
		
		// Progress updates get the same error-to-flag handling as plain responses and are reported
		// to the UI through the same callback, so the UI cannot tell the two apart.
		@Override
		public void onCalibrateGetResponseProgressFromDeviceController(
			EnCalibrationStatus status,
			EnChannelType channelType,
			float progress,
			DmError error
		)
		{
			if( error != null ) {
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringMicError == error.getErrorCode() ) {
					mDeviceStatus.setMicPlugged( false );	//Mic removed.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringHeadphoneError == error.getErrorCode() ) {
					mDeviceStatus.setHpPlugged( true );	//HP connected.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringBTTXError == error.getErrorCode() ) {
					mDeviceStatus.setBTTXConnected( false );	//BTTX disconnected.
				}
			}
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( status, channelType, progress, null );
		}
		
		// The start-of-channel result is reported as a Measuring status with no channel type and
		// zero progress, and unlike the response callbacks it does pass the error on.
		@Override
		public void onCalibrateStartChannelFromDeviceController( boolean result, DmError dmError )
		{
			if( dmError != null ) {
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringMicError == dmError.getErrorCode() ) {
					mDeviceStatus.setMicPlugged( false );	//Mic removed.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringHeadphoneError == dmError.getErrorCode() ) {
					mDeviceStatus.setHpPlugged( true );	//HP connected.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringBTTXError == dmError.getErrorCode() ) {
					mDeviceStatus.setBTTXConnected( false );	//BTTX disconnected.
				}
			}
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( EnCalibrationStatus.EnCalibrationState_Measuring, null, 0.0f, dmError );
		}
		
		// The result of setting the measurement position is reported as a SetPosition status with
		// no channel and zero progress, together with the device's error.
		@Override
		public void onCalibrateSetPositionNumberFromDeviceController( final boolean result, final DmError dmError )
		{
			if( dmError != null ) {
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringMicError == dmError.getErrorCode() ) {
					mDeviceStatus.setMicPlugged( false );	//Mic removed.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringHeadphoneError == dmError.getErrorCode() ) {
					mDeviceStatus.setHpPlugged( true );	//HP connected.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringBTTXError == dmError.getErrorCode() ) {
					mDeviceStatus.setBTTXConnected( false );	//BTTX disconnected.
				}
			}
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( EnCalibrationStatus.EnCalibrationStatus_SetPosition, null, 0.0f, dmError );
		}

		// Lists of channels that the device found missing during measurement are passed to the UI
		// unchanged.
		@Override
		public void onCalibrationNoneSpeakerNotificationFromDeviceController( ArrayList<Channel> arrSpeakerSetupError )
		{
			mConnectDeviceUiListener.onCalibrationNoneSpeakerNotificationFromDmDevice( arrSpeakerSetupError );
		}
		
		// Lists of channels reported with reversed polarity are passed to the UI unchanged.
		@Override
		public void onCalibrationReverseReversePolaritySpeakerNotificationFromDeviceController( ArrayList<Channel> arrPolaritySetupError )
		{
			mConnectDeviceUiListener.onCalibrationReverseSpeakerNotificationFromDmDevice( arrPolaritySetupError );
		}

		// Final callback of a measurement run. The UI is told first, then the status flags are
		// updated, and for four error kinds the device operation is aborted.
		@Override
		public void onCalibrationFinished(  EnChannelType lastChannel, float progress, DmError dmError  )
		{
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( EnCalibrationStatus.EnCalibrationState_Finish, lastChannel, 0.0f, dmError );
			if( dmError != null ) {
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringMicError == dmError.getErrorCode() ) {
					mDeviceStatus.setMicPlugged( false );	//Mic removed.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringHeadphoneError == dmError.getErrorCode() ) {
					mDeviceStatus.setHpPlugged( true );	//HP connected.
				}
				if( mDeviceStatus != null && EnErrorCode.EnErrorCode_MeasuringBTTXError == dmError.getErrorCode() ) {
					mDeviceStatus.setBTTXConnected( false );	//BTTX disconnected.
				}
				// Noise errors also trigger an abort, although they do not change any status flag
				// above.
				if( EnErrorCode.EnErrorCode_MeasuringMicError == dmError.getErrorCode() || EnErrorCode.EnErrorCode_MeasuringNoiseError == dmError.getErrorCode() 
						|| EnErrorCode.EnErrorCode_MeasuringHeadphoneError == dmError.getErrorCode() || EnErrorCode.EnErrorCode_MeasuringBTTXError == dmError.getErrorCode()  )
				{
					// Runs the abort on the thread that delivered this callback; its result comes
					// back through mCancelCalibrateListener.
					cancelCalibrationAbort();
				}
			}
		}
	};
	
	/**
	 * 端末のCancel処理が終了したことを通知します。
	 */
	private final CancelCalibrateListener mCancelCalibrateListener = new CancelCalibrateListener()
	{
		// Forwards the device's cancel or abort result to the UI listener.
		@Override
		public void onCancelCalibrateListener( boolean result, DmError dmError )
		{
			mConnectDeviceUiListener.onCancelCalibrationFromDmDevice( result, dmError );
		}
	};
	
	/**
	 * Works like a small background task: onPreExecute runs in the constructor on the creating
	 * thread, doInBackground runs on a worker thread, and onPostExecute is posted to the main
	 * thread.
	 */
	private class DeviceExecuteCancelOperationTask
	{
		/**
		 * Notifies the UI that cancelling has started as soon as the task object is created,
		 * before execute is called.
		 */
		public DeviceExecuteCancelOperationTask()
		{
			onPreExecute();
		}
		
		/**
		 * Each call creates its own single-thread executor, so separate cancel requests do not
		 * queue behind each other.
		 */
		public void execute() {
			// Calling shutdown right after submitting lets the one queued job finish and then lets
			// the worker thread end, without blocking the caller.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			// The handler is bound to the main looper, so onPostExecute reaches the UI thread
			// whichever thread called execute.
			final Handler handler = new Handler(Looper.getMainLooper());
			executor.execute(new Runnable() {
				@Override
				public void run()
				{
					doInBackground();
	                handler.post(new Runnable() {
						@Override
						public void run()
						{
							onPostExecute();
						}
					});
				}
			});
			executor.shutdown();
		}
		
		/**
		 * Tells the UI that a cancel task is starting; the UI listener must be set at this point.
		 */
		protected void onPreExecute()
		{
			mConnectDeviceUiListener.onDeviceConnectedStartCancelTask();
		}

		/**
		 * Sends the abort-type cancel request to the device off the main thread; the device's
		 * answer arrives through mCancelCalibrateListener, and the returned value is null and not
		 * read.
		 */
		protected String doInBackground()
		{
			mDeviceController.executeCancelOperation(mCancelCalibrateListener, EnCancelCalibrationStatus.EnCancelCalibrationStatus_AbortOperation);
			return null;
		}

		/**
		 * Runs on the main thread after the background cancel call has returned.
		 */
		protected void onPostExecute()
		{
			mConnectDeviceUiListener.onDeviceConnectedEndCancelTask();
		}
	}

	/**
	 * Listener to register the DM device.
	 */
	private final ConnectDeviceListener mConnectDeviceListener = new ConnectDeviceListener()
	{
		// On a successful connection the height-speaker groups are built before the UI is
		// notified, so getHeightSpeaker already answers inside the UI callback. If the device
		// status is still unset, getMeasurementChannels returns null and no groups are built.
		@Override
		public void onDeviceConnectedFromDeviceController( boolean result, DmError dmError )
		{
			if( result ) {
				findHeightSpeakers(getMeasurementChannels() );
			}
			
			// The UI listener is optional during connection; without one the result is dropped.
			if( mConnectDeviceUiListener != null ) {
				mConnectDeviceUiListener.onDeviceConnectedFromDmDevice( result, dmError );
			}
		}

		// The AVR information step reports through the same UI callback as the connect step.
		@Override
		public void onDeviceConnectedGetAVRInfoFromDeviceController( boolean result, DmError dmError )
		{
			if( mConnectDeviceUiListener != null ) {
				mConnectDeviceUiListener.onDeviceConnectedFromDmDevice( result, dmError );
			}
		}

		// Entering measurement mode is also reported through onDeviceConnectedFromDmDevice, so the
		// UI tells these steps apart only by the order of the calls.
		@Override
		public void onDeviceConnectedEnterAudysseyFromDeviceController( final boolean result, final DmError dmError )
		{
			if( mConnectDeviceUiListener != null ) {
				mConnectDeviceUiListener.onDeviceConnectedFromDmDevice( result, dmError );
			}
		}

		// The AVR status result has its own UI callback, unlike the other connection steps.
		@Override
		public void onDeviceConnectedGetGetAVRStatusFromDeviceController( final boolean result, final DmError dmError )
		{
			LogUtil.d( "AVR Status was obtained" );
			if( mConnectDeviceUiListener != null ) {
				mConnectDeviceUiListener.onDeviceConnectedGetGetAVRStatusFromDmDevice( result, dmError );
			}
		}
	};		// end of mConnectDeviceListener
	
	/**
	 * 端末がキャリブレーションのステータスを通知をします
	 */
	private final CalibrateDeviceUiListener mCalibrateDeviceUiListener = new CalibrateDeviceUiListener()
	{
		// Ignores this callback; only the status variant below is forwarded.
		@Override
		public void onCalibrateFromDmDevice( boolean result, DmError error )
		{
			
		}
		
		// Forwards the calibration status, including its error, to the UI listener, which must
		// already be set.
		@Override
		public void onCalibrationStatusFromDmDevice(
			EnCalibrationStatus status,
			EnChannelType channelType,
			float progress,
			DmError error
		)
		{
			mConnectDeviceUiListener.onCalibrateGetResponseFromDmDevice( status, channelType, progress, error );
		}
	};
	
	//Member variables of DmDevice class
	private final String mUuid;
	/**
	 * The identity fields are fixed at construction and never change afterwards.
	 */
	private final String mIpAddress;
	private final String mFriendlyName;
	private final String mPortNum;
	private final String mModelName;
	/**
	 * Null until setDeviceStatus is called and reset to null by initWithDevice; most getters
	 * return null, false or a default while it is null.
	 */
	private DeviceStatus mDeviceStatus;
	private DeviceInfo mDeviceInfo;
	/**
	 * Replaced by initWithDevice, calibrate, getMeasurementWithPosition and operationCancel, so
	 * callbacks go to whichever listener was passed last.
	 */
	private ConnectDeviceUiListener mConnectDeviceUiListener;
	/**
	 * Created lazily by most operations, replaced in initWithDevice and transferMultEqData, and
	 * set to null by cancelTransferMultEqData.
	 */
	private DeviceController mDeviceController;
	
	/**
	 * Working array of channels whose skip flags the UI edits; filled lazily from mDeviceStatus
	 * and not cleared by initWithDevice.
	 */
	private Channel[] mMeasurementChannels;
	private boolean mDynamicEq;
	private boolean mDynamicVolume;
	private boolean mLfc;
	
	/**
	 * Subwoofer setup chosen by the user; while null, getSubwooferSetup falls back to the device
	 * status.
	 */
	private SWSetup mSubwooferSetup;
	
	private EnSpeakerPreset mPresetOption;
	/**
	 * Up to three groups of height channel types, each holding channels of one rank; built by
	 * findHeightSpeakers and read through getHeightSpeaker with a 1-based index.
	 */
	ArrayList<ArrayList<EnChannelType>> mlstHeightSpeakers;
	
	/**
	 * Outcome of the last createMultEqData call; null before the first call.
	 */
	private EnCreateMultEqErrorCode mCreateMultEQError;
	
	/**
	 * Initialize {@link DmDevice}.
	 *
	 * @param modelName Model name.
	 * @param uuid UUID.
	 * @param ipAddress IP address.
	 * @param friendlyName Friendly Name.
	 * @param portNum Port number.
	 */
	public DmDevice(
		final String modelName,
		final String uuid,
		final String ipAddress,
		final String friendlyName,
		final String portNum
	)
	{
		mModelName = modelName;
		// Also overwrites the shared static model name for every instance.
		DmDevice.modelName = modelName;
		mUuid = uuid;
		mIpAddress = ipAddress;
		mFriendlyName = friendlyName;
		mPortNum = portNum;
	}
	
	/**
	 * Get the model name.
	 *
	 * @return Model name.
	 */
	public String getModelName()
	{
		// Returns the model name given to the constructor, which createMultEqData and
		// transferMultEqData compare against.
		return mModelName;
	}
	
	/**
	 * Get the friendly name.
	 *
	 * @return Friendly name.
	 */
	public String getFriendlyName()
	{
		return mFriendlyName;
	}
	
	/**
	 * Get the UUID.
	 *
	 * @return UUID.
	 */
	String getUuid()
	{
		return mUuid;
	}
	
	/**
	 * Get the MAC address.
	 *
	 * @return MAC address.
	 */
	public String macAddress()
	{
		// Takes the last 12 characters of the UUID, e.g. a UUID ending in 0011aabbccdd gives
		// 0011AABBCCDD; a UUID shorter than 12 characters makes substring throw
		// StringIndexOutOfBoundsException.
		String suffix = mUuid.substring( mUuid.length() - 12 );
		
		return suffix.toUpperCase();
	}
	
	/**
	 * Get the IP address.
	 *
	 * @return IP address.
	 */
	public String getIpAddress()
	{
		return mIpAddress;
	}
	
	/**
	 * Get the port number.
	 *
	 * @return Port number.
	 */
	public int getPortNum()
	{
		// An empty port string gives 0; any other text is parsed as a decimal integer, so "8080"
		// gives 8080 and a non-numeric value throws NumberFormatException.
		if( mPortNum.equals("") ) {
			return Integer.valueOf("0");
		} else {
			return Integer.valueOf( mPortNum );
		}
	}

	/**
	 * Get the measurement channels.
	 *
	 * @return Measurement channels.
	 */
	public Channel[] getMeasurementChannels()
	{
		// Copies the status's channel array into the cache only on the first call after the status
		// is set; later calls return the cache even if the status changes, and null while both are
		// unset.
		if( mDeviceStatus != null && mMeasurementChannels == null ) {
			mMeasurementChannels = mDeviceStatus.getMeasurementChannels();
		}
		return mMeasurementChannels;
	}
	
	/**
	 * Set the measurement channels.
	 *
	 * @param channels Measurement channels.
	 */
	public void setMeasurementChannels( final Channel[] channels )
	{
		// Calls made before a device status exists are ignored, so the cache cannot be filled
		// ahead of connection.
		if( mDeviceStatus != null ) {
			mMeasurementChannels = channels;
		}
	}

	/**
	 * Get the measurement-not-connected channels.
	 *
	 * @return Measurement-not-connected channels.
	 */
	public Channel[] getMeasurementNotConnectedChannels()
	{
		if( mDeviceStatus != null ) {
			// Reads straight from the device status on every call; nothing is cached.
			return mDeviceStatus.getNotConnectedChannelArray();
		} else {
			return null;
		}
	}
	
	/**
	 * Get the temporary measurement channel.
	 *
	 * @return Temporary measurement channel.
	 */
	public Channel[] getTemporaryMeasurementChannels()
	{
		if( mDeviceStatus != null ) {
			return mDeviceStatus.getTemporaryMeasurementChannels();
		} else {
			return null;
		}
	}
	
	/**
	 * Get the channel type and speaker setting for the speaker set to be measured.
	 */
	public TreeMap<EnChannelType,EnSpeakerConnect> getMeasurementChannelSpeakerConnect()
	{
		// The TreeMap orders entries by channel-type enum order, and a later channel with the same
		// type overwrites an earlier one.
		TreeMap<EnChannelType,EnSpeakerConnect> mMeasurementSpeakerConnect = new TreeMap<EnChannelType, EnSpeakerConnect>();
		
		Channel[] measurementChannels = new Channel[]{};
		
		// With no cached channels this reads the device status directly, so mDeviceStatus must be
		// non-null in that case.
		if( mMeasurementChannels == null ) {
			measurementChannels = mDeviceStatus.getMeasurementChannels();
		} else {
			measurementChannels = getMeasurementChannels();
		}
		
		for( Channel channel : measurementChannels ) {
			mMeasurementSpeakerConnect.put( channel.getChannelType(), channel.getSpeakerConfig() );
		}
	
		return mMeasurementSpeakerConnect;
	}

	/**
	 * Reset the skip measurement of every channel from its speaker setting.
	 */
	public void resetAllSkipMeasurement()
	{
		// Channels configured as None are skipped and every other channel is measured, which
		// undoes any earlier user choice.
		for( Channel ch : getMeasurementChannels() ) {
			switch( ch.getSpeakerConfig() ) {
			case EnSpeakerConnect_None:
				ch.setSkipMeasurement( true );
				break;
			default:
				ch.setSkipMeasurement( false );
				break;
			}
		}
		// The cache is then pointed at the status's channel array and the subwoofer choice is
		// reset to the status's setup.
		setMeasurementChannels( mDeviceStatus.getMeasurementChannels() );
		setSubwooferSetup( mDeviceStatus.getSubwooferSetup() );
	}
	
	/**
	 * Set the skip measurement for the specific channel.
	 * 
	 * @param channel The channel to be set or unset.
	 * @param skip Specify whether to skip measurement (true) or not (false).
	 */
	public void setSkipMeasurement(
		Channel channel,
		boolean skip
	)
	{
		// Creates a controller on first use so that later steps have one to work with.
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		// Looks for the cached channel with the same command id and, when one matches, sets the
		// skip flag on the channel passed in.
		Channel[] measureMentChannels = getMeasurementChannels();
		
		//Change the skip measurement
		for( Channel ch : measureMentChannels ) {
			if( ch.getCommandId().equals( channel.getCommandId() ) ) {
				channel.setSkipMeasurement( skip );
				break;
			}
		}
		
		// Spreads the new flag to dependent speakers and notifies the UI listener if one is set.
		updateRelatedChannelStatus( channel, getMeasurementChannels() );
	}
	
	/**
	 * Set the skip measurement of the related channel.
	 * 
	 * @param channel Channel that is to be set or unset.
	 */
	public void setSymmetryChannelSkip(
		Channel channel,
		Channel[] arguChannels
	)
	{
		// The controller maps a channel type to its mirror type, and the first channel of that
		// type in arguChannels gets the same skip flag. mDeviceController must be non-null here.
		EnChannelType anyPositionChannelType = channel.getChannelType();
		EnChannelType targetChannelType = mDeviceController.getSymmetryChannel( anyPositionChannelType );
		
		if( targetChannelType != null ) { 
			for( Channel channelRegistrated : arguChannels ) {
				if( channelRegistrated.getChannelType().equals( targetChannelType ) ) {
					channelRegistrated.setSkipMeasurement( channel.isSkipMeasurement() );
					break;
				}
			}
		}
		// Stores arguChannels as the cache even when no mirror channel was found; this is ignored
		// while the device status is unset.
		setMeasurementChannels( arguChannels );
	}
	
	/**
	 * Runs three passes over the channels. Each pass takes the height channels not yet grouped
	 * with the lowest rank from 1 to 9 and keeps every channel of that rank. For example,
	 * front-height, top-middle and rear-height pairs give [FH], [TM], [RH], and the swap below
	 * makes the order [FH], [RH], [TM].
	 */
	private void findHeightSpeakers( Channel[] arrSpeakers )
	{
		int idx, heightidx, lastHeightIdx = -1;
		ArrayList<EnChannelType> lstTemp;
		
		if( arrSpeakers != null ) {
			// The groups are rebuilt from scratch, so isHeightSpeakerAdded only sees groups added
			// during this run.
			mlstHeightSpeakers = new ArrayList<ArrayList<EnChannelType>>();
			
			for( idx = 1; idx <= 3; idx++ ) {
				lstTemp = new ArrayList<EnChannelType>();
				lastHeightIdx = -1;
				for( Channel ch : arrSpeakers ) {
					// Skips channels already placed in an earlier pass, so each pass moves on to
					// the next rank.
					if( !isHeightSpeakerAdded( ch.getChannelType() ) ) {
						heightidx = 0;
						switch( ch.getChannelType() ) {
						case EnChannelType_FrontHeightLeft:
						case EnChannelType_FrontHeightRight:
							heightidx = 1;
							break;
						case EnChannelType_FrontDolbyLeft:
						case EnChannelType_FrontDolbyRight:
							heightidx = 2;
							break;
						case EnChannelType_TopFrontLeft:
						case EnChannelType_TopFrontRight:
							heightidx = 3;
							break;
						case EnChannelType_SurrHeightLeft:
						case EnChannelType_SurrHeightRight:
							heightidx = 4;
							break;
						case EnChannelType_SurrDolbyLeft:
						case EnChannelType_SurrDolbyRight:
							heightidx = 5;
							break;
						case EnChannelType_TopMiddleLeft:
						case EnChannelType_TopMiddleRight:
							heightidx = 6;
							break;
						case EnChannelType_TopBackLeft:
						case EnChannelType_TopBackRight:
							heightidx = 7;
							break;
						case EnChannelType_SBDolbyLeft:
						case EnChannelType_SBDolbyRight:
						case EnChannelType_SBDolbyCenter:
							heightidx = 8;
							break;
						case EnChannelType_RearHeightLeft:
						case EnChannelType_RearHeightRight:
							heightidx = 9;
							break;
						default:
							break;
						}
						//Keep only the not yet added height speakers with the lowest rank
						if( heightidx > 0 ) {
							if( -1 == lastHeightIdx ) {
								lastHeightIdx = heightidx;
								lstTemp.add( ch.getChannelType() );
								
							} else if( heightidx < lastHeightIdx ) {
								lastHeightIdx = heightidx;
								lstTemp.clear();
								lstTemp.add( ch.getChannelType() );
								
							} else if( heightidx == lastHeightIdx ) {
								lastHeightIdx = heightidx;
								lstTemp.add( ch.getChannelType() );
							}
						}
					}
				}
				// A pass that finds no ungrouped height channel adds nothing, so fewer than three
				// groups may exist.
				if( lstTemp.size() > 0 ) {
					mlstHeightSpeakers.add( new ArrayList<EnChannelType>( lstTemp ) );
				}
			}
			//Swap the 2nd and 3rd groups when three groups were found
			if( 3 == mlstHeightSpeakers.size() ) {
				Collections.swap( mlstHeightSpeakers, 1, 2 );
			}
		}
	}

	/**
	 * Returns true when the type is in any group built so far; a null group list gives false, and
	 * any exception is swallowed and also gives false.
	 */
	private boolean isHeightSpeakerAdded(
		EnChannelType channel
	)
	{
		try {
			if( mlstHeightSpeakers != null ) {
				for( ArrayList<EnChannelType> arrChannel : mlstHeightSpeakers ) {
					if( arrChannel != null ) {
						for( EnChannelType ch : arrChannel ) {
							if( ch == channel ) {
								return true;
							}
						}
					}
				}
			}
		} catch( Exception e ) {
		}
		return false;
	}
	
	/**
	 * The index is 1-based. An index outside 1 to the group count, or a null group list, makes get
	 * throw, and the catch returns the empty list instead. On success the stored group list itself
	 * is returned.
	 */
	public ArrayList<EnChannelType> getHeightSpeaker(
		int index
	)
	{
		ArrayList<EnChannelType> arrRet = new ArrayList<EnChannelType>();
		
		try {
			arrRet = mlstHeightSpeakers.get( index - 1 );
		} catch( Exception e ) {
			
		}
		
		return arrRet;
	}

	/**
	 * True when the type is in the given height group; a missing group counts as an empty list and
	 * gives false.
	 */
	private boolean isHeightSpeaker(
		EnChannelType channel,
		int index
	)
	{
		try {
			for( EnChannelType ch : getHeightSpeaker( index ) ) {
				if( ch == channel ) {
					return true;
				}
			}
		} catch( Exception e ) {
			
		}
		return false;
	}

	/**
	 * Compares enum constants by identity; a null input list throws NullPointerException.
	 */
	private boolean isInSpeakerList(
		ArrayList<EnChannelType> inputarray,
		EnChannelType channelType
	)
	{
		for( EnChannelType ch : inputarray ) {
			if( ch == channelType ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each of these helpers builds a new list through an anonymous ArrayList subclass on every
	 * call, so callers can add to the result without changing shared data.
	 */
	private ArrayList<EnChannelType> getSurroundSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_SurrLeft );
			add( EnChannelType.EnChannelType_SurrLeftA );
			add( EnChannelType.EnChannelType_SurrLeftB );
			add( EnChannelType.EnChannelType_SurrLeftC );
			add( EnChannelType.EnChannelType_SurrRight );
			add( EnChannelType.EnChannelType_SurrRightA );
			add( EnChannelType.EnChannelType_SurrRightB );
			add( EnChannelType.EnChannelType_SurrRightC );
		}};
	}
	
	private ArrayList<EnChannelType> getSurroundBackSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_SBackLeft );
			add( EnChannelType.EnChannelType_SBackRight );
			add( EnChannelType.EnChannelType_SBackCenter );
		}};
	}
	
	private ArrayList<EnChannelType> getSurroundDolbySpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_SurrDolbyLeft );
			add( EnChannelType.EnChannelType_SurrDolbyRight );
		}};
	}
	
	private ArrayList<EnChannelType> getFrontWideSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_FrontWideLeft );
			add( EnChannelType.EnChannelType_FrontWideRight );
		}};
	}


	private ArrayList<EnChannelType> getSurroundBackDolbySpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_SBDolbyLeft );
			add( EnChannelType.EnChannelType_SBDolbyRight );
			add( EnChannelType.EnChannelType_SBDolbyCenter );
		}};
	}
	
	private ArrayList<EnChannelType> getFrontHeightSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_FrontHeightLeft );
			add( EnChannelType.EnChannelType_FrontHeightRight );
		}};
	}
	
	private ArrayList<EnChannelType> getTopFrontSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_TopFrontLeft );
			add( EnChannelType.EnChannelType_TopFrontRight );
		}};
	}
	
	private ArrayList<EnChannelType> getFrontDolbySpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_FrontDolbyLeft );
			add( EnChannelType.EnChannelType_FrontDolbyRight );
		}};
	}
	
	private ArrayList<EnChannelType> getTopMiddleSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_TopMiddleLeft );
			add( EnChannelType.EnChannelType_TopMiddleRight );
		}};
	}
	
	private ArrayList<EnChannelType> getTopBackSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_TopBackLeft );
			add( EnChannelType.EnChannelType_TopBackRight );
		}};
	}
	
	private ArrayList<EnChannelType> getRearHeightSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_RearHeightLeft );
			add( EnChannelType.EnChannelType_RearHeightRight );
		}};
	}
	
	private ArrayList<EnChannelType> getSurroundHeightSpeakers()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_SurrHeightLeft );
			add( EnChannelType.EnChannelType_SurrHeightRight );
		}};
	}
	
	private ArrayList<EnChannelType> getCenterSpeaker()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_Center );
		}};
	}
	
	private ArrayList<EnChannelType> getCenterHeightSpeaker()
	{
		return new ArrayList<EnChannelType>()
		{{
			add( EnChannelType.EnChannelType_FrontHeightCenter );
		}};
	}
	
	private ArrayList<EnChannelType> getTopSurroundSpeaker()
	{
		return new ArrayList<EnChannelType>()
		{{
			// The Overhead channel type is used as the top surround speaker in the dependency
			// rules.
			add( EnChannelType.EnChannelType_Overhead );		//Top Surround
		}};
	}
	
	/**
	 * Marks a channel as skipped only when skip is true; a false value leaves it unchanged.
	 */
	private void deSelectSpeaker(
		Channel channel,
		boolean skip
	)
	{
		if( skip ) {
			channel.setSkipMeasurement( true );
		}
	}
	
	/**
	 * Marks a channel as measured only when skip is false; a true value leaves it unchanged.
	 */
	private void selectSpeaker(
		Channel channel,
		boolean skip
	)
	{
		if( !skip ) {
			channel.setSkipMeasurement( false );
		}
	}
	
	/**
	 * Skips every channel in arguChannels whose type is in arrData; the others are left as they
	 * are.
	 */
	private void deSelectSpeakersIfExistInList(
		Channel[] arguChannels,
		ArrayList<EnChannelType> arrData
	)
	{
		for( Channel ch : arguChannels ) {
			if( isInSpeakerList( arrData, ch.getChannelType() ) ) {
				deSelectSpeaker( ch, true );
			}
		}
	}
	
	/**
	 * Selects every channel in arguChannels whose type is in arrData; the others are left as they
	 * are.
	 */
	private void selectSpeakersIfExistInList(
		Channel[] arguChannels,
		ArrayList<EnChannelType> arrData
	)
	{
		for( Channel ch : arguChannels ) {
			if( isInSpeakerList( arrData, ch.getChannelType() ) ) {
				selectSpeaker( ch, false );
			}
		}
	}
	
	/**
	 * Surround-back Dolby channels need two surround-back speakers. When zero or one is selected
	 * in channelList and any Dolby surround-back channel in the cache is still measured, two
	 * surround-back speakers are forced on.
	 */
	private void updateSBCountOnSBDolbyStatus(
		Channel[] channelList
	)
	{
		if( surroundBackCount( channelList ) == 0 || 1 == surroundBackCount( channelList ) ) {
			boolean bFlg = false;
			for( Channel channel : getMeasurementChannels() ) {
				EnChannelType channelType1 = channel.getChannelType();
				if( isInSpeakerList( getSurroundBackDolbySpeakers(), channelType1 ) && !channel.isSkipMeasurement() ) {
					bFlg = true;
				}
			}
			if(	bFlg ) {
				setSurroundBackCount( 2, channelList );
			}
		}
	}
	
	/**
	 * The reverse rule: with zero or one surround-back selected, every measured surround-back
	 * Dolby channel in the cache is skipped, and the dependency update then runs from the last one
	 * changed.
	 */
	private void setSurroundBackDolbyStatusOnSBCount(
		Channel[] channelList
	)
	{
		Channel selectedChannel = null;
		if( surroundBackCount( channelList ) == 0 || 1 == surroundBackCount( channelList ) ) {
			for( Channel channel : getMeasurementChannels() ) {
				EnChannelType channelType1 = channel.getChannelType();
				if( isInSpeakerList( getSurroundBackDolbySpeakers(), channelType1 ) && !channel.isSkipMeasurement() ) {
					channel.setSkipMeasurement( true );
					selectedChannel = channel;
				}
			}
		}
		if( selectedChannel != null ) {
			updateRelatedChannelStatus( selectedChannel, channelList );
		}
	}
	
	/**
	 * Central dependency rule. Skipping a channel skips what depends on it, for example skipping a
	 * surround also skips surround back, wides, height groups 2 and 3, top surround, center height
	 * and surround Dolby. Selecting a channel selects what it needs, for example a group-3 height
	 * speaker selects the surrounds and height groups 1 and 2.
	 */
	void updateRelatedChannelStatus(
		Channel channel,	//Skip measurement setting for the specified channel
		Channel[] channelList
	)
	{
		ArrayList<EnChannelType> arrSpeakerList;
		
		EnChannelType channelType = channel.getChannelType();
		
		// In the skip branch only the first matching case applies, tested in this order: center,
		// surround, surround back, height group 1, height group 2. Other channel types add nothing
		// here.
		if( channel.isSkipMeasurement() ) {		//setting state: skip = true, deselected = true
			
			arrSpeakerList = new ArrayList<EnChannelType>();
			if( isInSpeakerList( getCenterSpeaker(), channelType ) ) {
				arrSpeakerList.addAll( getCenterHeightSpeaker() );
			} else if( isInSpeakerList( getSurroundSpeakers(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundBackSpeakers() );
				arrSpeakerList.addAll( getSurroundBackDolbySpeakers() );
				arrSpeakerList.addAll( getFrontWideSpeakers() );
				arrSpeakerList.addAll( getHeightSpeaker(2) );//2nd height speaker list
				arrSpeakerList.addAll( getHeightSpeaker(3) );//3rd height speaker list
				arrSpeakerList.addAll( getTopSurroundSpeaker() );
				arrSpeakerList.addAll( getCenterHeightSpeaker() );
				arrSpeakerList.addAll( getSurroundDolbySpeakers() );
				
			} 
			else if( isInSpeakerList( getSurroundBackSpeakers(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundBackDolbySpeakers() );
			}
			
			else if( isHeightSpeaker(channelType, 1) ) {//1st height speaker list
				arrSpeakerList.addAll( getHeightSpeaker(2) );//2nd height speaker list
				arrSpeakerList.addAll( getHeightSpeaker(3) );//3rd height speaker list
				arrSpeakerList.addAll( getTopSurroundSpeaker() );
				arrSpeakerList.addAll( getCenterHeightSpeaker() );
			} 
			else if( isHeightSpeaker(channelType, 2) ) {//2nd height speaker list
				arrSpeakerList.addAll( getHeightSpeaker(3) );//3rd height speaker list
				arrSpeakerList.addAll( getTopSurroundSpeaker() );
				arrSpeakerList.addAll( getCenterHeightSpeaker() );
			}
			
			deSelectSpeakersIfExistInList( channelList, arrSpeakerList );
			
		} else {		//setting state: skip = false, deselected = false
			
			arrSpeakerList = new ArrayList<EnChannelType>();
			
			// Selecting a surround back also selects the surrounds, and before that clears
			// surround-back Dolby channels when fewer than two surround backs are selected.
			if( isInSpeakerList( getSurroundBackSpeakers(), channelType )) {
				arrSpeakerList.addAll( getSurroundSpeakers() );
			setSurroundBackDolbyStatusOnSBCount( channelList );
			} else if( isInSpeakerList( getFrontWideSpeakers(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundSpeakers() );
			} else if( isHeightSpeaker(channelType, 2) ) {//2nd height speaker list
				arrSpeakerList.addAll( getSurroundSpeakers() );
				arrSpeakerList.addAll( getHeightSpeaker(1) );
			} else if( isHeightSpeaker(channelType, 3) ) {//3rd height speaker list
				arrSpeakerList.addAll( getSurroundSpeakers() );
				arrSpeakerList.addAll( getHeightSpeaker(1) );
				arrSpeakerList.addAll( getHeightSpeaker(2) );
			} else if( isInSpeakerList( getTopSurroundSpeaker(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundSpeakers() );
				arrSpeakerList.addAll( getHeightSpeaker(1) );
				arrSpeakerList.addAll( getHeightSpeaker(2) );
			} else if( isInSpeakerList( getCenterHeightSpeaker(), channelType ) ) {
				arrSpeakerList.addAll( getCenterSpeaker() );
				arrSpeakerList.addAll( getSurroundSpeakers() );
				arrSpeakerList.addAll( getHeightSpeaker(1) );
				arrSpeakerList.addAll( getHeightSpeaker(2) );
			} else if( isInSpeakerList( getSurroundDolbySpeakers(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundSpeakers() );
			} else if( isInSpeakerList( getSurroundBackDolbySpeakers(), channelType ) ) {
				arrSpeakerList.addAll( getSurroundBackSpeakers() );
				arrSpeakerList.addAll( getSurroundSpeakers() );
			} 
			// Keeps the last surround-back channel in the list, so when several exist the final
			// one decides the wireless case.
			Channel hasWiSp = null;
			for( Channel ch : channelList ) {
				if( ch.getChannelType() == EnChannelType.EnChannelType_SBackLeft || ch.getChannelType() == EnChannelType.EnChannelType_SBackRight 
						|| ch.getChannelType() == EnChannelType.EnChannelType_SBackCenter ) 
				{
					hasWiSp = ch;
				}
			}
			// When that surround-back channel is configured as a wireless speaker, selecting a
			// surround also selects either the surround-back center alone or all three
			// surround-back types.
			if( hasWiSp != null && MultEqController.isWirelessSpeaker( hasWiSp.getSpeakerConfig() ) ) {
				if( isInSpeakerList( getSurroundSpeakers(), channelType ) ) {
					if( hasWiSp.getChannelType() == EnChannelType.EnChannelType_SBackCenter ) {
						arrSpeakerList.add( EnChannelType.EnChannelType_SBackCenter );
					} else {
						arrSpeakerList.addAll(  getSurroundBackSpeakers() );
					}
				}
			}
			selectSpeakersIfExistInList( channelList, arrSpeakerList );
		}
		
		// Runs for both skip and select, so a measured Dolby surround-back channel can turn two
		// surround-back speakers back on after the steps above.
		updateSBCountOnSBDolbyStatus( channelList );
		
		//at the last, update the channel list for the caller, 
		//also inform updated skip setting
		if( mConnectDeviceUiListener != null ) {
			setMeasurementChannels( channelList );
			mConnectDeviceUiListener.onGetSpeakerSkipSettingResult( channelList );
		}
	}		//updateRelatedChannelStatus

	/**
	 * Get the count of selected surround back speakers.
	 *
	 * @param channelList Channels to count.
	 */
	public int surroundBackCount(
		Channel[] channelList
	)
	{
		// Counts measured surround-back left, right and center channels in channelList, for
		// example left measured and right skipped gives 1. It returns 0 while the cache is null,
		// even if channelList has entries.
		int isSurroundBackCount = 0;
		boolean selected;
		if( getMeasurementChannels() != null ) {
			for( Channel channel : channelList ) {
				selected = false;
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}
				if( selected ) isSurroundBackCount++;
			}
		}
		
		return isSurroundBackCount;
	}
	
	/**
	 * Rewrites the surround-back channels in channelList to match a count of 0, 1 or 2; any other
	 * count changes nothing.
	 */
	private void setSurroundBackCount( int sbCount, Channel[] channelList )
	{
		switch( sbCount ) {
		case 0:
			for( Channel channel : channelList ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//0
					channel.setSkipMeasurement( true );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( true );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					// With zero speakers a center channel is turned back into a skipped left
					// channel with command id SBL.
					channel.setChannelType( EnChannelType.EnChannelType_SBackLeft );
					channel.setCommandId( "SBL" );
					channel.setSkipMeasurement( true );		//deselect
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
					
				}
			}
			break;
			
		case 1:
			//Left is selected, Right is deselected.
			//Center is on, and the settings change from Left to center.
			for( Channel channel : channelList ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//1
					// With one speaker the left channel becomes the center type but keeps command
					// id SBL, and the right channel is skipped; for example [SBL, SBR] becomes a
					// measured, small SBC and a skipped SBR set to None.
					channel.setChannelType( EnChannelType.EnChannelType_SBackCenter );
					channel.setSkipMeasurement( false );
					channel.setCommandId( "SBL" );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( true );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				}
			}
			break;
			
		case 2:
			//Left is selected, Right is turned on.
			//Center is shut off, and the settings change from center to left.
			for( Channel channel : channelList ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//2
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					// With two speakers a center channel is turned back into a measured left
					// channel, and both sides become small.
					channel.setChannelType( EnChannelType.EnChannelType_SBackLeft );
					channel.setCommandId( "SBL" );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				}
			}
			break;
			
		default:
			break;
		} 		//end switch .....
	}
	
	/**
	 * 
	 * @return boolean type 
	 */
	public boolean isMicPlugged()
	{
		// False while no device status exists, so calibrate fails with a microphone error before
		// connection.
		if( mDeviceStatus != null ) {
			return mDeviceStatus.isMicPlugged();
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @return boolean type 
	 */
	public boolean isHPPlugged()
	{
		// False while no device status exists, so the headphone precheck passes before connection.
		if( mDeviceStatus != null ) {
			return mDeviceStatus.isHeadPhonePlugged();
		} else {
			return false;
		}
	}
	
	/**
	 * @return boolean type
	 */
	public boolean isBTTXConnected()
	{
		// False while no device status exists, so the BTTX precheck passes before connection.
		if( mDeviceStatus != null ) {
			return mDeviceStatus.isBTTXConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @return boolean type 
	 */
	public boolean isDeviceStatusOK()
	{
		// True once setDeviceStatus has been called with a non-null status, and false again after
		// initWithDevice.
		return mDeviceStatus != null;
	}

	/**
	 * Initialize the DM device.
	 * 
	 * <p>Must be called before {@link #createMultEqData(String)}.</p>
	 * <p>Must be called before {@link #setDynamicEq(boolean)}.</p>
	 * <p>Must be called before {@link #setDynamicVolume(boolean)}.</p>
	 * <p>Must be called before {@link #setLfc(boolean)}.</p>
	 */
	public void initWithDevice( final ConnectDeviceUiListener deviceUiListener )
	{
		// Starts a new connection: device info and status are cleared, a fresh controller is
		// linked to this device and the connect listener, and the first connect step runs. Results
		// arrive through mConnectDeviceListener.
		mConnectDeviceUiListener	= deviceUiListener;
		mDeviceInfo					= null;
		mDeviceStatus				= null;
		mDeviceController			= new DeviceController( mCalibrateListener );
		mDeviceController.setSelectedDevice( mConnectDeviceListener, this );
		mDeviceController.executeConnectDevice( EnConnectDeviceStatus.EnConnectDeviceStatus_SetDevice );
		//Reset dynamic EQ/LFC/Preset option.
		mDynamicEq	= true;
		mDynamicVolume	= false;
		mLfc		= false;
		mPresetOption	= EnSpeakerPreset.EnSpeakerPreset_None;
		LogUtil.d("DMS-99292>>initWithDevice>>" + mModelName);
	}
	
	/**
	 * Create a new MultEQ data.
	 * <p>{@linkplain #initWithDevice(ConnectDeviceUiListener) initWithDevice()} must be called before this method.</p>
	 */
	public MultEqData createMultEqData( final String title )
	{
		// A null or empty model name returns null and records ModelNameEmpty before any other
		// field is read.
		if( mModelName == null || mModelName.equals("") ) {
			mCreateMultEQError = EnCreateMultEqErrorCode.EnCreateMultEQErrorCode_ModelNameEmpty;
			return null;
		}
		
		MultEqData multEQData = MultEqData.initWithTitle( title );
		multEQData.setTargetModelName( mModelName );
		// From here mDeviceInfo and mDeviceStatus must both be set, because they are dereferenced
		// without checks.
		multEQData.setInterfaceVersion( mDeviceInfo.getInterfaceVersion() );
		multEQData.setAmpAssignType( mDeviceStatus.getAmpAssignType() );
		multEQData.setDynamicEq( mDynamicEq );
		multEQData.setDynamicVolume( mDynamicVolume );
		// The LFC flag is copied only when the device supports LFC; otherwise the data keeps its
		// own default.
		if( mDeviceInfo.isLfcSupport() ) {
			multEQData.setLfc( mLfc );
		}
		// Uses the user's subwoofer choice if one was set, otherwise the device status's setup.
		multEQData.setSubwooferMode( getSubwooferSetup().getSubMode() );
		multEQData.setSubwooferLayout( getSubwooferSetup().getSubLayout() );
		multEQData.setSubwooferNum( mDeviceStatus.getSubwooferNumber() );
		
		multEQData.setMultEqType( mDeviceInfo.getEnMultEqType() );
		multEQData.setLfcSupport( mDeviceInfo.isLfcSupport() );
		multEQData.setSystemDelay( mDeviceInfo.getSystemDelay() );
		multEQData.setAdcLineup( mDeviceInfo.getAdc() );
		multEQData.setAmpAssignBin( mDeviceStatus.getAssignBin() );
		multEQData.setIsAuro( mDeviceInfo.isAuro() );
		multEQData.setUpgradeInfo( mDeviceInfo.getUpgradeInfo() );
		multEQData.setDolbyVersion( mDeviceInfo.getDolbyVersion() );
		List<Channel> arrRegisterChannel = new ArrayList<Channel>();
		// The channel array must be non-null here; an empty array returns the data without
		// channels and records DetectedChannelNone.
		if( getMeasurementChannels().length > 0 ) {
			Channel[] arrTempChannel;
			arrTempChannel = getMeasurementChannels();
			for( Channel tempChannel : arrTempChannel ) {
				boolean skipMeasurement = tempChannel.isSkipMeasurement();
				LogUtil.d("723: SpeakerConfig = " + tempChannel.getChannelType() + ": " + tempChannel.getChannelReport().getEnSpeakerConnect()
						+ ", skipped: " + skipMeasurement);
				LogUtil.d("703: channel.getChannelType() = " + tempChannel.getChannelType());
				// Only channels still selected for measurement go into the detected list, in cache
				// order.
				if( skipMeasurement == false ) {
					arrRegisterChannel.add( tempChannel );
				}
			}
			Channel[] _arrRegisterChannel = new Channel[arrRegisterChannel.size()];
			int i = 0;
			for( Channel c : arrRegisterChannel ){
				_arrRegisterChannel[i] = c;
				i++;
			}
			multEQData.setDetectedChannels( _arrRegisterChannel );
		} else {
			mCreateMultEQError = EnCreateMultEqErrorCode.EnCreateMultEQErrorCode_DetectedChannelNone;
			return multEQData;
		}
		
		// Success is recorded only after the detected channels are set.
		mCreateMultEQError = EnCreateMultEqErrorCode.EnCreateMultEQErrorCode_Success;
		
		return multEQData;
	}
	/**
	 * getCreateMultEQError
	 */
	public EnCreateMultEqErrorCode getCreateMultEQError()
	{
		return mCreateMultEQError;
	}
	
	/**
	 * Set the device information.
	 * 
	 * @param deviceInfo Device information.
	 */
	public void setDeviceInfo( DeviceInfo deviceInfo )
	{
		mDeviceInfo = deviceInfo;
	}

	/**
	 * Must be called with a non-null status before channel caching, plug checks or
	 * createMultEqData can work.
	 */
	public void setDeviceStatus( DeviceStatus deviceStatus )
	{
		mDeviceStatus = deviceStatus;
	}
	
	public boolean isDynamicEq()
	{
		return mDynamicEq;
	}
	
	//Reset in initWithDevice
	public void setDynamicEq( final boolean dynamicEq )
	{
		mDynamicEq = dynamicEq;
	}
	
	public boolean isDynamicVolume()
	{
		return mDynamicVolume;
	}
	
	//Reset in initWithDevice
	public void setDynamicVolume( final boolean dynamicVolume )
	{
		mDynamicVolume = dynamicVolume;
	}
	
	public boolean isLfc()
	{
		return mLfc;
	}
	
	//Reset in initWithDevice
	public void setLfc( final boolean lfc )
	{
		mLfc = lfc;
	}
	
	public EnSpeakerPreset getPresetOption()
	{
		return mPresetOption;
	}
	
	//Reset in initWithDevice
	public void setPresetOption( final EnSpeakerPreset presetOption )
	{
		mPresetOption = presetOption;
	}
	
	/**
	 * The device's answer is passed to the UI listener through mCompleteCalibrateListener.
	 */
	public void completeCalibration( DmDevice mDeviceSetUp )
	{
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		mDeviceController.completeCalibration( mCompleteCalibrateListener );
	}
	
	/**
	 * The handler uses the calling thread's looper, so this must be called on a thread that has
	 * one, such as the main thread. The cancel task is then created and run from that thread.
	 */
	public void cancelCalibration( DmDevice mDeviceSetUp )
	{
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		Handler handler = new Handler();
		handler.post( new Runnable() {
			@Override
			public void run()
			{
				new DeviceExecuteCancelOperationTask().execute();
			}
		});
	}
	
	/**
	 * Sends the abort request on the current thread; the result goes to the UI through
	 * mCancelCalibrateListener.
	 */
	private void cancelCalibrationAbort()
	{
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		mDeviceController.executeAbortOperation( mCancelCalibrateListener, EnCancelCalibrationStatus.EnCancelCalibrationStatus_AbortOperation );
	}
	
	/**
	 * Prechecks run in this order: level-matching support, microphone present, no headphone, no
	 * BTTX. The first failure is reported through listener.onNotify with progress 0 and the device
	 * is not contacted. mDeviceInfo must be set.
	 */
	public void startSubwooferLevelMatching( int position, final StartSwLevelMatchingListener listener )
	{
		EnSubwooferLevelMatchingErrorCode errorCode = null;
		
		
		if( !isSWLevelMatchingSupport() ) {
			
			errorCode = EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_NotSupprotLevelMatching;
			
		} else if( !isMicPlugged() ) {
			
			errorCode = EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError;
			
		} else if( isHPPlugged() ) {
			
			errorCode = EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError;
			
		} else if( isBTTXConnected() ) {
			
			errorCode = EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingBTTXError;
			
		}
		
		if( errorCode == null ) {
			
			// The position is zero-based against the measured, existing subwoofer channels; with
			// two such channels positions 0 and 1 start matching and 2 reports
			// SubwooferIndexInvalidValue.
			if( position < getMeasurementSubwooferCount() ) {
				mDeviceController.startSwLevelMatching( position, listener );
			} else {
			
				errorCode = EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_SubwooferIndexInvalidValue;
				
				listener.onNotify( 0, errorCode );
			}
		} else {
			
			listener.onNotify( 0, errorCode );
		}
	}
	
	public void stopSubwooferLevelMatching( final StopSwLevelMatchingListener listener )
	{
		// Needs a controller to exist already, created by initWithDevice or an earlier lazy call.
		mDeviceController.stopSwLevelMatching( listener );
	}
	
	public boolean isSWLevelMatchingSupport()
	{
		// Reads from the device info without a null check, so setDeviceInfo must come first.
		return mDeviceInfo.isSwLevelMatchingSupport();
	}
	
	public boolean isLfcSupport()
	{
		// Reads from the device info without a null check, so setDeviceInfo must come first.
		return mDeviceInfo.isLfcSupport();
	}

	/**
	 * Public form of the surround-back count rule, applied to the cached channels. Every channel
	 * is copied in its original order into a new array that replaces the cache, and the dependency
	 * update then runs from the last surround-back channel changed.
	 */
	public void setSurroundBackCount( int sbCount )
	{
		Channel selectedChannel = null;
		ArrayList<Channel> arrData = new ArrayList<Channel>();
		switch( sbCount ) {
		case 0:
			for( Channel channel : getMeasurementChannels() ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//0
					channel.setSkipMeasurement( true );		//deselect
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
					// For zero speakers the cascade starts from a skipped channel, which also
					// skips the surround-back Dolby channels.
					selectedChannel = channel;
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( true );		//deselect
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					channel.setChannelType( EnChannelType.EnChannelType_SBackLeft );
					channel.setCommandId( "SBL" );
					channel.setSkipMeasurement( true );		//deselect
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
					selectedChannel = channel;
				}
				arrData.add( channel );
			}
			break;
			
		case 1:
			//Left is selected, Right is deselected.
			//Center is on, and the settings change from Left to center.
			for( Channel channel : getMeasurementChannels() ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//1
					channel.setChannelType( EnChannelType.EnChannelType_SBackCenter );
					channel.setSkipMeasurement( false );
					channel.setCommandId( "SBL" );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
					// For one speaker the former left channel, now a center type, becomes the
					// starting point of the cascade that selects the surrounds.
					selectedChannel = channel;
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( true );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
					selectedChannel = channel;
				}
				arrData.add( channel );
			}
			break;
			
		case 2:
			//Left is selected, Right is turned on.
			//Center is shut off, and the settings change from center to left.
			for( Channel channel : getMeasurementChannels() ) {
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {		//2
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
					selectedChannel = channel;
				} else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {	
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
				} else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					channel.setChannelType( EnChannelType.EnChannelType_SBackLeft );
					channel.setCommandId( "SBL" );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Small );
					selectedChannel = channel;
				}
				arrData.add( channel );
			}
			break;
			
		default:
			break;		//Invalid value
		} 		//switch case ...
		
		//MultEQ Channel Setting
		Channel[] arguDetectedChannels = arrData.toArray( new Channel[arrData.size()] );
		setMeasurementChannels( arguDetectedChannels );
		
		// The cascade runs only if a surround-back channel was found; with none present the new
		// array is stored without further changes.
		if( selectedChannel != null ) {
			updateRelatedChannelStatus( selectedChannel, getMeasurementChannels() );
		}
	} 		//end setSurroundBackCount..........
	
	public int getMaxSubwooferCount()
	{
		// Defaults to 1 while no device status exists.
		int maxSubwooferCount = 1;
		
		if( mDeviceStatus != null ) {
			maxSubwooferCount = mDeviceStatus.getSWCountAvailable();
			LogUtil.d("getMaxSubwooferCount>>" + maxSubwooferCount);
		}
		return maxSubwooferCount;
	}
	
	public int subwooferCount()
	{
		int locSubwooferCount = 0;
		Channel[] channelList  = getMeasurementChannels();
		boolean selected;
		// Counts measured channels among the 18 subwoofer channel types listed here; unlike
		// getMeasurementSubwooferCount it ignores the speaker configuration.
		for( Channel channel : channelList ) {
			selected = false;
			if( EnChannelType.EnChannelType_SWLFE == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWMix1 == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWLeft2sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWFront2sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWLeft3sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWFrontLeft3sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWFrontLeft4sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWMix2 == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWRight2sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWBack2sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWRight3sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWFrontRight3sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWFrontRight4sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWMix3 == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWRear3sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWBackLeft4sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWMix4 == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}else if( EnChannelType.EnChannelType_SWBackRight4sp == channel.getChannelType() ) {
				selected = !channel.isSkipMeasurement();
			}
			if( selected ) locSubwooferCount++;
		}
		LogUtil.d("SubwooferCount>>" + locSubwooferCount);
		return locSubwooferCount;
	}
	
	public SWSetup getSubwooferSetup()
	{
		// Returns the user's choice if set, else the device status's setup, else null.
		SWSetup subwooferSetup = mSubwooferSetup;
		if( subwooferSetup == null && mDeviceStatus != null ) {
			subwooferSetup = mDeviceStatus.getSubwooferSetup();
		}
		return subwooferSetup;
	}
	
	public void setSubwooferSetup( SWSetup arguSubwooferSetup )
	{
		// Setting null makes getSubwooferSetup fall back to the device status again.
		mSubwooferSetup = arguSubwooferSetup;
	}

	public void updateSubwooferChannelType()
	{
		// Replaces every subwoofer channel in the cache with new ones built from the subwoofer
		// count, mode and layout. The subwoofer setup must be non-null, and the new channels are
		// added after the other channels.
		SWSetup subSetup = getSubwooferSetup();
		ArrayList<Channel> arrayData = new ArrayList<Channel>();
		int numOfSubwoofer = subSetup.getSubNum();
		EnSWMode swMode = subSetup.getSubMode();
		EnSWLayout swLayout = subSetup.getSubLayout();
		Channel channel;
		
		for( Channel ch : getMeasurementChannels() ) {
			// Subwoofer channels are recognised by "_SW" in the enum constant's string form;
			// channels without it are kept unchanged.
			if( !ch.getChannelType().toString().contains("_SW") ) {
				arrayData.add( ch );
			}
		}
		
		if( numOfSubwoofer == 0 ) {
			// With no subwoofer, one skipped LFE channel set to None is kept so the subwoofer
			// position still exists.
			if( EnSWMode.EnSWMode_Directional == swMode || EnSWMode.EnSWMode_Standard == swMode || EnSWMode.EnSWMode_Na == swMode ) {		//0
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWLFE );
				channel.setSkipMeasurement( true );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_None );
				channel.setChannelType( EnChannelType.EnChannelType_SWLFE );
				channel.setChannelId( EnChannelType.EnChannelType_SWLFE );
				arrayData.add( channel );
			}
		} else if( numOfSubwoofer == 1 ) {
			// One subwoofer in standard or unset mode gives one measured LFE channel; directional
			// mode with one subwoofer adds no subwoofer channel.
			if( EnSWMode.EnSWMode_Standard == swMode || EnSWMode.EnSWMode_Na == swMode ) {		//1
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWLFE );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWLFE );
				channel.setChannelId( EnChannelType.EnChannelType_SWLFE );
				arrayData.add( channel );
			}
		} else if( numOfSubwoofer == 2 ) {
			if( EnSWMode.EnSWMode_Standard == swMode || EnSWMode.EnSWMode_Na == swMode ) {
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix1 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix2 );
				arrayData.add( channel );
			} else if( EnSWMode.EnSWMode_Directional == swMode ) {
				// In directional mode each channel is set up as a mix channel, then its type and
				// id are replaced by the directional position, e.g. Mix1 becomes Left2sp and Mix2
				// becomes Right2sp.
				if( EnSWLayout.EnSWLayout_LeftRight == swLayout ) {		//LeftRight
					channel = new Channel();
					channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
					channel.setChannelType( EnChannelType.EnChannelType_SWLeft2sp );
					channel.setChannelId( EnChannelType.EnChannelType_SWLeft2sp );
					arrayData.add( channel );
					channel = new Channel();
					channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
					channel.setChannelType( EnChannelType.EnChannelType_SWRight2sp );
					channel.setChannelId( EnChannelType.EnChannelType_SWRight2sp );
					arrayData.add( channel );
				} else if( EnSWLayout.EnSWLayout_FrontRear == swLayout ) {		//FrontRear
					channel = new Channel();
					channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
					channel.setChannelType( EnChannelType.EnChannelType_SWFront2sp );
					channel.setChannelId( EnChannelType.EnChannelType_SWFront2sp );
					arrayData.add( channel );
					channel = new Channel();
					channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
					channel.setSkipMeasurement( false );
					channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
					channel.setChannelType( EnChannelType.EnChannelType_SWBack2sp );
					channel.setChannelId( EnChannelType.EnChannelType_SWBack2sp );
					arrayData.add( channel );
				}
			}
		} else if( numOfSubwoofer == 3 ) {
			if( EnSWMode.EnSWMode_Standard == swMode || EnSWMode.EnSWMode_Na == swMode ) {		//3
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix1 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix2 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix3 );
				arrayData.add( channel );
			} else if( EnSWMode.EnSWMode_Directional == swMode ) {
				// Three directional subwoofers give front-left, front-right and rear positions
				// built on Mix1, Mix2 and Mix3.
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWFrontLeft3sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWFrontLeft3sp );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWFrontRight3sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWFrontRight3sp );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelId( EnChannelType.EnChannelType_SWFrontRight3sp );
				channel.setChannelType( EnChannelType.EnChannelType_SWRear3sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWRear3sp );
				arrayData.add( channel );
			}
		} else if( numOfSubwoofer == 4 ) {
			if( EnSWMode.EnSWMode_Standard == swMode || EnSWMode.EnSWMode_Na == swMode ) {
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix1 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix2 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix3 );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix4 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWMix4 );
				channel.setChannelId( EnChannelType.EnChannelType_SWMix4 );
				arrayData.add( channel );
			} else if( EnSWMode.EnSWMode_Directional == swMode ) {
				// Four directional subwoofers give front-left, front-right, back-left and
				// back-right positions built on Mix1 to Mix4.
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix1 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWFrontLeft4sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWFrontLeft4sp );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix2 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWFrontRight4sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWFrontRight4sp );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix3 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWBackLeft4sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWBackLeft4sp );
				arrayData.add( channel );
				channel = new Channel();
				channel.initWithChannelType( EnChannelType.EnChannelType_SWMix4 );
				channel.setSkipMeasurement( false );
				channel.setSpeakerConfig( EnSpeakerConnect.EnSpeakerConnect_Exist );
				channel.setChannelType( EnChannelType.EnChannelType_SWBackRight4sp );
				channel.setChannelId( EnChannelType.EnChannelType_SWBackRight4sp );
				arrayData.add( channel );
			}
		}
		
		// A count above four, or a mode not handled above, leaves the list with no subwoofer
		// channel at all.
		Channel[] arrChannels = new Channel[arrayData.size()];
		
		int i = 0;
		for( Channel tempChannel : arrayData ) {
			arrChannels[i] = tempChannel;
			i++;
		}
		
		// Stored only while a device status exists; otherwise the rebuilt list is dropped.
		setMeasurementChannels( arrChannels );
		
	}
	
	private int getMeasurementSubwooferCount()
	{
		// Counts subwoofer channels, found by "_SW" in the type name, that are measured and
		// configured as Exist; this gives the upper bound for level-matching positions.
		int measurementSubwooferCount = 0;
		for( Channel ch : getMeasurementChannels() ) {
			if( ch.getChannelType().toString().contains("_SW")
				&& !ch.isSkipMeasurement()
				&& EnSpeakerConnect.EnSpeakerConnect_Exist == ch.getSpeakerConfig() )
			{
				measurementSubwooferCount++;
			}
		}
		
		return measurementSubwooferCount;
	}
	
	/**
	 * Transfer the MultEQ data to the AV receiver.
	 */
	public void transferMultEqData(
		DmDevice			multEqDevice,
		MultEqData			multEqData,
		TransferMultEqListener	listener,
		EnSpeakerPreset		presetData
	)
	{
		// Returns without notifying the listener when there is no data or no detected channel
		// list.
		if( multEqData == null || multEqData.getDetectedChannels() == null )	return;
		
		//Update the controller to the information on the target AV receiver.
		mDeviceController = new DeviceController( mCalibrateListener );
		mDeviceController.setSelectedDevice( mConnectDeviceListener, multEqDevice );
		
		
		//Transfer the MultEQ data.
		final String targetModelName = multEqData.getTargetModelName();
		
		// The data's target model must match this device's model name; the transfer then uses this
		// device's IP address.
		if( mModelName.equals( targetModelName ) ) {
			//The model name of the Source AV receiver is the same as the model name of the Destination device.
			mDeviceController.transferWithMultEqData(
				multEqData,
				mIpAddress,
				listener,
				presetData
			);
			
		} else {
			//The model name is not matched.
			listener.onTransferMultEqDataStatusChanged(
				EnTransferMultEqDataState.EnTransferMultEQDataState_Calculating,
				EnChannelType.EnChannelType_FrontLeft,
				0.0f,
				EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TargetModelError
			);
		}
	} 		//end transferMultEqData ......
	
	/**
	 * Cancel the transfer of the MultEQ data to the AV receiver.
	 */
	public void cancelTransferMultEqData()
	{
		// Creates a controller only so that cancel can be called, then drops it; later calls
		// create a new one lazily, while methods without that check need initWithDevice first.
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		mDeviceController.cancelTransferMultEqData();
		mDeviceController = null;
	}

	/**
	 * Start the acquisition of the speaker data.
	 * 
	 * This method is called when the user clicks Start/Skip button on the Microphone Setting screen or Speaker Setting screen.
	 */
	public void calibrate( int measurementPosition, ConnectDeviceUiListener listener )
	{
		//MIC口、HP口の未接続または接続済み判定を実施
		if( !isMicPlugged() )  {
			// Plug checks run before anything else: no microphone, a plugged headphone or a
			// connected BTTX each report failure through the given listener and return, without
			// storing the listener or contacting the device.
			listener.onCompleteCalibrationFromDmDevice( false, new DmError( EnErrorCode.EnErrorCode_MeasuringMicError ) );
			return;
		}
		if( isHPPlugged() ) {
			listener.onCompleteCalibrationFromDmDevice( false, new DmError( EnErrorCode.EnErrorCode_MeasuringHeadphoneError ) );
			return;
		}
		if( isBTTXConnected() ) {
			listener.onCompleteCalibrationFromDmDevice( false, new DmError( EnErrorCode.EnErrorCode_MeasuringBTTXError ) );
			return;
		}
		
		//All checks passed, start the calibration.
		mConnectDeviceUiListener	= listener;
		
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		//Initializing proccess when measurement is started from 1st position.
		if( 1 == measurementPosition ) {
			for( Channel channel : getMeasurementChannels() ) {
				channel.setChannelReport( new ChannelReport( EnSpeakerConnect.EnSpeakerConnect_None, false, 0.0f, null, 0.0f ) );
			}
		}
		
		// Progress and results come back through mCalibrateListener and are passed on to the
		// stored UI listener.
		mDeviceController.calibrateWithPosition( measurementPosition, getMeasurementChannels(), mCalibrateListener );
		
	}		//end calibrate

	/**
	 * Get the speaker data measured at the specified position.
	 * 
	 * @param listener Calibrate listener.
	 */
	public void getMeasurementWithPosition(
		int measurementPosition,
		ConnectDeviceUiListener listener
	)
	{
		// Stores the listener first, so the measurement data reported through mCalibrateListener
		// reaches it.
		mConnectDeviceUiListener	= listener;
		
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		Channel[] arrChannel = getMeasurementChannels();
		
		//Get the measurement data.
		mDeviceController.getMeasurementDataWithPosition( measurementPosition, arrChannel, mCalibrateListener );
	}

	/**
	 * Cancel the operation.
	 * 
	 * @param listener Calibrate listener.
	 */
	public void operationCancel(
		ConnectDeviceUiListener listener
	)
	{
		// Stores the listener before cancelling, so any callbacks from the cancel reach it.
		mConnectDeviceUiListener	= listener;
		
		if( mDeviceController == null ) {
			mDeviceController = new DeviceController( mCalibrateListener );
		}
		
		//Cancel the operation.
		mDeviceController.operationCancel();
	}
	
	//Return the count of Surrond back speaker set up.
	public int surroundBackCount()
	{
		// Same count as the array version, but taken over the cached channels; 0 while the cache
		// is null.
		int isSurroundBackCount = 0;
		boolean selected;
		if( getMeasurementChannels() != null ) {
			for( Channel channel : getMeasurementChannels() ) {
				selected = false;
				if( EnChannelType.EnChannelType_SBackLeft == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}else if( EnChannelType.EnChannelType_SBackRight == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}else if( EnChannelType.EnChannelType_SBackCenter == channel.getChannelType() ) {
					selected = !channel.isSkipMeasurement();
				}
				
				if( selected ) isSurroundBackCount++;
			}
		}
		return isSurroundBackCount;
	}
	
	//Maximum measurement position.
	public int maxMeasurementPosition()
	{
		// Defaults to 8 while device info is unset; a plain MultEQ type allows 6 and every other
		// type 8.
		int maxMesPosition = 8;
		
		if( mDeviceInfo != null ) {
			switch( mDeviceInfo.getEnMultEqType() ) {
			case EnMultEQType_MultEQ:
				maxMesPosition = 6;
				break;
			default:
				maxMesPosition = 8;
				break;
			}
		}
		
		return maxMesPosition;
	}
	
	//Start or stop polling the presence of headphone / microphone
	public void micHeadphoneStatusCheckStart( HeadphoneMicStatusChangeListener listener )
	{
		// A null listener ends the status polling loop and a non-null one starts it; in both cases
		// the listener, null included, is passed to updateDeviceStatus. A controller must already
		// exist.
		if( listener == null ) {
			mDeviceController.deviceStatusCheckLoopEnd();
		} else {
			mDeviceController.deviceStatusCheckLoopStart();
			
		}
		LogUtil.d("DMS-46349#micHeadphoneStatusCheckStart>>>>>>listener>>" + listener);
		mDeviceController.updateDeviceStatus( listener );
	}
	
}		//end class
