package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.command.SendCommand;
import com.zendanor.dmaudysseylibprivate.socket.SocketController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SET_COEFDT payload one packet of up to 512 bytes per call. The command listener sends
 * the next packet by calling coefficientData again with startIndex + 1.
 */
public class CoefficientData {

	private final int DfDataPacketSize = 512; /**< packet size for data */
	private final int DfCommandSendingRetryCount = 3; /**< Retry Count */

	private SocketController mSocketController; /**< SocketController instance */
	private ControllerListener mControllerListener; /**< ControllerListener instance */
	private float[] mCoefficientData;           /**< Coefficient data */
	private EnTargetCurveType mTargetCurveType; /**< Target curve type */
	private EnMultEQType mMultEqType;           /**< MultEQ type */
	private EnChannelType mChannelType;         /**< EnChannelType of mChannelType */
	private EnSamplingFreq mSamplingFreq;       /**< Sampling frequency */
	private EnDeviceInfoDataType mDataType;     /**< Calculation value FLOAT or FIXED32 select */
	private String mIpAddress = ""; //$NON-NLS-1$
	private SendCommand mSendCommand;           /**< mSendCommand instance */
	private boolean mIsOperationCannceled;      /**< Cancel flag */
	private String mModelName = "";             /**< Model name */
	private int mStartIndex;                    /**< Start Index */
	private HashMap mCommandSendingRetryCounter = new HashMap(); /**< Retry Counter */
	private Timer mReceiveTimer = new Timer();  /**< Timer */
	private final int TIMER_START = 10000;      /**< Response timeout in milliseconds */

	/**
	*@~Japanese
	 * 　データを送信し結果をリスナーに返す.<br>
	 * 　サービス「SET_COEFDT」のパラメータデータを送信し、<br>
	 * 　その「Result code」を返す。<br>
	 * @param listener リスナー
	 * @param coefData coefficient data
	 * @param target 対象
	 * @param multeq multiEq
	 * @param channel channel
	 * @param samFree sampling Free
	 * @param startIndex startIndex
	 * @param type common value  data type
	 * @param modelName model name
	 *
	*@~English
	 * The result is returned to the listener when the data is sent.<br>
	 * After sending the parameter data of the service "SET_COEFDT",<br>
	 * It returns the "Result code".<br>
	 * @param listener listener
	 * @param coefData coefficient data
	 * @param target   target
	 * @param multeq   multiEq
	 * @param channel  channel
	 * @param samFree  sampling Free
	 * @param startIndex startIndex
	 * @param type common value  data type
	 * @param modelName model name
	 */
	void coefficientData(final ControllerListener listener, float[] coefData, EnTargetCurveType target, EnMultEQType multeq, EnChannelType channel, EnSamplingFreq samFree, final int startIndex, EnDeviceInfoDataType type, String modelName) {

		// Every call overwrites the shared fields, so this instance can run only one transfer at a
		// time.
		mSocketController = SocketController.sharedInstance();
		mIpAddress = mSocketController.getConnectingIp();
		this.mControllerListener = listener;
		this.mCoefficientData = coefData;
		this.mTargetCurveType = target;
		this.mMultEqType = multeq;
		this.mChannelType = channel;
		this.mSamplingFreq = samFree;
		this.mStartIndex = startIndex;
		this.mDataType= type;
		this.mModelName = modelName;

		CoefficientDataTask task = new CoefficientDataTask();
		mIsOperationCannceled = false;
		task.execute();
	}


	private class CoefficientDataTask{

		private boolean mIsSucess;          /**< success */
		private DmError mDmError;           /**< DmError instance */

		/**
		*constructor
		*/
		public CoefficientDataTask() {
			LogUtil.d("-------------0221Send DatType " +mTargetCurveType);
			LogUtil.d("-------------0221Send Channel " +mChannelType);
			LogUtil.d("-------------0221Send SamType " +mSamplingFreq);
		}

		public void execute() {
			// Each packet gets its own single-thread executor. The send runs off the main thread,
			// and onPostExecute is posted back to the main looper.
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

		private void doInBackground() {
			LogUtil.printThreadName("CK "+this.getClass().getName());

			// 通信接続
			boolean isConnect = mSocketController.getConnecting();
			if (isConnect != true) {
				isConnect = mSocketController.connectTh(mIpAddress);
			}
			// If no connection can be made, nothing is sent, mIsSucess stays false and a timeout
			// error is reported so that onSend goes through retry handling.
			if(isConnect != true){
				mDmError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
				return;
			}

			// The counter is keyed only by "SET_COEFDT", so one retry count covers every packet of
			// the transfer.
			Object retryCounterObj = mCommandSendingRetryCounter.get("SET_COEFDT");
			if (retryCounterObj == null) {
				mCommandSendingRetryCounter.put("SET_COEFDT", 0);
			}

			CoefficentDataUtil fc = new CoefficentDataUtil();

			// header
			byte header[] = fc.createHeader(mMultEqType, mTargetCurveType, mChannelType, mSamplingFreq, mModelName);

			// send data
			List<Byte> byteList = new ArrayList<Byte>();
			for(byte data : header){
				byteList.add(Byte.valueOf(data));
			}

			byte[] coefData;
			// Only the Float type sends raw float bytes; every other type uses the fixed-point
			// conversion.
			if(mDataType == EnDeviceInfoDataType.EnDeviceInfoDataType_Float){
				coefData = fc.floatToByteData(mCoefficientData);
			}else{
				coefData = fc.floatToFixedByteData(mCoefficientData);
			}

			for(byte data : coefData){
				byteList.add(Byte.valueOf(data));
			}

			Byte[] bytesByte  = byteList.toArray(new Byte[0]);

			// Conversion Byte[] -> byte[]
			byte[] bytes = new byte[bytesByte.length];
			for (int i = 0; i < byteList.size(); i++) {
				bytes[i] = bytesByte[i].byteValue();
			}

			SendCommand command = new SendCommand("SET_COEFDT", null);

			int lastSequenceNumber;
		
			// Example: 1300 bytes gives m = 276 and lastSequenceNumber 2, so packets 0 to 2 are
			// sent. 1024 bytes gives m = 0 and lastSequenceNumber 1.
			int m = bytes.length %DfDataPacketSize; 
			if (m != 0) {
				lastSequenceNumber = bytes.length / DfDataPacketSize;
			} else {
				lastSequenceNumber = bytes.length / DfDataPacketSize - 1;
			}
			
			command.setCurrentSequenceNumber(mStartIndex);
			command.setLastSequenceNumber(lastSequenceNumber);
			LogUtil.d("0418 startIndex         = " + mStartIndex);
			LogUtil.d("0418 lastSequenceNumber = " + lastSequenceNumber);

			// Only the last packet can be shorter than 512 bytes. Every earlier packet takes a
			// full 512-byte slice from startIndex * 512.
			if(mStartIndex == command.getLastSequenceNumber()){
				// the last packet is full size when the data length is a multiple of the packet size
				command.setParameter(fc.subdataWithRange(bytes, mStartIndex * DfDataPacketSize, m != 0 ? m : DfDataPacketSize));
			}else{
				command.setParameter(fc.subdataWithRange(bytes, mStartIndex * DfDataPacketSize, DfDataPacketSize));
			}

			ByteBuffer sendData = CommandController.convertCommandToBytesToSend(command);

			mSendCommand = command;
			mSocketController.sendTh(sendData.array(), "SET_COEFDT", null);
			mIsSucess = mSocketController.isSuccess();
			mDmError = mSocketController.getError();
		}


		private void onPostExecute() {
			LogUtil.d("CK CoefficientDataTask onPostExecute");
			// The timeout is scheduled before onSend runs, and onSend cancels it on entry unless
			// the operation was already cancelled.
			startCommandTimeoutTimerCoefficientDatafinal(mCefficientDataCommandListener);
			mCefficientDataCommandListener.onSend(mIsSucess, mDmError);
		}
	}

	private CommandListener mCefficientDataCommandListener = new CommandListener() {

		private float mProgress;
		private boolean mIsFiniseh;

		@Override
		public void onSend(boolean isSuccess, DmError error) {

			// Once a cancel error has been seen, this ignores every later callback, including a
			// timeout.
			if(!mIsOperationCannceled == true ){
				final Looper mainLooper = Looper.getMainLooper();
				cancelTimeoutTimerCoefficientData();

				if(error == null){
					if(mSendCommand != null){
						if(mStartIndex == mSendCommand.getLastSequenceNumber() ){
							mProgress = 1.0f;
							mIsFiniseh = true;
							mCommandSendingRetryCounter.remove("SET_COEFDT");
						}else{
							// With lastSequenceNumber 2, packet 0 reports 1/3 and packet 1 reports
							// 2/3 with isFinish false. A single-packet transfer takes the branch
							// above.
							mProgress = (float)(mStartIndex + 1)  / (float)(mSendCommand.getLastSequenceNumber() + 1);
							mIsFiniseh = false;
							// The next packet is queued before this packet's progress is posted to
							// the main looper.
							coefficientData(mControllerListener, mCoefficientData, mTargetCurveType, mMultEqType, mChannelType, mSamplingFreq, mStartIndex+1, mDataType, mModelName);
						}
					}else{
						mProgress = 0.0f;
						mIsFiniseh = false;
					}

					new Handler(mainLooper).post(new Runnable() {
						@Override
						public void run() {
							if(mTargetCurveType == EnTargetCurveType.EnTargetCurveType_Flat){
								mControllerListener.onTransferFlatFilterData(mIsFiniseh, mProgress, error);
							}else{
								mControllerListener.onTransferAudysseyFilterData(mIsFiniseh, mProgress, error);
							}
						}
					});
				}else{
					EnErrorCode ec = error.getErrorCode();
					if( ec == EnErrorCode.EnErrorCode_OperationCanceled ){
						mIsOperationCannceled = true;
						mCommandSendingRetryCounter.remove("SET_COEFDT");

						new Handler(mainLooper).post(new Runnable() {
							@Override
							public void run() {
								if(mTargetCurveType == EnTargetCurveType.EnTargetCurveType_Flat){
									mControllerListener.onTransferFlatFilterData(false, 0.0f, error);
								}else{
									mControllerListener.onTransferAudysseyFilterData(false, 0.0f, error);
								}
							}
						});

					}else{

						int retryCounter = 0;
						try {
							// If the counter is missing or not an Integer, the count stays 0.
							retryCounter = (Integer) mCommandSendingRetryCounter.get("SET_COEFDT");
						} catch (Exception e) {
						}
						if (retryCounter < DfCommandSendingRetryCount) {
							// Resends the same packet. After three retries, the failure goes to
							// the listener.
							coefficientData(mControllerListener, mCoefficientData, mTargetCurveType, mMultEqType, mChannelType, mSamplingFreq, mStartIndex, mDataType, mModelName);
							mCommandSendingRetryCounter.put("SET_COEFDT", retryCounter + 1);
						} else {
							// Removing the counter lets the next transfer count retries from zero.
							mCommandSendingRetryCounter.remove("SET_COEFDT");
							// Unlike the transfer callbacks below, this is called on the current
							// thread, not posted to the main looper.
							mControllerListener.onSettingData(false, error);

							new Handler(mainLooper).post(new Runnable() {
								@Override
								public void run() {
									if(mTargetCurveType == EnTargetCurveType.EnTargetCurveType_Flat){
										mControllerListener.onTransferFlatFilterData(false, 0.0f, error);
									}else{
										mControllerListener.onTransferAudysseyFilterData(false, 0.0f, error);
									}
								}
							});
						}
					}
				}
			}
		}
	};

	CommandListener getCommandListener() {
		return mCefficientDataCommandListener;
	}


	//==========================================================================
	/**

	 *@~japanese
	 * コマンドタイマー開始
	 * @param listener リスナー

	 *@~english
	 * Send timer start
	 * @param listener Listener

	 *@~
	 */
	void startCommandTimeoutTimerCoefficientDatafinal(final CommandListener listener) {
		LogUtil.d("-------------startCommandTimeoutTimerCoefficientDatafinal Set");
		// cancelTimeoutTimerCoefficientData cancels the timer and sets it to null, and a cancelled
		// java.util.Timer cannot schedule tasks. A fresh Timer is needed for every packet.
		if( mReceiveTimer == null ){
			mReceiveTimer = new Timer();
		}

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (mReceiveTimer != null) {
					DmError error = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
					// Reports a response timeout through the same onSend path as a send error, so
					// it goes through retry handling.
					listener.onSend(false, error);
				}
			}
		};
		mReceiveTimer.schedule(task, TIMER_START);
	}


	/**
	*@~Japanese
	 * タイマーキャンセル
	*@~English
	 * Cancel timer
	 *@~
	 */
	public void cancelTimeoutTimerCoefficientData() {
		if (mReceiveTimer != null) {
			LogUtil.d("-------------Cancel cancelTimeoutTimerCoefficientData");
			// Cancelling drops the pending timeout task and ends the timer thread.
			mReceiveTimer.cancel();
			mReceiveTimer = null;
		}
	}

}
