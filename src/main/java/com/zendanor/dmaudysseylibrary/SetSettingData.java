package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.command.SendCommand;
import com.zendanor.dmaudysseylibprivate.socket.SocketController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends a SettingData to the receiver as a series of SET_SETDAT commands. Each command carries one
 * JSON chunk of under 510 bytes. A successful reply moves on to the next chunk, and a failed chunk
 * is resent up to DfCommandSendingRetryCount times before the listener is told.
 */
public class SetSettingData {

	private final int DfCommandSendingRetryCount = 3;
	/// @brief speaker ip address
	private String				mIpAddress = "";
	private ControllerListener	mControllerListener;
	/**
	 * Only the key "SET_SETDAT" is used. The entry holds the retry count of the chunk in flight
	 * and is removed once the sequence ends.
	 */
	private HashMap				mCommandSendingRetryCounter = new HashMap();
	private SocketController	mSocketController;
	/**
	 * The timer is cancelled and set to null on every response, and start creates a new one,
	 * because a cancelled Timer cannot schedule again.
	 */
	private Timer				mReceiveTimer = new Timer();
	/**
	 * Response timeout in milliseconds for one chunk.
	 */
	private final int TIMER_START = 5000;
	private int					mRetryCount = 0;
	private SettingData			mSettingData;
	private int					mSettingDataCount;
	private List<String>		mParameters;
	private boolean				mIsFourSWModel = false;
	/**
	 * The send task whose chunk is in flight. Its timeout and its reply each try to take its one
	 * result, and only the first is handled.
	 */
	private volatile SettingDataSendTask mSendingTask;

    /**
     * Indexed by the EnDeviceStatusAmpAssignType ordinal, so the order here must follow that
     * enum's declaration order.
     */
    private String[] DfAmpAssignParameters = {"Normal", "Zone2", "Zone3", "Zone2_3", "BiAmp", "ZoneMono", "2chBiAmp", "2ch",
    		"FrontHi", "FrontWi", "FrontB", "9ch", "11ch", "PreAmp", "BiAmpZ2", "Free",
			"Atmos", "Auro3D", "TFront", "TMiddle", "FDolby", "SDolby"};
    /**
     * Index i selects the switch case in makeParameterSettingDatas, so reordering changes both the
     * keys and the JSON layout.
     */
    private String[] DfSettingDataParameters = {"AmpAssign", "AmpAssignBin", "SpConfig", "Distance", "ChLevel",
    		"Crossover", "AudyFinFlg", "AudyDynEq", "AudyEqRef", "AudyDynVol", "AudyDynSet", "AudyMultEq", "AudyEqSet",
    		"AudyLfc","AudyLfcLev", "SWSetup"};

    public SetSettingData() {
    }

    /**
     * Ended setting Audyssey to Receiver. After command is send, result is returned on this method.	<br>
     * When command failure is all noticed, retry is doing a maximum of 3 times.
     *
     * @param listener			ControllerListener instance
     * @param settingData		SettingData instance
     * @param isFourSWModel		satellite bass model flag
     */
    void settingData(ControllerListener listener, SettingData settingData, boolean isFourSWModel) {

		mSocketController = SocketController.sharedInstance();
    	mIpAddress = mSocketController.getConnectingIp();
		mControllerListener = listener;
		mSettingData = settingData;
		mIsFourSWModel = isFourSWModel;
    	// Each call restarts from the first chunk. The chunks are built on the caller's thread
    	// before the first send.
    	mSettingDataCount = 0;
    	mRetryCount = 0;

		// commandSendingRetryCounter
		if (mCommandSendingRetryCounter.get("SET_SETDAT") == null) {
			mCommandSendingRetryCounter.put("SET_SETDAT", 0);
		}

		List<String> listParameters = makeParameterSettingDatas();

		mParameters = new ArrayList<String>(listParameters);

		new SettingDataSendTask().execute();
	}
	
	CommandListener getCommandListener() {
		return mSettingDataCommandListener;
	}
	
	/**
	 * Receives the processing result.
	 */
	private CommandListener mSettingDataCommandListener = new CommandListener() {
		
		@Override
		public void onSend(boolean isSuccess, final DmError error) {

			// A reply or a timeout has arrived, so stop the timer before it can report a second
			// result for this chunk. A timeout arrives here on the Timer thread, not the main
			// thread.
			cancelTimeoutTimerSetSettingData();
			
			if (error == null) {
				// The index runs up to mParameters.size(). Rounds where it points at the trailing
				// empty element, or past the end, send nothing and reread the SocketController
				// result, so the sequence finishes two rounds after the last chunk.
				if (mSettingDataCount < (mParameters.size())) {
					// Since the send processing in a single transmission data can contain up to 510 bytes
					// and sends the available data only in a part of the total length is short. <br>
					// And send is running until the last data. <br>
					// Not necessary to retry the commands that are running.
					// Since there has not been the command is sent, the retry counter of this process is set to 0.
					mSettingDataCount++;
					mCommandSendingRetryCounter.put("SET_SETDAT", 0);
					mRetryCount = 0;
					new SettingDataSendTask().execute();
				} else {
					// -------------Finished: send parameters in all
					LogUtil.d("----------SetSettingData Finish");
					// CommandSendingRetryCounter
					mCommandSendingRetryCounter.remove("SET_SETDAT");
					mControllerListener.onSettingData(isSuccess, error);
				}
			} else {
				EnErrorCode errorCode = error.getErrorCode();
				// Cancellation ends the sequence at once, with no retry.
				if( errorCode == EnErrorCode.EnErrorCode_OperationCanceled ) {
					mControllerListener.onSettingData(false, error);
					return;
				}
				// CommandSendingRetryCounter
				if (mCommandSendingRetryCounter.get("SET_SETDAT") == null) {
					mCommandSendingRetryCounter.put("SET_SETDAT", mRetryCount);
				}

				// When an error occurs, retries are done up to three times.
				mRetryCount = (Integer)mCommandSendingRetryCounter.get("SET_SETDAT");
				// The same chunk is resent and the index is not advanced.
				if (mRetryCount < DfCommandSendingRetryCount) {
					mRetryCount++;
					mCommandSendingRetryCounter.put("SET_SETDAT", mRetryCount);

					new SettingDataSendTask().execute();
				} else {
					// When you retry up to three times, giving up.
					mCommandSendingRetryCounter.remove("SET_SETDAT");
					mControllerListener.onSettingData(false, error);
				}
			}
		}
    };

    /**
     * To perform a transmission process in a separate thread.
     */
	private class SettingDataSendTask {
    	
    	private boolean		mIsSucess;
    	private DmError		mDmError;
    	private final AtomicBoolean mAnswered = new AtomicBoolean();
    	
    	public void execute() {
    		mSendingTask = this;
    		ExecutorService executor = Executors.newSingleThreadExecutor();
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
    	
		/**
		 * Performs larget-load processing.
		 */
		private void doInBackground() {
			LogUtil.printThreadName("CK " + getClass().getName());
			
			settingDataSend(mParameters, mSettingDataCount);

	        mIsSucess	= mSocketController.isSuccess();
	        mDmError	= mSocketController.getError();
	        // Without a connection nothing was sent, and a timeout error goes through retry handling.
	        if (!mSocketController.getConnecting()) {
	        	mIsSucess	= false;
	        	mDmError	= new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
	        }
		}
		
		/**
		 * Updates the results UI thread
		 */
		private void onPostExecute() {
			
			LogUtil.d("CK"+" SettingDataSendTask onPostExecute");			
			// A reply that comes after this chunk's timeout is dropped; the timeout's retry
			// sends the chunk again.
			if (!mAnswered.compareAndSet(false, true)) {
				return;
			}
			
			// CommandSendingRetryCounter
			mCommandSendingRetryCounter.remove("SET_SETDAT");
			
			// Receives the processing result.
			mSettingDataCommandListener.onSend(mIsSucess, mDmError);
		}
	}

	/** 
	 * To perform the transmission in a single processing transmission data.
	 * 
	 *  < command	[SET_SETDAT]	>
	 *  
	 * @param arrayParameter	Array of parameters to send
	 * @param dataCount			Values allocated from the array parameters of parameter transmit in this process
	 */
	private void settingDataSend(List<String> arrayParameter , int dataCount){
		
		boolean connectFlag = true;
		
		if (mSocketController.getConnecting()) {
			// Do nothing
		} else {
			connectFlag = mSocketController.connectTh(mIpAddress);
		}
		
		if (connectFlag) {
			// The last list element is the empty placeholder from makeParameterSettingDatas, so it
			// is never sent.
			if (dataCount < arrayParameter.size() - 1) {
				byte[]	parameterBytes	= arrayParameter.get(dataCount).getBytes();
				byte[]	send			= CommandController.convertCommandToBytesToSend(new SendCommand("SET_SETDAT", parameterBytes)).array();
				
				// The timer is armed before sendTh so that a fast reply always finds a timer to
				// cancel.
				startCommandTimeoutTimerSetSettingData(mSettingDataCommandListener);

				// Locks on the SetSettingData instance, so sends from overlapping tasks are
				// serialized.
				synchronized (this) {
					mSocketController.sendTh(send, "SET_SETDAT", null);
				}
			}
		}
	}

	/**
	 * Creates setting Audyssey parameters.
	 * @return	List of parameters
	 */
	private List<String> makeParameterSettingDatas() {
		
		// Generate the parameter string to adapt SettingData.
		List<String>	arrayParameter = new ArrayList<String>(Arrays.asList(""));
		// Each chunk is inserted at index jsonParamCount, ahead of the initial "" element, so that
		// empty string always stays last in the list.
		String	jsonParameterString = "{";
		String changedSpeakValue = null;
		String tempStr = "";
		int jsonParamCount = 0;
		final int parameterLength = DfSettingDataParameters.length;
		for ( int i = 0; i < parameterLength; i++ ){
			// parameters written before this one
			tempStr = jsonParameterString;
			switch(i){
			case 0:
				// AmpAssign
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				jsonParameterString += "\"" + DfAmpAssignParameters[mSettingData.getAmpAssignType().ordinal()] + "\"";
				break;
			case 1:
				// AmpAssignBin
				jsonParameterString += "\"" + "AssignBin" + "\"" + ":";
				jsonParameterString += "\"" + mSettingData.getAmpassignBin() + "\"";
				break;
				
			case 2:
				// SpConfig
				//[{"L":"Sma"},{"C":"Sma"},{"R":"Sma"},{"SLA":"Lar"},{"SRA":"Lar"}]
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				jsonParameterString += "[";
				
				LinkedHashMap<String, String> spKinds = mSettingData.getSpeakerConfig();
				int spKindsSize = spKinds.size();
				int speakerNumber = 0;
				
				for (Object key : spKinds.keySet()) {
					jsonParameterString += "{" + "\"" + key + "\"" + ":"
							+ "\"" + spKinds.get(key) + "\"" + "}";
					if (speakerNumber < spKindsSize - 1) jsonParameterString += ",";
					speakerNumber ++;
				}
				jsonParameterString += "]";
				break;
				
			case 3:
				// Distance
				
				// cm is used.
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				jsonParameterString += "[";

				LinkedHashMap<String, Float> spDistance = mSettingData.getDistance();
				int spDistanceSize = spDistance.size();
				int speakerNumberDistance = 0;

				for (Object key : spDistance.keySet()) {
					jsonParameterString += "{" + "\"" + key + "\"" + ":" + getDistanceStr(spDistance.get(key)) + "}";
					if (speakerNumberDistance < spDistanceSize - 1) jsonParameterString += ",";
					speakerNumberDistance ++;
				}
				
				jsonParameterString += "]";
				break;
				
			case 4:
				// ChLevel
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				jsonParameterString += "[";
				
				LinkedHashMap<String, Float> spChLevel = mSettingData.getChLevel();
				int spChLevelSize = spChLevel.size();
				int speakerNumberChLevel = 0;
				
				for (Object key : spChLevel.keySet()) {
					jsonParameterString += "{" + "\"" + key + "\"" + ":" + getChLevelStr(spChLevel.get(key)) + "}";
					if (speakerNumberChLevel < spChLevelSize - 1) jsonParameterString += ",";
					speakerNumberChLevel ++;
				}
				
				jsonParameterString += "]";
				break;
				
			case 5:
				// Crossover
				String frequencyStr;
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				jsonParameterString += "[";
				
				LinkedHashMap<String, String> spCroosover = mSettingData.getCrossover();
				int spCroosoverSize = spCroosover.size();
				int speakerNumberCroosover = 0;
				
				for (Object key : spCroosover.keySet()) {
					jsonParameterString += "{" + "\"" + key + "\"" + ":";

					frequencyStr = spCroosover.get(key);

					// "U" and "F" are sent as JSON strings. Any other value is inserted unquoted
					// as a number, e.g. "80" becomes 80.
					if(frequencyStr.equals("U") || frequencyStr.equals("F")) {
						jsonParameterString += "\"" + frequencyStr + "\"";
					}
					else{
						jsonParameterString += frequencyStr;
					}
					
					jsonParameterString += "}";
					if (speakerNumberCroosover < spCroosoverSize - 1) jsonParameterString += ",";
					speakerNumberCroosover ++;
				}
				
				jsonParameterString += "]";
				break;
				
			case 6:
				// Flag isAudysseyFinished
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = convertAudyFinishStr(mSettingData.isAudysseySetupFinish());
				jsonParameterString += "\"" + changedSpeakValue + "\"";
				break;

			case 7:
				// Flag Dynamic EQ
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Boolean.toString(mSettingData.getDynamicEQ());
				jsonParameterString += changedSpeakValue;
				break;
				
			case 8:
				// AudyEqRef
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Integer.toString(mSettingData.getReferenceLevel());
				jsonParameterString += changedSpeakValue;
				break;
				
			case 9:
				// Flag Dynamic Volume
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Boolean.toString(mSettingData.getDynamicVol());
				jsonParameterString += changedSpeakValue;
				break;

			case 10:
				// AudyDynSet : Light, Medium, or Heavy
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = enDynamicVolSetToString(mSettingData.getDynamicVolumeSet());
				jsonParameterString += "\"" + changedSpeakValue + "\"";
				break;
				
			case 11:
				// Flag EQ (Multi EQ)
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Boolean.toString(mSettingData.getMultEQ());
				jsonParameterString += changedSpeakValue;
				break;
				
			case 12:
				// AudyEqSet
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = enMultEqSetToString(mSettingData.getMultEQSet());
				jsonParameterString += "\"" + changedSpeakValue + "\"";
				break;
				
			case 13:
				// Flag LFC
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Boolean.toString(mSettingData.getAudysseyLfc());
				jsonParameterString += changedSpeakValue;
				break;

			case 14:
				// Audyssey LFC level
				jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";
				
				changedSpeakValue = Integer.toString(mSettingData.getAudyLfcLevel());
				jsonParameterString += changedSpeakValue;
				break;

			case 15:
				// SW setup

				// Appended only if the satellite bass model
				if (mIsFourSWModel) {
					jsonParameterString += "\"" + DfSettingDataParameters[i] + "\"" + ":";

					changedSpeakValue = mSettingData.getSubwooferSetup();
					// Inserted without quotes, so the value must already be valid JSON.
					jsonParameterString += changedSpeakValue;
				} else {
					// nothing follows: drop the comma after the previous parameter
					jsonParameterString = tempStr.substring(0, tempStr.length() - 1);
				}
				break;

			}

			// In the process of adapting the condition if the ParameterString each parameter,
			// when you add a further parameter exceeds 510 Bytes, will be added to the array.
			// The parameter commands I can accommodate the essence of 510 as JSON byte length,
			// depending on the number of parameters you can add the parameters in the following JSON.
			LogUtil.d("1021: jsonParameterString = " + jsonParameterString);
			// This is the byte length in the default charset, not the character count.
			if (jsonParameterString.getBytes().length >= 510) {				
				//	the trailing comma of the previous parameters is replaced by the closing }
				String jsonParameterEdit = tempStr.substring(0, tempStr.length() - 1) + "}";
				arrayParameter.add(jsonParamCount, jsonParameterEdit);
				
				// Add to the array to one, and redo the current parameter in a new JSON.
				jsonParamCount++;
				// Combined with the loop's i++, this rebuilds the same parameter at the start of
				// the fresh chunk.
				i--;
				jsonParameterString = "{";
				
			} else if ( i != parameterLength - 1) {
				// to adapt the Json format I need a comma.
				jsonParameterString += ",";
			} else {
				// the last parameter.
				jsonParameterString = jsonParameterString +"}";
				arrayParameter.add(jsonParamCount, jsonParameterString);
			}
		}
		
		return arrayParameter;
	}
	
	/**
	 * Converts to Speaker Channel distance character string.
	 * 
	 * : Multiplied by 100 and rounded.
	 * @param distance	distance value
	 * @return			After conversion distance value
	 */
	private String getDistanceStr(float distance) {
		// Example: 3.456 becomes 345.6, which rounds to 346.
		return Integer.toString(Math.round(distance * 100));
	}
	
	/**
	 * Converts to Speaker Channel Level character string.
	 * @param chLevel	level value
	 * @return			After conversion level value
	 */
	private String getChLevelStr(float chLevel){
		// Example: 1.25 becomes 12.5, which rounds to 13, and -2.0 becomes -20.
		return Integer.toString(Math.round(chLevel *10));
	}
	
	/**
	 * To adjust the Audyssey flag data transmission format
	 */
	private String convertAudyFinishStr(boolean isFinished){
		final String DfFin = "Fin";
		final String DfNotFin = "NotFin";
		
		if(isFinished) {
			return DfFin;
		}
		else {
			return DfNotFin;
		}
	}
	
	/**
	 * Converts the enum enDynamicVolumeSet value to String value.
	 * 
	 * @param emDynamicVolumeSet	Dynamic Volume  level setting value
	 * @return	a string value to represent the value of enDynamicVolumeSet example M as the Medium
	 */
	private String enDynamicVolSetToString(EnDynamicVolumeSet emDynamicVolumeSet){
		String strDynamicVolumeSet;
		
		switch (emDynamicVolumeSet) {
		case EnDynamicVolumeSet_Light:
			strDynamicVolumeSet = "L";
			break;
		case EnDynamicVolumeSet_Heavy:
			strDynamicVolumeSet = "H";
			break;
		case EnDynamicVolumeSet_Midium:
		// Medium and any enum value not listed here are sent as "M".
		default:
			strDynamicVolumeSet = "M";
		}
 		return strDynamicVolumeSet;
	}
	
	/**
	 * Converts the enum enMultEqSet value to String value.
	 * 
	 * @param emMultEqSet	Equalizer
	 * @return	a string value to represent the value of enMultEqSet example Audy is Audyssey 
	 */
	private String enMultEqSetToString(EnMultEqSet emMultEqSet){
		
		String strMultEqSet;
		switch (emMultEqSet) {
		case EnMultEQSet_Off:
			strMultEqSet = "Off";
			break;
			
		case EnMultEQSet_BypassLR: // Bypass L/R
			strMultEqSet = "Byp";
			break;

		case EnMultEQSet_Flat: // Flat
			strMultEqSet = "Flat";
			break;

		case EnMultEQSet_Audyssey: //Audyssey
		// Audyssey and any enum value not listed here are sent as "Audy".
		default:
			strMultEqSet = "Audy";
			break;
		}
	 return strMultEqSet;
	}
	
	/**
	 * To start the command timer.
	 * @param listener	Interface for event propagation
	 */
	void startCommandTimeoutTimerSetSettingData(final CommandListener listener) {
		
		LogUtil.d("-------------startCommandTimeoutTimerCoefficientDatafinal Set");
		if (mReceiveTimer == null) {
			mReceiveTimer = new Timer();
		}
		
		final SettingDataSendTask sendingTask = mSendingTask;
		TimerTask task = new TimerTask() {
			
			public void run() {
				if (mReceiveTimer != null && sendingTask.mAnswered.compareAndSet(false, true)) {
					final DmError error = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);

					// Runs on the Timer's own thread. It reports a timeout through the same
					// listener, so onSend applies its retry rules to it.
					listener.onSend(false, error);
				}
				
			}
		};
		
		try {
			// One-shot, firing TIMER_START ms from now. If scheduling throws, the exception is
			// ignored and no timeout will fire for this chunk.
			mReceiveTimer.schedule(task, TIMER_START);
		} catch (Exception e) {}
	}
	
	/**
	 * Cancel drops every pending task and ends the timer thread. Setting the field to null makes
	 * the next start create a fresh Timer.
	 */
	public void cancelTimeoutTimerSetSettingData() {

		if ( mReceiveTimer != null) {
			try {
				LogUtil.d("-------------Cancel cancelTimeoutTimerCoefficientData");
				mReceiveTimer.cancel();
				mReceiveTimer.purge();
			} catch (Exception e) {
				LogUtil.d("cancelTimeoutTimer--" + e.toString());
			} finally {
				mReceiveTimer = null;
			}
		}
	}
	
	/**
	 * Gives the chunk in flight a full new TIMER_START window.
	 */
	public void resetStartCommandTimeoutTimerSetSettingData() {
		cancelTimeoutTimerSetSettingData();
		startCommandTimeoutTimerSetSettingData(mSettingDataCommandListener);
	}
}
