/*
 * Computes flat filter coefficients for each detected channel on a worker thread and reports
 * progress to the DeviceController. execute runs the channel loop off the main thread, then posts
 * a completion report to the main looper. For each channel, the MultEq controller is run at 32
 * kHz, 44.1 kHz and 48 kHz, and the coefficients and display data fill a new FilterData on that
 * channel. The channel list, EQ type and controller are read from MultEqData once, when the task
 * is constructed.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is calculate Flat Filter's Coefficient.
 */
public class CreateFlatFilterCoefficientTask {

	private DeviceController mDeviceController;
	private MultEqController mMultEqFlatController;
	/**
	 * Progress denominator of six steps per channel, while the loop advances only three per
	 * channel, so per-channel progress always stays below 0.5.
	 */
	private int mTotalCalculatingStep;
	private EnMultEQType mMultEqType;
	private Channel[] mDetectedChannels;

	/**
	 * Constructor
	 * 
	 * @param deviceController
	 *            DeviceController
	 */
	CreateFlatFilterCoefficientTask(DeviceController deviceController) {

		mDeviceController = deviceController;
		mMultEqFlatController = MultEqData.mMultEqController;
		mMultEqType = MultEqData.mMultEqType;
		mDetectedChannels = MultEqData.mDetectedChannels;
		try {
			// With 5 channels this gives 5 * 2 * 3 = 30; a null channel array throws here, and the
			// fallback is 12, the value for two channels.
			mTotalCalculatingStep = MultEqData.mDetectedChannels.length * 2 * 3;
		} catch (Exception exception) {
			mTotalCalculatingStep = 2 * 2 * 3;
		}
	}

	/**
	 * This method is executed every time this instance is called.
	 */
	public void execute() {

		// Execute doInBackground method.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// The handler is bound to the main looper, so the completion report runs on the main
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {

			@Override
			public void run() {
				CreateFlatFilterCoefficientTask.this.doInBackground();
				handler.post(new Runnable() {

					@Override
					public void run() {
						onPostExecute();
					}
				});
			}
		});
		// The submitted job still runs to the end, but this executor accepts no further work; each
		// execute call creates its own executor.
		executor.shutdown();
	}

	/**
	 * This method is calculation of Flat Filter's Coefficient.
	 */
	private void doInBackground() {

		// Create Default Flat Filter
		createChannelFlatFilterCoefficient();
	}

	/**
	 * This method is called when Calculation of Flat Filter's Coefficient is completed.
	 */
	private void onPostExecute() {
		// Final report: finished flag true, no channel type, progress 0.5.
		mDeviceController.progressChangeOnCreateFlatFilterCoefficient(true, null, 0.5f);
	}

	/**
	 * Create Flat Filter's Coefficient to Channel.
	 */
	private void createChannelFlatFilterCoefficient() {

		for (int mChannelIndex = 0; mChannelIndex < mDetectedChannels.length; mChannelIndex++) {
			LogUtil.d("CM1 mChannelIndex = " + mChannelIndex);

			Channel channel = mDetectedChannels[mChannelIndex];
			if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix2
					|| channel.getChannelType() == EnChannelType.EnChannelType_SWMix3
					|| channel.getChannelType() == EnChannelType.EnChannelType_SWMix4) {
				// The first subwoofer mix 2, 3 or 4 ends the whole loop, so channels after it in
				// the array are not computed here; mixes 2 to 4 receive mix 1's filter further
				// down.
				break;
			}
			final EnChannelType channelType = channel.getChannelType();
			// Example: index 2 of 5 channels gives 6 / 30 = 0.2, and the same value is reported
			// again after each of the three rates.
			float currentProgress = (float) (mChannelIndex * 3) / mTotalCalculatingStep;
			mDeviceController.progressChangeOnCreateFlatFilterCoefficient(false, channelType, currentProgress);


			// Always start from a fresh FilterData object.
			channel.setFlatCurveFilter(new FilterData());

			// create Default Flat Filter.
			FilterData filterData;
			boolean mIsSub = mMultEqFlatController.isSubwoofer(channel.getChannelType());
			int eMeqNumFftTaps_t = 0;
			// The tap count depends on the MultEQ type and on whether the controller treats this
			// channel as a subwoofer; any type other than XT32 or XT uses the plain MultEQ
			// constants.
			if (mMultEqType == EnMultEQType.EnMultEQType_MultEQXT32) { // 方式決定数のセット
				if (mIsSub) {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQXT32Subwoofer; // 方式決定数のセット
				} else {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQXT32Satellite; // 方式決定数のセット
				}
			} else if (mMultEqType == EnMultEQType.EnMultEQType_MultEQXT) {
				if (mIsSub) {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQXTSubwoofer;
				} else {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQXTSatellite;
				}
			} else {
				if (mIsSub) {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQSubwoofer;
				} else {
					eMeqNumFftTaps_t = MultEqController.DfFilterTaps_MultEQSatellite;
				}
			}


			// Each rate repeats one pair: calclulate for this channel type, index and rate, then
			// getFilter with the same index, flat slot, tap count and rate, storing the list in
			// the channel's FilterData.
			mMultEqFlatController.calclulate(channelType, FilterSlotType.eMeqFilterSlot_Flat, mMultEqType, 32000f,
					mChannelIndex);
			ArrayList<Float> filter1Data = mMultEqFlatController
					.getFilter(mChannelIndex, FilterSlotType.eMeqFilterSlot_Flat, eMeqNumFftTaps_t, 32000);
			filterData = channel.getFlatCurveFilter();
			filterData.setCoefficient32kHz(filter1Data);
			mDeviceController.progressChangeOnCreateFlatFilterCoefficient(false, channelType, currentProgress);


			mMultEqFlatController.calclulate(channelType, FilterSlotType.eMeqFilterSlot_Flat, mMultEqType, 44100f,
					mChannelIndex);
			ArrayList<Float> filter2Data = mMultEqFlatController
					.getFilter(mChannelIndex, FilterSlotType.eMeqFilterSlot_Flat, eMeqNumFftTaps_t, 44100);
			filterData = channel.getFlatCurveFilter();
			filterData.setCoefficient441kHz(filter2Data);
			mDeviceController.progressChangeOnCreateFlatFilterCoefficient(false, channelType, currentProgress);


			mMultEqFlatController.calclulate(channelType, FilterSlotType.eMeqFilterSlot_Flat, mMultEqType, 48000f,
					mChannelIndex);
			ArrayList<Float> filter3Data = mMultEqFlatController
					.getFilter(mChannelIndex, FilterSlotType.eMeqFilterSlot_Flat, eMeqNumFftTaps_t, 48000);
			filterData = channel.getFlatCurveFilter();
			filterData.setCoefficient48kHz(filter3Data);
			mDeviceController.progressChangeOnCreateFlatFilterCoefficient(false, channelType, currentProgress);


			// The flat slot's display magnitude data is read twice, with arguments 61 and 9, into
			// the large and small display fields.
			channel.getFlatCurveFilter()
					.setDispLargeData(
							mMultEqFlatController.getMagnitudeFilterDisplay(mChannelIndex,
									FilterSlotType.eMeqFilterSlot_Flat, 61));
			channel.getFlatCurveFilter()
					.setDispSmallData(
							mMultEqFlatController.getMagnitudeFilterDisplay(mChannelIndex,
									FilterSlotType.eMeqFilterSlot_Flat, 9));

			// Subwoofer mixes 2-4 share the filter calculated for mix 1.
			if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix1) {
				for (Channel swChannel : mDetectedChannels) {
					EnChannelType swChannelType = swChannel.getChannelType();
					if (swChannelType == EnChannelType.EnChannelType_SWMix2
							|| swChannelType == EnChannelType.EnChannelType_SWMix3
							|| swChannelType == EnChannelType.EnChannelType_SWMix4) {
						// The same FilterData object is assigned rather than a copy, so every
						// subwoofer mix shares one instance.
						swChannel.setFlatCurveFilter(channel.getFlatCurveFilter());
					}
				}
			}
		}
	}

	/**
	 * getter.<br>
	 * for flat filter
	 * 
	 * @return MultEqController
	 */
	public MultEqController getmMultEqFlatController() {
		return mMultEqFlatController;
	}

	/**
	 * setter
	 * 
	 * @param mMultEqFlatController
	 *            mMultEqFlatController
	 */
	public void setmMultEqFlatController(MultEqController mMultEqFlatController) {
		// Replaces the controller used by later runs of the loop; the constructor takes its first
		// value from MultEqData.
		this.mMultEqFlatController = mMultEqFlatController;
	}
}
