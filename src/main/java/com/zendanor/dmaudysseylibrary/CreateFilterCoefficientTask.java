/*
 * Computes reference-curve filter coefficients for each detected channel on a background thread
 * and reports progress to the DeviceController. The constructor reads the MultEQ controller,
 * MultEQ type and channel array from MultEqData once. execute runs createChannelFilterCoefficient
 * on a single worker thread, then posts a final completion with progress 1.0 to the main looper.
 * For each channel, the worker picks a tap count, calculates and stores filters at 32000, 44100
 * and 48000 Hz plus two display arrays, and marks the channel calculated; SWMix2 to SWMix4 take
 * the SWMix1 filter object instead.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CreateFilterCoefficientTask {

	private DeviceController mDeviceController;	 	/**< private DeviceController instance */
	private MultEqController mMultEqController;		/**< MultEQController instance */
	private EnMultEQType mMultEqType;				/**< Calibration Type */
	private Channel[] mDetectedChannels;			/**< Channel array */
	/**
	 * Six steps per channel, with the second half of the range used here: with 4 channels the
	 * total is 24, so channel 0 reports (12+0)/24 = 0.5 and channel 1 reports (12+3)/24 = 0.625.
	 */
	private int mTotalCalculatingStep;             /**< Total Number of Calculations */

	CreateFilterCoefficientTask( DeviceController deviceController) {
		mDeviceController = deviceController;
		mMultEqController = MultEqData.mMultEqController;
		mMultEqType = MultEqData.mMultEqType;
		mDetectedChannels = MultEqData.mDetectedChannels;

		// A null channel array makes length throw, so the total falls back to 12 to keep the
		// division below away from zero.
		try{
			mTotalCalculatingStep = MultEqData.mDetectedChannels.length * 6;
		}catch(Exception ex){
			mTotalCalculatingStep = 12;
		}
	}

	/**
	 *@~Japanese
	 * バックグラウンドでフィルタ係数を計算し、完了をDeviceControllerに通知する

	 *@~English
	 * Calculates the filter coefficients in the background and notifies the DeviceController on completion

	 *@~
	 */
	public void execute() {
		// A new executor is made on each call, and shutdown lets the already submitted task finish
		// before its thread ends.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				createChannelFilterCoefficient();
				// UIスレッドで実行
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Sent with a null error even when no channel was computed; the
						// intermediate progress calls run on the worker thread, but this one runs
						// on the main thread.
						mDeviceController.progressChangeOnCreateFilterCoefficient(true, null, 1.0f);
					}
				});
			}
		});
		executor.shutdown();
	}


	/**
	 *@~Japanese
	 * 各ch分のフィルタ係数を計算
	 *
	 *@~English
	 * Calculate the filter coefficient for each channel
	 *
	 *@~
	 */
	private void createChannelFilterCoefficient(){

		// With no channels nothing is calculated, yet execute still posts the completion.
		if(mDetectedChannels != null){


			for(int i=0; i< mDetectedChannels.length; i++){
				Channel channel  = mDetectedChannels[i];

				// SWMix2 to SWMix4 are skipped here and receive the SWMix1 filter in the loop
				// below; without SWMix1 they get no new filter in this pass.
				if(channel.getChannelType() != EnChannelType.EnChannelType_SWMix2 &&
						channel.getChannelType() != EnChannelType.EnChannelType_SWMix3 &&
						channel.getChannelType() != EnChannelType.EnChannelType_SWMix4){

					EnChannelType channelType = channel.getChannelType();
					// The same progress value is reported four times for one channel, since it is
					// not advanced between sampling rates.
					float progress = (float)((mDetectedChannels.length * 3) + (i * 3)) / (float)mTotalCalculatingStep;
					mDeviceController.progressChangeOnCreateFilterCoefficient(false, channelType, progress);

					// A fresh FilterData must be in place before the three setCoefficient calls
					// below write into it.
					channel.setReferenceCurveFilter(new FilterData());

					int filterNum = 0;
					int dispLargeCount = 61;
					int dispSmallCount = 9;

					boolean isSubWoofer = mMultEqController.isSubwoofer(channel.getChannelType());

					switch (mMultEqType) {
						case EnMultEQType_MultEQXT32:
							if(isSubWoofer){
								filterNum = MultEqController.DfFilterTaps_MultEQXT32Subwoofer;
							}else {
								filterNum = MultEqController.DfFilterTaps_MultEQXT32Satellite;
							}
							break;

						case EnMultEQType_MultEQXT:
							if(isSubWoofer){
								filterNum = MultEqController.DfFilterTaps_MultEQXTSubwoofer;
							}else {
								filterNum = MultEqController.DfFilterTaps_MultEQXTSatellite;
							}
							break;

						case EnMultEQType_MultEQ:
						{
							if(isSubWoofer){
								filterNum = MultEqController.DfFilterTaps_MultEQSubwoofer;
							}else {
								filterNum = MultEqController.DfFilterTaps_MultEQSatellite;
							}
						}
						break;

						// Any other MultEQ type uses the XT32 tap counts.
						default:
						{
							if(isSubWoofer){
								filterNum = MultEqController.DfFilterTaps_MultEQXT32Subwoofer;
							}else {
								filterNum = MultEqController.DfFilterTaps_MultEQXT32Satellite;
							}
						}
					}


					int samplingRate = 32000;
					// Each getFilter call follows a calclulate for the same channel index and
					// sampling rate, so the three rate blocks must keep this pairing.
					mMultEqController.calclulate(channel.getChannelType(), FilterSlotType.eMeqFilterSlot_Ref, mMultEqType, (float)samplingRate, i);
					ArrayList<Float> filter32kDataRef = mMultEqController.getFilter(i,FilterSlotType.eMeqFilterSlot_Ref, filterNum,samplingRate);
					channel.getReferenceCurveFilter().setCoefficient32kHz(filter32kDataRef);
					mDeviceController.progressChangeOnCreateFilterCoefficient(false, channelType, progress);

					samplingRate = 44100;
					mMultEqController.calclulate(channel.getChannelType(), FilterSlotType.eMeqFilterSlot_Ref, mMultEqType, (float)samplingRate, i);
					ArrayList<Float> filter441kDataRef = mMultEqController.getFilter(i,FilterSlotType.eMeqFilterSlot_Ref, filterNum,samplingRate);
					channel.getReferenceCurveFilter().setCoefficient441kHz(filter441kDataRef);
					mDeviceController.progressChangeOnCreateFilterCoefficient(false, channelType, progress);

					samplingRate = 48000;
					mMultEqController.calclulate(channel.getChannelType(), FilterSlotType.eMeqFilterSlot_Ref, mMultEqType, (float)samplingRate, i);
					ArrayList<Float> filter48kDataRef = mMultEqController.getFilter(i,FilterSlotType.eMeqFilterSlot_Ref, filterNum,samplingRate);
					channel.getReferenceCurveFilter().setCoefficient48kHz(filter48kDataRef);
					mDeviceController.progressChangeOnCreateFilterCoefficient(false, channelType, progress);

					// 表示用データ生成
					ArrayList<Float> filterDisplayDataRefLarge
							= mMultEqController.getMagnitudeFilterDisplay ( i,FilterSlotType.eMeqFilterSlot_Ref, dispLargeCount );
					channel.getReferenceCurveFilter().setDispLargeData( filterDisplayDataRefLarge );
					ArrayList<Float> filterDisplayDataRefSmall
							= mMultEqController.getMagnitudeFilterDisplay ( i,FilterSlotType.eMeqFilterSlot_Ref, dispSmallCount );
					channel.getReferenceCurveFilter().setDispSmallData(filterDisplayDataRefSmall);

					// calculated
					channel.setCalculated(true);

					// SWMix2-4 share the reference filter of SWMix1
					if(channel.getChannelType() == EnChannelType.EnChannelType_SWMix1){

						// The same FilterData instance is assigned, not a copy, so a later change
						// to it shows in all four subwoofer mix channels.
						for (Channel c : mDetectedChannels) {

							EnChannelType ch = c.getChannelType();
							if(ch == EnChannelType.EnChannelType_SWMix2 || ch == EnChannelType.EnChannelType_SWMix3 || ch == EnChannelType.EnChannelType_SWMix4){
								c.setReferenceCurveFilter(channel.getReferenceCurveFilter());
							}
						}
					}
				}
			}
		}
	}


}
